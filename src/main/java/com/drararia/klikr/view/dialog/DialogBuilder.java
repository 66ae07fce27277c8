/*
 * Static factories that inflate one of the shared dialog layouts, fill in its text, wire the given
 * click listener, and size the window to 70% of the screen width with content height. Each factory
 * returns an AlertDialog that has not been shown, so the caller decides when to show it. The
 * dialog does not dismiss itself on a click; closing is left to the listener, which receives the
 * tapped view. The error helper instead hands two string resources to MessageDialog.
 */
package com.drararia.klikr.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.PreferenceUtils;

public class DialogBuilder {

    /**
     * timeout
     *
     * @param context
     * @param onClickListener
     * @param contentId
     * @return AlertDialog
     */
    public static AlertDialog createTimeoutDialog(Context context, View.OnClickListener onClickListener, int contentId) {
        // contentId goes to setText(int), so it must be a string resource id; an id that cannot be
        // resolved fails at the resource lookup.
        View v = View.inflate(context, R.layout.common_dialog, null);
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        tv_confirm.setOnClickListener(onClickListener);
        tv_content.setText(contentId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        AlertDialog timeOutDialog = builder.create();
        WindowManager.LayoutParams params = timeOutDialog.getWindow().getAttributes();
        // Width is 70% of the screen width, truncated, so a 1080 px screen gives 756 px; height
        // follows the content.
        params.width = (int) (PreferenceUtils.getScreenWidth(context) * 0.7);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timeOutDialog.getWindow().setAttributes(params);
        return timeOutDialog;
    }

    /**
     * Uses the same layout, listener wiring and sizing as the resource-id variant; only the
     * content arrives as ready text.
     */
    public static AlertDialog createTimeoutDialog(Context context, View.OnClickListener onClickListener, String content) {
        View v = View.inflate(context, R.layout.common_dialog, null);
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        tv_confirm.setOnClickListener(onClickListener);
        tv_content.setText(content);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        AlertDialog timeOutDialog = builder.create();
        WindowManager.LayoutParams params = timeOutDialog.getWindow().getAttributes();
        params.width = (int) (PreferenceUtils.getScreenWidth(context) * 0.7);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timeOutDialog.getWindow().setAttributes(params);
        return timeOutDialog;
    }

    /**
     * Inflates a layout that also has a title view; title and content are string resource ids, and
     * only the confirm view gets the listener.
     */
    public static AlertDialog createNormalDialog(Context context, View.OnClickListener onClickListener, int title, int content) {
        View v = View.inflate(context, R.layout.common_dialog2, null);
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_confirm.setOnClickListener(onClickListener);
        tv_title.setText(title);
        tv_content.setText(content);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        AlertDialog timeOutDialog = builder.create();
        WindowManager.LayoutParams params = timeOutDialog.getWindow().getAttributes();
        params.width = (int) (PreferenceUtils.getScreenWidth(context) * 0.7);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timeOutDialog.getWindow().setAttributes(params);
        return timeOutDialog;
    }

    /**
     * Shows the PIN error message dialog.
     *
     * @param ctx
     * @param callback
     */
    public static void showErrorDialog(Context ctx, MessageDialog.DialogCallback callback) {
        // Each call builds and shows its own MessageDialog. Its two-argument show casts ctx to
        // Activity and shows nothing if that activity is finishing.
        MessageDialog messageDialog = new MessageDialog(ctx);
        messageDialog.setCallback(callback);
        messageDialog.show(ctx.getString(R.string.signup_popup_error_title), ctx.getString(R.string.pin_error));
    }

    /**
     * Sync dialog; confirm and cancel both use the given listener.
     *
     * @param context
     * @return
     */
    public static AlertDialog createSyncDialog(Context context, View.OnClickListener onClickListener) {
        // Sync msg dialog
        View v = View.inflate(context, R.layout.common_dialog3, null);
        // Both buttons share one listener, so the listener must tell them apart by the clicked
        // view's id, btn_confirm or btn_cancel.
        Button btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(onClickListener);
        btn_cancel.setOnClickListener(onClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (PreferenceUtils.getScreenWidth(context) * 0.7);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        return dialog;
    }
}
