/*
 * Each showdialog call builds a new spinner dialog that cannot be cancelled by the user, and keeps
 * only the latest one.
 */
package com.velsarix.voicesend.util;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * The loading dialog shown while a request runs.
 */
public class Showbuffer {
    private AlertDialog dialog;

    /**
     * Returns this so a caller can show the dialog and keep the helper in one expression.
     */
    public Showbuffer showdialog(Context context) {
        dialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).create();
        dialog.show();
        return this;
    }

    public void closedialog() {
        // Does nothing if no dialog was shown or it is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
