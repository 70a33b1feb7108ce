/*
 * Screen for entering a URL and a code for a third-party live stream, acting as the
 * MeetingInfoView of a LiveInfoPresenterImpl. onCreate builds the presenter and has it read the
 * intent before initViews runs. initViews asks the presenter whether a live is available and, if
 * so, fills both fields from the conference extra, greys them out and locks them. Taps on the OK
 * text and the back image go to the presenter's handleClick. showMeetingInfo and
 * refreshMeetingInfo open confirmation dialogs, and every text change re-decides whether OK is
 * clickable.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.presenter.LiveInfoPresenter;
import com.hospital.webrtcclient.conference.presenter.LiveInfoPresenterImpl;

public class OtherStreamingLiveActivity extends CCIBaseActivity
implements TextWatcher, View.OnClickListener, MeetingInfoView{

    private Context context;

    private ClearEditText urlEdit;
    private ClearEditText codeEdit;
    private TextView okText;

    private LiveInfoPresenter presenter;

    /**
     * Returns the URL field's text, or "" while initViews has not yet assigned the field.
     */
    @Override
    public String getMeetingId() {
        if( urlEdit == null ) return "";
        return urlEdit.getText().toString();
    }

    /**
     * Both edit fields register this activity as their watcher, so edits in either one land here.
     * refreshOkButton, however, looks only at the URL field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshOkButton();
    }

    /**
     * Returns the code field's text, or "" before the views exist.
     */
    @Override
    public String getMeetingName() {
        if( codeEdit == null ) return "";
        return codeEdit.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Asks for confirmation with the str_other_live_cancel message. Confirming closes the screen
     * through hideMeetingInfo, and Cancel only dismisses the dialog.
     */
    @Override
    public void showMeetingInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String okButton = getString(R.string.str_OK);
        builder.setMessage(getString(R.string.str_other_live_cancel));
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideMeetingInfo();
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void hideMeetingInfo() {
        finish();
    }

    /**
     * Asks for confirmation with the str_unedited message. Confirming calls
     * presenter.startThirdPartyLive, and Cancel only dismisses the dialog.
     */
    @Override
    public void refreshMeetingInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String okButton = getString(R.string.str_confirm);
        builder.setMessage(getString(R.string.str_unedited));
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.startThirdPartyLive();
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The OK text and the back image both register this listener, so the presenter tells them
     * apart by the view it receives.
     */
    @Override
    public void onClick(View v) {
        presenter.handleClick(v);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setupActivity(this);
        setContentView(R.layout.activity_other_streaming_live);
        context = this;

        // The presenter must exist and must have read the intent before initViews, because
        // initViews calls isLiveAvailable and getConference.
        presenter = new LiveInfoPresenterImpl(this, context);
        presenter.readIntent(getIntent());

        initViews();
    }

    private void initViews() {
        urlEdit = findViewById(R.id.other_live_url_edit);
        urlEdit.addTextChangedListener(this);
        codeEdit = findViewById(R.id.other_live_code_edit);
        codeEdit.addTextChangedListener(this);

        okText = findViewById(R.id.ok_text);
        okText.setOnClickListener(this);

        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);

        TextView title = findViewById(R.id.title_text);
        title.setText(getString(R.string.str_other_live));

        // This runs before the fields are filled. The setText calls below fire afterTextChanged
        // again, so the final button state matches the prefilled URL: a non-empty URL from an
        // active live makes OK clickable.
        refreshOkButton();

        // While streaming, the current settings are shown read-only
        urlEdit.setText(presenter.isLiveAvailable()?presenter.getConference().getExtra().getUrl():"");
        codeEdit.setText(presenter.isLiveAvailable()?presenter.getConference().getExtra().getText():"");
        // Active live: gray text signals read-only values. No live: black text for editable, empty
        // fields.
        urlEdit.setTextColor(presenter.isLiveAvailable()?getResources().getColor(R.color.ccigray6):getResources().getColor(R.color.ccitextblack));
        codeEdit.setTextColor(presenter.isLiveAvailable()?getResources().getColor(R.color.ccigray6):getResources().getColor(R.color.ccitextblack));

        if (presenter.isLiveAvailable()) {
            // Keeps the soft keyboard hidden when the fields cannot be edited.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        urlEdit.setEnabled(!presenter.isLiveAvailable());
        codeEdit.setEnabled(!presenter.isLiveAvailable());
        if (presenter.isLiveAvailable()) {
            // Besides being disabled, the fields are made non-focusable so they cannot take focus
            // while a live is running.
            urlEdit.setFocusable(false);
            codeEdit.setFocusable(false);
        }

        TextView notice = findViewById(R.id.notice_text);

        // When environmentModel equals 3, the str_other_live_notice_new text is shown; any other
        // value shows str_other_live_notice.
        notice.setText((MyApplication.getInstance().environmentModel == 3)?getResources().getString(R.string.str_other_live_notice_new):getResources().getString(R.string.str_other_live_notice));

    }

    /**
     * OK is clickable with the solid blue background only when the URL field has text; the code
     * field plays no part. For example, URL "" and code "abc" give a non-clickable, translucent
     * button. Before initViews this returns early because urlEdit is still null.
     */
    private void refreshOkButton() {
        if( urlEdit == null ) return;
        if( urlEdit.length() > 0 ) {
            okText.setClickable(true);
            okText.setBackground(getResources().getDrawable(R.drawable.rounded_button_blue));
        } else {
            okText.setClickable(false);
            okText.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives touches that no view consumed. On the first touch-down, the
        // keyboard opened for the URL field is hidden, and the event still goes to the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.hideKeyboard(this, urlEdit);
        }
        return super.onTouchEvent(event);
    }
}
