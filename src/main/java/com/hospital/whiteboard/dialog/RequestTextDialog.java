/*
 * Shows a dialog with one text field, prefilled from the text passed to newInstance, and hands the
 * result to a RequestTextListener. newInstance stores the text in the fragment's arguments under
 * "REQ_TEXT", and onCreateDialog reads it back. It then builds an AlertDialog around the inflated
 * layout and wires its two buttons to onConfirm and onCancel. The listener lives only in a field,
 * so it must be set with setListener before a button is pressed, and it is not carried over if the
 * system recreates the fragment.
 */
package com.hospital.whiteboard.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.hospital.webrtcclient.R;

public class RequestTextDialog extends DialogFragment {

    private RequestTextListener listener;

    /**
     * The text goes in the arguments bundle, which the fragment framework restores on recreation,
     * rather than in a field.
     */
    public static RequestTextDialog newInstance(String path) {
        RequestTextDialog requestTextDialog = new RequestTextDialog();
        Bundle arguments = new Bundle();
        arguments.putString("REQ_TEXT", path);
        requestTextDialog.setArguments(arguments);
        return requestTextDialog;
    }

    public void setListener(RequestTextListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle dialogArgs) {

        //获取view
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_request_text, null);
        final TextInputEditText editText = (TextInputEditText) rootView.findViewById(R.id.et_req_text);
        // The argument must be non-null because equals is called on it; only non-empty text
        // overwrites the field.
        String reqText = getArguments().getString("REQ_TEXT");
        if(!reqText.equals("")) {
            editText.setText(reqText);
        }

        return new AlertDialog.Builder(getContext())
                .setView(rootView)
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, both buttons just close the dialog.
                        if (listener != null) {
                            //点击了添加之后把值传递出去
                            listener.onConfirm(editText.getText().toString());
                        }
                        dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dismiss();
                    }
                }).create();
    }

    public interface RequestTextListener {
        void onConfirm(String text);

        void onCancel();
    }
}
