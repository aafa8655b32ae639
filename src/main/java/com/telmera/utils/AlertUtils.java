/*
 * Wraps a built-in dialog so that callers get one callback with two flags rather than separate
 * listeners. OK reports (false, true), and every way of cancelling reports (true, false).
 */
package com.telmera.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertUtils {

    public interface IAlertCallback {
        void response(boolean cancel, boolean ok);
    }

    /**
     * Shows a dialog with OK and Cancel. The callback hears which one was chosen; with cancelable
     * set, a back press or an outside tap counts as Cancel.
     */
    public static void showAlert(Activity activity, int titleRes, int messageRes, boolean cancelable,
                                 final IAlertCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback may be null; the dialog then simply closes.
                        if (callback != null) {
                            callback.response(false, true);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling here, rather than calling the callback, sends the Cancel
                        // button down the same cancel-listener path as a back press or outside
                        // tap, so the callback hears it once; this works even when cancelable is
                        // false.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.response(true, false);
                        }
                    }
                })
                .show();
    }
}
