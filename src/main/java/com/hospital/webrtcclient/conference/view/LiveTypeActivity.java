/*
 * Builds one tag per ConferenceCategory value in declaration order, ticking the one equal to the
 * live's current category, and lists them. A tap writes the tapped category into the same live
 * object and sends it back as an extra with resultCode as the result code, then closes. Leaving by
 * back returns no result.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.adapter.LiveTypeAdapter;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.hospital.webrtcclient.conference.model.ConferenceTag;

import java.util.ArrayList;

/**
 * 直播内容类型: one row per content type, the live's own type ticked; a tap returns the live with
 * the chosen type under resultCode.
 */
public class LiveTypeActivity extends CCIBaseActivity {
    /**
     * Public and not final, so it can be changed from anywhere; callers compare against this same
     * field.
     */
    public static int resultCode = 58;

    private ConferenceSummary liveInfo;
    private ArrayList<ConferenceTag> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_type);
        // Must be present: its category is read for every row below.
        liveInfo = (ConferenceSummary) getIntent().getSerializableExtra(BroadcastConstants.EXTRA_LIVE_BEAN);
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.str_live_content_type));
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        for (ConferenceSummary.ConferenceCategory category : ConferenceSummary.ConferenceCategory.values()) {
            // At most one row starts ticked, and none when the live's category is null.
            ConferenceTag tag = new ConferenceTag(ConferenceParser.getLiveTypeName(this, category), category == liveInfo.getCategory());
            // Stored on the tag, so a tap can map its position back to a category.
            tag.setCategory(category);
            tags.add(tag);
        }
        LiveTypeAdapter adapter = new LiveTypeAdapter(tags);
        adapter.setOnItemClickListener((a, view, position) -> {
            // tags and the adapter share positions, so position picks the tapped row's tag.
            liveInfo.setCategory(tags.get(position).getCategory());
            setResult(resultCode, new Intent().putExtra(BroadcastConstants.EXTRA_LIVE_BEAN, liveInfo));
            finish();
        });
        RecyclerView list = findViewById(R.id.live_type_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
