/*
 * Binds a list of ContactDetail records to ListView rows. Each row shows a text avatar or a loaded
 * head image, the name, the email and an optional first-letter header. In companyMode a row also
 * shows a selection marker; otherwise it shows voice and video call buttons. The adapter keeps the
 * caller's ArrayList reference and reads it by position on every call, so changes to that list
 * appear on the next refresh. Section headers come from the SectionIndexer methods, which use the
 * first character of each contact's remark as the key, so rows are expected to be ordered by
 * remark. A call button first requests camera and audio permission, then checks for an active
 * call, and then starts CallActivity with a CallLogEntry built from the contact.
 */
package com.hospital.webrtcclient.contact.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.view.CallActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;

import java.util.ArrayList;

/**
 * 联系人列表适配器
 */
public class ContactListAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * Caches a row's child views, looked up once when the row is inflated, so that recycled rows
	 * skip findViewById.
	 */
	static final class ViewHolder {
    	ImageView headImage;
		ImageView selectImage;
		ImageView companyPhoneImage;
		ImageView voiceCallImage;
		ImageView videoCallImage;
		TextView photoText;
		TextView nameText;
		TextView addressText;
		TextView firstLetterText;

        public ViewHolder(View rootView) {
        	super();
        	this.headImage = (ImageView) rootView.findViewById(R.id.contact_head_img);
			this.photoText = (TextView) rootView.findViewById(R.id.tv_user_photo);
        	this.nameText = (TextView) rootView.findViewById(R.id.contact_name_text);
        	this.addressText = (TextView) rootView.findViewById(R.id.contact_address_text);
        	this.firstLetterText = (TextView) rootView.findViewById(R.id.first_letter_text);
        	this.selectImage = (ImageView) rootView.findViewById(R.id.personal_select_image);
        	this.companyPhoneImage = (ImageView) rootView.findViewById(R.id.company_phone_image);
        	this.voiceCallImage = (ImageView) rootView.findViewById(R.id.voice_call_image);
        	this.videoCallImage = (ImageView) rootView.findViewById(R.id.video_call_image);
		}

    }
	
	private Context context = null;
	private ArrayList<ContactDetail> contacts = null;
	/**
	 * True gives company-style rows (selection marker shown, call and company phone icons hidden).
	 * False hides the marker and shows the call icons according to status or showCallIcons.
	 */
	private boolean companyMode = false;
	/**
	 * Only read in companyMode. True draws the checked state; false draws the favorite, deleted or
	 * blocked state instead.
	 */
	private boolean selectable = false;
	/**
	 * In non-company mode this forces the voice and video icons to show even when the contact's
	 * status is not "0".
	 */
	private boolean showCallIcons = false;

	// 列表中所有首字母是否显示
	private boolean hideLetterHeaders = false;
	private boolean showCompanyPhone = false;
	
	/**
	 * This form leaves hideLetterHeaders false, so letter headers show.
	 */
	public ContactListAdapter(Context context, ArrayList<ContactDetail> contacts, boolean companyMode, boolean selectable, boolean showCallIcons) {
		this.context = context;
		this.contacts = contacts;
		this.companyMode = companyMode;
		this.selectable = selectable;
		this.showCallIcons = showCallIcons;
	}

    public ContactListAdapter(Context context, ArrayList<ContactDetail> contacts, boolean companyMode, boolean selectable, boolean showCallIcons, boolean hideLetterHeaders) {
        this.context = context;
        this.contacts = contacts;
        this.companyMode = companyMode;
        this.selectable = selectable;
        this.showCallIcons = showCallIcons;
        this.hideLetterHeaders = hideLetterHeaders;
    }

	public ContactListAdapter(Context context, ArrayList<ContactDetail> contacts, boolean companyMode, boolean selectable, boolean showCallIcons, boolean hideLetterHeaders, boolean showCompanyPhone) {
		this.context = context;
		this.contacts = contacts;
		this.companyMode = companyMode;
		this.selectable = selectable;
		this.showCallIcons = showCallIcons;
		this.hideLetterHeaders = hideLetterHeaders;
		this.showCompanyPhone = showCompanyPhone;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of throwing.
		return  contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final because the click listeners created below capture this contact.
		final ContactDetail contact = contacts.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_contact, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Each branch sets the visibility of every view it controls, because a recycled row can
		// still carry the previous contact's state.
		if(companyMode) {
			holder.selectImage.setVisibility(View.VISIBLE);
			holder.companyPhoneImage.setVisibility(View.GONE);
			holder.voiceCallImage.setVisibility(View.GONE);
			holder.videoCallImage.setVisibility(View.GONE);
			if (selectable) {
				if(contact.isChecked()){
					holder.selectImage.setImageResource(R.drawable.icon_butto_pre);
				}else{
					holder.selectImage.setImageResource(R.drawable.icon_butto_nor);
				}
			} else {
				// Favorite and deleted outrank blocked: either one gives the grey marker, a
				// blocked contact gets the checked marker, and any other contact gets the
				// unchecked one.
				if(contact.isFavorite() || contact.isDeleted()) {
					holder.selectImage.setImageResource(R.drawable.icon_butto_pre_grey);
				}else{
					if (!contact.isBlocked2()) {
						holder.selectImage.setImageResource(R.drawable.icon_butto_nor);
					} else {
						holder.selectImage.setImageResource(R.drawable.icon_butto_pre);
					}
				}
			}
		}else if(!companyMode){
			holder.selectImage.setVisibility(View.GONE);
			// Example: the ContactDetail default status "1" hides both call icons unless
			// showCallIcons is set.
			if("0".equalsIgnoreCase(contact.getStatus()) || showCallIcons){
				holder.voiceCallImage.setVisibility(View.VISIBLE);
				holder.videoCallImage.setVisibility(View.VISIBLE);
			} else{
				holder.voiceCallImage.setVisibility(View.GONE);
				holder.videoCallImage.setVisibility(View.GONE);
			} 
		}

		// Built once per bind and captured by both listeners. The location becomes the call id
		// and, once formatted, the remark; the display name is the name read through getPhone.
		final CallLogEntry callLog = new CallLogEntry();
		callLog.setJcid(contact.getLocation());
		callLog.setRemark(CommonUtils.formatUserId(contact.getLocation()));
		callLog.setDisplayName(contact.getPhone());
		holder.voiceCallImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing the location with the signed-in user's email stops a self-call. The
				// location must be non-null here, or the click throws.
				if (contact.getLocation().equals(MyApplication.getInstance().getUserInfo().getEmail())) {
					CommonUtils.showToast(context, "无法呼叫自己");
				} else  {
					PermissionActivity.launchForPermissions(context, context.getResources().getString(R.string.str_permission_camera_audio), PermissionConstants.CAMERA_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
						@Override
						public void onGranted(String... permissions) {
							// Checked inside onGranted, after the permission step, so a call that
							// started while the permission screen was open is still caught.
							if (MyApplication.getInstance().callActive || MyApplication.getInstance().getWebRtcSdk().isCallActive()) {  // 当前已经存在正在进行的通话
								CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_warning));
								return;
							}
							Intent intent = new Intent(context, CallActivity.class);
							intent.putExtra(BroadcastConstants.EXTRA_CALL_LOG, callLog);
							// This extra is the only difference from the video listener below,
							// which passes "video".
							intent.putExtra("calltype", "audio");
							intent.putExtra(BroadcastConstants.EXTRA_CALL_TYPE, "OUTCOMING");
							context.startActivity(intent);
						}
					});
				}
			}
		});

		holder.videoCallImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contact.getLocation().equals(MyApplication.getInstance().getUserInfo().getEmail())) {
					CommonUtils.showToast(context, "无法呼叫自己");
				} else {
					PermissionActivity.launchForPermissions(context, context.getResources().getString(R.string.str_permission_camera_audio), PermissionConstants.CAMERA_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
						@Override
						public void onGranted(String... permissions) {
							if (MyApplication.getInstance().callActive || MyApplication.getInstance().getWebRtcSdk().isCallActive()) {  // 当前已经存在正在进行的通话
								CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_warning));
								return;
							}
							Intent intent = new Intent(context, CallActivity.class);
							intent.putExtra(BroadcastConstants.EXTRA_CALL_LOG, callLog);
							intent.putExtra("calltype", "video");
							intent.putExtra(BroadcastConstants.EXTRA_CALL_TYPE, "OUTCOMING");
							context.startActivity(intent);
						}
					});
				}
			}
		});
		
    	// A header shows only on the first row of its section. getSectionForPosition gives the
    	// character code of the remark's first letter, and getPositionForSection scans for the
    	// first row with that letter. Example: remarks "A", "A", "B" give headers on rows 0 and 2.
    	if (!hideLetterHeaders && position == getPositionForSection(getSectionForPosition(position))) {
			holder.firstLetterText.setVisibility(View.VISIBLE);
			// The header shows the whole remark, not just its first character.
			holder.firstLetterText.setText(contact.getRemark());
		}else {
			holder.firstLetterText.setVisibility(View.GONE);
		}

		holder.nameText.setText(contacts.get(position).getPhone());
		holder.addressText.setText(contacts.get(position).getEmail());

		//显示文本头像
		holder.photoText.setBackgroundResource(AvatarColors.getBackgroundRes(contacts.get(position).getLocation()));
		// The text avatar shows the last two characters of the name. Example: "ABCD" shows "CD"; a
		// one-character name shows whole. A null name would throw at length().
		String nameStr = contacts.get(position).getPhone();
		if (nameStr.length() >= 2) {
			nameStr = nameStr.substring(nameStr.length() - 2);
		}
		Logger.t("contactAdapter").d("nameStr  " + nameStr + "   position  " + position);
		holder.photoText.setText(nameStr);

		// 线上显示头像
		String headUrl = contacts.get(position).getAvatarUrl();
		// The URL counts as empty once the app's placeholder head URL built from head_url_empty is
		// removed from it. In that case the image hides and the text avatar shows. A null URL
		// throws at replace.
		if (CommonUtils.isEmpty(headUrl.replace(MyApplication.getInstance().buildH5Url(R.string.head_url_empty), ""))) {
			holder.headImage.setVisibility(View.GONE);
			holder.photoText.setVisibility(View.VISIBLE);
		} else {
			// The image's tag holds the last URL loaded into it, so a recycled row with the same
			// URL skips reloading and a different URL triggers loadHeadImage.
			Object object = holder.headImage.getTag();
			if (object == null || (object != null && !headUrl.equals(object))) {
				CommonUtils.loadHeadImage(headUrl, BroadcastConstants.EXTRA_TAG_HEAD, holder.headImage, holder.photoText);
				holder.headImage.setTag(headUrl);
			}
		}

		Logger.t("contactAdapter").d(nameStr + headUrl);

		holder.companyPhoneImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The department field is offered as the number to dial.
				showCallDialog(contact.getDepartment());
			}
		});

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getRemark().toUpperCase();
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
		// Returns the raw first character of the remark as the section. Example: "B..." gives 66.
		return contacts.get(position).getRemark().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied; getView relies only on the two position mappings.
		return null;
	}


	@Override
	public boolean isEnabled(int position) {
		// Favorite contacts are disabled, so the ListView does not treat them as clickable. The
		// null check covers the list but not the position.
		if (contacts != null && contacts.get(position).isFavorite()) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	/**
	 * Shows a dialog titled with the number. The positive button dials through
	 * CommonUtils.callPhone; the negative button only dismisses.
	 */
	private void showCallDialog(final String phone){
		new AlertDialog.Builder(context)
			.setTitle(phone)
			.setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonUtils.callPhone(phone, context);
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}
}
