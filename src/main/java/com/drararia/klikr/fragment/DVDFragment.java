/*
 * Shows a DVD remote-control pane for the device identified by local_id, and turns button taps
 * into sendCmd calls or bus events. onCreate reads the arguments stored by newInstance.
 * onCreateView binds the views, dims every button to alpha 100 and shows the rl_pane overlay, and
 * then onActivityCreated checks the Bluetooth link for devMac. Once connected, initPane hides the
 * overlay and hands refreshPane to PaneThreadManager; its initUI reads the learned keys from the
 * database and brightens to 255 each button with a stored command. EventBus events enable, refresh
 * or dim the pane, and paneListener maps each button id to a key code.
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

public class DVDFragment extends BaseFragment {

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
    @InjectView(R.id.iv_rewind)
    ImageView ivRewind;
    @InjectView(R.id.iv_play)
    ImageView ivPlay;
    @InjectView(R.id.iv_remote_forward)
    ImageView ivRemoteForward;
    @InjectView(R.id.iv_volumeDown)
    ImageView ivVolumeDown;
    @InjectView(R.id.iv_previous)
    ImageView ivPrevious;
    @InjectView(R.id.iv_stop)
    ImageView ivStop;
    @InjectView(R.id.iv_next)
    ImageView ivNext;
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
    /**
     * Selects this remote's rows in the database query, and events carrying a different local_id
     * are ignored.
     */
    private String local_id;
    private String title;
    private int powerType;
    private String devMac;
    /**
     * This fragment's own record of the link. It decides whether overlay taps request a connection
     * and whether an EnablePaneEvent is acted on.
     */
    private boolean connected;

    /**
     * Puts the three values in the arguments bundle so they survive the system recreating the
     * fragment; onCreate reads them back under the same keys.
     */
    public static DVDFragment newInstance(String title, String local_id, String devMac) {
        DVDFragment dvdFragment = new DVDFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("title", title);
        bundle.putString("devMac", devMac);
        dvdFragment.setArguments(bundle);
        return dvdFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering before super.onCreate lets the onEventMainThread handlers below receive
        // events from here on; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            // The inherited myDevLocal field gets the same id as local_id.
            myDevLocal = local_id;
        }
    }

    @Override
    public void cancelPaneClickable() {
        // Shows the overlay, whose taps go to the container listener; initPane sets it back to
        // GONE once the device is connected.
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dvd_pane, container, false);
        ButterKnife.inject(this, view);
        // The title argument is optional, and without it the layout's own text stays.
        if (title != null) {
            tvTitle.setText(title);
        }
        // Starts every button dimmed with the overlay shown, so nothing looks usable until
        // initView or an event confirms a connection.
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every injected view exists when initView uses rl_pane.
        initView();
    }

    /**
     * Serves both for the initial state and for a RefreshPaneEvent that reports a disconnect.
     * tvEdit is a TextView and is not dimmed.
     */
    private void initAlpha() {
        cancelPaneClickable();
        //强刷一次
        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivVolumeUp.setImageAlpha(100);
        ivRewind.setImageAlpha(100);
        ivPlay.setImageAlpha(100);
        ivRemoteForward.setImageAlpha(100);
        ivVolumeDown.setImageAlpha(100);
        ivPrevious.setImageAlpha(100);
        ivStop.setImageAlpha(100);
        ivNext.setImageAlpha(100);
        ivMenu.setImageAlpha(100);
        ivRestart.setImageAlpha(100);
        ivMute.setImageAlpha(100);
        ivNum.setImageAlpha(100);
        ivOk.setImageAlpha(100);
        ivPaneUp.setImageAlpha(100);
        ivPaneLeft.setImageAlpha(100);
        ivPaneRight.setImageAlpha(100);
        ivPaneDown.setImageAlpha(100);
    }

    private void initView() {
        rl_pane.setOnClickListener(container);
        // The pane is enabled at once only when devMac is non-empty and BleControl reports it
        // connected. It then sets currentConnectState to 1, the same value RefreshPaneEvent uses
        // for a live link. Otherwise the overlay stays and the user must tap it to connect.
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected = true;
            checkListener();
            initPane();
        }
    }

    /**
     * Handles overlay taps by posting a ConnectEvent for devMac, but only while not connected and
     * only when a MAC address was given.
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
     * Every control shares paneListener, which dispatches on the view id.
     */
    @Override
    public void initListener() {
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivVolumeUp.setOnClickListener(paneListener);
        ivRewind.setOnClickListener(paneListener);
        ivPlay.setOnClickListener(paneListener);
        ivRemoteForward.setOnClickListener(paneListener);
        ivVolumeDown.setOnClickListener(paneListener);
        ivPrevious.setOnClickListener(paneListener);
        ivStop.setOnClickListener(paneListener);
        ivNext.setOnClickListener(paneListener);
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
     * The cast is unchecked and T is chosen by the caller, so a wrong type surfaces as
     * ClassCastException at the call site. getView() returns a view only after onCreateView has
     * returned one.
     */
    public <T extends View> T find(int id) {
        return (T) getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before ButterKnife.reset nulls the views keeps the event handlers from
        // reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    //--------------------------事件-----------------------------

    public void onEventMainThread(RemoteTestEvent event) {
        // Any RemoteTestEvent sets the inherited test flag, whatever device it concerns.
        test = true;
    }

    public void onEventMainThread(EnablePaneEvent event) {
        // Enables the pane for this device only while the fragment does not already count itself
        // connected, and it leaves connected unchanged.
        if (event.local_id.equals(local_id) && !connected) {
            checkListener();
            initPane();
        }
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            // If refreshDisconnect is false, the pane is redrawn whatever connectState says. If it
            // is true, connectState 1 marks the link up and redraws, while any other value marks
            // it down and dims everything again. The received state is then stored in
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
     * Desc:初始化遥控器界面
     */
    private void initPane() {
        // Hiding the overlay lets taps reach the buttons beneath it. The database read then
        // happens in refreshPane, started through PaneThreadManager rather than run here.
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
     * Each learned entry sets the alpha of the button for its key_code: 255 when study_cmd holds a
     * command, 100 when it is null or empty. For example, an entry with key_code 3 and a non-empty
     * command brightens ivVolumeUp, while key_code 51 matches no case and is skipped. If two
     * entries share a code, the later one decides. Buttons with no entry keep their current alpha.
     */
    public void initUI() {
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        int alpha;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                if (TextUtils.isEmpty(cmd)) {
                    alpha = 100;
                } else {
                    alpha = 255;
                }
                switch (code) {
                    case 1://电源
                        setAlpha(ivPower, alpha);
                        break;
                    case 2: //音量减
                        setAlpha(ivVolumeDown, alpha);
                        break;
                    case 3://音量加
                        setAlpha(ivVolumeUp, alpha);
                        break;
                    case 8://播放键
                        setAlpha(ivPlay, alpha);
                        break;
                    case 9://停止
                        setAlpha(ivStop, alpha);
                        break;
                    case 10://Menu
                        setAlpha(ivMenu, alpha);
                        break;
                    case 11://重播
                        setAlpha(ivRestart, alpha);
                        break;
                    case 12://静音
                        setAlpha(ivMute, alpha);
                        break;
                    case 13://上
                        setAlpha(ivPaneUp, alpha);
                        break;
                    case 14://下
                        setAlpha(ivPaneDown, alpha);
                        break;
                    case 15://左
                        setAlpha(ivPaneLeft, alpha);
                        break;
                    case 16://右
                        setAlpha(ivPaneRight, alpha);
                        break;
                    case 17://确定
                        setAlpha(ivOk, alpha);
                        break;
                    case 34://上一首
                        setAlpha(ivPrevious, alpha);
                        break;
                    case 35://下一首
                        setAlpha(ivNext, alpha);
                        break;
                    case 36://快退
                        setAlpha(ivRewind, alpha);
                        break;
                    case 37://快进
                        setAlpha(ivRemoteForward, alpha);
                        break;
                    default:
                        break;
                }
            }
            // The voice and number buttons send no learned code, so they go to full alpha once the
            // list has been read; a null list leaves them dimmed.
            setAlpha(ivMicro, 255);
            setAlpha(ivNum, 255);
        }

    }

    private void setAlpha(View view, final int alpha) {
        final Activity activity = getActivity();
        // The instanceof test also rules out a null view. While detached, getActivity() is null
        // and the change is dropped. Otherwise the change is posted with runOnUiThread, so initUI
        // may run off the UI thread, and it is applied only if the alpha actually differs.
        if (view instanceof ImageView && activity != null && view != null) {
            final ImageView iv = (ImageView) view;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iv.getImageAlpha() != alpha) {
                        iv.setImageAlpha(alpha);
                    }
                }
            });
        }
    }

    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // These key codes must match the ones initUI checks, so a learned entry lights the
            // same button that sends it.
            switch (view.getId()) {
                case R.id.iv_pane_up://上
                    sendCmd(13, view);
                    break;
                case R.id.iv_pane_down://下
                    sendCmd(14, view);
                    break;
                case R.id.iv_pane_left:// 左
                    sendCmd(15, view);
                    break;
                case R.id.iv_pane_right://右
                    sendCmd(16, view);
                    break;
                case R.id.iv_ok://确定
                    sendCmd(17, view);
                    break;
                case R.id.iv_menu://菜单
                    sendCmd(10, view);
                    break;
                case R.id.iv_mute://静音
                    sendCmd(12, view);
                    break;
                case R.id.iv_volumeUp://音量加
                    sendCmd(3, view);
                    break;
                case R.id.iv_volumeDown://音量减
                    sendCmd(2, view);
                    break;
                case R.id.iv_previous://上一首
                    sendCmd(34, view);
                    break;
                case R.id.iv_restart://重播
                    sendCmd(11, view);
                    break;
                case R.id.iv_remote_forward://快进
                    sendCmd(37, view);
                    break;
                case R.id.iv_stop://停止
                    sendCmd(9, view);
                    break;

                case R.id.iv_next://下一首
                    sendCmd(35, view);
                    break;
                case R.id.iv_play://播放
                    // Play uses the (int, int) sendCmd overload and steps through playType.
                    // Starting at 0, the first tap sends (8, 0) and sets playType to 1, and the
                    // next sends (51, 0) and sets it back to 0. Values 2 and 3 send (8, 1) and
                    // (51, 1) and are left unchanged by the update below; any other value sends
                    // nothing.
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
                    if (playType < 1) {
                        playType++;
                    } else if (playType == 1) {
                        playType = 0;
                    }
                    break;
                case R.id.iv_rewind://快退
                    sendCmd(36, view);
                    break;
                case R.id.iv_num://数字
                    // The number, voice and edit buttons send no code and only post an event for
                    // other listeners on the bus.
                    EventBus.getDefault().post(new SwitchPaneEvent(local_id));
                    break;
                case R.id.iv_micro://语音
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.tv_edit://编辑
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_power://电源
                    // Power sends key 1 and also posts a PowerEvent carrying powerType and this
                    // device's local_id.
                    sendCmd(1, view);
                    EventBus.getDefault().post(new PowerEvent(powerType, local_id));
                    break;
            }

        }
    };

}
