/*
 * Binds ContactDetail entries to rows with a text avatar, the name, the department field shown as
 * the number, an optional selection marker and a letter header. Each row's section is derived from
 * its name: getSortLetter converts the name to pinyin through CharacterParser and takes its
 * upper-case first letter, or "#" for anything else. A header shows on the first row of each
 * letter, so the list should already be sorted that way. Both list fields end up holding the
 * caller's list reference.
 */
package com.hospital.webrtcclient.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.CharacterParser;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {

	static final class PhoneViewHolder {
    	TextView firstLetterText;
		TextView photoText;
		ImageView photoImage;
    	TextView nameText;
    	TextView numberText;
    	ImageView selectImage;

        public PhoneViewHolder(View rootView) {
        	super();
            this.firstLetterText = (TextView) rootView.findViewById(R.id.first_letter_text);
			this.photoText = (TextView) rootView.findViewById(R.id.phone_photo_tv);
			this.photoImage = (ImageView) rootView.findViewById(R.id.phone_photo_img);
            this.nameText = (TextView) rootView.findViewById(R.id.phnoe_name_text);
            this.numberText = (TextView) rootView.findViewById(R.id.phone_number_text);
            this.selectImage = (ImageView) rootView.findViewById(R.id.phone_select_image);
		}
    }
	
	private Context context = null;
	/**
	 * Both constructors replace these empty lists with the same passed-in list, so allContacts
	 * starts as the same object as contacts.
	 */
	private ArrayList<ContactDetail> contacts = new ArrayList<ContactDetail>();
	private ArrayList<ContactDetail> allContacts = new ArrayList<ContactDetail>();
	/**
	 * Left false by the three-argument constructor, which hides the marker on every row.
	 */
	private boolean showSelectIcon;
	/**
	 * Only decides how the marker is drawn when it is shown: true draws the checked flag, false
	 * draws the favorite or blocked state.
	 */
	private boolean useOnlineStatus;
	public PhoneContactAdapter(Context context, ArrayList<ContactDetail> contacts, boolean useOnlineStatus) {
		this.context = context;
		this.contacts = contacts;
		this.allContacts = contacts;
		this.useOnlineStatus = useOnlineStatus;
	}

	public PhoneContactAdapter(Context context, ArrayList<ContactDetail> contacts, boolean showSelectIcon, boolean useOnlineStatus) {
		this.context = context;
		this.contacts = contacts;
		this.allContacts = contacts;
		this.showSelectIcon = showSelectIcon;
		this.useOnlineStatus = useOnlineStatus;
	}
	@Override
	public int getCount() {
		return  contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactDetail contact = contacts.get(position);
		PhoneViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_contact, null);
			holder = new PhoneViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (PhoneViewHolder)convertView.getTag();
		}
		
		// Example: names whose pinyin begins with w, w, z give sections 'W', 'W', 'Z', so rows 0
		// and 2 show headers.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.firstLetterText.setVisibility(View.VISIBLE);
			// Derives the letter again from the name rather than converting the section code back
			// to a letter.
			holder.firstLetterText.setText(getSortLetter(contact.getPhone()));
		}else {
			holder.firstLetterText.setVisibility(View.GONE);
		}

		// AvatarColors gets the same key for every row, so all text avatars share one background.
		holder.photoText.setBackgroundResource(AvatarColors.getBackgroundRes(""));
		// Shows the last two characters of the name, or the whole name if it is shorter; a null
		// name throws.
		String nameStr = contacts.get(position).getPhone();
		if (nameStr.length() >= 2) {
			nameStr = nameStr.substring(nameStr.length() - 2);
		}
		holder.photoText.setText(nameStr);

		holder.nameText.setText(contacts.get(position).getPhone());
		holder.numberText.setText(contacts.get(position).getDepartment());
		if (showSelectIcon) {
			holder.selectImage.setVisibility(View.VISIBLE);
			if (useOnlineStatus) {
				if(contact.isChecked()){
					holder.selectImage.setImageResource(R.drawable.icon_butto_pre);
				}else{
					holder.selectImage.setImageResource(R.drawable.icon_butto_nor);
				}
			} else {
				// Unlike ContactListAdapter, deleted contacts are not greyed here; only favorites
				// are.
				if(contact.isFavorite()) {
					holder.selectImage.setImageResource(R.drawable.icon_butto_pre_grey);
				}else{
					if (!contact.isBlocked2()) {
						holder.selectImage.setImageResource(R.drawable.icon_butto_nor);
					} else {
						holder.selectImage.setImageResource(R.drawable.icon_butto_pre);
					}
				}
			}
		}else{
			holder.selectImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// getSortLetter already returns upper case, so this call changes nothing; "#" rows
			// form one section.
			String sortStr = getSortLetter(contacts.get(i).getPhone()).toUpperCase();
            @SuppressWarnings("deprecation")
			int firstChar = sortStr.charAt(0);
            if (firstChar == section) {
            	return i;
            }
        }

        return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always one character, 'A' to 'Z' or '#', because getSortLetter never returns an empty
		// string.
		return getSortLetter(contacts.get(position).getPhone()).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Returns the upper-case first letter of the name's pinyin when it is A to Z, and "#"
	 * otherwise. Example: pinyin starting with "z" gives "Z"; pinyin starting with a digit, or
	 * empty pinyin, gives "#".
	 */
	private String getSortLetter(String name) {
        String letter = "#";
        // 汉字转换成拼音
		CharacterParser characterParser = CharacterParser.getInstance();
		String pinyin = characterParser.toPinyin(name);
        if (pinyin.length() > 0) {
            letter = pinyin.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                letter = pinyin.substring(0, 1).toUpperCase();
            } else {
                letter = "#";
            }
        }
        return letter;
    }
}
