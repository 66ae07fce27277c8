/*
 * Shows a projector remote pane for one stored device and turns key taps into numeric key codes.
 * newInstance passes the device's local id, Bluetooth MAC and name as arguments. onCreateView
 * binds the keys, dims them and shows the rl_pane overlay, and onActivityCreated checks whether
 * that MAC is already connected. Until a connection exists, tapping the overlay posts a
 * ConnectEvent. Once connected, whether directly or through EnablePaneEvent or RefreshPaneEvent,
 * initPane hides the overlay and hands refreshPane to PaneThreadManager; its initUI call reads
 * learned commands from the database and sets each key's alpha, and paneListener maps each view id
 * to the same key codes.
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

public class ProjectorFragment extends BaseFragment {
    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.tv_magnify)
    TextView tvMagnify;
    @InjectView(R.id.tv_input)
    TextView tvInput;
    @InjectView(R.id.tv_freeze)
    TextView tvFreeze;
    @InjectView(R.id.iv_remote_up)
    ImageView ivRemoteUp;

    @InjectView(R.id.tv_focus)
    TextView tvFocus;
    @InjectView(R.id.iv_play)
    ImageView ivPlay;
    @InjectView(R.id.iv_stop)
    ImageView ivStop;
    @InjectView(R.id.iv_down)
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
    /**
     * Matched against each incoming event's local_id so that only this device's pane reacts, and
     * passed as the device key for the database lookup in initUI.
     */
    private String local_id;
    private int powerType;
    private String devMac;
    private String devName;
    /**
     * Set true when the MAC is found connected or a RefreshPaneEvent reports state 1, and false
     * for any other reported state. It gates the overlay's ConnectEvent and the EnablePaneEvent
     * handling.
     */
    private boolean connected;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;
    /**
     * Requests a connection only when a MAC was supplied and the pane is not yet connected.
     * Repeated taps while a connection is still pending each post another ConnectEvent.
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
     * The three values go into the argument bundle, which Android restores when it re-creates the
     * fragment, and onCreate reads them back from there.
     */
    public static ProjectorFragment newInstance(String local_id, String devMac, String devName) {

        ProjectorFragment tvFragment = new ProjectorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName", devName);
        tvFragment.setArguments(bundle);
        return tvFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration happens before super.onCreate, and the matching unregister is in
        // onDestroyView.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            myDevLocal = local_id;
        }
    }

    /**
     * Makes rl_pane visible; initPane sets it GONE again once the pane becomes usable.
     */
    @Override
    public void cancelPaneClickable() {
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.projector_pane, container, false);
        ButterKnife.inject(this, view);
        // When no name was given, the title keeps the layout's text. initAlpha uses the injected
        // fields, so it has to come after ButterKnife.inject.
        if (!TextUtils.isEmpty(devName))
            tvTitle.setText(devName);
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here, after the views exist, so that it can check the live connection and
        // wire the overlay.
        initView();
    }

    /**
     * Sets the disconnected look: the overlay is shown, every image key gets image alpha 100 of
     * 255 and the four text keys get 0.5. tvEdit and tvTitle keep their alpha.
     */
    private void initAlpha() {
        cancelPaneClickable();
        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivRemoteUp.setImageAlpha(100);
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
        tvInput.setAlpha(.5f);
        tvMagnify.setAlpha(.5f);
        tvFreeze.setAlpha(.5f);
        tvFocus.setAlpha(.5f);
    }

    private void initView() {
        rl_pane.setOnClickListener(container);
        // The check is skipped when no MAC was passed. Only when BleControl reports that MAC as
        // connected is the pane enabled without waiting for an event.
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected = true;
            checkListener();
            initPane();
        }
    }


    /**
     * Routes every key and tvEdit to paneListener; tvTitle and rl_pane get no handler here.
     */
    @Override
    public void initListener() {
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        tvInput.setOnClickListener(paneListener);
        tvMagnify.setOnClickListener(paneListener);
        tvFreeze.setOnClickListener(paneListener);
        ivRemoteUp.setOnClickListener(paneListener);
        tvFocus.setOnClickListener(paneListener);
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
     * Casts unchecked to whatever type the caller assigns. getView() is null before onCreateView
     * returns and after the view is destroyed, so a call outside that window throws
     * NullPointerException.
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
        // Unregistering before ButterKnife.reset means no later main-thread event handler can
        // touch the views after reset has nulled them.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * initPane hands this to PaneThreadManager. initUI applies its view changes through
     * runOnUiThread, so the thread it runs on does not matter.
     */
    private Runnable refreshPane = new Runnable() {
        @Override
        public void run() {
            initUI();
        }
    };

    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    /**
     * Events for other devices are ignored, and so are events that arrive while the pane is
     * connected. This handler does not set connected, so another EnablePaneEvent triggers another
     * refresh.
     */
    public void onEventMainThread(EnablePaneEvent event) {

        if (event.local_id.equals(local_id)) {
            if (!connected) {
                checkListener();
                initPane();
            }
        }
    }

    /**
     * When refreshDisconnect is false, the pane refreshes whatever the connectState is, and the
     * stored state is left alone. Otherwise, state 1 marks the pane connected and refreshes it.
     * Any other value, such as 0, marks it disconnected and restores the dimmed look and the
     * overlay through initAlpha.
     */
    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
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

    private void hide() {
        ivPower.setImageAlpha(100);
        tvEdit.setAlpha(.4f);
        ivMicro.setImageAlpha(100);
        tvInput.setAlpha(.4f);
        tvMagnify.setAlpha(.4f);
        tvFreeze.setAlpha(.4f);
        ivRemoteUp.setImageAlpha(100);
        tvFocus.setAlpha(.4f);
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
    }

    /**
     * The overlay is hidden first so that the keys receive taps; then refreshPane reloads each
     * key's alpha from the database.
     */
    private void initPane() {
        rl_pane.setVisibility(View.GONE);
        PaneThreadManager.getInstance().start(refreshPane);
    }

    // Keys with a learned command are shown fully opaque, the others dimmed.
    public void initUI() {
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        // A null list leaves every key as it was, ivMicro and ivNum included.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                int alpha;
                if (TextUtils.isEmpty(cmd)) {
                    alpha = 100;
                } else
                    alpha = 255;
                // For example, a row with key_code 8 and a non-empty study_cmd gives ivPlay image
                // alpha 255. A row with key_code 5 and an empty study_cmd gives tvInput 100/255,
                // about 0.39 view alpha. Codes outside this switch, and keys with no row, keep
                // their current alpha.
                switch (code) {
                    case 1:
                        setAlpha(ivPower, alpha);
                        break;
                    case 5:
                        setAlpha(tvInput, alpha);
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
                    case 41:
                        setAlpha(tvMagnify, alpha);
                        break;
                    case 42:
                        setAlpha(tvFreeze, alpha);
                        break;
                    case 43:
                        setAlpha(tvFocus, alpha);
                        break;
                }
            }
            // ivMicro and ivNum post events rather than sending a key code, so they are lit
            // whenever the list loads.
            setAlpha(ivMicro, 255);
            setAlpha(ivNum, 255);
        }
    }

    /**
     * ImageViews take the 0 to 255 value directly as image alpha. Other views take it scaled to a
     * 0 to 1 view alpha: 255 becomes 1.0 and 100 becomes about 0.392. The method returns without
     * any change when the fragment has no activity or the view is null, and runOnUiThread lets it
     * be called from any thread.
     */
    private void setAlpha(View view, int alpha) {
        final Activity activity = getActivity();
        if (view instanceof ImageView) {
            if (activity == null || view == null)
                return;
            final ImageView iv = (ImageView) view;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iv.getImageAlpha() != alpha) {
                        iv.setImageAlpha(alpha);
                    }
                }
            });
        } else {
            final float temp = 1.0f * alpha / 255;
            if (activity == null || view == null)
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view.getAlpha() != temp)
                        view.setAlpha(temp);
                }
            });
        }
    }


    /**
     * Each view id sends the same key code that initUI uses for that view, so a key's brightness
     * shows whether a learned command exists for the code it sends. tvEdit, ivMicro and ivNum post
     * events instead of sending a code.
     */
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_power:
                    // Code 1 is sent before the PowerEvent for this device is posted.
                    sendCmd(1);
                    EventBus.getDefault().post(new PowerEvent(powerType, local_id));
                    break;
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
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
                case R.id.iv_restart:
                    sendCmd(11, view);
                    break;
                case R.id.iv_menu:
                    sendCmd(10, view);
                    break;
                case R.id.iv_play:
                    // The second argument picks between two forms of each code: playType 0 sends 8
                    // and playType 1 sends 51, both with 0, while 2 and 3 send 8 and 51 with 1.
                    // Starting from 0, presses send 8, 51, 8, 51. A playType of 2 or 3 is not
                    // changed below, so that same command repeats on every press.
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
                    // Alternate between play and pause on each press
                    if (playType < 1)
                        playType++;
                    else if (playType == 1) {
                        playType = 0;
                    }
                    break;
                case R.id.iv_mute:
                    sendCmd(12, view);
                    break;
                case R.id.iv_num:
                    EventBus.getDefault().post(new SwitchPaneEvent(local_id));
                    break;
                case R.id.iv_stop:
                    sendCmd(9, view);
                    break;
                case R.id.iv_down:
                    sendCmd(7, view);
                    break;
                case R.id.tv_focus:
                    sendCmd(43, view);
                    break;
                case R.id.tv_magnify:
                    sendCmd(41, view);
                    break;
                case R.id.tv_input:
                    sendCmd(5, view);
                    break;
                case R.id.tv_freeze:
                    sendCmd(42, view);
                    break;
                case R.id.iv_remote_up:
                    sendCmd(6, view);
                    break;
            }
        }
    };
}
