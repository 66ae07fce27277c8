/*
 * Sign-up screen that collects a name, email and password and passes them to a SignUpPresenter
 * when the sign-up button is tapped. The ISignUpView methods let the presenter read the three
 * fields and show results as error highlights, toasts, a message dialog or a full-width terms
 * dialog. The terms text is opened through an ACTION_VIEW intent. Registration with EventBus lets
 * a LoginEvent of type 0 close this screen. A keyboard-height watcher on ll_main hides the top
 * block while the soft keyboard is up.
 */
package com.drararia.klikr.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.drararia.klikr.R;
import com.drararia.klikr.event.LoginEvent;
import com.drararia.klikr.iview.ISignUpView;
import com.drararia.klikr.presenter.SignUpPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.dialog.MessageDialog;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;

/**
 * 注册的布局
 */
public class SignUpActivity extends BaseActivity implements ISignUpView {
    private TextView tv_title;
    private EditText et_name, et_email, et_password;
    private TextView tv_terms;
    private Button btn_signup;
    private ImageView left_menu, right_menu;
    private LinearLayout ll_main;
    private SignUpPresenter presenter;
    /**
     * messageDialog and termsDialog are both created on first use and then reused.
     */
    private MessageDialog messageDialog;
    private Dialog termsDialog;

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_sign_up);
        // Must follow setContentView so that ll_top is found in the inflated layout; hideTop and
        // showTop would throw on a null field otherwise.
        ButterKnife.inject(this);
        left_menu = (ImageView) find(R.id.left_menu);
        right_menu = (ImageView) find(R.id.right_menu);
        tv_terms = (TextView) find(R.id.tv_terms);
        tv_title = (TextView) find(R.id.tv_title);
        ll_main = (LinearLayout) find(R.id.ll_main);
        btn_signup = (Button) find(R.id.btn_signup);
        et_name = (EditText) find(R.id.et_name);
        et_email = (EditText) find(R.id.et_email);
        et_password = (EditText) find(R.id.et_password);
        tv_title.setText(R.string.signin_signup);
        left_menu.setImageResource(R.drawable.back_icon);
        left_menu.setBackgroundResource(R.drawable.back_btn);
        // 设置半透明背景
        BackgroundTools.transDark(ll_main);
        // Runs after setContentView because it measures ll_main.
        attachKeyboardListeners();
    }

    @Override
    public void initListener() {
        left_menu.setOnClickListener(this);
        tv_terms.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
        et_name.setOnClickListener(this);
        et_email.setOnClickListener(this);
        et_password.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {

    }


    @Override
    public void onClick(View v) {
        // A field tap resets the other two fields to the normal background, clearing any error
        // drawable there; the tapped field keeps its own.
        switch (v.getId()) {
            case R.id.left_menu:
                finish();
                break;
            case R.id.tv_terms:
                // Opens the terms page in whichever app handles ACTION_VIEW for this URI; this
                // path does not use the terms dialog.
                Uri uri = Uri.parse("http://www.vendor.example/app-terms-of-use.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.btn_signup:
                presenter.signUp();
                break;
            case R.id.et_name:
                et_email.setBackgroundResource(R.drawable.home_btn_not_click);
                et_password.setBackgroundResource(R.drawable.home_btn_not_click);
                break;
            case R.id.et_email:
                et_name.setBackgroundResource(R.drawable.home_btn_not_click);
                et_password.setBackgroundResource(R.drawable.home_btn_not_click);
                break;
            case R.id.et_password:
                et_name.setBackgroundResource(R.drawable.home_btn_not_click);
                et_email.setBackgroundResource(R.drawable.home_btn_not_click);
                break;
        }
    }

    @Override
    public void initPresenter() {
        presenter = new SignUpPresenter(this, this);
    }

    /**
     * 创建条款对话框
     */
    @Override
    public void createTermsDialog() {
        View v = View.inflate(this, R.layout.terms_of_use_page, null);
        TextView tv_close = (TextView) v.findViewById(R.id.tv_close);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        tv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });

        // Unlike the sign-in dialog, the size is applied before show: full screen width and
        // MATCH_PARENT height.
        termsDialog = new Dialog(this, R.style.loadingDialog);
        termsDialog.setContentView(v);
        WindowManager.LayoutParams params = termsDialog.getWindow().getAttributes();
        params.width = PreferenceUtils.getScreenWidth(this);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        termsDialog.getWindow().setAttributes(params);
    }

    /**
     * 显示条款对话框
     */
    @Override
    public void showTermsDialog() {
        // The dialog is created on first call only and shown again on later calls.
        if (termsDialog == null) {
            createTermsDialog();
        }
        termsDialog.show();
    }
    @Override
    public String getName() {
        return et_name.getText().toString();
    }


    @Override
    public String getEmail() {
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
    public void showNameError() {
        // One field gets the error drawable and focus, and the other two are reset, so only one
        // error shows at a time; the email and password variants follow the same pattern.
        et_name.setBackgroundResource(R.drawable.et_error);
        et_name.requestFocusFromTouch();
        et_password.setBackgroundResource(R.drawable.home_btn_not_click);
        et_email.setBackgroundResource(R.drawable.home_btn_not_click);
    }


    @Override
    public void showEmailError() {
        et_email.setBackgroundResource(R.drawable.et_error);
        et_email.requestFocusFromTouch();
        et_password.setBackgroundResource(R.drawable.home_btn_not_click);
        et_name.setBackgroundResource(R.drawable.home_btn_not_click);
    }

    @Override
    public void showPwdError() {
        et_password.setBackgroundResource(R.drawable.et_error);
        et_password.requestFocusFromTouch();
        et_email.setBackgroundResource(R.drawable.home_btn_not_click);
        et_name.setBackgroundResource(R.drawable.home_btn_not_click);
    }

    @Override
    public void clearPwd() {
        et_password.setText("");
    }

    @Override
    public void showMessage(int id, boolean isDialog) {
        if (isDialog) {
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this);
            }
            // The title is fixed to the sign-up error title; only the content comes from id.
            messageDialog.show(getString(R.string.signup_popup_error_title), getString(id));
        } else {
            showHint(getString(id));
        }
    }

    @Override
    public void initActionBar() {
    }

    /**
     * Event接收事件，用于检测登录状态
     */
    public void onEventMainThread(LoginEvent event) {
        // Delivered on the main thread; only type 0 closes the screen.
        if (event.type == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before super.onDestroy, so no dialog window outlives the
        // activity.
        if (messageDialog != null) {
            messageDialog.close();
        }
        if(termsDialog!=null&&termsDialog.isShowing()){
            termsDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // ---监听软键盘弹出------------------------------------------------------------------------------------
    @InjectView(R.id.ll_top)
    PercentLinearLayout ll_top;

    private void hideTop() {
        ll_top.setVisibility(View.GONE);
    }

    private void showTop() {
        ll_top.setVisibility(View.VISIBLE);
    }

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
            // The gap between the root view height and ll_main's height grows when the keyboard
            // shrinks ll_main. The first nonzero gap becomes the baseline, and later larger or
            // smaller gaps toggle ll_top.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            if (lastHeight == 0) {
                lastHeight = heightDiff;
            }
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
        // Returns early so the listener is never registered twice.
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.ll_main);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
}
