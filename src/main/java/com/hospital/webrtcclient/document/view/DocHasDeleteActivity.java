/*
 * Opens with the deleted DocumentItem from the intent, shows its file name and closes on the back
 * button; it loads nothing else.
 */
package com.hospital.webrtcclient.document.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;

/**
 * Shown instead of a document that its owner has deleted: the file's name and a notice.
 */
public class DocHasDeleteActivity extends CCIBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_has_delete);

        // The document extra must be present; without it getFileName is called on null and
        // onCreate throws.
        DocumentItem document = (DocumentItem) getIntent().getSerializableExtra(BroadcastConstants.EXTRA_MY_DOCUMENT);
        ((TextView) findViewById(R.id.filename_text)).setText(document.getFileName());
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, and the id check keeps any other click from
        // closing the screen.
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }
}
