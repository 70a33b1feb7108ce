/*
 * Shows and closes the loading spinner around requests. The caller keeps the returned dialog and
 * passes it to dismissDialog when the request ends.
 */
package com.hospital.webrtcclient.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a request runs.
 */
public class DialogUtils {

    /** Shows a spinner that the back key does not close; dismiss it with dismissDialog. */
    public static Dialog showLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A transparent window background, so only the spinner shows and no dialog frame
            // appears around it.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Showing a dialog over a finishing activity can fail, so then it is built but not shown;
        // the caller still gets it, and dismissDialog ignores it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Null and already closed dialogs are ignored. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
