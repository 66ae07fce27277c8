/*
 * Validates the sign-up form and creates a Parse account. signUp checks, in order, the name, the
 * email, the password length and the network, and reports only the first failure. The account uses
 * the email as both username and email, and adds fullName, a country, the OS release and the
 * device model. On success it stores the email, first name and login flag, opens HomeActivity and
 * posts a LoginEvent.
 */
package com.drararia.klikr.presenter;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.drararia.klikr.R;
import com.drararia.klikr.event.LoginEvent;
import com.drararia.klikr.iview.ISignUpView;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.NetworkUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.SignUpActivity;
import com.drararia.klikr.view.dialog.LoadingBar;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SignUpPresenter {
    private SignUpActivity context;
    private ISignUpView iview;
    private LoadingBar loadingBar;
    public SignUpPresenter(ISignUpView iview,SignUpActivity context){
        this.context=context;
        this.iview=iview;
        loadingBar=new LoadingBar(context);
    }
    public void showTermsPage(){
        iview.createTermsDialog();
        iview.showTermsDialog();
    }

    public void signUp() {
        if (TextUtils.isEmpty(iview.getName())){
            iview.showMessage(R.string.signup_popup_error_name,true);
            iview.showNameError();
        }else if (TextUtils.isEmpty(iview.getEmail())|| !MyStrUtils.isEmail(iview.getEmail())){
            iview.showMessage(R.string.signup_popup_error_email,true);
            iview.showEmailError();
        }else if (TextUtils.isEmpty(iview.getPassword())||iview.getPassword().length()<6){
            iview.showMessage(R.string.signup_popup_error_shortpassword,true);
            iview.clearPwd();
            iview.showPwdError();
        }
            else if (!NetworkUtils.isNetworkConnected(context)){
            iview.showMessage(R.string.signup_popup_error_internet,true);
        }else {
            ParseUser user=new ParseUser();
            user.setUsername(iview.getEmail());
            user.setPassword(iview.getPassword());
            user.setEmail(iview.getEmail());
            user.put("fullName",iview.getName());
            String countryName= PreferenceUtils.getCountryName(context);
            // A null or empty saved country falls back to the device locale's country name in
            // English, for example "United States" for a US locale.
            if (!TextUtils.isEmpty(countryName)){
                user.put("country", countryName);
            }else {
                String displayCountry = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
                user.put("country", displayCountry);
            }
            user.put("os", Build.VERSION.RELEASE);
            user.put("model", Build.MODEL);
            loadingBar.show();
            user.signUpInBackground(new SignUpCallback() {
                @Override public void done(ParseException e) {
                    loadingBar.close();
                    if (e==null){
                        // The name and email saved come from the view when the callback runs.
                        PreferenceUtils.saveEmailAddr(context, iview.getEmail());
                        saveFirstName(iview.getName());
                        Intent intent=new Intent(context,HomeActivity.class);
                        context.startActivity(intent);
                        PreferenceUtils.saveIsLogin(context,true);
                        EventBus.getDefault().post(new LoginEvent(0));
                    }else if (e.getCode()==ParseException.EMAIL_TAKEN||
                            e.getCode()==ParseException.USERNAME_TAKEN){
                        iview.showMessage(R.string.email_taken,true);
                        iview.showEmailError();
                    }else if (e.getCode()==ParseException.CONNECTION_FAILED){
                        iview.showMessage(R.string.signup_popup_error_internet,true);
                    }
                }
            });
        }
    }
    /**
     * Same rule as sign-in: two words keep the first, one word keeps it whole, and any other count
     * saves nothing. There is no null check, so the name must be a String.
     */
    private void saveFirstName(String name){
          String[] split=name.split(" ");
            if (split.length==2){
                PreferenceUtils.saveFirstName(context,split[0]);
            }else if (split.length==1){
                PreferenceUtils.saveFirstName(context,name);
            }

    }
}
