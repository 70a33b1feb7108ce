/*
 * Wraps a DurationTimePicker in an alert-dialog builder that reports the chosen duration when OK
 * is pressed. The constructor first stores the initial value in duration, then subscribes to
 * picker changes. After that, duration holds the value from the last change the picker reported.
 * The builder is itself the click listener for both buttons, and only the positive button forwards
 * duration to the registered OnDurationChangedListener. The key chooses the title: the extend-time
 * or duration string, or no title for any other key.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.hospital.webrtcclient.R;

/**
 * 自定义时长对话框，对Alert对话框进行封装。
 */
public class DurationDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 时长选择控件
     */
    private DurationTimePicker durationPicker;

    /**
     * 按下“确定”按钮，选择时长之后监听
     */
    private OnDurationChangedListener durationSelectedListener;

    /**
     * 当前选择的时长
     */
    private int duration;

    /**
     * 构造对话框
     *
     * @param context 上下文对象，依赖于某一Activtiy实例context
     * @param dur     初始显示的时长
     * @param key     决定对话框标题的类型
     */
    public DurationDialog(Context context, int dur,String key) {
        super(context);
        this.context = context;

        // The picker gets the same key that chooses the dialog title below.
        durationPicker = new DurationTimePicker(this.context,dur,key);

        this.setView(durationPicker);
        // A picker change only overwrites duration; nothing reaches the outside listener until OK
        // is pressed.
        durationPicker.setOnDurationTimeChangedListener(new DurationTimePicker.OnDurationTimeChangedListener() {
            @Override
            public void onDurationChanged(DurationTimePicker picker, int newDur) {
                duration = newDur;
            }
        });

        // Seeds duration so that pressing OK without touching the picker reports dur unchanged.
        this.duration = dur;

        // Both buttons call onClick below, which tells them apart by the which argument.
        this.setPositiveButton(context.getString(R.string.str_OK), this);
        this.setNegativeButton(context.getString(R.string.str_cancel), this);
        // Keys are compared case-insensitively. A key that matches neither constant leaves the
        // dialog without a title.
        if(DurationTimePicker.extendTimeKey.equalsIgnoreCase(key)){
            setTitle(context.getResources().getString(R.string.str_select_extendtime));
        }
        else if(DurationTimePicker.durationTimeKey.equalsIgnoreCase(key)){
            setTitle(context.getResources().getString(R.string.str_select_duration));
        }
    }

    /**
     * 设置时长被选择之后监听器
     *
     * @param listener 时长选择之后监听器
     */
    public void setOnDurationChangedListener(OnDurationChangedListener listener) {
        // With no listener set, onClick ignores both buttons.
        durationSelectedListener = listener;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();

        return dialog;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // Cancel clicks and a missing listener both fall through and do nothing.
        if (null != durationSelectedListener) {
            if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                durationSelectedListener.onDurationSelected(this, duration);
            }
        }
    }

    /**
     * 当完成时长选择时调用该接口中方法。
     */
    public interface OnDurationChangedListener {

        /**
         * 当按下当前对话框“确定”按钮之后被调用的方法。
         */
        void onDurationSelected(DurationDialog view, int duration);
    }


}
