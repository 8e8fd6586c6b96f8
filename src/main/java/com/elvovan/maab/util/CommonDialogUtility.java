package com.elvovan.maab.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Shared dialogs of the screens: a message dialog with an OK button, and the one progress dialog
 * shown while a request runs and hidden when it ends.
 */
public class CommonDialogUtility {

    /**
     * Only one progress dialog is shown at a time, so hideProgressDialog needs no argument.
     */
    private static ProgressDialog progressDialog;

    public static void ShowDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A progress dialog still showing is closed first and replaced by the new one.
     */
    public static void showProgressDialog(Activity activity, String message, boolean cancelable) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
