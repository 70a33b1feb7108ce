/*
 * Binds a list of DocumentItem rows into item_mydocument views, recycling each row through a
 * ViewHolder kept in the view tag. For each row, getView fills in the name, owner, source
 * conference, time, a size or duration label, a file-type icon picked from the extension, a choose
 * icon and an unread dot. The labels depend on whether the item reports page, list or grid mode.
 * Tapping the choose icon hands the item to the OnChooseListener, and tapping the conference line
 * fetches that conference and opens its detail screen. setKeyword stores a search term and
 * rebinds, so pinned rows show the term highlighted.
 */
package com.hospital.webrtcclient.document.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.model.HighlightUtils;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<DocumentItem> documents;
    /**
     * Receives choose-icon taps; getView calls it without a null check, so it must be set before a
     * user can tap a visible choose icon.
     */
    private OnChooseListener chooseListener;
    /**
     * When true, getView hides the conference line of each row.
     */
    private boolean hideConfName = false;
    private String logTag = "MyDocumentAdapter";

    /**
     * Search term used for highlighting; empty means no highlighting, and it only affects pinned
     * items.
     */
    private String keyword = "";
    /**
     * Set only by the three-argument constructor; when true, pinned items still show the choose
     * icon.
     */
    private boolean selectable = false;

    public void setChooseListener(
            OnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public interface OnChooseListener {
        void onChoose(DocumentItem documentItem);
    }

    /**
     * notifyDataSetChanged makes the list call getView again for the visible rows, which applies
     * the new term.
     */
    public void setKeyword(String keyword) {
        Logger.t(logTag).d(keyword);
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * The list is held by reference, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public DocumentAdapter(Context context, ArrayList<DocumentItem> documents) {
        this.context = context;
        this.documents = documents;
    }

    public DocumentAdapter(Context context, ArrayList<DocumentItem> documents, boolean selectable) {
        this.context = context;
        this.documents = documents;
        this.selectable = selectable;
    }

    public void setHideConfName(boolean hide) {
        this.hideConfName = hide;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getView can use documents
        // without a null check.
        return documents == null ? 0 : documents.size();
    }

    @Override
    public Object getItem(int i) {
        return documents == null ? null : documents.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row position rather than the
        // document.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder only when no recycled
        // view is offered. A recycled view brings its holder back through the tag, so every field
        // below must be set again for the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mydocument, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        final DocumentItem item = documents.get(i);

        holder.nameText.setText(item.getFileName());

        // Grid items show the sharing user's phone after a label; other items show the uploader's
        // phone and hide the line when that phone is empty.
        if(item.isInGrid()) {
            holder.ownerText.setText(context.getResources().getString(R.string.str_from_uesr) + item.getShareUser().getPhone());
        }else{
            holder.ownerText.setVisibility(CommonUtils.isEmpty(item.getUploaderUser().getPhone()) ? View.GONE : View.VISIBLE);
            holder.ownerText.setText(item.getUploaderUser().getPhone());
        }

        if (hideConfName) {
            holder.fromText.setVisibility(View.GONE);
        }
        // The conference line is filled and made clickable even when hidden; a tap starts a
        // network lookup of the conference.
        holder.fromText.setText(context.getResources().getString(R.string.str_from_conf) + item.getConference().getHostName());
        holder.fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConferenceDetail(item);
            }

        });
        holder.timeText.setText(DateTimeUtils.formatSlashDateMinute(item.getCreateTime()));

        // Page items get a byte size with integer thresholds. Example: 3145728 bytes gives
        // 3145728/1024/1024 = 3, not over 1024, and 3145728/1024 = 3072, over 1024, so the label
        // is "3M". 512000 bytes gives 500 and shows "500KB", with the KB value cut down by integer
        // division.
        if (item.isInPage()) {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.GONE);
            int size = item.getSize();
            DecimalFormat df = new DecimalFormat("#.##");
            if (size / 1024 / 1024 > 1024){
                holder.sizeText.setText(df.format(size / 1024.0 / 1024.0 / 1024.0) + "G");
            }else if (size / 1024 <= 1024){
                holder.sizeText.setText(size / 1024 + "KB");
            }else{
                holder.sizeText.setText(df.format(size / 1024.0 / 1024.0) + "M");
            }
        }  else if (item.isInList()) {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.GONE);
            holder.sizeText.setText(String.format(context.getResources().getString(R.string.str_meetintlist_duration_end), DateTimeUtils.formatDurationHms(item.getDuration())));
        } else if (item.isInGrid()) {

            // Grid recordings in MP4 show a duration; other grid files show a size with up to two
            // decimals.
            if ("record".equalsIgnoreCase(item.getConfFileType()) && DocumentItem.FileType.dtMp4.equals(item.getFileType())) {
                holder.sizeText.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(String.format(context.getResources().getString(R.string.str_share_duration), DateTimeUtils.formatDurationHms(item.getDuration())));

            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.GONE);

                double size = item.getSize();
                DecimalFormat df = new DecimalFormat("#.##");
                // m holds kilobytes and g megabytes. Example: 1536 bytes gives m = 1.5, neither g
                // nor m over 1024, so the label is "1.5KB"; 2097152 bytes gives m = 2048 and g =
                // 2, so "2M".
                double m = size / 1024;
                double g = m / 1024;
                holder.sizeText.setText(g > 1024 ? (df.format(g / 1024) + "G") : (m > 1024 ? df.format(g) + "M" : df.format(size / 1024) + "KB"));
            }
        }

        String filename = item.getFileName();
        String fileType = "";
        try {
            // The extension keeps its dot, so "a.PDF" gives ".PDF". With no dot, lastIndexOf
            // returns -1 and substring throws, as it also does for a null name, so fileType stays
            // empty and the default icon is shown.
            fileType = filename.substring(filename.lastIndexOf("."), filename.length());
        } catch (Exception e) {
        }

        holder.nameText.setText(filename);

        // Creates the /cci/ folder on external storage on any bind where it is missing;
        // DocMethodUtils.openDocument looks for downloaded copies in the same folder.
        File destDir = new File(Environment.getExternalStorageDirectory() + "/cci/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // Lower-casing lets the cases match extensions written in any case.
        switch (fileType.toLowerCase()) {
            case ".doc":
            case ".docx":
                holder.typeIcon.setImageResource(R.drawable.word_doc);
                break;
            case ".xls":
            case ".xlsx":
                holder.typeIcon.setImageResource(R.drawable.excel_doc);
                break;
            case ".ppt":
            case ".pps":
            case ".pptx":
                holder.typeIcon.setImageResource(R.drawable.ppt_doc);
                break;
            case ".pdf":
                holder.typeIcon.setImageResource(R.drawable.pdf_doc);
                break;
            case ".txt":
                holder.typeIcon.setImageResource(R.drawable.txt_doc);
                break;
            case ".zip":
            case ".rar5":
            case ".rar":
                holder.typeIcon.setImageResource(R.drawable.zip_doc);
                break;
            case ".mp4":
            case ".mov":
            case ".avi":
                // Video files use a separate icon when the current user's source tag equals
                // "anheng", ignoring case.
                if ("anheng".equalsIgnoreCase(MyApplication.getInstance().getUserInfo().getSourceTag())) {
                    holder.typeIcon.setImageResource(R.drawable.video_doc_anheng);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.video_doc);
                }
                break;
            case ".jpg":
            case ".jpeg":
            case ".gif":
            case ".png":
                holder.typeIcon.setImageResource(R.drawable.pic_doc);
                break;
            default:
                holder.typeIcon.setImageResource(R.drawable.unknow_doc);
                break;

        }


        // The choose icon is hidden for grid items, and for pinned items unless the adapter was
        // built selectable. Otherwise the extra flag wins over selection: grey for flagged items,
        // the chosen image for selected ones, an empty oval for the rest.
        if (item.isInGrid() || (item.isPinned() && !selectable)) {

            holder.chooseIcon.setVisibility(View.GONE);
        } else {
            holder.chooseIcon.setVisibility(View.VISIBLE);

            if (item.isExtraFlag()) {
                holder.chooseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_butto_pre_grey));
            } else if (item.isSelected()) {
                holder.chooseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.choose_float));
            } else {
                holder.chooseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.oval));
            }
        }

        // Taps on flagged items are ignored; other taps pass the item to chooseListener.
        holder.chooseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isExtraFlag()) {
                    return;
                }
                chooseListener.onChoose(item);
            }
        });

        // The dot is shown only for unread items.
        holder.dotView.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);

        // Highlighting runs last because it overwrites texts set above. The owner line reuses
        // whatever text the owner branch left, so that branch must run first.
        if (item.isPinned()) {
            holder.fromText.setTextColor(context.getResources().getColor(R.color.ccitextgray9));
            if (!CommonUtils.isEmpty(keyword)) {
                holder.nameText.setText(HighlightUtils.highlight(context.getResources().getColor(R.color.cciblue), item.getFileName(), keyword));
                holder.ownerText.setText(HighlightUtils.highlight(context.getResources().getColor(R.color.cciblue), holder.ownerText.getText().toString(), keyword));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(context.getResources().getString(R.string.str_from_conf));
                builder.append(HighlightUtils.highlight(context.getResources().getColor(R.color.cciblue), item.getConference().getHostName(), keyword));
                holder.fromText.setText(builder);
            }
        }

        return convertView;
    }

    /**
     * Passes the parsed Conference as an intent extra, which the putExtra overload requires to be
     * Serializable or Parcelable.
     */
    private void openConferenceDetail(Conference conference) {
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, conference);
        context.startActivity(intent);
    }

    /**
     * Looks up the conference using its subject field as the query key. On success the reply text
     * is parsed as JSON. When "success" is true, the "data" object becomes a Conference and its
     * detail screen opens; otherwise the server's "msg" is toasted. A malformed reply is only
     * printed, so the tap shows nothing, and a failure toasts the error text when it is not empty.
     */
    private void loadConferenceDetail(DocumentItem item) {
        ConferenceApi2.queryMeetById(item.getConference().getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                Logger.t(logTag).d("queryConfById response " + response.toString());
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    boolean success = responseJson.getBoolean("success");
                    if (success) {
                        JSONObject json = responseJson.getJSONObject("data");
                        Conference detail = new Conference();
                        detail = ConferenceParser2.parseConference(json);
                        openConferenceDetail(detail);
                    } else {
                        CommonUtils.showToast(context, responseJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                if (!CommonUtils.isEmpty(error.toString())) {
                    CommonUtils.showToast(context, error.toString());
                }
            }
        });
    }
    /**
     * Holds the row's child views, found once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {

        private ImageView typeIcon;
        private TextView nameText;
        private ImageView chooseIcon;
        private TextView sizeText;
        private TextView ownerText;
        private TextView timeText;
        private TextView fromText;
        private TextView durationText;
        private View dotView;

        public ViewHolder(View view) {
            typeIcon = (ImageView) view.findViewById(R.id.doc_type_img);
            nameText = (TextView) view.findViewById(R.id.doc_name_text);
            sizeText = (TextView) view.findViewById(R.id.doc_size_text);
            ownerText = (TextView) view.findViewById(R.id.doc_owner_text);
            timeText = (TextView) view.findViewById(R.id.doc_time_text);
            fromText = (TextView) view.findViewById(R.id.doc_from_text);
            durationText = (TextView) view.findViewById(R.id.share_duration_text);
            chooseIcon = (ImageView) view.findViewById(R.id.doc_choose_img);
            dotView = view.findViewById(R.id.dot_view);
        }
    }
}
