/*
 * Validates the sign-in form and logs in through Parse; sendEmail requests a password reset. logIn
 * checks, in order, for a blank email, a badly formed email, a blank password and no network, and
 * reports only the first failure. On success it opens HomeActivity, stores the first name, the
 * email and the logged-in flag, and posts a LoginEvent. The loading bar is shown before each
 * background call and closed first in its callback.
 */
package com.drararia.klikr.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.pelsanix.bluetoothlib.util.KLog;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.drararia.klikr.R;
import com.drararia.klikr.event.LoginEvent;
import com.drararia.klikr.iview.ISignInView;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.NetworkUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.SignInActivity;
import com.drararia.klikr.view.dialog.LoadingBar;

import de.greenrobot.event.EventBus;

public class SignInPresenter {
    private SignInActivity context;
    private ISignInView iView;
    private LoadingBar loadingBar;
    public SignInPresenter(ISignInView iView,SignInActivity context){
        this.context=context;
        this.iView=iView;
        loadingBar=new LoadingBar(context);
    }
    public void showForgetWindow(){
        iView.createForgetDialog();
        iView.showDialog();
    }
    /**
     * Each check runs only if the earlier ones passed, so the user sees one error at a time.
     */
    public void logIn() {
        if (TextUtils.isEmpty(iView.getUsername())) {
            iView.showMessage(R.string.email_signin_popup_error_blankemail,true);
            iView.showEmailError();
        } else if (!MyStrUtils.isEmail(iView.getUsername())){
            iView.showMessage(R.string.signup_popup_error_email,true);
            iView.showEmailError();
        }else if (TextUtils.isEmpty(iView.getPassword())){
            iView.showMessage(R.string.email_signin_popup_error_blankpassword,true);
            iView.showPwdError();
            // The password field is cleared only for the blank-password case and for a failed
            // match.
            iView.clearPwd();
        } else if (!NetworkUtils.isNetworkConnected(context)) {
            iView.showMessage(R.string.email_signin_popup_error_internet,true);
        } else {
            loadingBar.show();
            ParseUser.logInInBackground(iView.getUsername(), iView.getPassword(), new LogInCallback() {
                public void done(ParseUser user, ParseException e) {
                    loadingBar.close();
                    if (user != null) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        saveFirstName(user.getString("fullName"));
                        // The email saved is the text in the view when the callback runs, not the
                        // value sent with the request.
                        PreferenceUtils.saveEmailAddr(context,iView.getUsername());
                        PreferenceUtils.saveIsLogin(context,true);
                        EventBus.getDefault().post(new LoginEvent(0));
                    } else {
                        KLog.d("code = " + e.getCode() + ", msg = " +e.getMessage());
                        // Only 100, shown as the internet error, and 101, shown as an email and
                        // password mismatch, give feedback; other codes are only logged.
                        switch (e.getCode()) {
                        case 100:
                            iView.showMessage(R.string.email_signin_popup_error_internet, true);
                            break;
                        case 101:
                            iView.showMessage(R.string.email_signin_popup_error_match, true);
                            iView.clearPwd();
                            iView.showEmailError();
                            break;

                        }
                    }
                }
            });
        }
    }
    /**
     * Example: "Anna Lee" saves "Anna", and "Anna" saves "Anna". "Anna Maria Lee" has three parts
     * and saves nothing. "Anna  Lee" with two spaces splits into three parts, one empty, and also
     * saves nothing. A null name saves nothing.
     */
    private void saveFirstName(String name){
        if (name!=null){
            String[] split=name.split(" ");
            if (split.length==2){
                PreferenceUtils.saveFirstName(context,split[0]);
            }else if (split.length==1){
                PreferenceUtils.saveFirstName(context,name);
            }
        }
    }
    /**
     * The address is not validated here; Parse's reply decides the message.
     */
    public void sendEmail(String email){
        loadingBar.show();
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override public void done(ParseException e) {
                loadingBar.close();
                if (e == null) {
                    // On success the forgot-password dialog is closed before the confirmation
                    // message appears.
                    iView.closeDialog();
                    iView.showMessage(R.string.email_forgot_popup_title,
                            R.string.email_forgot_popup_content,true);
                }else{
                    KLog.d("e.getCode() = "+e.getCode());
                    // Codes 205, 101 and 100 each map to a message; any other code is only logged.
                    switch (e.getCode()){
                        case 205:
                            iView.showMessage(R.string.email_signin_popup_error_unknownemail,
                                    true);
                            break;
                        case 101:
                            iView.showMessage(R.string.email_signin_popup_error_match,true);
                            break;
                        case 100:
                            iView.showMessage(R.string.email_signin_popup_error_internet,true);
                            break;

                    }
                }
            }
        });
    }
}
