/*
 * Shows a remote-control pane for one Bluetooth device and turns each button press into either an
 * event-bus message or a key-code command. The device's local id, MAC and name come in through
 * arguments built by createFragment. The pane starts dimmed, with rl_pane shown. rl_pane posts a
 * ConnectEvent while no link exists, and once connected it is hidden. Button alphas are then
 * refreshed from the learned commands stored for the device. Connection state arrives through
 * EnablePaneEvent and RefreshPaneEvent. The fragment registers on the default EventBus in onCreate
 * and unregisters in onDestroyView.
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
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.event.RemoteTestEvent;
import com.drararia.klikr.event.VoiceControlEvent;
import com.drararia.klikr.utils.thread.PaneThreadManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AmazonFireFragment extends BaseFragment {


    /**
     * Becomes true when a link to devMac already exists at startup or a refresh reports
     * connectState 1. It stops rl_pane taps and EnablePaneEvent from starting another connect or
     * pane refresh.
     */
    private boolean connected;
    private String local_id;
    private String devName;
    private String devMac;

    private int powerType;


    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.iv_restart)
    ImageView ivRestart;
    @InjectView(R.id.iv_pane_home)
    ImageView ivPaneHome;
    @InjectView(R.id.iv_menu)
    ImageView ivMenu;
    @InjectView(R.id.iv_rewind)
    ImageView ivRewind;
    @InjectView(R.id.iv_play)
    ImageView ivPlay;
    @InjectView(R.id.iv_forward)
    ImageView ivForward;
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
     * Registering before super.onCreate means events can reach this instance as soon as it is
     * created. They still depend on fields that are only set once onCreateView has injected the
     * views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            // myDevLocal is kept in step with local_id.
            myDevLocal = local_id;
        }
    }

    /**
     * Shows rl_pane, which puts the pane back in its not-connected state; its click handler only
     * asks for a connection.
     */
    @Override
    public void cancelPaneClickable() {
        rl_pane.setVisibility(View.VISIBLE);
    }

    /**
     * The bundle keys must match the ones read back in onCreate; a missing value leaves the
     * matching field null.
     */
    public static AmazonFireFragment createFragment(String local_id, String devMac, String devName) {
        AmazonFireFragment amazonFireFragment = new AmazonFireFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName", devName);
        amazonFireFragment.setArguments(bundle);
        return amazonFireFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amazon_pane, container, false);
        // The views have to be injected before initAlpha and tvTitle are touched, or those fields
        // are still null.
        ButterKnife.inject(this, view);

        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }

        // Every button starts at alpha 100 whether or not a connection exists; initUI raises
        // buttons to 255 only after the stored data is read.
        initAlpha();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rl_pane and the buttons are already bound when initView uses
        // them.
        initView();
    }

    private void initAlpha() {
        cancelPaneClickable();
        ivMicro.setImageAlpha(100);
        ivRestart.setImageAlpha(100);
        ivPaneHome.setImageAlpha(100);
        ivRewind.setImageAlpha(100);
        ivPlay.setImageAlpha(100);
        ivMenu.setImageAlpha(100);
        ivForward.setImageAlpha(100);
        ivOk.setImageAlpha(100);
        ivPaneUp.setImageAlpha(100);
        ivPaneLeft.setImageAlpha(100);
        ivPaneRight.setImageAlpha(100);
        ivPaneDown.setImageAlpha(100);
    }

    /**
     * The click handler is always attached to rl_pane. If a link to devMac is already open, the
     * pane is enabled straight away instead of waiting for a connect event.
     */
    private void initView() {
        rl_pane.setOnClickListener(container);
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            connected = true;
            initPane();
            checkListener();
        }
    }

    private View.OnClickListener container = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap is ignored when the MAC is empty or the device is already connected, so
            // repeated taps do not post duplicate connect requests once the link is up.
            if (!TextUtils.isEmpty(devMac) && !connected) {     //没有连接的话才走connect方法
                EventBus.getDefault().post(new ConnectEvent(devMac));
            }
        }
    };

    /**
     * tvEdit and the twelve image buttons all share paneListener, which tells them apart by view
     * id.
     */
    @Override
    public void initListener() {
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivRestart.setOnClickListener(paneListener);
        ivPaneHome.setOnClickListener(paneListener);
        ivRewind.setOnClickListener(paneListener);
        ivPlay.setOnClickListener(paneListener);
        ivMenu.setOnClickListener(paneListener);
        ivForward.setOnClickListener(paneListener);
        ivOk.setOnClickListener(paneListener);
        ivPaneUp.setOnClickListener(paneListener);
        ivPaneLeft.setOnClickListener(paneListener);
        ivPaneRight.setOnClickListener(paneListener);
        ivPaneDown.setOnClickListener(paneListener);
    }

    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Edit and microphone only post events. Every other button sends a fixed key code, and
            // those codes match the key_code values initUI uses to set that button's alpha.
            switch (view.getId()) {
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_restart:
                    sendCmd(11, view);
                    break;
                case R.id.iv_pane_home:
                    sendCmd(38, view);
                    break;
                case R.id.iv_menu:
                    sendCmd(10, view);
                    break;
                case R.id.iv_rewind:
                    sendCmd(36, view);
                    break;
                case R.id.iv_play:
                    // With playType 0 a press sends (8, 0) and sets playType to 1; the next press
                    // sends (51, 0) and resets it to 0. Values 2 and 3 send with second argument 1
                    // and are left unchanged by the update below.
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
                        default:

                            break;
                    }

                    // alternate between the two play commands on each press
                    if (playType < 1) {
                        playType++;
                    } else if (playType == 1) {
                        playType = 0;
                    }

                    break;
                case R.id.iv_forward:
                    sendCmd(37, view);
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
     * The cast is unchecked, so the caller's expected type must match the view with that id.
     * getView() is null before onCreateView and after onDestroyView, so calling this then throws.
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
        // The disconnect and unregister happen before super and ButterKnife.reset. After reset
        // nulls the view fields, no event handler can reach them.
        disConnect();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void disConnect() {
        // The link to devMac is closed only when the disConnect flag is set and the link is
        // actually open.
        if (disConnect && BleControl.isConnectMac(devMac)) {
            BleControl.disconnecttMac(devMac);
        }
    }

    public void clear() {
    }

    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    /**
     * Events for other devices are ignored by comparing local ids; event.local_id must be
     * non-null. The pane is refreshed here only while not connected, and connected itself is not
     * changed.
     */
    public void onEventMainThread(EnablePaneEvent event) {
        if (event.local_id.equals(local_id)) {
            if (!connected)
                initPane();
        }
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            // When refreshDisconnect is false, the pane is refreshed without looking at
            // connectState. When it is true, connectState 1 marks the device connected and
            // refreshes, and any other value marks it disconnected and dims every button again
            // through initAlpha.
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
            }

        }
    }

    private void initPane() {
        // Hiding rl_pane lets taps reach the buttons underneath its role as connect trigger.
        // refreshPane is then handed to PaneThreadManager to reload the alphas.
        rl_pane.setVisibility(View.GONE);
        rl_pane.setVisibility(View.GONE);
        PaneThreadManager.getInstance().start(refreshPane);
    }

    private Runnable refreshPane = new Runnable() {
        @Override
        public void run() {
            initUI();
        }
    };

    public void initUI() {
        // Stored entries are looked up by both local_id and the account email. A null list leaves
        // every button as it is, including ivMicro.
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                // A button is bright (255) only if its learned command string is non-empty. For
                // example, key_code 13 with an empty study_cmd sets ivPaneUp to 100, and with any
                // text it sets ivPaneUp to 255. Codes with no case, such as 51, change nothing, so
                // ivPlay follows only code 8.
                int alpha = TextUtils.isEmpty(cmd) ? 100 : 255;
                switch (code) {
                    case 11:
                        setAlpha(ivRestart, alpha);
                        break;
                    case 38:
                        setAlpha(ivPaneHome, alpha);
                        break;
                    case 10:
                        setAlpha(ivMenu, alpha);
                        break;
                    case 36:
                        setAlpha(ivRewind, alpha);
                        break;
                    case 8:
                        setAlpha(ivPlay, alpha);
                        break;
                    case 37:
                        setAlpha(ivForward, alpha);
                        break;
                    case 17:
                        setAlpha(ivOk, alpha);
                        break;
                    case 13:
                        setAlpha(ivPaneUp, alpha);
                        break;
                    case 15:
                        setAlpha(ivPaneLeft, alpha);
                        break;
                    case 16:
                        setAlpha(ivPaneRight, alpha);
                        break;
                    case 14:
                        setAlpha(ivPaneDown, alpha);
                        break;
                }
            }

            // The microphone does not depend on learned data and is made fully opaque whenever the
            // query returns a list, even an empty one.
            setAlpha(ivMicro, 255);
        }
    }

    /**
     * Each change is posted with runOnUiThread, so initUI works whichever thread PaneThreadManager
     * runs it on. Nothing happens once the fragment has no activity. The alpha is compared first
     * so unchanged views are not set again.
     */
    private void setAlpha(View view, final int alpha) {
        final Activity activity = getActivity();
        if (view instanceof ImageView && activity != null) {
            if (view == null) return;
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
}
