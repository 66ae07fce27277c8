/*
 * Presents the entry screen. It routes the user to email sign-in or sign-up, opens the terms page,
 * and runs Facebook and Google+ logins through Parse. Facebook login goes from the click handler
 * through ParseFacebookUtils to getFacebookInfo, which fills the Parse user from a Graph request
 * and then moves on to HomeActivity. Google+ login connects a GoogleApiClient; onConnected fetches
 * an OAuth token on a worker thread and hands it to the main-thread handler, which signs the user
 * up in Parse or logs in when the account already exists. The mIsResolving and mShouldResolve
 * flags coordinate connection-failure resolution across onConnectionFailed, onActivityResult and
 * instance-state saving.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.bluetoothlib.util.KLog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.drararia.klikr.R;
import com.drararia.klikr.event.LoginEvent;
import com.drararia.klikr.iview.IMainView;
import com.drararia.klikr.presenter.MainPresenter;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.NetworkUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.drararia.klikr.view.dialog.MessageDialog;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.drararia.klikr.utils.constant.Constant;

public class MainActivity extends BaseActivity implements IMainView,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = MainActivity.class.getSimpleName();
    private Button btn_signin, btn_signup;
    private TextView tv_logo;
    private TextView tv_terms;
    private PercentRelativeLayout rl_container;
    private Dialog termsDialog;
    /**
     * Shown while a Facebook or Google login is in progress and closed by their callbacks.
     */
    private LoadingBar loadingBar;
    private LinearLayout ll_facebook, ll_google;
    private MainPresenter presenter;

    private MessageDialog messageDialog;


    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for connection-failure resolution and Play Services error dialogs;
     * onActivityResult reconnects the client when a result arrives with it.
     */
    private final int RC_SIGN_IN = 9001;
    private final String KEY_IS_RESOLVING = "is_resolving";
    private final String KEY_SHOULD_RESOLVE = "should_resolve";

    /**
     * True while a resolution screen started by onConnectionFailed is pending, so a second failure
     * callback does not launch another one.
     */
    private boolean mIsResolving = false;
    /**
     * Set when the user taps a Google button; failures are resolved only while it is true, and a
     * failed or cancelled resolution clears it.
     */
    private boolean mShouldResolve = false;
    /**
     * Request code for the consent screen launched when token retrieval needs user approval; its
     * result carries the token back to onActivityResult.
     */
    private final int GET_TOKEN = 666;
    private AlertDialog alertDialog;
    /**
     * Written by the Graph callback and read later inside the Parse save callback, which is why it
     * is a field rather than a local.
     */
    private String email;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the flags after recreation keeps a pending resolution from being started a
        // second time when the activity returns from the resolution screen.
        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        // Create the Google Api Client with access to Plus
        createGoogleApi();
    }

    private void createGoogleApi() {
        // The null guard keeps a single client per activity instance; its connection results
        // arrive in this activity's onConnected and onConnectionFailed.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(MainActivity.this)
                    .addOnConnectionFailedListener(MainActivity.this)
                    .addApi(Plus.API)
                    .addScope(new Scope("profile"))
                    .build();
        }
    }

    @Override
    public void initView() {
        // Registration here is paired with the unregister in onDestroy and lets onEventMainThread
        // receive LoginEvent posts.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        rl_container = (PercentRelativeLayout) find(R.id.rl_container);
        tv_terms = (TextView) find(R.id.tv_terms);
        btn_signin = (Button) find(R.id.btn_signin);
        btn_signup = (Button) find(R.id.btn_signup);
        ll_facebook = (LinearLayout) find(R.id.ll_facebook);
        ll_google = (LinearLayout) find(R.id.ll_google);
        loadingBar = new LoadingBar(this);
        BackgroundTools.transDark(rl_container);
    }

    @Override
    public void initListener() {
        // All five views share this activity as their listener, so every tap is dispatched by view
        // id in onClick.
        btn_signin.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
        tv_terms.setOnClickListener(this);
        ll_facebook.setOnClickListener(this);
        ll_google.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {

    }


    private void showGoogleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.google_plus, null);
        view.findViewById(R.id.sign_in_button).setOnClickListener(clickListener);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_in_button:
                    mShouldResolve = true;
                    mGoogleApiClient.connect();
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reuses one lazily created MessageDialog and shows the given string resource under the
     * sign-up error title.
     */
    public void showMessage(int content) {
        if (messageDialog == null)
            messageDialog = new MessageDialog(this);
        messageDialog.show(getString(R.string.signup_popup_error_title), getString(content));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_signin:
                intent = new Intent(MainActivity.this, SignInActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_signup:
                intent = new Intent(MainActivity.this, SignUpActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_terms:
                // Opens the terms page in whatever app handles ACTION_VIEW for this address.
                Uri uri = Uri.parse("http://www.terms.example/app-terms-of-use.html");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.ll_facebook:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.email_signin_popup_error_internet);
                    return;
                }
                List<String> permissions = Arrays.asList("email", "public_profile");
                // Runs the Facebook login in the background, and the callback handles three cases.
                // With no user, the login was cancelled or failed, and the network message appears
                // only when the error code is 100. A new or a returning user is passed to
                // getFacebookInfo with isNew set to match, which fetches profile fields before
                // leaving this screen.
                ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
                    @Override
                    public void done(final ParseUser user, ParseException err) {
                        if (user == null) {
                            loadingBar.close();
                            Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                            if (err != null && err.getCode() == 100)
                                showMessage(R.string.email_signin_popup_error_internet);
                        } else if (user.isNew()) {
                            loadingBar.close();
                            Log.d("MyApp", "User signed up and logged in through Facebook!");
                            getFacebookInfo(user, true);
                        } else {
                            loadingBar.close();
                            getFacebookInfo(user, false);
                            Log.d("MyApp", "User logged in through Facebook!");
                        }
                    }
                });
                break;
            case R.id.ll_google:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.email_signin_popup_error_internet);
                    return;
                }
                // Marking the connection as user-initiated lets onConnectionFailed launch a
                // resolution; a successful connection arrives in onConnected instead.
                mShouldResolve = true;
                mGoogleApiClient.connect();
                break;
            // Same connect flow as the Google row, reached through the sign-in button id.
            case R.id.sign_in_button:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.email_signin_popup_error_internet);
                    return;
                }
                mShouldResolve = true;
                mGoogleApiClient.connect();
                break;
        }
    }

    @Override
    public void initPresenter() {
        // The presenter receives this activity as its view.
        presenter = new MainPresenter(this);
    }

    @Override
    public void createTermsDialog() {
        View v = View.inflate(this, R.layout.terms_of_use_page, null);
        TextView tv_close = (TextView) v.findViewById(R.id.tv_close);
        TextView view = (TextView) v.findViewById(R.id.tv_content);
        tv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                termsDialog.dismiss();
            }
        });
        // Uses the loadingDialog style and sizes the window to the stored screen width and the
        // full screen height.
        termsDialog = new Dialog(this, R.style.loadingDialog);
        termsDialog.setContentView(v);
        WindowManager.LayoutParams params = termsDialog.getWindow().getAttributes();
        params.width = PreferenceUtils.getScreenWidth(this);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        termsDialog.getWindow().setAttributes(params);
    }

    @Override
    public void showTermsDialog() {
        // Builds the dialog on first use and reuses it afterwards.
        if (termsDialog == null) {
            createTermsDialog();
        }
        termsDialog.show();
    }


    @Override
    public void initActionBar() {

    }

    /**
     * EventBus calls this on the main thread; a LoginEvent of type 0, posted after a Google
     * sign-up, closes this screen.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.type == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops EventBus from keeping a reference to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * facebook登录获取facebook资料
     *
     * @param user
     * @param isNew facebook账户是否是新用户（即从未登录过）
     */
    private void getFacebookInfo(final ParseUser user, final boolean isNew) {
        // Requests profile fields for the current access token. The callback stores them on the
        // Parse user and in preferences, then opens HomeActivity via logined.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        // A null object means the Graph request failed, so the user sees the
                        // network message and stays on this screen.
                        if (jsonObject == null) {
                            showMessage(R.string.email_signin_popup_error_internet);
                            return;
                        }
                        try {
                            KLog.d("jsonObject = " + jsonObject.toString());
                            // The check scans the serialized object; when no email text is
                            // present, the Facebook id is stored in the email slot instead.
                            if (jsonObject.toString().contains("email"))
                                email = jsonObject.getString("email");
                            else
                                email = jsonObject.getString("id");

                            // getString throws if either name is absent; the catch below only
                            // logs, so the user remains on this screen.
                            final String first_name = jsonObject.getString("first_name");
                            final String last_name = jsonObject.getString("last_name");
                            KLog.d("MyApp", "email = " + email);
                            String name = first_name + " " + last_name;
                            user.put("fullName", name);
                            user.put("email", email);
                            KLog.d(first_name + "- " + last_name);
                            // New users are saved to Parse before navigating, and a failed save
                            // leaves them here. Existing users get the fields set on the object
                            // but not saved, and they navigate at once.
                            if (isNew) {
                                user.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException err) {
                                        if (err == null) {
                                            if (!TextUtils.isEmpty(email))
                                                PreferenceUtils.saveEmailAddr(MainActivity.this, email);
                                            PreferenceUtils.saveFirstName(MainActivity.this, first_name);
                                            logined();
                                        }
                                    }
                                });
                            } else {
                                PreferenceUtils.saveEmailAddr(MainActivity.this, email);
                                PreferenceUtils.saveFirstName(MainActivity.this, first_name);
                                logined();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter limits the response to these three values, which the callback then
        // reads by name.
        parameters.putString("fields", "email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void saveFirstName(String fullName) {
        // Splits on single spaces and keeps the first piece. For example, "Ana Maria Lopez" gives
        // three parts and saves "Ana", while "Ana" alone is saved as is.
        String[] name = fullName.split(" ");
        if (name.length == 2) {
            PreferenceUtils.saveFirstName(this, name[0]);
        } else if (name.length == 1) {
            PreferenceUtils.saveFirstName(this, fullName);
        } else if (name.length > 0) {
            PreferenceUtils.saveFirstName(this, name[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ParseFacebookUtils must see every result so it can finish the Facebook flow; it returns
        // true when it consumed the result.
        boolean flag = ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        Log.d("MyApp", "requestCode = " + requestCode);
        Log.d("MyApp", "resultCode = " + resultCode);
        // Shows the loading bar while the Facebook login completes; the login callback closes it.
        if (requestCode == Constant.callbackRequestCode && resultCode == RESULT_OK && flag) {
            loadingBar.show();
        }

        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            // If the error resolution was not successful we should not resolve further.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }

            // Clearing mIsResolving and reconnecting lets a further failure be resolved again, or
            // ends the attempt if mShouldResolve was just cleared.
            mIsResolving = false;
            mGoogleApiClient.connect();
        }

        if (requestCode == GET_TOKEN && resultCode == RESULT_OK) {
            // The consent screen returns the token under the authtoken extra; it goes to the
            // handler just as onConnected sends it after a direct fetch.
            String accesstoken = data.getExtras().getString("authtoken");
            KLog.d("oneTimeToken received = " + (accesstoken != null));
            Message msg = Message.obtain();
            msg.obj = accesstoken;
            handler.sendMessage(msg);
        }
    }

    public void showHint(String hint) {
        Toast.makeText(MainActivity.this, hint, Toast.LENGTH_LONG).show();
    }

    private void googleSignUp(final String email, String displayName, String token) {
        ParseObject gameScore = new ParseObject("GooglePlus");
        gameScore.put("email", email);
        gameScore.put("fullName", displayName);
        gameScore.put("token", token);
        gameScore.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                loadingBar.close();
                if (e == null) {
                    PreferenceUtils.saveEmailAddr(MainActivity.this, email);
                    logined();
                } else {
                    KLog.d("code = " + e.getCode() + ", msg = " + e.getMessage());
                    switch (e.getCode()) {
                        case ParseException.CONNECTION_FAILED:
                            showHint(getString(R.string.email_signin_popup_error_internet));
                            break;
                    }
                }
            }
        });
    }

    private void logined() {
        // Opens the home screen and finishes this one, so Back does not return to the login
        // choices.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Created during activity construction on the main thread, so messages from the token thread
     * and from onActivityResult are handled there. msg.obj holds the OAuth token; it is not sent
     * to Parse and only decides whether sign-up proceeds.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Reads the signed-in person from the connected client; a null person shows the
            // network message and nothing is signed up.
            if (mGoogleApiClient != null && Plus.PeopleApi != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                if (currentPerson == null) {
                    showHint(getString(R.string.email_signin_popup_error_internet));
                } else {
                    final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    final String displayName = currentPerson.getDisplayName();
                    final String id = currentPerson.getId();

                    KLog.d("email = " + email);
                    KLog.d("displayName = " + displayName);
                    KLog.d("id = " + id);

                    if (msg.obj != null) {
                        // Derives Parse credentials from the Google id. An id of 12345 gives
                        // username googleplus12345 with password 12345, so the same account can
                        // log in again on a later attempt.
                        final String username = "googleplus" + id;
                        ParseUser user = new ParseUser();
                        user.setUsername(username);
                        user.setPassword(id);
                        user.setEmail(email);
                        user.put("fullName", displayName);
                        // On success the session is marked logged in, and LoginEvent(0) is posted
                        // so subscribed screens close.
                        user.signUpInBackground(new SignUpCallback() {
                            @Override
                            public void done(ParseException e) {
                                loadingBar.close();
                                if (e == null) {
                                    PreferenceUtils.saveEmailAddr(MainActivity.this, email);
                                    saveFirstName(displayName);
                                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    PreferenceUtils.saveIsLogin(getApplicationContext(), true);
                                    finish();
                                    EventBus.getDefault().post(new LoginEvent(0));
                                } else if (e.getCode() == ParseException.USERNAME_TAKEN || e.getCode() == ParseException.EMAIL_TAKEN) {
                                    // A taken username or email means the account already exists,
                                    // so it logs in with the same derived credentials instead.
                                    ParseUser.logInInBackground(username, id, new LogInCallback() {
                                        @Override
                                        public void done(ParseUser user, ParseException e) {
                                            // A successful login runs the same preference updates
                                            // and navigation as sign-up, but does not post a
                                            // LoginEvent.
                                            if (user != null) {
                                                PreferenceUtils.saveEmailAddr(MainActivity.this, email);
                                                saveFirstName(displayName);
                                                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                                startActivity(intent);
                                                PreferenceUtils.saveIsLogin(getApplicationContext(), true);
                                                finish();
                                            } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                                                showHint(getString(R.string.email_signin_popup_error_internet));
                                            }
                                        }
                                    });
                                } else if (e.getCode() == ParseException.CONNECTION_FAILED) {
                                    showHint(getString(R.string.email_signin_popup_error_internet));
                                }
                            }
                        });
                    }
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    /* Google+ section start */
    private final Runnable tokenFailed = new Runnable() {
        @Override
        public void run() {
            // Posted via runOnUiThread from the token thread, because the loading bar and the
            // Toast must be touched on the main thread.
            loadingBar.close();
            showHint(getString(R.string.email_signin_popup_error_internet));
        }
    };

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected:" + connectionHint);
        // The loading bar stays up until the handler's Parse callback, tokenFailed or a suspension
        // closes it.
        loadingBar.show();
        // GoogleAuthUtil.getToken blocks on the network and must not run on the main thread, so
        // the fetch runs on a new thread. Results return through the handler or through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 通过 google service 拿到 google account name
                String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                // Requests the plus.login and email-read scopes, so that the account name and
                // profile can be used for the Parse sign-up.
                String scope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read";
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(MainActivity.this, accountName, scope);
                    Message msg = Message.obtain();
                    msg.obj = token;
                    handler.sendMessage(msg);
                } catch (UserRecoverableAuthException userAuthEx) {
                    // The user must approve access; the consent screen's result returns to
                    // onActivityResult with GET_TOKEN.
                    startActivityForResult(userAuthEx.getIntent(), GET_TOKEN);
                } catch (IOException transientEx) {
                    // network or server error, the call is expected to succeed if you try again later.
                    // Don't attempt to call again immediately - the request is likely to
                    // fail, you'll hit quotas or back-off.
                    transientEx.printStackTrace();
                    runOnUiThread(tokenFailed);
                } catch (GoogleAuthException authEx) {
                    // Failure. The call is not expected to ever succeed so it should not be
                    // retried.
                    authEx.printStackTrace();
                    runOnUiThread(tokenFailed);
                }
                KLog.d("accessToken received = " + (token != null));

            }
        }).start();

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w(TAG, "onConnectionSuspended:" + i);
        // A suspended connection ends the current attempt, so the loading bar is dismissed.
        loadingBar.close();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        loadingBar.close();
        // Resolution happens only for user-started connections and only when none is already
        // running; mIsResolving is set once the resolution screen has started.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException ex) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", ex);
                    // If the resolution intent cannot be sent, the client tries to connect again.
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an error dialog.
                showErrorDialog(connectionResult);
            }
        }
    }

    private void showErrorDialog(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        // Recoverable errors get the Play Services dialog, whose result comes back as RC_SIGN_IN.
        // Cancelling that dialog, or hitting an unrecoverable error, stops further resolution.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShouldResolve = false;
                        }
                    }).show();
        } else {
            String errorString = "Google Play Services Error: " + errorCode;
            Toast.makeText(MainActivity.this, errorString, Toast.LENGTH_SHORT).show();
            mShouldResolve = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here means the client reconnects only after a Google tap or a resolution
        // result.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these two flags back after recreation.
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
    }
    /* Google+ section end */
}
