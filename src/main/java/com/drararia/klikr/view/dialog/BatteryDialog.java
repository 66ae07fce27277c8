/*
 * Builds and shows a single confirm-button warning dialog, either from a ready message or from a
 * string template filled with a device name and a room name. The AlertDialog and its text view are
 * built on the first show call and reused afterwards. Both show methods do nothing while the
 * dialog is already visible. Confirming and cancelling both go to the optional callback.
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
 * Low battery warning dialog.
 */
public class BatteryDialog {

    private AlertDialog msgDialog;
    private Context context;
    private int dialogWidth;
    private DialogCallback dialogCallback;


    public void setCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public BatteryDialog(Context _context) {
        context = _context;
        // Base width is 85% of the screen width, so a 1080 px screen gives 918 px.
        dialogWidth = (int) (PreferenceUtils.getScreenWidth(context) * 0.85);
    }

    private TextView tv_msg;


    private void create() {
        if (msgDialog == null) {
            View v = View.inflate(context, R.layout.low_battery_dialog, null);
            tv_msg = (TextView) v.findViewById(R.id.tv_msg);
            v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgDialog != null) {
                        if (dialogCallback != null) {
                            dialogCallback.click();
                        }
                        // The callback runs before dismiss, and dismiss does not fire the cancel
                        // listener, so one confirm tap gives exactly one callback call.
                        msgDialog.dismiss();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(v);
            msgDialog = builder.create();
            // Runs on the back key or an outside touch, and sends the callback the same click
            // signal as the confirm button.
            msgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialogCallback != null) {
                        dialogCallback.click();
                    }
                }
            });
            WindowManager.LayoutParams params = msgDialog.getWindow().getAttributes();
            // Scales the base width a second time: 918 * 0.85 = 780.3, which is truncated to 780
            // px, about 72% of a 1080 px screen.
            params.width = (int) (dialogWidth * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            msgDialog.getWindow().setAttributes(params);
        }
    }

    public void show(String deviceName, String roomName) {
        // While the dialog is showing, the call returns without change, so a second warning does
        // not replace the visible text.
        if (msgDialog == null || !msgDialog.isShowing()) {
            create();
            // Fills the {device} and {room} placeholders of the string resource; String.replace
            // swaps every occurrence and throws if a name is null.
            String hintReal = context.getString(R.string.lowbat_content).replace("{device}", deviceName).replace("{room}", roomName);
            tv_msg.setText(hintReal);
            msgDialog.show();
            msgDialog.getWindow().setLayout((int) (dialogWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    public void show(String msg) {
        if (msgDialog == null || !msgDialog.isShowing()) {
            create();
            tv_msg.setText(msg);
            msgDialog.show();
            msgDialog.getWindow().setLayout((int) (dialogWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);

        }
    }

    public interface DialogCallback {
        void click();
    }
}
