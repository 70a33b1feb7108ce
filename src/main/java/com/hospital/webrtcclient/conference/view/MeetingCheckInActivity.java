/*
 * Builds the screen around CheckInPresenter, which reads the meeting from the intent, loads
 * check-ins on every resume and handles every click. The list adapter is built over the
 * presenter's getCheckIns list. The presenter drives the screen through the QrShareView callbacks:
 * clearQr refreshes the rows, setQrSize writes the check-in count, setQrContent draws and shows a
 * QR image, showQr hides it, and saveQr closes the screen.
 */
package com.hospital.webrtcclient.conference.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.CheckInAdapter;
import com.hospital.webrtcclient.conference.presenter.CheckInPresenter;

/**
 * The host's check-in page of a meeting (extra EXTRA_CONFERENCE_BEAN): who has checked in, the
 * check-in QR code with its share entries, and the export of the check-in form.
 */
public class MeetingCheckInActivity extends CCIBaseActivity implements QrShareView, View.OnClickListener {

    private CheckInPresenter presenter;
    private CheckInAdapter adapter;
    private TextView countText;
    private View qrLayout;
    private ImageView qrImage;
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_check_in);
        presenter = new CheckInPresenter(this, this);
        presenter.readMeetingFromIntent(getIntent());
        int[] clickIds = {R.id.back_image, R.id.back_text, R.id.form_text, R.id.qrcode_text,
                R.id.invite_weichar_img, R.id.invite_msg_img, R.id.invite_ema_img,
                R.id.invite_link_img, R.id.save_img, R.id.invite_more_img};
        // Every listed id is routed to onClick and on to the presenter, so each must exist in the
        // layout.
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.title_text)).setText(presenter.getMeeting().getHostId());
        countText = (TextView) findViewById(R.id.check_in_num_text);
        qrLayout = findViewById(R.id.qr_code_layout);
        qrImage = (ImageView) findViewById(R.id.qr_code_img);
        adapter = new CheckInAdapter(presenter.getCheckIns(), this);
        ((ListView) findViewById(R.id.check_in_listview)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only the first.
        presenter.loadCheckIns();
    }

    @Override
    public void onClick(View v) {
        // Passes itself along with the clicked view.
        presenter.handleClick(v, this);
    }

    @Override
    public void clearQr() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setQrSize(int qrSize) {
        // The count is formatted into str_check_in_num as text, so 5 becomes "5".
        countText.setText(String.format(getString(R.string.str_check_in_num), qrSize + ""));
    }

    @Override
    public void setQrContent(String content) {
        // Kept so getQrBitmap returns the bitmap now shown.
        qrBitmap = QrCodeEncoder.createQrCode(content);
        qrImage.setImageBitmap(qrBitmap);
        qrLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showQr() {
        // Hides the layout that setQrContent made visible.
        qrLayout.setVisibility(View.GONE);
    }

    @Override
    public Bitmap getQrBitmap() {
        // null until setQrContent has run.
        return qrBitmap;
    }

    @Override
    public void saveQr() {
        // Only closes the screen.
        finish();
    }
}
