package com.galsaza.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinner that keeps the page busy while something loads. */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
