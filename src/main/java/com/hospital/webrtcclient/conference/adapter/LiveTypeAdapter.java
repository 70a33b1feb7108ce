/*
 * Lists ConferenceTag items in layout_live_type rows through BaseQuickAdapter, showing each tag's
 * name and a check mark only when the tag is checked.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.model.ConferenceTag;

import java.util.List;

public class LiveTypeAdapter extends BaseQuickAdapter<ConferenceTag, BaseViewHolder> {
    public LiveTypeAdapter(List<ConferenceTag> data) {
        super(R.layout.layout_live_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConferenceTag item) {
        helper.setText(R.id.live_type_text, item.getName());
        // Unchecked items set GONE, so a recycled row never keeps a check mark from an earlier
        // item.
        helper.getView(R.id.check_img).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
    }
}
