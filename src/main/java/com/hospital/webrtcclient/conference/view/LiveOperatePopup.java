/*
 * A popup of live-operation buttons shown next to a list item. showAtAnchor chooses which buttons
 * are visible from the LiveOperateType, notifies the state listener, places the popup below the
 * anchor or above it when the anchor is low on screen, and dims the host window. Dismissing
 * restores full window alpha and notifies the state listener. Button taps are forwarded to the
 * operate listener, so both listeners must be set before the popup is shown.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

public class LiveOperatePopup extends PopupWindow implements View.OnClickListener{

    private Activity activity;
    private View maskView;
    private View contentView;
    ImageView arrowUp;
    ImageView arrowDown;
    private View finishButton;
    private View operateButton;
    private View modifyButton;
    private View shareButton;

    private TextView operateText;

    /**
     * Filled by getLocationOnScreen with the anchor's x and y in pixels.
     */
    int[] screenLocation = new int[2];

    /**
     * Type from the last showAtAnchor call; the operate button reads it to choose between pause
     * and recover.
     */
    private LiveOperateType operateType = LiveOperateType.Modify;
    private PopupStateListener stateListener;
    private LiveOperateListener operateListener;

    /**
     * The activity is kept for inflating the layout, reading strings and changing the window
     * alpha.
     */
    public LiveOperatePopup(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_live_setting, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable, so a tap outside closes the popup and fires the dismiss
        // listener below.
        setOutsideTouchable(true);
        update();
        arrowUp = contentView.findViewById(R.id.arrow_up);
        arrowDown = contentView.findViewById(R.id.arrow_down);
        finishButton = contentView.findViewById(R.id.live_finish_btn);
        finishButton.setOnClickListener(this);
        operateButton = contentView.findViewById(R.id.live_operate_btn);
        operateButton.setOnClickListener(this);
        shareButton = contentView.findViewById(R.id.live_share_btn);
        shareButton.setOnClickListener(this);
        modifyButton = contentView.findViewById(R.id.live_modify_btn);
        operateText=contentView.findViewById(R.id.live_operate_text);
        modifyButton.setOnClickListener(this);

        setBackgroundDrawable(new ColorDrawable(0));
        // Every dismissal, including an outside tap, undoes the dimming set in showAtAnchor and
        // reports the dismissal to the state listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                stateListener.onPopupDismiss();
                setWindowAlpha(1f);
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window: 0.8 while the popup shows, and 1 after
     * dismissal.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public void showAtAnchor(View anchor,LiveOperateType type) {
        // All buttons are made visible first, because an earlier call may have hidden some of
        // them.
        finishButton.setVisibility(View.VISIBLE);
        operateButton.setVisibility(View.VISIBLE);
        modifyButton.setVisibility(View.VISIBLE);
        operateType=type;
        // Modify shows the modify and share buttons; Pause and Recover show the finish, operate
        // and share buttons, with the operate label set to match.
        if(type.equals(LiveOperateType.Modify)){
            finishButton.setVisibility(View.GONE);
            operateButton.setVisibility(View.GONE);
        }else if(type.equals(LiveOperateType.Pause)){
            operateText.setText(activity.getResources().getString(R.string.str_pause));
            modifyButton.setVisibility(View.GONE);
        }else if(type.equals(LiveOperateType.Recover)){
            operateText.setText(activity.getResources().getString(R.string.str_recover));
            modifyButton.setVisibility(View.GONE);
        }
        stateListener.onPopupShow();
        DisplayMetrics metrics = new DisplayMetrics();
        int screenHeight = metrics.heightPixels;
        anchor.getLocationOnScreen(screenLocation);
        // Measuring with unspecified specs gives the popup's natural height, which is used to
        // place it above the anchor.
        contentView.measure(0, 0);
        // Anchors low on the screen get the popup above them
        if (screenLocation[1] > 1300) {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            // Example: with an anchor at y 1500 and a content height of 300, the popup is shown at
            // y 1200 with the down arrow.
            showAtLocation(anchor, Gravity.NO_GRAVITY, screenLocation[0], screenLocation[1] - contentView.getMeasuredHeight());
        } else {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            showAsDropDown(anchor, 0, 0);
        }
        setWindowAlpha(0.8f);
    }

    public void setOperateListener(LiveOperateListener liveOperateListener) {
        this.operateListener=liveOperateListener;
    }

    public void setStateListener(PopupStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Share, modify and operate dismiss first and then call the listener; finish calls the
            // listener before dismissing.
            case R.id.live_share_btn:
                dismiss();
                operateListener.onShare();
                break;
            case R.id.live_modify_btn:
                dismiss();
                operateListener.onModify();
                break;
            case R.id.live_operate_btn:
                dismiss();
                // Any type other than Pause, including Modify, leads to onRecoverLive.
                if (operateType.equals(LiveOperateType.Pause)) {
                    operateListener.onPauseLive();
                } else {
                    operateListener.onRecoverLive();
                }
                break;
            case R.id.live_finish_btn:
                operateListener.onFinishLive();
                dismiss();
                break;
        }
    }


    /**
     * Selects the button set that showAtAnchor makes visible and the action of the operate button.
     */
    public static enum LiveOperateType {
        Modify, Pause, Recover
    }

    /**
     * Told when the popup is shown and when it is dismissed.
     */
    public interface PopupStateListener {
        void onPopupShow();

        void onPopupDismiss();
    }

    /**
     * Receives the action chosen from the popup's buttons.
     */
    public interface LiveOperateListener {
        void onFinishLive();

        void onPauseLive();

        void onRecoverLive();

        void onModify();

        void onShare();
    }
}
