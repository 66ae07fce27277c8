/*
 * Shows a cable-box remote pane for one stored device and turns button presses into numbered
 * commands or bus events. onCreate reads the device id, MAC and name from the arguments built by
 * newInstance. onCreateView inflates and dims every button, and onActivityCreated enables the pane
 * if the MAC is already connected. EventBus events later enable, refresh or dim the pane. Enabling
 * hides the rl_pane overlay and runs initUI through PaneThreadManager, which brightens each button
 * that has a learned command in the database. The connected flag keeps overlay taps and enable
 * events from acting once the device is linked.
 */
package com.drararia.klikr.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.drararia.klikr.R;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.ConnectEvent;
import com.drararia.klikr.event.EditRemoteEvent;
import com.drararia.klikr.event.EnablePaneEvent;
import com.drararia.klikr.event.PowerEvent;
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.event.RemoteTestEvent;
import com.drararia.klikr.event.SwitchPaneEvent;
import com.drararia.klikr.event.VoiceControlEvent;
import com.drararia.klikr.utils.thread.PaneThreadManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CableFragment extends BaseFragment {

    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.iv_volumeUp)
    ImageView ivVolumeUp;
    @InjectView(R.id.tv_subtitle)
    TextView tvSubtitle;
    @InjectView(R.id.tv_audio)
    TextView tvAudio;
    @InjectView(R.id.iv_channel_up)
    ImageView ivRemoteUp;
    @InjectView(R.id.iv_volumeDown)
    ImageView ivVolumeDown;
    @InjectView(R.id.iv_play)
    ImageView ivPlay;
    @InjectView(R.id.iv_stop)
    ImageView ivStop;
    @InjectView(R.id.iv_channel_down)
    ImageView ivDown;
    @InjectView(R.id.iv_menu)
    ImageView ivMenu;
    @InjectView(R.id.iv_restart)
    ImageView ivRestart;
    @InjectView(R.id.iv_mute)
    ImageView ivMute;
    @InjectView(R.id.iv_num)
    ImageView ivNum;
    @InjectView(R.id.iv_ok)
    ImageView ivOk;
    @InjectView(R.id.iv_pane_up)
    ImageView ivPaneUp;
    @InjectView(R.id.iv_pane_left)
    ImageView ivPaneLeft;
    @InjectView(R.id.iv_pane_right)
    ImageView ivPaneRight;
    @InjectView(R.id.iv_pane_down)
    ImageView ivPaneDown;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;


    /**
     * Passed unchanged in each PowerEvent; nothing in this class assigns it, so it keeps the int
     * default 0.
     */
    private int powerType;
    /**
     * Device id from the arguments; events carry it, and events for other devices are ignored by
     * comparing against it.
     */
    private String local_id;
    private String devName;
    private String devMac;

    /**
     * True once the MAC is found connected or a RefreshPaneEvent reports state 1; it blocks the
     * overlay's ConnectEvent and EnablePaneEvent handling.
     */
    private boolean connected;

    /**
     * Click handler for the rl_pane overlay: a tap asks for a connection, but only when a MAC is
     * known and the pane is not already connected.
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
     * Packs the three values under the keys onCreate reads back, so the fragment can be recreated
     * from its arguments alone.
     */
    public static CableFragment newInstance(String local_id, String devMac, String device) {
        CableFragment tvFragment = new CableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName", device);
        tvFragment.setArguments(bundle);
        return tvFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with the bus before anything else, so events posted from here on reach the
        // onEventMainThread handlers; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            // Also copies the id into the inherited myDevLocal field.
            myDevLocal = local_id;
        }
    }

    @Override
    public void cancelPaneClickable() {
        // Makes the overlay visible again, which is what lets its container listener take taps
        // while the pane is disabled.
        rl_pane.setVisibility(View.VISIBLE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching; the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.cablebox_pane, container, false);
        ButterKnife.inject(this, view);
        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }
        // Needs the fields set by inject, so it must come after ButterKnife.inject.
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the number-pad switch is wired before connection, so the number pane can be opened
        // while the other buttons still have no listener.
        ivNum.setOnClickListener(paneListener);
        initView();
    }

    /**
     * Puts the pane in its disconnected look: overlay shown, images at alpha 100 of 255, and the
     * two text buttons at 0.45 opacity.
     */
    private void initAlpha() {
        cancelPaneClickable();
        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivVolumeUp.setImageAlpha(100);
        ivRemoteUp.setImageAlpha(100);
        ivVolumeDown.setImageAlpha(100);
        ivPlay.setImageAlpha(100);
        ivStop.setImageAlpha(100);
        ivDown.setImageAlpha(100);
        ivMenu.setImageAlpha(100);
        ivRestart.setImageAlpha(100);
        ivMute.setImageAlpha(100);
        ivNum.setImageAlpha(100);
        ivOk.setImageAlpha(100);
        ivPaneUp.setImageAlpha(100);
        ivPaneLeft.setImageAlpha(100);
        ivPaneRight.setImageAlpha(100);
        ivPaneDown.setImageAlpha(100);
        tvAudio.setAlpha(0.45f);
        tvSubtitle.setAlpha(0.45f);
    }

    /**
     * Checks the link once at start-up; if the MAC is already connected, the pane is enabled
     * without waiting for an event.
     */
    private void initView() {


        rl_pane.setOnClickListener(container);//点击遥控器UI监听
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {//判断是否连接
            currentConnectState = 1;
            checkListener();
            connected = true;
            initPane();//初始化遥控器
        }
    }

    /**
     * Connects every pane button to paneListener; ivNum is set again here, which just replaces the
     * same listener.
     */
    @Override
    public void initListener() {
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivVolumeUp.setOnClickListener(paneListener);
        tvSubtitle.setOnClickListener(paneListener);
        tvAudio.setOnClickListener(paneListener);
        ivRemoteUp.setOnClickListener(paneListener);
        ivVolumeDown.setOnClickListener(paneListener);
        ivPlay.setOnClickListener(paneListener);
        ivStop.setOnClickListener(paneListener);
        ivDown.setOnClickListener(paneListener);
        ivMenu.setOnClickListener(paneListener);
        ivRestart.setOnClickListener(paneListener);
        ivMute.setOnClickListener(paneListener);
        ivNum.setOnClickListener(paneListener);
        ivOk.setOnClickListener(paneListener);
        ivPaneUp.setOnClickListener(paneListener);
        ivPaneLeft.setOnClickListener(paneListener);
        ivPaneRight.setOnClickListener(paneListener);
        ivPaneDown.setOnClickListener(paneListener);
    }


    /**
     * Unchecked cast to whatever type the caller expects; it uses getView, so it works only
     * between onCreateView and onDestroyView.
     */
    public <T extends View> T find(int id) {
        return (T) getView().findViewById(id);
    }


    /**
     * Routes each button by view id: most send a fixed command code through sendCmd, while power
     * also posts a PowerEvent, and edit, microphone and number post events only. The codes match
     * the key_code cases in initUI, so a pressed button and its brightness refer to the same
     * learned entry.
     */
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_power:
                    sendCmd(1, view);
                    EventBus.getDefault().post(new PowerEvent(powerType, local_id));
                    break;
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_volumeDown:
                    sendCmd(2, view);
                    break;
                case R.id.iv_volumeUp:
                    sendCmd(3, view);
                    break;
                case R.id.tv_subtitle:
                    sendCmd(32, view);
                    break;
                case R.id.tv_audio:
                    sendCmd(33, view);
                    break;
                case R.id.iv_channel_up:
                    sendCmd(6, view);
                    break;
                case R.id.iv_play:
                    // Play uses the inherited playType to choose code 8 or 51 and the int
                    // argument. From 0, presses send 8, 51, 8 and so on, because 0 rises to 1 and
                    // 1 drops back to 0. The values 2 and 3 send with argument 1 and are left
                    // unchanged here.
                    switch (playType) {
                        case 0:
                            sendCmd(8, 0);
                            break;
                        case 1:
                            sendCmd(51, 0);
                            break;
                        case 2:
                            sendCmd(8, 1);
                            break;
                        case 3:
                            sendCmd(51, 1);
                            break;
                    }
                    // alternate between play and pause on each press
                    if (playType < 1) {
                        playType++;
                    } else if (playType == 1) {
                        playType = 0;
                    }
                    break;
                case R.id.iv_stop:
                    sendCmd(9, view);
                    break;
                case R.id.iv_channel_down:
                    sendCmd(7, view);
                    break;
                case R.id.iv_menu:
                    sendCmd(10, view);
                    break;
                case R.id.iv_restart:
                    sendCmd(11, view);
                    break;
                case R.id.iv_mute:
                    sendCmd(12, view);
                    break;
                case R.id.iv_num:
                    EventBus.getDefault().post(new SwitchPaneEvent(local_id));
                    break;
                case R.id.iv_pane_up:
                    sendCmd(13, view);
                    break;
                case R.id.iv_pane_left:
                    sendCmd(15, view);
                    break;
                case R.id.iv_pane_right:
                    sendCmd(16, view);
                    break;
                case R.id.iv_pane_down:
                    sendCmd(14, view);
                    break;
                case R.id.iv_ok:
                    sendCmd(17, view);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before ButterKnife.reset nulls the fields, so no event handler can reach a
        // cleared view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Only sets the inherited test flag; the pane itself is unchanged.
     */
    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    public void onEventMainThread(EnablePaneEvent event) {
        // Acts only for this device and only while not connected, and it does not set connected
        // itself.
        if (event.local_id.equals(local_id) && !connected) {
            checkListener();
            initPane();
        }
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            // When the inherited refreshDisconnect is false, any refresh re-enables the pane
            // whatever connectState says. Otherwise state 1 enables it and any other value dims it
            // and brings back the overlay. In that case the state is also recorded in
            // currentConnectState.
            if (!refreshDisconnect) {
                checkListener();
                initPane();
            } else {
                if (event.connectState == 1) {
                    connected = true;
                    checkListener();
                    initPane();
                } else {
                    connected = false;
                    initAlpha();
                }
                currentConnectState = event.connectState;
            }
        }
    }

    /**
     * Hides the overlay so taps reach the buttons, then has PaneThreadManager run refreshPane,
     * which calls initUI.
     */
    private void initPane() {
        rl_pane.setVisibility(View.GONE);
        PaneThreadManager.getInstance().start(refreshPane);
    }

    private Runnable refreshPane = new Runnable() {

        @Override
        public void run() {
            initUI();
        }
    };

    /**
     * Reads the learned entries for this device and the inherited email and brightens each
     * matching button. An entry with a non-empty study_cmd gives 255; an empty one gives 100, the
     * same as initAlpha. For example, key_code 2 with a command brightens volume-down to 255.
     * Codes without a case are skipped. If two entries share a code, the later one's alpha is
     * applied last.
     */
    public void initUI() {
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                int alpha;
                if (TextUtils.isEmpty(cmd)) {
                    alpha = 100;
                } else {
                    alpha = 255;
                }
                switch (code) {
                    case 1:
                        setAlpha(ivPower, alpha);
                        break;
                    case 2:
                        setAlpha(ivVolumeDown, alpha);
                        break;
                    case 3:
                        setAlpha(ivVolumeUp, alpha);
                        break;
                    case 6:
                        setAlpha(ivRemoteUp, alpha);
                        break;
                    case 7:
                        setAlpha(ivDown, alpha);
                        break;
                    case 8:
                        setAlpha(ivPlay, alpha);
                        break;
                    case 9:
                        setAlpha(ivStop, alpha);
                        break;
                    case 10:
                        setAlpha(ivMenu, alpha);
                        break;
                    case 11:
                        setAlpha(ivRestart, alpha);
                        break;
                    case 12:
                        setAlpha(ivMute, alpha);
                        break;
                    case 13:
                        setAlpha(ivPaneUp, alpha);
                        break;
                    case 14:
                        setAlpha(ivPaneDown, alpha);
                        break;
                    case 15:
                        setAlpha(ivPaneLeft, alpha);
                        break;
                    case 16:
                        setAlpha(ivPaneRight, alpha);
                        break;
                    case 17:
                        setAlpha(ivOk, alpha);
                        break;
                    case 32:
                        setAlpha(tvSubtitle, alpha);
                        break;
                    case 33:
                        setAlpha(tvAudio, alpha);
                        break;
                }
            }
            // Microphone and number send no learned code, so they are brightened whenever a list
            // exists; a null list leaves them at 100.
            setAlpha(ivMicro, 255);
            setAlpha(ivNum, 255);

        }
    }

    /**
     * Applies the change through runOnUiThread, so it can be called from the PaneThreadManager
     * run. The call is skipped when the fragment has no activity. Images take the int directly,
     * and other views get alpha divided by 255: 255 becomes 1.0 and 100 becomes about 0.39. The
     * equality check avoids setting a value that is already in place.
     */
    private void setAlpha(View view, int alpha) {
        final Activity activity = getActivity();
        if (view instanceof ImageView) {

            if (activity != null && view != null) {
                ImageView iv = (ImageView) view;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (iv.getImageAlpha() != alpha) {
                            iv.setImageAlpha(alpha);
                        }

                    }
                });
            }
        } else {
            final float temp = alpha * 1f / 255;

            if (activity != null && view != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (view.getAlpha() != temp) {
                            view.setAlpha(temp);
                        }

                    }
                });
            }
        }
    }


}
