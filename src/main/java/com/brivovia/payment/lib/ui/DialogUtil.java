package com.brivovia.payment.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    /**
     * Shows a progress dialog and returns it, or returns null when the context is no Activity
     * that can show one.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        return ProgressDialog.show(context, title, message, true, cancelListener != null, cancelListener);
    }
}
