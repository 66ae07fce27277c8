/*
 * Shows a transparent-styled progress dialog over an activity. The Dialog is built on the first
 * show or setText call and kept for reuse. show displays nothing while the activity is finishing.
 */
package com.drararia.klikr.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.drararia.klikr.R;

public class LoadingBar {

    private Dialog dialog;
    private Activity context;
    private boolean flag = true;
    private int width;

    public LoadingBar(Activity context) {
        this.context = context;
    }

    private void createView() {
        View view = View.inflate(context, R.layout.loading_dialog, null);
        ProgressBar progressBar = (ProgressBar) view.findViewById(
                R.id.progressBar);
        dialog = new Dialog(context, R.style.trans_loading);
        // The cancelable flag is read only here, when the dialog is built.
        dialog.setCancelable(flag);
        dialog.setContentView(view);
    }

    public void setCancelable(boolean flag) {
        this.flag = flag;
    }

    public void show() {
        if (dialog == null) {
            createView();
        }
        if (context != null) {
            if (!context.isFinishing()) {
                // The window is sized to its content in both directions.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                dialog.show();
            }
            Log.d("MyApp", "show");
        }
    }

    public void close() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setText(String text) {
        if (dialog == null) {
            createView();
        }
    }
}
