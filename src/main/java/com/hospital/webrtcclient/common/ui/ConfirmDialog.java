/*
 * Builds and shows a two-button confirmation dialog from text held in fields, falling back to app
 * string resources when the title or a button label is empty. Callers set the message, the
 * positive label and the listener, then call show. Each call to show builds a fresh AlertDialog
 * from the current field values, so a setter called after show only affects the next show.
 * Confirming hands the platform dialog to the listener; cancelling only dismisses it.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;

public class ConfirmDialog {
    public interface OnConfirmListener{
        /**
         * 确认按钮事件
         * @param dialog 对话框
         */
       void  onConfirm(DialogInterface dialog);
    }

    //事件接口
    private OnConfirmListener confirmListener;
    //标题
    private String title = "";
    //内容
    private String message = "";
    //确定描述
    private String positiveText = "";
    //取消描述
    private String negativeText = "";
    //上下文
    private Context context;

    //构造器
    public ConfirmDialog(Context context){
        this.context = context;
    }

    /**
     * 展示
     */
    public void show(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // There is no title setter, so title stays "" and isEmpty makes the dialog use the app
        // name.
        dialog.setTitle(CommonUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
        dialog.setMessage(message);
        //确定
        dialog.setPositiveButton(CommonUtils.isEmpty(positiveText) ? context.getString(R.string.str_OK) :positiveText,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // The positive click calls the listener without a null check, so setConfirmListener
               // must be called before show.
               confirmListener.onConfirm(dialog);
            }
        });
        //取消
        dialog.setNegativeButton(CommonUtils.isEmpty(negativeText) ? context.getString(R.string.str_cancel) :negativeText,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create builds the dialog from the builder and show displays it, in that order, on each
        // call.
        dialog.create().show();
    }

    //setter
    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setPositiveText(String pst){
        positiveText = pst;
    }
}
