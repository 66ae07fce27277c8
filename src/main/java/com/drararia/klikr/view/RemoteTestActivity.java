/*
 * Steps the user through trying an air-conditioner's infrared code models one at a time, sending
 * each command through a presenter over a Bluetooth connection. Each model is first tested with
 * the power key (workType 0), then with temperature up and then temperature down (workType 1,
 * sub-stage in TEST_TEMP_STATE). Confirming the last step adds a new device or updates the one
 * being reconfigured, then leaves. Rejecting a model moves to the next one, and rejecting the last
 * model opens a mail draft. The 1-second delays and screen changes run through MyAsync tasks, and
 * the back key or menu steps back one stage instead of leaving.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.AirConUtil;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AddDeviceEvent;
import com.drararia.klikr.event.CheckRoomOpen;
import com.drararia.klikr.event.RefreshIrda;
import com.drararia.klikr.event.RoomOpenEvent;
import com.drararia.klikr.event.SearchBrandClose;
import com.drararia.klikr.event.UpdateEvent;
import com.drararia.klikr.event.UploadData;
import com.drararia.klikr.presenter.RemoteTestPresenter;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.thread.MyAsync;
import com.drararia.klikr.view.dialog.DialogBuilder;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;
import com.drararia.klikr.utils.constant.Constant;

public class RemoteTestActivity extends BaseActivity {

    @InjectView(R.id.left_menu)
    ImageView leftMenu;
    @InjectView(R.id.right_menu)
    ImageView rightMenu;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_up)
    ImageView ivUp;
    @InjectView(R.id.tv_num)
    TextView tvNum;
    @InjectView(R.id.iv_down)
    ImageView ivDown;
    @InjectView(R.id.rl_pane2)
    PercentRelativeLayout rlPane2;
    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.btn_notwork)
    Button btnNotwork;
    @InjectView(R.id.btn_work)
    Button btnWork;
    @InjectView(R.id.tv_counts)
    TextView tv_counts;
    @InjectView(R.id.tv_hint)
    TextView tv_hint;
    /**
     * Set once saving starts in tempDownWork; after that the work button ignores taps, so the
     * device is not saved twice.
     */
    private boolean add;
    private String macAddr;
    private LoadingBar loadingBar;

    private String room_local;

    /**
     * Shown and sent temperature, kept within 16 to 30 by the up and down handlers and reset to 25
     * by updateState.
     */
    private int currTemp = 25;
    private int currpower = 1;
    /**
     * Parameter block passed to the IR encoder; sendCmd overwrites index 0 with currpower and
     * index 2 with currTemp, and the other entries stay as set here.
     */
    private int[] param = new int[]{1, 1, 25, 0, 0};
    /**
     * 0 while testing power, 1 while testing temperature; onClick and onKeyDown branch on it for
     * the work button and for back.
     */
    private int workType;
    private AlertDialog stickDialog;
    private AlertDialog timeOutDialog;
    private AlertDialog moreDeviceDialog;
    private RemoteTestPresenter presenter;
    /**
     * Number of code models for the brand, read from the native library in initView; stays 0 when
     * no brand was passed.
     */
    private int modelCount;
    private String brand;
    private int refer;
    private String email;
    /**
     * Zero-based index of the model under test; the counter shows it plus one, and it is also
     * stored as model_id when saving.
     */
    private int curModel;
    private int unit;
    private String tUnit;
    private final int TEST_POWER = 0;
    private final int TEST_TEMPERATURE = 1;
    /**
     * Holds TEST_TEMPERATURE (1) for the up step or TEST_TEMPERATURE_DOWN (2) for the down step;
     * TEST_TEMPERATURE and TEST_TEMPERATURE_UP both equal 1, so either name matches the up step.
     */
    private int TEST_TEMP_STATE;
    private String dev_local;
    /**
     * Chosen from the intent in initPresenter: 0 makes tempDownWork add a device, 1 makes it
     * update the parsed bean.
     */
    public int type = 0;
    private DeviceListBean bean;

    // 0 新增设备 1 重新配置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter used on the next line is created in initPresenter, so it must already have
        // run by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        presenter.addConnectionNotificationCenterHandler();
        EventBus.getDefault().post(new CheckRoomOpen());
    }

    @Override
    public void initPresenter() {
          EventBus.getDefault().register(this);
        email = PreferenceUtils.getEmailAddr(this);
        room_local = getIntent().getStringExtra("room_local");
        macAddr = getIntent().getStringExtra("mac");
        brand = getIntent().getStringExtra("brand");
        // The presenter takes the intent's dev_local, which only a reconfigure carries.
        presenter = new RemoteTestPresenter(this, 2, getIntent().getStringExtra("dev_local"), room_local);
        type = getIntent().getIntExtra("type", 0);
        presenter.setType(type);
        // Any nonzero type keeps dev_local, which update later sends in RefreshIrda; only type 1
        // also parses the stored device and pin code.
        if (type != 0) {
            dev_local = getIntent().getStringExtra("dev_local");
        }
        if (type == 1) {
            bean = MyStrUtils.toJsonObject(getIntent().getStringExtra("bean"), DeviceListBean.class);
            String pinCode = getIntent().getStringExtra("pinCode");
            presenter.setPinCode(pinCode);
        }
        KLog.d("macAddr = " + macAddr);
        presenter.setMacAddr(macAddr);
        presenter.setInit(true);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_remote_test);
        ButterKnife.inject(this);
        unit = PreferenceUtils.getTemperatureUnit(this);
        // A unit value other than 0 or 1 leaves tUnit unset.
        if (unit == 1) tUnit = getString(R.string.unit1);
        else if (unit == 0) tUnit = getString(R.string.unit2);

        tvTitle.setText(R.string.actest_title);
        leftMenu.setImageResource(R.drawable.back_icon);
        leftMenu.setBackgroundResource(R.drawable.back_btn);
        loadingBar = new LoadingBar(this);
        createStickDialog();
        // Without a brand the model count and counter are never set up.
        if (!TextUtils.isEmpty(brand)) {
            modelCount = AirConUtil.getInstance().getModelCountFromJNI(brand);
            KLog.d("modelCount = " + modelCount);
            updateState();
        }
        workType = 0;
        TEST_TEMP_STATE = TEST_TEMPERATURE;
    }

    /**
     * Draws the counter as one-based index over total, e.g. curModel 1 of modelCount 5 shows
     * "2/5". When called from the temperature stage it also brings the screen back to the power
     * stage and resets the temperature to 25.
     */
    private void updateState() {
        int curr = curModel + 1;
        String num = curr + "";
        String total = modelCount + "";
        String state = num + "/" + total;
        tv_counts.setText(state);
        tv_counts.setVisibility(View.VISIBLE);

        if (workType == 1) {
            currTemp = 25;
            tvNum.setText(currTemp + tUnit);
            tv_hint.setText(R.string.actest_content1);
            ivPower.setVisibility(View.VISIBLE);
            rlPane2.setVisibility(View.GONE);
            workType = 0;
            TEST_TEMP_STATE = TEST_TEMPERATURE;
        }
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void initListener() {
        // The work and not-work buttons get their listeners only from setButtonVisibility, after a
        // command has been sent.
        leftMenu.setOnClickListener(this);
        ivPower.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                // Back from the power stage leaves; from the up step it goes back to power; from
                // the down step it goes back to the up step.
                if (workType == 0) {
                    finish();
                } else if (workType == 1) {
                    if (TEST_TEMP_STATE == TEST_TEMPERATURE) {
                        backToTestPower();
                    } else if (TEST_TEMP_STATE == TEST_TEMPERATURE_DOWN) {
                        backToTestTempUp();
                    }
                }
                break;
            case R.id.btn_work:
                // On the power stage this moves on to the temperature test; on the up step it
                // moves to the down step; on the down step it saves.
                if (add) return;
                if (workType == 0) {
                    powerButtonWork();
                } else if (workType == 1) {
                    tv_counts.setText("");
                    loadingBar.show();
                    if (TEST_TEMP_STATE == TEST_TEMPERATURE) {
                        tempUpWork();
                    } else if (TEST_TEMP_STATE == TEST_TEMPERATURE_DOWN) {
                        tempDownWork();
                    }
                }
                break;
            case R.id.btn_notwork:
                // With modelCount 3: rejecting at index 0 or 1 advances and returns to the power
                // test, and rejecting at index 2 closes the search and mails support. With
                // modelCount 0 neither branch matches and the tap does nothing.
                if (curModel < modelCount - 1) {
                    curModel++;
                    backToTestPower();
                } else if (curModel == (modelCount - 1)) {
                  EventBus.getDefault().post(new SearchBrandClose());
                    sendEmail();
                }
                break;
            case R.id.iv_power:
                // Flips the power flag before sending, so each tap sends the opposite state; the
                // work buttons appear only on the power stage.
                if (currpower == 0)
                    currpower = 1;
                else
                    currpower = 0;
                sendCmd(1);
                if (workType == 0) setButtonVisibility(true);
                break;
            // Shared confirm id of the three dialogs, which were built with this activity as
            // listener; closing the timeout or many-devices dialog also starts a fresh search with
            // init off.
            case R.id.tv_confirm:
                if (stickDialog != null && stickDialog.isShowing()) {
                    stickDialog.dismiss();
                }
                if (timeOutDialog != null && timeOutDialog.isShowing()) {
                    timeOutDialog.dismiss();
                    presenter.setInit(false);
                    presenter.search();
                }

                if (moreDeviceDialog != null && moreDeviceDialog.isShowing()) {
                    moreDeviceDialog.dismiss();
                    presenter.setInit(false);
                    presenter.search();
                }

                break;
            case R.id.iv_down:
                // At 16 or 30 the number stops changing, but the key command is still sent and the
                // answer buttons still appear.
                if (currTemp > 16) {
                    currTemp -= 1;
                    tvNum.setText(currTemp + tUnit);
                }
                sendCmd(3);
                setButtonVisibility(true);
                break;
            case R.id.iv_up:
                if (currTemp < 30) {
                    currTemp += 1;
                    tvNum.setText(currTemp + tUnit);
                }
                sendCmd(2);
                setButtonVisibility(true);
                break;
        }
    }

    /**
     * Fills the body template's {other} placeholder with an OS, device model and version block,
     * opens a mail client for it and closes this screen.
     */
    private void sendEmail() {
        Intent itmp;
        itmp = new Intent(Intent.ACTION_SENDTO);
        itmp.setData(Uri.parse("mailto:"+"support@company.example"));
        itmp.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ac_email_title));
        String content1 = getString(R.string.ac_email_content2);
        String other = getString(R.string.ac_email_content1);
        other = other.replace("{os}",
                Build.VERSION.RELEASE)
                .replace("{model}", Build.MODEL)
                .replace("{version}", "v0.9.9.1");
        content1 = content1.replace("{other}", other);
        itmp.putExtra(Intent.EXTRA_TEXT, content1);
        startActivity(itmp);
        finish();
    }

    /**
     * Key 1 is power, 2 temperature up and 3 down, as used by the click handlers; the encoder
     * builds the string from brand, current model, parameters and key.
     */
    private void sendCmd(int key) {
        param[0] = currpower;
        param[2] = currTemp;
        KLog.d("curModel = " + curModel);
        String cmd = AirConUtil.getInstance().getIrDAStringFromJNI(brand, curModel, param, key);
        presenter.sendCMD(cmd);

    }

    /**
     * Runs on the MyAsync background side. local_id is derived from the name, so the name has to
     * be resolved first; the row is written before the upload and add events are posted.
     */
    private void addDevice() {
        DeviceListBean bean = new DeviceListBean();
        bean.dev_name = checkDevName(getString(R.string.device_add_air_con), this.room_local);
        bean.type_id = 2;
        bean.ir_type = 2;
        bean.dev_icon = "air_conditioner";
        bean.model_id = curModel;
        bean.create_time = MyStrUtils.getTime();
        bean.dev_mac = macAddr;
        bean.pin_code = PreferenceUtils.getPinCode(this);
        bean.brand = brand;
        bean.room_local = this.room_local;
        bean.user = PreferenceUtils.getEmailAddr(this);
        bean.local_id = MyStrUtils.createLocalCode(bean, bean.dev_name);
        UploadData uploadData = new UploadData();
        uploadData.deviceBean = bean;
        MyDbUtils.insertDeviceList(bean, this);
        EventBus.getDefault().post(uploadData);
        EventBus.getDefault().post(new AddDeviceEvent(2));

    }

    private void update() {
        // Only a type-1 start parses a bean, so for other types nothing is saved or posted.
        if (bean != null) {
            bean.create_time = MyStrUtils.getTime();
            bean.brand = brand;
            bean.model_id = curModel;
            MyDbUtils.updateDevice(this, bean, email);
            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.deviceBean = bean;
            EventBus.getDefault().post(updateEvent);
            changeConnection();
            EventBus.getDefault().post(new RefreshIrda(dev_local, curModel, brand));
        }
    }

    public void changeConnection() {
        if (!TextUtils.isEmpty(macAddr)) {
            BleControl.setConnectMacState(macAddr, true);
        }
    }

    /**
     * refer becomes OPEN_ROOM only when a RoomOpenEvent arrives; in that case the room screen is
     * not started.
     */
    private void openRoom() {
        if (refer != Constant.OPEN_ROOM) {
            Intent intent = new Intent(this, RoomDetailActivity.class);
            intent.putExtra("room_local", this.room_local);
            intent.putExtra("roomName", MyDbUtils.getRoomNameByLocal(this, room_local, email));
            intent.putExtra("lastDevLocal", MyDbUtils.getLastDevLocal(this, room_local, email));
            intent.putExtra("firstCreate", true);
            startActivity(intent);
        }
    }

    /**
     * The dialog is built once and reused, so repeated timeouts show the same instance.
     */
    public void createTimeOutDialog() {
        if (timeOutDialog == null)
            timeOutDialog = DialogBuilder.createTimeoutDialog(this, this, R.string.newklikr_popup_timeout_content);
        timeOutDialog.show();
    }

    public void createMoreDeviceDialog() {
        if (moreDeviceDialog == null)
            moreDeviceDialog = DialogBuilder.createTimeoutDialog(this, this, R.string.newklikr_popup_many_content);
        moreDeviceDialog.show();
    }

    private void createStickDialog() {
        if (stickDialog == null)
            stickDialog = DialogBuilder.createNormalDialog(this, this, R.string.actest_popup_title, R.string.actest_popup_content);
        stickDialog.show();
    }

    @Override
    protected void onDestroy() {
       EventBus.getDefault().unregister(this);
        presenter.closeConnection();
        presenter.removeNotication();
        presenter.removeCallback();
        super.onDestroy();
    }

    /**
     * Listeners are removed along with visibility, so hidden buttons cannot be triggered; each new
     * command makes them visible again.
     */
    private void setButtonVisibility(boolean isVisibility) {
        if (isVisibility) {
            btnWork.setVisibility(View.VISIBLE);
            btnNotwork.setVisibility(View.VISIBLE);
            btnNotwork.setOnClickListener(this);
            btnWork.setOnClickListener(this);
        } else {
            btnWork.setVisibility(View.INVISIBLE);
            btnNotwork.setVisibility(View.INVISIBLE);
            btnNotwork.setOnClickListener(null);
            btnWork.setOnClickListener(null);
        }
    }

    private void setTempButtonVisibility(int mode) {
        // Only one arrow is live per step: up during the up step, down during the down step.
        if (mode == TEST_TEMPERATURE_UP) {
            ivDown.setVisibility(View.INVISIBLE);
            ivDown.setOnClickListener(null);
            ivUp.setVisibility(View.VISIBLE);
            ivUp.setOnClickListener(this);
        } else if (mode == TEST_TEMPERATURE_DOWN) {
            ivDown.setVisibility(View.VISIBLE);
            ivDown.setOnClickListener(this);
            ivUp.setVisibility(View.INVISIBLE);
            ivUp.setOnClickListener(null);
        }
    }

    /**
     * Waits one second behind the loading bar, then swaps the power key for the temperature pane,
     * hides the answer buttons until a new command is sent and starts on the up step.
     */
    private void powerButtonWork() {
        loadingBar.show();
        MyAsync.start(new MyAsync.MyTask() {
            @Override
            public void background() {
                SystemClock.sleep(1000);
            }

            @Override
            public void mainThread() {
                ivPower.setVisibility(View.GONE);
                rlPane2.setVisibility(View.VISIBLE);
                workType = 1;
                tv_hint.setText(R.string.actest_content3);
                tv_counts.setText("");
                setButtonVisibility(false);
                TEST_TEMP_STATE = TEST_TEMPERATURE;
                setTempButtonVisibility(TEST_TEMPERATURE_UP);
                loadingBar.close();

            }
        });

    }

    private final int TEST_TEMPERATURE_UP = 1;
    private final int TEST_TEMPERATURE_DOWN = 2;

    private void tempUpWork() {
        MyAsync.start(new MyAsync.MyTask() {
            @Override
            public void background() {
                SystemClock.sleep(1000);
            }

            @Override
            public void mainThread() {
                tv_hint.setText(R.string.actest_content5);
                setButtonVisibility(false);
                loadingBar.close();
                TEST_TEMP_STATE = TEST_TEMPERATURE_DOWN;
                setTempButtonVisibility(TEST_TEMPERATURE_DOWN);
            }
        });
    }

    /**
     * Saving runs in the background task; the main-thread part then closes the brand search, may
     * open the room and finishes this screen.
     */
    private void tempDownWork() {
        MyAsync.start(new MyAsync.MyTask() {
            @Override
            public void background() {
                add = true;
                if (type == 0)
                    addDevice();
                else if (type == 1)
                    update();
            }

            @Override
            public void mainThread() {
                EventBus.getDefault().post(new SearchBrandClose());
                loadingBar.close();
                openRoom();
                finish();
            }
        });
    }

    /**
     * Returns to the power stage for the current curModel, used both after a rejection and when
     * backing out of the up step.
     */
    private void backToTestPower() {
        loadingBar.show();
        MyAsync.start(new MyAsync.MyTask() {
            @Override
            public void background() {
                SystemClock.sleep(1000);
            }

            @Override
            public void mainThread() {
                loadingBar.close();
                setButtonVisibility(false);
                updateState();
            }
        });
    }

    private void backToTestTempUp() {
        loadingBar.show();
        MyAsync.start(new MyAsync.MyTask() {
            @Override
            public void background() {
                SystemClock.sleep(1000);
            }

            @Override
            public void mainThread() {
                loadingBar.close();
                setButtonVisibility(false);
                TEST_TEMP_STATE = TEST_TEMPERATURE_UP;
                setTempButtonVisibility(TEST_TEMPERATURE_UP);
                tv_hint.setText(R.string.actest_content3);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the temperature stage only steps back and returns true, so the activity stays
        // open.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           if (workType == 0) {
                result = super.onKeyDown(keyCode, event);
            } else if (workType == 1) {
                if (TEST_TEMP_STATE == TEST_TEMPERATURE) {
                    backToTestPower();
                } else if (TEST_TEMP_STATE == TEST_TEMPERATURE_DOWN) {
                    backToTestTempUp();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void onEventMainThread(RoomOpenEvent event) {
        refer = Constant.OPEN_ROOM;
    }

    /**
     * Appends an increasing number until no device in the room has that name: if "Air" exists,
     * "Air 2" is tried, then "Air 3", and so on; a free name is returned unchanged.
     */
    private String checkDevName(String nameTmp, String room_local) {
        int result = MyDbUtils.getDeviceNameCount(this, nameTmp, room_local,email);
        if (result != 0) {
            int num = 1;
            String tmp = "";
            while (result != 0) {
                num++;
                tmp = nameTmp + " " + num;
                result = MyDbUtils.getDeviceNameCount(this, tmp, room_local,email);
            }
            nameTmp = tmp;
        }
        return nameTmp;
    }


}
