/*
 * Shows a single-text message dialog with one confirm button, reusing one AlertDialog that is
 * built on the first show call. The text is placed in the layout's tv_title view. Confirm taps and
 * cancellation both reach the optional callback. setCancelable applies only once the dialog
 * exists, and close dismisses the dialog only while it is visible.
 */
package com.drararia.klikr.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.PreferenceUtils;

/**
 * Message dialog showing a single text and a confirm button.
 */
public class MsgNoTitleDialog {

    private AlertDialog msgDialog;
    private Context context;
    private int dialogWidth;
    private DialogCallback dialogCallback;


    public void setCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public MsgNoTitleDialog(Context _context) {
        context = _context;
        // Width is 85% of the screen width, so 720 px gives 612 px.
        dialogWidth = (int) (PreferenceUtils.getScreenWidth(context) * 0.85);
    }

    private TextView tv_title;

    private void create() {
        if (msgDialog == null) {
            View v = View.inflate(context, R.layout.msg_dialog2, null);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgDialog != null) {
                        if (dialogCallback != null) {
                            // The callback runs first and dismiss second; dismiss does not fire
                            // the cancel listener, so each tap gives one callback call.
                            dialogCallback.click();
                        }
                        msgDialog.dismiss();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(v);
            msgDialog = builder.create();
            // The back key or an outside touch reports the same click to the callback.
            msgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogCallback != null) {
                        dialogCallback.click();
                    }
                }
            });
            WindowManager.LayoutParams params = msgDialog.getWindow().getAttributes();
            params.width = (int) (PreferenceUtils.getScreenWidth(context) * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            msgDialog.getWindow().setAttributes(params);
        }
    }

    public void setCancelable(boolean cancelable) {
        // Before the first show there is no dialog yet, so this call has no effect.
        if (msgDialog != null) {
            msgDialog.setCancelable(cancelable);
        }
    }

    public void show(String title) {
        // The dialog is built on the first call only; calling again while it is visible just
        // replaces the text.
        create();
        tv_title.setText(title);
        msgDialog.show();
        // Reapplies the width set in the constructor, 85% of the screen width, after show because
        // the first show resets a floating window to wrap content.
        WindowManager.LayoutParams params = msgDialog.getWindow().getAttributes();
        params.width = dialogWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        msgDialog.getWindow().setAttributes(params);
    }

    public void close() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
    }

    public interface DialogCallback {
        void click();
    }
}
