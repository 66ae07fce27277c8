/*
 * Screen that runs a firmware update on the Bluetooth device whose MAC address arrives in the
 * "macAddr" intent extra, keeping the display on throughout. The presenter does the connecting and
 * updating and reports back through refreshProgress, setUpdateText and the two dialog methods. The
 * button of either dialog closes the screen. On destroy the screen closes the connection, drops
 * its notification handler and posts UpdateFinishEvent on the default EventBus.
 */
package com.drararia.klikr.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.event.UpdateFinishEvent;
import com.drararia.klikr.presenter.UpdateFirmPresenter;
import com.drararia.klikr.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

public class UpdateFirmActivity extends BaseActivity {
    @InjectView(R.id.progressBar2)
    ProgressBar progressBar2;
    @InjectView(R.id.tv_state)
    TextView tvState;
    private UpdateFirmPresenter presenter;
    private String macAddr;
    private boolean fail;
    private MessageDialog successMsg;
    private MessageDialog failMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // presenter and macAddr are only assigned in initPresenter, so super.onCreate must already
        // have called it before the lines below run.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        presenter.addConnectionNotificationCenterHandler();
        // With no address nothing is started. A device that is already connected goes straight to
        // the update; otherwise the presenter connects first.
        if (!TextUtils.isEmpty(macAddr)) {
            presenter.setMacAddr(macAddr);
            if (BleControl.isConnectMac(macAddr)) {
                presenter.startUpdate();
            } else {
                presenter.connectDevice(macAddr);
            }
        }
    }

    @Override
    public void initPresenter() {
        presenter = new UpdateFirmPresenter(this);
        macAddr = getIntent().getStringExtra("macAddr");
        presenter.setMacAddr(macAddr);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_update_firm);
        ButterKnife.inject(this);
        successMsg = new MessageDialog(this);
        // Both dialogs are built here, so initView must run before initListener attaches their
        // callbacks, or those calls would hit null.
        failMsg = new MessageDialog(this);
    }

    public void showSuccessDialog(){
        successMsg.show(getString(R.string.update_complete_title),getString(R.string.update_complete_content));
    }

    public void showFailDialog(){
        failMsg.show(getString(R.string.signup_popup_error_title),getString(R.string.update_firmware_failed_content));
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void initListener() {
        successMsg.setCallback(new MessageDialog.DialogCallback() {
            @Override
            public void click() {
                finish();
            }
        });

        failMsg.setCallback(new MessageDialog.DialogCallback() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.closeConnection();
        presenter.removeNotication();
        // Posted after the connection is released and before super.onDestroy, so subscribers learn
        // that the update screen has closed.
        EventBus.getDefault().post(new UpdateFinishEvent());
        super.onDestroy();
    }

    public void setUpdateText(String msg) {
        // Status text from the presenter is only logged; nothing on screen changes.
        KLog.d(msg);
    }

    /**
     * Holds the last percentage shown. It starts at 0, so a first call with 0 is skipped, and
     * calls with 5, 5, 6 update the bar and the "5%"/"6%" text only twice.
     */
    private int last;
    public void refreshProgress(int progress){
        if (last != progress){
            last = progress;
            KLog.d("progress = " + progress);
            progressBar2.setProgress(progress);
            tvState.setText(progress + "%");
        }
    }


}
