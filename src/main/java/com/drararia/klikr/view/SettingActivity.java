/*
 * Runs the settings screen: it loads stored preferences into the toggles and temperature radio
 * buttons and saves toggle changes at once. It also opens the help, report, rating, version and
 * terms targets, syncs account data and logs out. initPresenter builds the sync task and dialogs,
 * initView sets and injects the layout, fills it and creates the Handler, and initListener
 * attaches click handlers, so the views must exist before listeners are set. Most clicks go
 * through onClick, while the three toggles share toggleListener. The chosen temperature unit is
 * kept in a field and saved only in onDestroy, which also cancels the sync task.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.parse.ParseUser;
import com.drararia.klikr.R;
import com.drararia.klikr.event.LogoutEvent;
import com.drararia.klikr.utils.BackgroundTools;
import com.drararia.klikr.utils.NetworkUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.parsetask.GetInfoTask;
import com.drararia.klikr.utils.thread.MyAsync;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.drararia.klikr.view.dialog.MessageDialog;
import com.drararia.klikr.view.dialog.MsgNoTitleDialog;
import com.drararia.klikr.widget.DrawableToggle;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity
{
    @InjectView(R.id.left_menu)
    ImageView leftMenu;
    @InjectView(R.id.right_menu)
    ImageView rightMenu;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_sync)
    TextView tv_sync;

    @InjectView(R.id.set_pause)
    DrawableToggle setPause;
    @InjectView(R.id.set_mute)
    DrawableToggle setMute;
    @InjectView(R.id.rl_help)
    PercentRelativeLayout rlHelp;
    @InjectView(R.id.rl_report)
    PercentRelativeLayout rlReport;
    @InjectView(R.id.rl_rate)
    PercentRelativeLayout rlRate;
    @InjectView(R.id.rl_version)
    PercentRelativeLayout rlVersion;
    @InjectView(R.id.rl_terms)
    PercentRelativeLayout rlTerms;
    @InjectView(R.id.rl_logout)
    PercentRelativeLayout rlLogout;

    @InjectView(R.id.ll_container)
    LinearLayout llContainer;

    @InjectView(R.id.rb_tempC)
    RadioButton rb_tempC;
    @InjectView(R.id.rb_tempF)
    RadioButton rb_tempF;

    @InjectView(R.id.set_voice)
    DrawableToggle setVoice;

    // Temperature unit: 0 = Fahrenheit, 1 = Celsius
    private int unit;
    /**
     * Created in initPresenter from the stored email; syncData starts it and onDestroy cancels it,
     * so initPresenter must have run before either.
     */
    private GetInfoTask getInfoTask;
    /**
     * Created in initView; syncData uses it to schedule cancel, so syncing relies on initView
     * having run.
     */
    private Handler handler;

    private MessageDialog messageDialog;
    private MsgNoTitleDialog msgNoTitleDialog;
    /**
     * Built on first use by showSyncDialog and then reused; onClick checks it for null before
     * acting on the confirm and cancel ids.
     */
    private AlertDialog syncDialog;
    /**
     * Made non-cancelable in initPresenter, so the user can't dismiss it during logout or sync;
     * only cancel makes it dismissible again.
     */
    private LoadingBar loadingBar;
    /**
     * Set when logout starts and never cleared here, so further logout taps do nothing while the
     * activity finishes.
     */
    private boolean logout;

    /**
     * Built on first use by showTermsDialog; the close view inside it dismisses it.
     */
    private android.app.Dialog termsDialog;

    @Override
    public void initPresenter()
    {
        String email = PreferenceUtils.getEmailAddr(this);
        getInfoTask = new GetInfoTask(this, email);
        messageDialog = new MessageDialog(this);
        loadingBar = new LoadingBar(this);
        loadingBar.setCancelable(false);
    }

    @Override
    public void initActionBar()
    {

    }

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_setting);
        // Binds the @InjectView fields right after setContentView, because the lookups need the
        // inflated layout; every field used below depends on this.
        ButterKnife.inject(this);
        tvTitle.setText(R.string.settings_title);
        leftMenu.setImageResource(R.drawable.back_icon);
        leftMenu.setBackgroundResource(R.drawable.back_btn);
        BackgroundTools.transDark(llContainer);
        boolean muteState = PreferenceUtils.getMuteState(this);
        boolean pauseState = PreferenceUtils.getPauseState(this);
        boolean enableVoice = PreferenceUtils.getIsEnableVoiceControl(this);
        setPause.setChecked(pauseState);
        setMute.setChecked(muteState);
        setVoice.setChecked(enableVoice);
        handler = new Handler();
        unit = PreferenceUtils.getTemperatureUnit(this);
        // Any stored value other than 0 selects Celsius, e.g. both 1 and 2 check rb_tempC.
        if(unit == 0)
        {
            rb_tempC.setChecked(false);
            rb_tempF.setChecked(true);
        }
        else
        {
            rb_tempC.setChecked(true);
            rb_tempF.setChecked(false);
        }
    }

    @Override
    public void initListener()
    {
        leftMenu.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        rlVersion.setOnClickListener(this);
        // The three toggles use toggleListener, which saves each change immediately; every other
        // view here reports to onClick.
        setPause.setOnClickListener(toggleListener);
        setMute.setOnClickListener(toggleListener);
        setVoice.setOnClickListener(toggleListener);
        rb_tempC.setOnClickListener(this);
        rb_tempF.setOnClickListener(this);
        rlTerms.setOnClickListener(this);
        rlRate.setOnClickListener(this);
        rlReport.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        tv_sync.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    private void logout()
    {
        // Runs at most once per activity: the flag blocks repeat taps while the background step
        // clears the session.
        if(!logout)
        {
            logout = true;
            loadingBar.show();
            MyAsync.start(new MyAsync.MyTask()
            {
                @Override
                public void background()
                {
                    // Both branches clear the first name and the email, but ParseUser.logOut is
                    // called only when a user is signed in. The PIN code is cleared in either
                    // case.
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    if(currentUser != null)
                    {
                        ParseUser.logOut();
                        PreferenceUtils.saveFirstName(SettingActivity.this.getApplicationContext(),"");
                        PreferenceUtils.saveEmailAddr(SettingActivity.this.getApplicationContext(), "");
                    }
                    else
                    {
                        PreferenceUtils.saveEmailAddr(SettingActivity.this.getApplicationContext(), "");
                        PreferenceUtils.saveFirstName(SettingActivity.this.getApplicationContext(),"");
                    }
                    PreferenceUtils.savePinCode(SettingActivity.this.getApplicationContext(), "");
                }

                @Override
                public void mainThread()
                {
                    // Back on the main thread, this closes the loading bar, starts MainActivity,
                    // posts LogoutEvent to subscribers and then finishes this screen.
                    loadingBar.close();
                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                    SettingActivity.this.startActivity(intent);
                    EventBus.getDefault().post(new LogoutEvent());
                    SettingActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void initAdapter()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_menu:
                finish();
                break;
            // The confirm and cancel ids are not registered in initListener. They act only while
            // syncDialog exists and is showing. Confirm dismisses the dialog before checking the
            // network, so a sync starts only when a connection is present.
            case R.id.btn_confirm:
                if(syncDialog != null && syncDialog.isShowing())
                {
                    syncDialog.dismiss();
                    if(!NetworkUtils.isNetworkConnected(this))
                    {
                        showMessage(R.string.connection_fail);
                    }
                    else
                    {
                        syncData();
                    }
                }
                break;
            case R.id.btn_cancel:
                if(syncDialog != null && syncDialog.isShowing())
                {
                    syncDialog.dismiss();
                }
                break;
            // The radio buttons only change the unit field; the choice reaches preferences when
            // onDestroy runs.
            case R.id.rb_tempC:
                unit = 1;
                refreshUnit();
                break;
            case R.id.rb_tempF:
                unit = 0;
                refreshUnit();
                break;
            case R.id.rl_help:
            {
                Uri uri = Uri.parse("http://remote-app.example/support");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            }
            case R.id.rl_report:
            {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:support@remote-app.example"));
                data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_report));
                String version = getString(R.string.ac_email_content1);
                // Fills the report template by replacing the {os}, {model} and {version}
                // placeholders. For example, "{model} / {os}" on a device with model X and release
                // 10 becomes "X / 10". Any placeholder absent from the template is left alone.
                version = version.replace("{os}", Build.VERSION.RELEASE).replace("{model}", Build.MODEL).replace("{version}", "v0.9.9.1");
                data.putExtra(Intent.EXTRA_TEXT, version);
                startActivity(data);
                break;
            }
            case R.id.rl_rate:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drararia.klikr"));
                startActivity(intent);
            }
            break;
            case R.id.rl_version:
            {
                Intent intent = new Intent(this, VersionActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_terms:
            {
                Uri uri = Uri.parse("http://www.remote-app.example/app-terms-of-use.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;
            case R.id.rl_logout:
                logout();
                break;
            case R.id.tv_sync:
                showSyncDialog();
                break;
            default:
        }
    }

    private void refreshUnit()
    {

    }

    @Override
    protected void onDestroy()
    {
        // Saves the unit before the super call and flags the sync task as cancelled, since the
        // screen is going away.
        PreferenceUtils.saveTemperatureUnit(this, unit);
        getInfoTask.setCancel(true);
        super.onDestroy();
    }

    /**
     * Inflates the terms layout into a dialog with the loadingDialog style, sized to the stored
     * screen width and the full height.
     */
    public void createTermsDialog()
    {
        View v = View.inflate(this, R.layout.terms_of_use_page, null);
        TextView tv_close = (TextView) v.findViewById(R.id.tv_close);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        tv_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(termsDialog != null)
                {
                    termsDialog.dismiss();
                }
            }
        });

        termsDialog = new android.app.Dialog(this, R.style.loadingDialog);
        termsDialog.setContentView(v);
        // The attributes are edited and then written back through setAttributes so that the new
        // width and height apply.
        WindowManager.LayoutParams params = termsDialog.getWindow().getAttributes();

        params.width = PreferenceUtils.getScreenWidth(this);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        termsDialog.getWindow().setAttributes(params);
    }


    private void showSyncDialog()
    {
        if(syncDialog == null)
        {
            // Built once with this activity in both arguments, then reused on later taps.
            syncDialog = DialogBuilder.createSyncDialog(this, this);
        }
        syncDialog.show();
    }

    public void showTermsDialog()
    {
        if(termsDialog == null)
        {
            createTermsDialog();
        }
        termsDialog.show();
    }

    /**
     * Builds the dialog again if it is missing; the title is always the sign-up error title, and
     * the text comes from the given string id.
     */
    public void showMessage(int id)
    {
        if(messageDialog == null)
        {
            messageDialog = new MessageDialog(this);
        }
        messageDialog.show(getString(R.string.signup_popup_error_title), getString(id));
    }

    /**
     * Shows only the given string, in a dialog built on first use.
     */
    public void showMessageNoContent(int id)
    {
        if(msgNoTitleDialog == null)
        {
            msgNoTitleDialog = new MsgNoTitleDialog(this);
        }
        msgNoTitleDialog.show(getString(id));
    }

    /**
     * Lets the user dismiss the loading bar once syncing has taken too long.
     */
    Runnable cancel = new Runnable()
    {
        @Override
        public void run()
        {
            loadingBar.setCancelable(true);
        }
    };
    private void syncData()
    {
        // The loading bar can't be dismissed at first. cancel is scheduled after 45 * 1000 ms = 45
        // seconds, so the user can dismiss the bar if the sync runs longer. getInfoTask.start runs
        // in the background step, and mainThread follows once it returns.
        loadingBar.show();
        handler.postDelayed(cancel, 45 * 1000);
        MyAsync.start(new MyAsync.MyTask()
        {

            @Override
            public void background()
            {
                getInfoTask.start();
            }

            @Override
            public void mainThread()
            {
                // Runs when the background step returns, and reports completion without checking
                // the result, unless the screen is already closing.
                loadingBar.close();
                if (!isFinishing())
                    showMessageNoContent(R.string.sync_complete);

            }
        });
    }

    private View.OnClickListener toggleListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The cast relies on only DrawableToggles being given this listener, as done in
            // initListener. The checked state read here is saved as is, e.g. a toggle reading true
            // after the click saves true.
            DrawableToggle mCompoundButton = (DrawableToggle) v;
            boolean m = mCompoundButton.isChecked();
            KLog.d(" checked = " + m);
            switch (v.getId())
            {
                case R.id.set_pause:
                    if(m)
                    {
                        PreferenceUtils.savePauseState(SettingActivity.this, true);
                    }
                    else
                    {
                        PreferenceUtils.savePauseState(SettingActivity.this, false);
                    }
                    break;
                case R.id.set_mute:
                    if(m)
                    {
                        PreferenceUtils.saveMuteState(SettingActivity.this, true);
                    }
                    else
                    {
                        PreferenceUtils.saveMuteState(SettingActivity.this, false);
                    }
                    break;
                // This case has no break, so control continues into default, which only breaks.
                case R.id.set_voice:
                {
                    if(m)
                    {
                        PreferenceUtils.saveIsEnableVoiceControl(SettingActivity.this, true);
                    }
                    else
                    {
                        PreferenceUtils.saveIsEnableVoiceControl(SettingActivity.this, false);
                    }
                }
                default:
                    break;
            }
        }
    };
}
