/*
 * Drives an air-conditioner remote panel. Taps and dial moves change five state fields (power,
 * mode, temperature, fan speed and swing), and each change goes through sendCMD. sendCMD redraws,
 * packs the state into param, asks AirConUtil's native layer for a command string, posts it on the
 * EventBus and saves the state through MyDbUtils. State is loaded per device from the database
 * after the activity is created and reloaded on refresh events. Controls stay disabled until the
 * Bluetooth link to devMac is seen as up, either at startup or through a matching RefreshPaneEvent
 * or EnablePaneEvent. Per-model limit flags from the native layer can disable the dial or the
 * speed button in auto, dry and fan modes.
 */
package com.drararia.klikr.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.AirConUtil;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.AirConState;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.AirconPaneEvent;
import com.drararia.klikr.event.ConnectEvent;
import com.drararia.klikr.event.EditRemoteEvent;
import com.drararia.klikr.event.EnablePaneEvent;
import com.drararia.klikr.event.RefreshAirCond;
import com.drararia.klikr.event.RefreshAirUi;
import com.drararia.klikr.event.RefreshIrda;
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.event.VoiceControlEvent;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.widget.CycleControlView;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class AirConFragment extends Fragment {
    private static final String TAG = "AirConFragment";
    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.iv_mode_auto)
    ImageView ivModeAuto;
    @InjectView(R.id.iv_mode_cool)
    ImageView ivModeCool;
    @InjectView(R.id.iv_mode_dry)
    ImageView ivModeDry;
    @InjectView(R.id.iv_mode_heat)
    ImageView ivModeHeat;
    @InjectView(R.id.iv_mode_fan)
    ImageView ivModeFan;
    @InjectView(R.id.tv_auto)
    TextView tvAuto;
    @InjectView(R.id.tv_cool)
    TextView tvCool;
    @InjectView(R.id.tv_dry)
    TextView tvDry;
    @InjectView(R.id.tv_heat)
    TextView tvHeat;
    @InjectView(R.id.tv_fan)
    TextView tvFan;
    @InjectView(R.id.tv_temperature)
    TextView tvTemperature;
    @InjectView(R.id.cycleView)
    CycleControlView cycleView;
    @InjectView(R.id.tv_swing)
    TextView tvSwing;
    @InjectView(R.id.iv_swing1)
    ImageView ivSwing1;
    @InjectView(R.id.iv_swing2)
    ImageView ivSwing2;
    @InjectView(R.id.iv_swing3)
    ImageView ivSwing3;
    @InjectView(R.id.iv_swing4)
    ImageView ivSwing4;
    @InjectView(R.id.iv_swing5)
    ImageView ivSwing5;
    @InjectView(R.id.view_speed1)
    View viewSpeed1;
    @InjectView(R.id.view_speed2)
    View viewSpeed2;
    @InjectView(R.id.view_speed3)
    View viewSpeed3;
    @InjectView(R.id.iv_speed)
    ImageView ivSpeed;
    @InjectView(R.id.tv_spAuto)
    TextView tv_spAuto;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;
    @InjectView(R.id.mainPane)
    PercentRelativeLayout mainPane;

    /* 当前电源状态 */
    private int currPower = 1;
    /**
     * Power state the screen was last drawn for. updateUI compares it with currPower so the
     * power-on or power-off redraw runs only when the value changes.
     */
    private int lastPowerState = 1;

    /* 当前模式 */
    private int currMode = -1;
    /* 当前温度 */
    private int currTemp;
    /* 当前风速 */
    private int currSpeed = 0;
    /* 当前摆动模式 */
    private int currSwing = 0;

    /**
     * Snapshot passed to the native command builder: index 0 power, 1 mode, 2 temperature, 3 fan
     * speed, 4 swing. It is allocated in onCreate and refilled by refreshParams before every
     * command.
     */
    private int[] param = null;

    /* 设备信息 */
    private String brand;
    private int modelId;
    private String devMac;
    /**
     * Compared with each event's local_id so the handlers act only on events for this device.
     */
    private String local_id;
    /**
     * Key for this device's saved state in the database. createFragment fills it from the same
     * local_id as local_id.
     */
    private String dev_local;
    private String devName;
    /**
     * Temperature unit read from preferences. 1 shows the dial value unchanged, 0 converts it, and
     * any other value leaves the temperature text as it is.
     */
    private int unit;

    /* 模式限制标志 */
    private int  dry_limit_flag;
    /**
     * Per-mode limit codes for auto, dry and fan, read by setModeLimit. vane_menu_flag selects the
     * swing scheme, and its default of 1 stays when the native layer returns no usable flags.
     */
    private int  auto_limit_flag;
    private int  fan_limit_flag;
    private int  vane_menu_flag = 1;

    /**
     * True while the device link is seen as up. It is set in initView and by RefreshPaneEvent, and
     * it stops the overlay click and EnablePaneEvent from acting once connected.
     */
    private boolean connected;

    /**
     * Read only by disConnect(); when true, tearing down the view also drops the link to devMac.
     */
    private boolean disConnect;

    /**
     * Packs the device's fields into the argument bundle that initAirConUtil reads back. local_id
     * is stored under both "local_id" and "dev_local", so event matching and the database key use
     * the same id.
     */
    public static AirConFragment createFragment(DeviceListBean deviceListBean) {
        AirConFragment airConFragment = new AirConFragment();
        Bundle args = new Bundle();
        args.putString("local_id",deviceListBean.local_id);
        args.putString("dev_mac",deviceListBean.dev_mac);
        args.putString("brand",deviceListBean.brand);
        args.putInt("modelId",deviceListBean.model_id);
        args.putString("devName",deviceListBean.dev_name);
        args.putString("dev_local",deviceListBean.local_id);
        airConFragment.setArguments(args);

        return airConFragment;
    }

    /**
     * Runs before any view exists. It clears initListener so a newly created view gets its
     * listeners installed again, then reads the unit, registers for events and loads the device
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListener = false;
        unit = PreferenceUtils.getTemperatureUnit(getActivity());
        initAirConUtil();
    }

    /**
     * Guard for initListener(). It is true once the listeners are attached to the current view, so
     * repeated connect events skip the setup, including its checkModeLimit call.
     */
    public boolean initListener;

    /**
     * Registers this fragment on the EventBus (it is unregistered in onDestroyView) and copies the
     * creation arguments into fields. Without arguments the device fields stay null and the limit
     * flags keep their defaults.
     */
    private void initAirConUtil() {
        param = new int[5];
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            String mac = getArguments().getString("dev_mac");
            modelId = getArguments().getInt("modelId");
            brand = getArguments().getString("brand");
            local_id = getArguments().getString("local_id");
            devName = getArguments().getString("devName");
            dev_local = getArguments().getString("dev_local");
            // An empty mac is skipped, so devMac stays null rather than empty, and later callers
            // test it with TextUtils.isEmpty.
            if (!TextUtils.isEmpty(mac)) {
                devMac = mac;
            }
            KLog.d("modelId = " + modelId);
            KLog.d("brand = " + brand);
            initLimitFlag(brand, modelId);
        }
    }

    /**
     * Asks the native layer for the model's four limit codes, in the order auto, dry, fan, vane. A
     * null result or an array of any other length leaves the current flags untouched.
     */
    private void initLimitFlag(String brand, int modelId) {
        int[] flag = AirConUtil.getInstance().getModelLimitFlagFromJNI(brand, modelId);
        if (flag != null && flag.length == 4) {
            auto_limit_flag = flag[0];
            dry_limit_flag = flag[1];
            fan_limit_flag = flag[2];
            vane_menu_flag = flag[3];

            KLog.d("flag = " + Arrays.toString(flag));
        }
    }


    /**
     * Must run before every native call so param carries the latest field values.
     */
    private void refreshParams() {
        param[0] = currPower;
        param[1] = currMode;
        param[2] = currTemp;
        param[3] = currSpeed;
        param[4] = currSwing;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aircon_pane, container, false);
        // Fills the annotated fields from the inflated layout; tvTitle and cycleView below depend
        // on it.
        ButterKnife.inject(this, view);
        //初始化名称
        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }
        // The dial starts disabled, and initListener enables it once the device counts as
        // connected.
        cycleView.setEnable(false);
        boolean enableVoiceControl = PreferenceUtils.getIsEnableVoiceControl(getContext());
        // Same id as ivMicro; its visibility follows the voice-control preference.
        ImageView ivVoice = (ImageView) view.findViewById(R.id.iv_micro);
        KLog.d("ivVoice = " + ivVoice);
        if (ivVoice != null) {
            ivVoice.setVisibility(enableVoiceControl ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private String email;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the bound views exist when initView draws the saved state.
        super.onActivityCreated(savedInstanceState);
        email = PreferenceUtils.getEmailAddr(getActivity());
        initView();
    }

    /**
     * Draws the saved state first, then makes the rl_pane overlay a connect button. If devMac is
     * already connected, the overlay is hidden and the controls are wired at once; otherwise they
     * wait for a connect event.
     */
    private void initView() {
        //初始化状态
        initAirconState();
        rl_pane.setOnClickListener(container);
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected = true;
            rl_pane.setVisibility(View.GONE);
            initListener();
            mainPane.setAlpha(1f);
        }
    }

    /**
     * Attaches every click listener and the dial's progress listener once per view and enables the
     * dial. The final checkModeLimit then disables again whatever the current power state or mode
     * forbids.
     */
    private void initListener() {
        if (!initListener) {
            initListener = true;
            cycleView.setEnable(true);
            ivPower.setOnClickListener(paneListener);
            tvEdit.setOnClickListener(paneListener);
            ivMicro.setOnClickListener(paneListener);
            ivModeAuto.setOnClickListener(paneListener);
            ivModeCool.setOnClickListener(paneListener);
            ivModeDry.setOnClickListener(paneListener);
            ivModeHeat.setOnClickListener(paneListener);
            ivModeFan.setOnClickListener(paneListener);
            tvSwing.setOnClickListener(paneListener);
            ivSpeed.setOnClickListener(paneListener);
            cycleView.setProgressLisnter(progressLisnter);
            // Tapping the dial only starts a reconnect when the link is down; it never changes
            // state.
            cycleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isConnectMac = BleControl.isConnectMac(devMac);
                    if (!isConnectMac) {
                        BleControl.connectMac(devMac, true);
                    }
                }
            });
            checkModeLimit(currMode);
        }
    }

    /**
     * Loads the state saved under dev_local. When none exists, it stores defaults (power 1, mode
     * 1, 25 degrees, and the current speed and swing). A loaded mode also becomes lastMode, so
     * changeMode knows which icon to dim next. This runs at startup and again on RefreshAirUi and
     * RefreshAirCond, each time redrawing through initFirstUI.
     */
    private void initAirconState() {
        AirConState airConState = MyDbUtils.getAirconState(dev_local,getActivity());
        if (airConState == null) {
            currPower = 1;
            currMode = 1;
            currTemp = 25;
            airConState = new AirConState();
            airConState.dev_local = dev_local;
            airConState.power_state = currPower;
            airConState.mode_state = currMode;
            airConState.temp_state = currTemp;
            airConState.wind_speed = currSpeed;
            airConState.wind_mode = currSwing;
            MyDbUtils.insertAirconState(airConState, getActivity());
        } else {
            currPower = airConState.power_state;
            currMode = airConState.mode_state;
            currTemp = airConState.temp_state;
            currSpeed = airConState.wind_speed;
            currSwing = airConState.wind_mode;
            lastMode = currMode;
        }
        cycleView.setProgress(currTemp);
        refreshParams();
        initFirstUI();

    }

    /**
     * progress only redraws the text while the dial is dragged. finish runs when the dial is
     * released: it sets power to 1, stores the value as currTemp, and sends key 2 if the value
     * rose and key 3 otherwise, including when the value is unchanged.
     */
    private CycleControlView.ProgressLisnter progressLisnter = new CycleControlView.ProgressLisnter() {
        @Override
        public void progress(int value) {
            refreshTemperatureCurr(value);
        }

        @Override
        public void finish(int value) {
            currPower = 1;
            KLog.d("value = " + value);
            KLog.d("currTemp = " + currTemp);

            // 2: 升温, 3: 降温
            if (value > currTemp) {
                currTemp = value;
                sendCMD(2);
            } else {
                currTemp = value;
                sendCMD(3);
            }
        }
    };

    /**
     * Shows a dial value in the chosen unit. For unit 0 it computes 32 + 1.8 × value and truncates
     * the result. Even results up to 86 show as they are, and larger even results show 86. Odd
     * results below 86 go up by one, and odd results from 87 stay. Example: 25 gives 77.0,
     * truncated to 77, which is odd and shown as 78; 30 gives 86, shown as 86.
     */
    private void refreshTemperatureCurr(int value) {
        if (unit == 1) {
            String unit2 = getString(R.string.unit1);
            tvTemperature.setText(value + unit2);
        } else if (unit == 0) {
            String unit2 = getString(R.string.unit2);
            int temperatureF = (int) (32.0 + 1.8 * value);
            if (temperatureF % 2 == 0) {
                if (temperatureF <= 86) {
                    tvTemperature.setText(temperatureF + unit2);
                } else {
                    tvTemperature.setText("86" + unit2);
                }
            } else {
                temperatureF = temperatureF < 86 ? temperatureF + 1 : temperatureF;
                tvTemperature.setText(temperatureF + unit2);
            }
        }
    }

    /**
     * Shows the "--" placeholder with the unit; powerOff uses it in place of a temperature.
     */
    private void refreshTemperature() {
        if (unit == 1) {
            String unit2 = getString(R.string.unit1);
            tvTemperature.setText("--" + unit2);
        } else if (unit == 0) {
            String unit2 = getString(R.string.unit2);
            tvTemperature.setText("--" + unit2);
        }
    }

    /**
     * Click handler for the rl_pane overlay. It posts a ConnectEvent for devMac and does nothing
     * once connected or when there is no MAC.
     */
    private View.OnClickListener container = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(devMac) && !connected) {
                EventBus.getDefault().post(new ConnectEvent(devMac));
            }
        }
    };

    /**
     * Routes taps on the panel. Mode buttons act only while the power is on: each calls changeMode
     * before setting currMode, then sends key 4, and auto also resets the temperature to 25 and
     * redraws the dial first. Power toggles currPower between 0 and 1 and sends key 1, which lets
     * sendCMD redraw the on or off state.
     */
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_power:
                    currPower = currPower == 0 ? 1 : 0;
                    sendCMD(1);
                    break;
                case R.id.iv_mode_auto:
                    if (currPower != 0) {
                        currTemp = 25;
                        changeMode(0);
                        currMode = 0;
                        cycleView.setProgress(currTemp);
                        refreshTemperatureCurr(currTemp);
                        sendCMD(4);
                    }
                    break;
                case R.id.iv_mode_cool:
                    if (currPower != 0) {
                        changeMode(1);
                        currMode = 1;
                        sendCMD(4);
                    }
                    break;
                case R.id.iv_mode_dry:
                    if (currPower != 0) {
                        changeMode(2);
                        currMode = 2;
                        sendCMD(4);
                    }
                    break;
                case R.id.iv_mode_heat:
                    if (currPower != 0) {
                        changeMode(4);
                        currMode = 4;
                        sendCMD(4);
                    }
                    break;
                case R.id.iv_mode_fan:
                    if (currPower != 0) {
                        changeMode(3);
                        currMode = 3;
                        sendCMD(4);
                    }
                    break;
                case R.id.iv_speed:
                    changeWindSpeed();
                    break;
                case R.id.tv_swing:
                    changeSwing();
                    break;
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
            }
        }
    };

    private int currentConnectState = 0;

    /**
     * Mode whose icon is drawn at full opacity. It is -1 until a mode is loaded or chosen, and
     * updateMode ignores -1.
     */
    private int lastMode = -1;

    /**
     * Applies the new mode's limits, then dims the previously active icon and brightens the new
     * one. Choosing the current mode only reapplies the limits.
     */
    private void changeMode(int i) {
        checkModeLimit(i);
        if (lastMode != i) {
            updateMode(lastMode, true);
            lastMode = i;
            updateMode(lastMode, false);
        }
    }

    /**
     * First resets the dial and speed button from the power state: both are enabled at power 1,
     * and only the dial is disabled otherwise. Then auto (0), dry (2) and fan (3) apply their
     * model limit, while cool (1) and heat (4) keep the reset state. The reset must come first
     * because setModeLimit only disables, so a previous mode's limits would otherwise stay.
     */
    private void checkModeLimit(int i) {
        if (currPower == 1) {
            cycleView.setEnable(true);
            ivSpeed.setClickable(true);
            cycleView.setAlpha(1f);
            ivSpeed.setImageAlpha(255);
        } else {
            cycleView.setEnable(false);
            cycleView.setAlpha(0.5f);
        }
        switch (i) {
            case 0:
                setModeLimit(auto_limit_flag);
                break;
            case 2:
                setModeLimit(dry_limit_flag);
                break;
            case 3:
                setModeLimit(fan_limit_flag);
                break;
        }
    }

    /**
     * Code 1 disables and dims the dial, 2 disables and dims the speed button, and 3 does both. A
     * code of 0 or any other value changes nothing.
     */
    private void setModeLimit(int flag) {
        if (flag == 0) {
        } else if (flag == 1) {
            cycleView.setEnable(false);
            cycleView.setAlpha(0.5f);
        } else if (flag == 2) {
            ivSpeed.setClickable(false);
            ivSpeed.setImageAlpha(120);
        } else if (flag == 3) {
            cycleView.setEnable(false);
            ivSpeed.setClickable(false);
            cycleView.setAlpha(0.5f);
            ivSpeed.setImageAlpha(120);
        }
    }

    /**
     * Sets one mode icon's opacity: true dims it to 0.5 and false gives full opacity. Indexes
     * outside 0..4, such as lastMode's -1, are ignored. Fan is 3 and heat is 4, which matches the
     * mapping in paneListener.
     */
    private void updateMode(int i, boolean selecte) {
        if (i < 0 || i > 4) {
            return;
        }
        float flag = selecte ? 0.5f : 1f;
        switch (i) {
            case 0:
                ivModeAuto.setAlpha(flag);
                break;
            case 1:
                ivModeCool.setAlpha(flag);
                break;
            case 2:
                ivModeDry.setAlpha(flag);
                break;
            case 3:
                ivModeFan.setAlpha(flag);
                break;
            case 4:
                ivModeHeat.setAlpha(flag);
                break;
        }
    }

    /**
     * While powered, steps currSpeed through 0, 1, 2, 3 and back to 0, redraws the bars and sends
     * key 5.
     */
    private void changeWindSpeed() {
        if (currPower != 0) {
            if (currSpeed < 3) {
                currSpeed++;
            } else {
                currSpeed = 0;
            }
            updateSpeed();
            sendCMD(5);
        }
    }

    /**
     * With vane_menu_flag 1, swing steps from 0 to 5, sending key 7 on each step and key 6 when it
     * wraps to 0. With flag 0 it toggles between 0 and 1 using the same keys. Any other flag
     * changes nothing and sends no command, though updateSwing still runs.
     */
    private void changeSwing() {
        if (currPower != 0) {
            if (vane_menu_flag != 0) {
                if (vane_menu_flag == 1) {
                    if (currSwing < 5) {
                        currSwing++;
                        sendCMD(7);
                    } else {
                        currSwing = 0;
                        sendCMD(6);
                    }
                }
            } else {
                if (currSwing < 1) {
                    currSwing++;
                    sendCMD(7);
                } else {
                    currSwing = 0;
                    sendCMD(6);
                }
            }
            updateSwing();
        }
    }

    public <T extends View> T find(int id) {
        // Unchecked cast to the caller's view type; this needs the fragment's view to exist.
        return (T) getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
  * 发送指令
  */
    public void sendCMD(int keyId) {
        // Every command goes through this path. updateUI runs first so a power change is redrawn,
        // then refreshParams makes param match the fields the native builder reads. Only strings
        // containing ">irda" are posted as an AirconPaneEvent; empty or other results are dropped.
        // A missing link is reconnected, and the state is saved whether or not a command was
        // posted.
        updateUI();
        refreshParams();
        KLog.d("keyId = " + keyId);
        String irdaString = AirConUtil.getInstance().getIrDAStringFromJNI(brand, modelId, param, keyId);
        if (!TextUtils.isEmpty(irdaString)) {
            if (irdaString.contains(">irda")) {
                KLog.d("cmd = " + irdaString);
                EventBus.getDefault().post(new AirconPaneEvent(irdaString));
            }
        }
        boolean isConnectMac = BleControl.isConnectMac(devMac);
        if (!isConnectMac) {
            BleControl.connectMac(devMac, true);
        }
        saveState();
    }

    /**
     * 更新上次状态为当前状态
     */
    private void updateUI() {
        // Redraws only when power changes, using lastPowerState as set here and by initFirstUI.
        // Other controls are left for the caller to redraw.
        if (lastPowerState != currPower) {
            lastPowerState = currPower;
            if (currPower == 0) {
                powerOff();
            } else {
                powerON();
            }
        }
    }

    /**
     * 初始化ui
     */
    private void initFirstUI() {
        // Records the drawn power state first, so the next updateUI sees no change. When powered,
        // checkModeLimit runs only once listeners are attached, because it would otherwise enable
        // the dial before the device is connected. The loop then brightens currMode and dims the
        // other four icons.
        lastPowerState = currPower;
        if (currPower == 1) {
            ivSwing1.setAlpha(1f);
            ivSwing2.setAlpha(1f);
            ivSwing3.setAlpha(1f);
            ivSwing4.setAlpha(1f);
            ivSwing5.setAlpha(1f);
            cycleView.setAlpha(1f);
            ivSpeed.setAlpha(1f);
            tvSwing.setAlpha(1f);
            cycleView.setProgress(currTemp);
            refreshTemperatureCurr(currTemp);
            updateSpeed();
            updateSwing();
            tvTemperature.setAlpha(1f);
            if (initListener) {
                checkModeLimit(currMode);
            }
            for (int i = 0; i <= 4; i++) {
               if (i != currMode) {
                   updateMode(i, true);
               } else {
                   updateMode(i, false);
               }
            }
            lastMode = currMode;
        } else {
            powerOff();
            cycleView.setEnable(false);
            cycleView.setAlpha(0.5f);
        }
    }

    /**
     * Dims every control, disables the dial, sets it to 30 and shows the placeholder text.
     * currTemp itself is kept, so powerON can restore it.
     */
    private void powerOff() {
        cycleView.setEnable(false);
        for (int i = 0; i <= 4; i++) {
            updateMode(i, true);
        }
        cycleView.setAlpha(0.5f);
        ivSpeed.setAlpha(0.5f);
        viewSpeed1.setAlpha(0.5f);
        viewSpeed2.setAlpha(0.5f);
        viewSpeed3.setAlpha(0.5f);
        ivSwing1.setAlpha(0.5f);
        ivSwing2.setAlpha(0.5f);
        ivSwing3.setAlpha(0.5f);
        ivSwing4.setAlpha(0.5f);
        ivSwing5.setAlpha(0.5f);
        tvSwing.setAlpha(0.5f);
        tvTemperature.setAlpha(0.5f);
        cycleView.setProgress(30);
        refreshTemperature();
    }

    /**
     * 更新摆动
     */
    private void updateSwing() {
        // With vane_menu_flag 1, the first currSwing of the five icons get full opacity and the
        // rest are dimmed, so a swing of 3 lights icons 1 to 3. With flag 0, swing 1 lights all
        // five. Other flag or swing values leave the icons as they are.
        if (vane_menu_flag != 0) {
            if (vane_menu_flag == 1) {
                switch (currSwing) {
                    case 0:
                        ivSwing1.setAlpha(0.5f);
                        ivSwing2.setAlpha(0.5f);
                        ivSwing3.setAlpha(0.5f);
                        ivSwing4.setAlpha(0.5f);
                        ivSwing5.setAlpha(0.5f);
                        break;
                    case 1:
                        ivSwing1.setAlpha(1f);
                        ivSwing2.setAlpha(0.5f);
                        ivSwing3.setAlpha(0.5f);
                        ivSwing4.setAlpha(0.5f);
                        ivSwing5.setAlpha(0.5f);
                        break;
                    case 2:
                        ivSwing1.setAlpha(1f);
                        ivSwing2.setAlpha(1f);
                        ivSwing3.setAlpha(0.5f);
                        ivSwing4.setAlpha(0.5f);
                        ivSwing5.setAlpha(0.5f);
                        break;
                    case 3:
                        ivSwing1.setAlpha(1f);
                        ivSwing2.setAlpha(1f);
                        ivSwing3.setAlpha(1f);
                        ivSwing4.setAlpha(0.5f);
                        ivSwing5.setAlpha(0.5f);
                        break;
                    case 4:
                        ivSwing1.setAlpha(1f);
                        ivSwing2.setAlpha(1f);
                        ivSwing3.setAlpha(1f);
                        ivSwing4.setAlpha(1f);
                        ivSwing5.setAlpha(0.5f);
                        break;
                    case 5:
                        ivSwing1.setAlpha(1f);
                        ivSwing2.setAlpha(1f);
                        ivSwing3.setAlpha(1f);
                        ivSwing4.setAlpha(1f);
                        ivSwing5.setAlpha(1f);
                        break;
                }
            }
        } else {
            switch (currSwing) {
                case 0:
                    ivSwing1.setAlpha(0.5f);
                    ivSwing2.setAlpha(0.5f);
                    ivSwing3.setAlpha(0.5f);
                    ivSwing4.setAlpha(0.5f);
                    ivSwing5.setAlpha(0.5f);
                    break;
                case 1:
                    ivSwing1.setAlpha(1f);
                    ivSwing2.setAlpha(1f);
                    ivSwing3.setAlpha(1f);
                    ivSwing4.setAlpha(1f);
                    ivSwing5.setAlpha(1f);
                    break;
            }
        }
    }

    /**
     * Restores full opacity and the saved temperature and redraws speed and swing. It reapplies
     * the mode limits after enabling the dial, so a limited mode disables the dial again, then
     * brightens lastMode.
     */
    private void powerON() {
        cycleView.setEnable(true);
        tvTemperature.setAlpha(1f);
        ivSwing1.setAlpha(1f);
        ivSwing2.setAlpha(1f);
        ivSwing3.setAlpha(1f);
        ivSwing4.setAlpha(1f);
        ivSwing5.setAlpha(1f);
        cycleView.setAlpha(1f);
        ivSpeed.setAlpha(1f);
        tvSwing.setAlpha(1f);
        cycleView.setProgress(currTemp);
        refreshTemperatureCurr(currTemp);
        updateSpeed();
        updateSwing();
        checkModeLimit(currMode);
        for (int i = 0; i <= 4; i++) {
            if (i != lastMode) {
                updateMode(i, true);
            } else {
                updateMode(i, false);
            }
        }
    }

    /**
     * 更新风速档位
     */
    private void updateSpeed() {
        // Hides the tv_spAuto label first and shows it again only for speed 0, which lights all
        // three bars like speed 3. Speeds 1 and 2 light one and two bars.
        tv_spAuto.setVisibility(View.GONE);
        switch (currSpeed) {
            case 0:
                viewSpeed1.setAlpha(1f);
                viewSpeed2.setAlpha(1f);
                viewSpeed3.setAlpha(1f);
                tv_spAuto.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewSpeed1.setAlpha(1f);
                viewSpeed2.setAlpha(0.5f);
                viewSpeed3.setAlpha(0.5f);
                break;
            case 2:
                viewSpeed1.setAlpha(1f);
                viewSpeed2.setAlpha(1f);
                viewSpeed3.setAlpha(0.5f);
                break;
            case 3:
                viewSpeed1.setAlpha(1f);
                viewSpeed2.setAlpha(1f);
                viewSpeed3.setAlpha(1f);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Saves the state while the fields are still valid. It then unregisters from the bus, so
        // no event reaches views that ButterKnife.reset is about to clear, and resets the bindings
        // last.
        saveState();
        disConnect();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void disConnect() {
        // Drops the link only when disConnect is set and the device is connected.
        if (disConnect && BleControl.isConnectMac(devMac)) {
            BleControl.disconnecttMac(devMac);
        }
    }

    /**
     * Writes all five state fields under dev_local through the update helper; initAirconState is
     * the place that inserts a row when none exists.
     */
    private void saveState() {
        AirConState airConState = new AirConState();
        airConState.dev_local = dev_local;
        airConState.power_state = currPower;
        airConState.mode_state = currMode;
        airConState.temp_state = currTemp;
        airConState.wind_speed = currSpeed;
        airConState.wind_mode = currSwing;
        MyDbUtils.updateAirconState(airConState,getActivity());
    }

    public void onEventMainThread(EnablePaneEvent event) {
        // For this device, and only while not connected, restores the overlay's opacity and wires
        // the controls.
        if (event.local_id.equals(local_id) && !connected) {
            rl_pane.setAlpha(1f);
            initListener();
        }
    }

    public void onEventMainThread(RefreshAirUi event) {
        KLog.d("RefreshAirUi");
        // Reloads the saved state and redraws from it.
        initAirconState();
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        KLog.d("RefreshPaneEvent");
        // Only events for this local_id are handled. With refreshDisconnect true, state 1 marks
        // the device connected, hides the overlay and enables the controls. Any other state dims
        // the panel, disables the dial and shows the overlay so a tap can reconnect. The new state
        // is kept in currentConnectState.
        if (event.local_id.equals(local_id)) {
            //刷新界面连接状态
            if (!refreshDisconnect) {
                initListener();
                mainPane.setAlpha(1f);
            } else {
                if (event.connectState == 1) {
                    connected = true;
                    rl_pane.setVisibility(View.GONE);
                    initListener();
                    checkModeLimit(currMode);
                    mainPane.setAlpha(1f);
                } else {
                    connected = false;
                    mainPane.setAlpha(0.5f);
                    cycleView.setEnable(false);
                    rl_pane.setVisibility(View.VISIBLE);
                }
                currentConnectState = event.connectState;
            }
        }
    }

    /**
     * Selects the branch in the RefreshPaneEvent handler. When false, every matching event only
     * wires the controls and restores opacity.
     */
    private boolean refreshDisconnect = true;

    public void onEventMainThread(RefreshIrda event) {
        KLog.d("RefreshIrda");
        KLog.d(event.local_id + "-" + local_id);

        // Switches this panel to a new brand and model. Swing, mode and temperature go back to 0,
        // cool (1) and 25, and the model's limit flags are reloaded and applied. The mode icons
        // and dial are redrawn only while powered. No command is sent and nothing is saved here.
        if (event.local_id.equals(local_id)) {
            brand = event.brand;
            modelId = event.modelId;
            currSwing = 0;
            currMode = 1;
            currTemp = 25;
            initLimitFlag(brand, modelId);
            checkModeLimit(currMode);
            if (currPower == 1) {
                updateMode(lastMode, true);
                updateMode(currMode, false);
                cycleView.setProgress(currTemp);
                refreshTemperatureCurr(currTemp);
            }
            lastMode = currMode;
            updateSwing();
        }
    }

    //update UI
    public void onEventMainThread(RefreshAirCond refreshEvent) {
        // Same database reload and redraw as the RefreshAirUi handler.
        initAirconState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes true to the superclass whatever value arrives, so the fragment always reports
        // itself as visible to the user.
        super.setUserVisibleHint(true);
    }
}
