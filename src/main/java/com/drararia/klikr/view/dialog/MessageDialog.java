/*
 * Shows a titled message dialog with one confirm button. The AlertDialog and its two text views
 * are built on the first show call and reused, so later calls only change the texts, and
 * setCancelable has no effect until then. Confirm taps and cancellation both call the optional
 * callback, and close dismisses the dialog only while it is visible. The title variant needs an
 * Activity context and shows nothing while that activity is finishing.
 */
package com.drararia.klikr.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.PreferenceUtils;

/**
 * Message dialog with a title and a confirm button.
 */
public class MessageDialog {

    private AlertDialog msgDialog;
    private Context context;
    private int dialogWidth;
    private DialogCallback dialogCallback;


    public void setCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public MessageDialog(Context _context) {
        context = _context;
        // Width is 85% of the screen width, so 1080 px gives 918 px; it is applied again after
        // each show.
        dialogWidth = (int) (PreferenceUtils.getScreenWidth(context) * 0.85);
    }

    private TextView tv_msg;
    private TextView tv_title;

    private void create() {
        if (msgDialog == null) {
            View v = View.inflate(context, R.layout.msg_dialog, null);
            tv_msg = (TextView) v.findViewById(R.id.tv_msg);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgDialog != null) {
                        if (dialogCallback != null) {
                            // The callback runs before dismiss, and dismiss does not trigger the
                            // cancel listener, so one tap yields one callback call.
                            dialogCallback.click();
                        }
                        msgDialog.dismiss();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(v);
            msgDialog = builder.create();
            // The back key or an outside touch also reaches the callback as a click, unless
            // setCancelable(false) was applied after the dialog was created.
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

    public void show(String msg) {
        // Unlike the title variant, this runs even while the activity is finishing. If the dialog
        // is visible, it replaces the message and leaves the title as last set.
        create();
        tv_msg.setText(msg);
        msgDialog.show();
        msgDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setCancelable(boolean cancelable) {
        if (msgDialog != null) {
            msgDialog.setCancelable(cancelable);
        }
    }

    public void show(String title, String msg) {
        // Throws ClassCastException if the context given to the constructor is not an Activity.
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            create();
            tv_title.setText(title);
            tv_msg.setText(msg);
            msgDialog.show();
            WindowManager.LayoutParams params = msgDialog.getWindow().getAttributes();
            // Reapplies the width computed in the constructor each time it is shown, after show
            // because the first show resets a floating window to wrap content.
            params.width = dialogWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            msgDialog.getWindow().setAttributes(params);
        }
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
