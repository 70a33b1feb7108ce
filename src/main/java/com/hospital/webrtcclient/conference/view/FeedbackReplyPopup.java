/*
 * Shows a popup with three reply choices (attend, refuse, provisional) next to an anchor view,
 * dims the host window while it is open, and reports the choice through ReplyCallback. showAt
 * first calls DismissCallback.onShow, then places the popup above or below the anchor and sets the
 * window alpha to 0.8. Any dismissal, whether a button click or an outside touch, goes through the
 * dismiss listener: it calls onHide and restores alpha to 1. Both callbacks must be set before
 * showAt or a click, because they are called without a null check.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hospital.webrtcclient.R;

public class FeedbackReplyPopup extends PopupWindow implements View.OnClickListener {

    /**
     * The up arrow is shown when the popup drops below the anchor, and the down arrow when it sits
     * above it; showAt sets both every time.
     */
    ImageView arrowUp;
    ImageView arrowDown;
    private View attendButton;
    private View refuseButton;
    private View provisionalButton;
    private View contentView;
    private View maskView;
    /**
     * Reused buffer for the anchor's screen x and y, filled on each showAt.
     */
    int[] location = new int[2];

    public interface ReplyCallback {
        void onAttend();

        void onRefuse();

        void onProvisional();

    }

    public interface DismissCallback {
        void onShow();

        void onHide();
    }

    private ReplyCallback replyCallback;
    private DismissCallback dismissCallback;
    private Activity hostActivity;


    public FeedbackReplyPopup(Activity mContext) {
        super();
        hostActivity = mContext;
        initView();
    }

    /**
     * The popup is full width with wrapped height, focusable and outside-touchable, so a tap
     * outside dismisses it; a transparent background lets the layout draw its own shape.
     */
    private void initView() {

        final LayoutInflater inflater = (LayoutInflater)
                hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_feedback_reply, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        arrowUp = contentView.findViewById(R.id.arrow_up);
        arrowDown = contentView.findViewById(R.id.arrow_down);
        attendButton = contentView.findViewById(R.id.attend_btn);
        attendButton.setOnClickListener(this);
        refuseButton = contentView.findViewById(R.id.refuse_btn);
        refuseButton.setOnClickListener(this);
        provisionalButton = contentView.findViewById(R.id.provisional_btn);
        provisionalButton.setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way the popup closes, so the show and hide callbacks stay paired
                // and the window brightness is restored.
                dismissCallback.onHide();
                //Popupwindow消失屏幕变亮
                setWindowAlpha(1f);
                if(maskView !=null){
                    maskView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Changes the whole activity window's alpha, not just the popup; 0.8 dims it and 1 restores
     * it.
     */
    public void setWindowAlpha(float scale) {
        WindowManager.LayoutParams lp = hostActivity.getWindow().getAttributes();
        lp.alpha = scale;
        hostActivity.getWindow().setAttributes(lp);
    }

    public void showAt(View anchor) {
        dismissCallback.onShow();
        DisplayMetrics dm = new DisplayMetrics();
        int screenHeight = dm.heightPixels;

        anchor.getLocationOnScreen(location);

        contentView.measure(0, 0);
        // The popup is shown above an anchor whose top is more than 1300 pixels down the screen.
        // For example, an anchor at y=1500 with a measured popup height of 400 puts the popup at
        // y=1100, with the down arrow visible. measure(0, 0) above gives that height before the
        // popup is shown.
        if (location[1] > 1300) {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            showAtLocation(anchor, Gravity.NO_GRAVITY,
                    location[0],
                    location[1] - contentView.getMeasuredHeight());
        } else {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            showAsDropDown(anchor, 0, 0);
        }
        setWindowAlpha(0.8f);
    }

    public void setReplyCallback(ReplyCallback replyCallback) {
        this.replyCallback = replyCallback;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attend_btn:
                // Dismissing first means the window is already undimmed and onHide has run when
                // the reply callback acts.
                dismiss();
                replyCallback.onAttend();
                break;
            case R.id.provisional_btn:
                dismiss();
                replyCallback.onProvisional();
                break;
            case R.id.refuse_btn:
                dismiss();
                replyCallback.onRefuse();
                break;
        }
    }

}
