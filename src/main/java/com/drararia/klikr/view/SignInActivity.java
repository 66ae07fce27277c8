/*
 * Sign-in screen that collects an email and password and hands them to a SignInPresenter. initView
 * fills the view references, registers with EventBus and attaches a layout listener, and
 * initListener routes taps to onClick. onClick starts login or the forgot-password window through
 * the presenter. The ISignInView methods are the view side of that exchange: they read the fields
 * and show feedback as field highlights, toasts, message dialogs or the forgot-password dialog. A
 * LoginEvent of type 0 closes the screen, and a keyboard-height watcher hides the two top text
 * lines while the soft keyboard is up.
 */
package com.drararia.klikr.view;

import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.event.LoginEvent;
import com.drararia.klikr.iview.ISignInView;
import com.drararia.klikr.presenter.SignInPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.MyHolderUtils;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.dialog.MessageDialog;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

public class SignInActivity extends BaseActivity implements ISignInView {
    /**
     * The loading dialog is created on first use and reused. dialog1 is the forgot-password
     * dialog, built on the first showDialog call. messageDialog is shared by both showMessage
     * overloads.
     */
    private Dialog progress;
    private Dialog dialog1;
    private MessageDialog messageDialog;
    private ImageView left_menu, right_menu;
    private PercentLinearLayout ll_content;
    private Button btn_signin;
    private TextView tv_title, tv_forget;
    private EditText et_email, et_password;
    private EditText et_forget;
    private SignInPresenter presenter;


    @Override
    public void initView() {
        // Registered before anything else and unregistered in onDestroy, so LoginEvent can reach
        // this screen for its whole life.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_sign_in);
        // Must follow setContentView, because it fills tvTop1 and tvTop2 from the inflated layout;
        // hideTop and showTop would throw on null fields otherwise.
        ButterKnife.inject(this);
        ll_content = (PercentLinearLayout) find(R.id.ll_content);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (ImageView) find(R.id.right_menu);
        tv_title = (TextView) find(R.id.tv_title);
        tv_forget = (TextView) find(R.id.tv_forget);
        btn_signin = (Button) find(R.id.btn_signin);
        et_email = (EditText) find(R.id.et_email);
        et_password = (EditText) find(R.id.et_password);
        tv_title.setText(R.string.signin_signin);
        // 下划线
        tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags above replaces every paint flag with the underline flag alone, so anti-aliasing
        // has to be switched on again afterwards.
        tv_forget.getPaint().setAntiAlias(true);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        // 设置透明度
        BackgroundTools.transDark(ll_content);
        // Runs after setContentView because it looks up ll_content to measure it.
        attachKeyboardListeners();

    }


    @Override
    public void initListener() {

        tv_forget.setOnClickListener(this);
        left_menu.setOnClickListener(this);
        btn_signin.setOnClickListener(this);
        et_email.setOnClickListener(this);
        et_password.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
    }


    @Override
    public void onClick(View v) {

        // Tapping one field resets the other field's background to the normal drawable, which
        // clears an error highlight set by showEmailError or showPwdError. The tapped field keeps
        // its own background.
        switch (v.getId()) {
            case R.id.left_menu:

                finish();
                break;
            case R.id.btn_signin:
                presenter.logIn();
                break;
            case R.id.et_email:
                et_password.setBackgroundResource(R.drawable.home_btn_not_click);
                break;
            case R.id.et_password:
                et_email.setBackgroundResource(R.drawable.home_btn_not_click);
                break;
            case R.id.tv_forget:
                presenter.showForgetWindow();
                break;
            default:
                break;
        }
    }


    @Override
    public void initPresenter() {
        presenter = new SignInPresenter(this, this);
    }

    /**
     * 创建忘记密码时弹出的窗口
     */
    @Override
    public void createForgetDialog() {
        View v = View.inflate(this, R.layout.forget_dialog, null);
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        et_forget = (EditText) v.findViewById(R.id.et_forget);
        v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validates before anything is sent. An empty text shows the blank-email message,
                // and text that fails MyStrUtils.isEmail shows the unknown-email message, both in
                // a message dialog. Only a well-formed address reaches presenter.sendEmail. The
                // forgot dialog stays open in every case.
                String email = et_forget.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    showMessage(R.string.email_signin_popup_error_blankemail, true);
                } else if (!MyStrUtils.isEmail(email)) {
                    showMessage(R.string.email_signin_popup_error_unknownemail, true);
                } else {
                    presenter.sendEmail(email);
                }
            }
        });
        dialog1 = new Dialog(this, R.style.mydialog);
        dialog1.setContentView(v);
    }

    /**
     * 弹出忘记密码的窗口
     */
    @Override
    public void showDialog() {
        // The dialog is built once and reused, so text typed into et_forget stays between
        // openings.
        if (dialog1 == null) {
            createForgetDialog();
        }
        dialog1.show();
        WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
        // The window size is applied after show. The width is 80% of the screen width, truncated:
        // 1080 px gives 864.
        params.width = (int) (PreferenceUtils.getScreenWidth(this) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog1.getWindow().setAttributes(params);
    }

    @Override
    public void showLoading() {
        if (progress == null) {
            // Built only on the first call; later calls reuse the same dialog.
            progress = MyHolderUtils.showLoading(progress, this);
        }
        progress.show();
    }

    @Override
    public void hideLoading() {
        // Call only after showLoading, since progress is null until then.
        progress.dismiss();
    }


    @Override
    public String getUsername() {
        return et_email.getText().toString();
    }


    @Override
    public String getPassword() {
        return et_password.getText().toString();
    }

    @Override
    public void showHint(String content) {
        showToast(content, Toast.LENGTH_LONG);
    }

    @Override
    public String getStr(int id) {
        return getString(id);
    }

    @Override
    public void showEmailError() {
        et_email.setBackgroundResource(R.drawable.et_error);
        // requestFocusFromTouch moves focus to the field even in touch mode. The other field is
        // reset so that only one field shows the error drawable.
        et_email.requestFocusFromTouch();
        et_password.setBackgroundResource(R.drawable.home_btn_not_click);

    }

    @Override
    public void showPwdError() {
        et_password.setBackgroundResource(R.drawable.et_error);
        et_password.requestFocusFromTouch();
        et_email.setBackgroundResource(R.drawable.home_btn_not_click);
    }

    @Override
    public void clearPwd() {
        et_password.setText("");
    }

    @Override
    public void closeDialog() {
        // Nothing is dismissed while the activity is finishing; otherwise the forgot dialog is
        // closed only if it is showing.
        if (this.isFinishing()) {
            return;
        }
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }

    }

    @Override
    public void showMessage(int content, boolean isDialog) {
        if (isDialog) {
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this);
            }
            // The title is always the sign-up error title, whatever the content id; the other
            // overload takes its own title.
            messageDialog.show(getString(R.string.signup_popup_error_title), getString(content));
        } else {
            showHint(getString(content));
        }

    }

    @Override
    public void showMessage(int title, int content, boolean isDialog) {
        if (isDialog) {
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this);
            }
            messageDialog.show(getString(title), getString(content));
        } else {
            showHint(getString(content));
        }
    }

    @Override
    public void initActionBar() {

    }

    /**
     * Event接收事件，用于检测登陆状态
     */
    public void onEventMainThread(LoginEvent event) {
        // EventBus delivers to this method on the main thread, matched by its name and parameter
        // type. Any type other than 0 is ignored.
        if (event.type == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the activity goes away, so no dialog window stays attached to
        // a destroyed activity.
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
        if (messageDialog != null) {
            messageDialog.close();
        }
        super.onDestroy();
        // Unregistered after super.onDestroy, so events can still arrive during teardown.
        EventBus.getDefault().unregister(this);
    }

    // ---监听软键盘弹出------------------------------------------------------------------------------------
    @InjectView(R.id.tv_top1)
    TextView tvTop1;
    @InjectView(R.id.tv_top2)
    TextView tvTop2;

    private void hideTop() {
        tvTop1.setVisibility(View.GONE);
        tvTop2.setVisibility(View.GONE);
    }

    private void showTop() {
        tvTop1.setVisibility(View.VISIBLE);
        tvTop2.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard watcher below calls this when the measured gap grows; onHideKeyboard restores
     * both lines.
     */
    protected void onShowKeyboard() {
        hideTop();
    }

    protected void onHideKeyboard() {
        showTop();

    }

    private ViewGroup rootLayout;
    private int lastHeight;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The gap is the root view height minus ll_content's height. With a root of 1920 and a
            // layout of 1800 the gap is 120. When the keyboard shrinks the layout to 1100 the gap
            // becomes 820.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            // While lastHeight is 0, the current gap becomes the baseline without a callback.
            if (lastHeight == 0) {
                lastHeight = heightDiff;
            }
            KLog.d("heightDiff = " + heightDiff);
            // Only a change fires a callback. A gap of 120 after 820 hides the keyboard state
            // (onHideKeyboard), and 820 after 120 shows it (onShowKeyboard). An equal gap, as in
            // repeated layouts of the same size, does nothing.
            if (heightDiff < lastHeight) {
                // 软键盘退出
                lastHeight = heightDiff;
                onHideKeyboard();
            } else if (heightDiff > lastHeight) {
                // 软键盘进来
                lastHeight = heightDiff;
                onShowKeyboard();
            }
        }
    };

    private boolean keyboardListenersAttached = false;

    protected void attachKeyboardListeners() {
        // The guard stops the same listener from being added to the tree observer twice.
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.ll_content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
}
