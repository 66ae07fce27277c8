/*
 * Runs a TV remote control screen for one device and sends learned key codes when its buttons are
 * tapped. The fragment reads its device id, Bluetooth MAC and name from the arguments built by
 * newInstance, then starts dimmed with the rl_pane overlay showing, and a tap on that overlay asks
 * for a connection through a ConnectEvent. Once the device is known to be connected, at start-up
 * or through EnablePaneEvent or RefreshPaneEvent on the EventBus, initPane hides the overlay and
 * initUI sets each button's brightness from the learned commands stored for the device.
 * paneListener turns each tap into a numeric key code for sendCmd or into an event for other
 * screens.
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
import com.pelsanix.bluetoothlib.util.KLog;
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

/**
 * TV遥控器
 */
public class TVFragment extends BaseFragment {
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
    @InjectView(R.id.tv_input)
    TextView tvInput;
    @InjectView(R.id.tv_fav)
    TextView tvFav;
    @InjectView(R.id.iv_channel_up)
    ImageView iv_channel_up;
    @InjectView(R.id.iv_volumeDown)
    ImageView ivVolumeDown;
    @InjectView(R.id.iv_play)
    ImageView ivPlay;
    @InjectView(R.id.iv_stop)
    ImageView ivStop;
    @InjectView(R.id.iv_channel_down)
    ImageView iv_channel_down;
    @InjectView(R.id.iv_menu)
    ImageView ivMenu;
    @InjectView(R.id.iv_restart)
    ImageView ivRestart;
    @InjectView(R.id.iv_mute)
    ImageView ivMute;
    @InjectView(R.id.iv_num)
    ImageView ivNum;

    @InjectView(R.id.cycle_pane)
    View cyclePane;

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


    private int powerType;
    private String devName;

    /**
     * True once this device's connection is known; it gates the overlay's connect request and
     * EnablePaneEvent, and it is cleared when a RefreshPaneEvent reports any other state.
     */
    private boolean connected;
    private String devMac;
    private String local_id;

    /**
     * Click handler for the rl_pane overlay. It asks for a connection only when a MAC is known and
     * the pane is not yet connected, so taps on a connected pane or on one with no MAC do nothing.
     */
    private View.OnClickListener container = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //连接设备
            if (!TextUtils.isEmpty(devMac) && !connected) {
                EventBus.getDefault().post(new ConnectEvent(devMac));
            }
        }
    };


    /**
     * 互控面板
     */
    public static TVFragment newInstance(String local_id, String devMac, String devName) {
        // The three keys written here are the ones onCreate reads back, so a renamed key must
        // change in both places.
        TVFragment tvFragment = new TVFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName", devName);
        tvFragment.setArguments(bundle);
        return tvFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Subscribes first so the onEventMainThread handlers below start receiving events;
        // onDestroyView undoes it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            // myDevLocal comes from BaseFragment and gets the same device id as local_id.
            myDevLocal = local_id;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_pane, container, false);
        // Views must be injected before tvTitle and the alpha setup below touch them.
        ButterKnife.inject(this, view);
        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists because initView sets a listener on rl_pane and may hide it.
        initView();

    }

    /**
     * Sets the disconnected look: shows the overlay, dims the images to image alpha 100 of 255 and
     * sets the two text keys to half opacity; tvEdit is left as it is.
     */
    private void initAlpha() {
        cancelPaneClickable();

        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivVolumeUp.setImageAlpha(100);

        iv_channel_up.setImageAlpha(100);
        ivVolumeDown.setImageAlpha(100);
        ivPlay.setImageAlpha(100);
        ivStop.setImageAlpha(100);
        iv_channel_down.setImageAlpha(100);
        ivMenu.setImageAlpha(100);
        ivRestart.setImageAlpha(100);
        ivMute.setImageAlpha(100);
        ivNum.setImageAlpha(100);
        ivOk.setImageAlpha(100);
        ivPaneUp.setImageAlpha(100);
        ivPaneLeft.setImageAlpha(100);
        ivPaneRight.setImageAlpha(100);
        ivPaneDown.setImageAlpha(100);

        tvInput.setAlpha(0.5f);
        tvFav.setAlpha(0.5f);
    }

    @Override
    public void cancelPaneClickable() {
        // Making rl_pane visible brings back the overlay whose listener, set in initView, requests
        // a connection instead of pressing a key.
        rl_pane.setVisibility(View.VISIBLE);
    }

    private void initView() {
        rl_pane.setOnClickListener(container);
        // Handles a device that is already linked when the screen opens. The connection state is
        // recorded as 1, the same value RefreshPaneEvent uses for connected, and the pane is
        // enabled without waiting for an event.
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected = true;
            checkListener();
            initPane();
        }
    }

    @Override
    public void initListener() {
        // Every control shares paneListener, which tells them apart by view id; the overlay and
        // cyclePane are not included.
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivVolumeUp.setOnClickListener(paneListener);
        tvInput.setOnClickListener(paneListener);
        tvFav.setOnClickListener(paneListener);
        iv_channel_up.setOnClickListener(paneListener);
        ivVolumeDown.setOnClickListener(paneListener);
        ivPlay.setOnClickListener(paneListener);
        ivStop.setOnClickListener(paneListener);
        iv_channel_down.setOnClickListener(paneListener);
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

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        // The result is cast to whatever type the caller assigns it to, so a wrong type fails only
        // at that assignment; getView is null before onCreateView and after the view is destroyed.
        return (T) getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before ButterKnife.reset means no event handler can reach the view fields
        // after they are nulled.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void onEventMainThread(RemoteTestEvent event) {
        // Sets BaseFragment's test flag; the contents of the event are not read.
        test = true;
    }

    public void onEventMainThread(EnablePaneEvent event) {
        // Reacts only for this fragment's device and only while it is not marked connected. It
        // enables the pane but leaves connected unchanged, so a later EnablePaneEvent would enable
        // it again.
        if (event.local_id.equals(local_id) && !connected) {
            checkListener();
            initPane();
        }
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            // When refreshDisconnect is false, the pane is re-enabled whatever connectState says,
            // and currentConnectState is not updated.
            if (!refreshDisconnect) {
                checkListener();
                initPane();
            } else {
                if (event.connectState == 1) {
                    connected = true;
                    checkListener();
                    initPane();
                } else {
                    // Any state other than 1 counts as disconnected: listeners are turned off
                    // through setInitListener(false), and initAlpha dims the keys and shows the
                    // overlay again.
                    connected = false;
                    setInitListener(false);
                    initAlpha();
                }
                currentConnectState = event.connectState;
            }
        }
    }


    /**
     * Dims every key to image alpha 120, the same level initUI uses for a key with no learned
     * command, and sets the three text keys to 0.4.
     */
    private void hide() {
        ivPower.setImageAlpha(120);
        tvEdit.setAlpha(0.4f);
        ivMicro.setImageAlpha(120);
        ivVolumeUp.setImageAlpha(120);
        tvInput.setAlpha(0.4f);
        tvFav.setAlpha(0.4f);
        iv_channel_up.setImageAlpha(120);
        ivVolumeDown.setImageAlpha(120);
        ivPlay.setImageAlpha(120);
        ivStop.setImageAlpha(120);
        iv_channel_down.setImageAlpha(120);
        ivMenu.setImageAlpha(120);
        ivRestart.setImageAlpha(120);
        ivMute.setImageAlpha(120);
        ivNum.setImageAlpha(120);

        ivOk.setImageAlpha(120);
        ivPaneUp.setImageAlpha(120);
        ivPaneLeft.setImageAlpha(120);
        ivPaneRight.setImageAlpha(120);
        ivPaneDown.setImageAlpha(120);
    }

    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The numbers are the same key codes initUI reads from stored records, so volume up
            // sends 3 and its brightness comes from the record with key_code 3.
            switch (view.getId()) {
                case R.id.iv_power:
                    sendCmd(1, view);
                    // After sending code 1, power also posts a PowerEvent carrying powerType and
                    // this device's id.
                    EventBus.getDefault().post(new PowerEvent(powerType, local_id));
                    break;
                case R.id.tv_edit:
                    // Edit, microphone and the number key post events instead of sending a code,
                    // which is why initUI shows ivMicro and ivNum at full brightness.
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_volumeUp:
                    sendCmd(3, view);
                    break;
                case R.id.tv_input:
                    sendCmd(5, view);
                    break;
                case R.id.tv_fav:
                    sendCmd(4, view);
                    break;
                case R.id.iv_channel_up:
                    sendCmd(6, view);
                    break;
                case R.id.iv_volumeDown:
                    sendCmd(2, view);
                    break;
                case R.id.iv_play:
                    KLog.d("playType = " + playType);
                    // Play alternates between code 8 and code 51. From playType 0 it sends 8 and
                    // moves to 1; from 1 it sends 51 and returns to 0. Values 2 and 3 send 8 or 51
                    // with 1 as the second argument and are left unchanged here, so the cycle
                    // moves only between 0 and 1.
                    if (playType == 0) {
                        sendCmd(8, 0);
                    } else if (playType == 1) {
                        sendCmd(51, 0);
                    } else if (playType == 2) {
                        sendCmd(8, 1);
                    } else if (playType == 3) {
                        sendCmd(51, 1);
                    }
                    if (playType < 1) {
                        playType++;
                    } else {
                        if (playType == 1) {
                            playType = 0;
                        }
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
                case R.id.iv_ok:
                    sendCmd(17, view);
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
            }
        }
    };

    /**
     * Wraps initUI so PaneThreadManager can run it; initUI makes every view change through
     * setAlpha, so it does not depend on running on the UI thread.
     */
    private Runnable refreshPane = new Runnable() {
        @Override
        public void run() {
            initUI();
        }
    };

    private void initPane() {
        // The overlay is hidden first so taps reach the keys, and then the brightness refresh
        // starts.
        rl_pane.setVisibility(View.GONE);
        PaneThreadManager.getInstance().start(refreshPane);
    }

    public void initUI() {
        // Reads the learned commands stored for this device and the email held by BaseFragment. A
        // null list changes nothing, so the keys keep their earlier alpha.
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                // A record with a command lights its key fully (255), and an empty command leaves
                // it dimmed at 120. For example, a key_code 12 record with an empty study_cmd sets
                // ivMute to 120; codes outside 1 to 17 are skipped.
                int alpha = TextUtils.isEmpty(cmd) ? 120 : 255;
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
                    case 4:
                        setAlpha(tvFav, alpha);
                        break;
                    case 5:
                        setAlpha(tvInput, alpha);
                        break;
                    case 6:
                        setAlpha(iv_channel_up, alpha);
                        break;
                    case 7:
                        setAlpha(iv_channel_down, alpha);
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
                }
            }
            // These are set after the loop and only when the list loaded, so with a null list they
            // stay dimmed.
            setAlpha(ivMicro, 255);
            setAlpha(ivNum, 255);
        }
    }

    private void setAlpha(final View view, final int alpha) {
        // ImageViews take the 0 to 255 value as image alpha, which dims only the picture; other
        // views, here the text keys, get the whole-view alpha as a 0 to 1 fraction.
        if (view instanceof ImageView) {
            final ImageView iv = (ImageView) view;
            final Activity activity = getActivity();
            // A null activity means the fragment is detached, so the change is dropped. The work
            // is posted with runOnUiThread because initUI may run on the thread PaneThreadManager
            // uses.
            if (activity != null && view != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipping an unchanged value avoids setting the same alpha again when the
                        // refresh repeats.
                        if (iv.getImageAlpha() != alpha) {
                            iv.setImageAlpha(alpha);
                        }
                    }
                });
            }
        } else {
            // For example, 120 becomes 120/255, about 0.47, and 255 becomes 1.0.
            final float temp = alpha * 1.0f / 255;
            final Activity activity = getActivity();
            if (activity != null && view != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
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
