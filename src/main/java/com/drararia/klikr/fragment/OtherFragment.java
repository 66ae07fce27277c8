/*
 * Shows a remote control pane for one stored device and sends key codes when its buttons are
 * pressed. The device id, MAC and name arrive as arguments built by createFragment. onCreateView
 * dims every button and shows the rl_pane overlay. Once the device is found connected, or an
 * EnablePaneEvent or RefreshPaneEvent arrives, initPane hides the overlay and initUI brightens
 * each button that has a learned command. Connection requests, editing and voice control go out on
 * the EventBus, where the fragment is registered from onCreate until onDestroyView.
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
import com.drararia.klikr.event.RefreshPaneEvent;
import com.drararia.klikr.event.RemoteTestEvent;
import com.drararia.klikr.event.VoiceControlEvent;
import com.drararia.klikr.utils.thread.PaneThreadManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OtherFragment extends BaseFragment {

    /**
     * Records whether the device at devMac is known to be connected. It gates both the overlay's
     * connect request and the handling of EnablePaneEvent.
     */
    private boolean connected;

    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_title)
    TextView tvTitle;

    @InjectView(R.id.tv_edit)
    TextView tvEdit;

    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.iv_up)
    ImageView ivUp;
    @InjectView(R.id.iv_down)
    ImageView ivDown;
    @InjectView(R.id.iv_red)
    ImageView ivRed;
    @InjectView(R.id.iv_green)
    ImageView ivGreen;
    @InjectView(R.id.iv_yellow)
    ImageView ivYellow;
    @InjectView(R.id.iv_blue)
    ImageView ivBlue;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;
    private String local_id;
    private String devMac;
    private String devName;
    private int powerType;
    /**
     * Click handler for the rl_pane overlay. It asks for a connection only when a MAC is known and
     * the pane is not yet connected, so taps made after connecting post nothing.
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
     * Stores the three values as arguments under the same keys that onCreate reads back, so they
     * survive the framework recreating the fragment.
     */
    public static OtherFragment createFragment(String local_id, String devMac, String devName) {
        OtherFragment otherFragment = new OtherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName", devName);
        otherFragment.setArguments(bundle);
        return otherFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Registered before super.onCreate and unregistered in onDestroyView, so events are
        // received only between those two calls.
        EventBus.getDefault().register(this);
        super.onCreate(bundle);
        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            myDevLocal = local_id;
        }
    }

    @Override
    public void cancelPaneClickable() {
        // Makes the overlay visible; initPane sets it to GONE again.
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.other_pane, container, false);
        ButterKnife.inject(this, view);
        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }
        // Starts every button at alpha 100 of 255 with the overlay shown, so the pane reads as
        // inactive until initUI runs.
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected views exist when the listener and connection
        // state are set.
        initView();

    }

    private void initAlpha() {
        cancelPaneClickable();
        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivUp.setImageAlpha(100);
        ivDown.setImageAlpha(100);
        ivRed.setImageAlpha(100);
        ivGreen.setImageAlpha(100);
        ivYellow.setImageAlpha(100);
        ivBlue.setImageAlpha(100);
    }

    private void initView() {

        rl_pane.setOnClickListener(container);
        if (!TextUtils.isEmpty(devMac)) {
            // If the device is already connected when the view is built, the pane is enabled at
            // once instead of waiting for an event.
            if (BleControl.isConnectMac(devMac)) {
                currentConnectState = 1;
                connected = true;
                checkListener();
                initPane();
            }
        }

    }

    @Override
    public void initListener() {
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivUp.setOnClickListener(paneListener);
        ivDown.setOnClickListener(paneListener);
        ivRed.setOnClickListener(paneListener);
        ivGreen.setOnClickListener(paneListener);
        ivYellow.setOnClickListener(paneListener);
        ivBlue.setOnClickListener(paneListener);
    }

    /**
     * Each button's key code matches the key_code that initUI checks for the same button. For
     * example, iv_up sends 13, and initUI brightens ivUp for key_code 13. tv_edit and iv_micro
     * post events instead of sending codes.
     */
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_power:
                    sendCmd(1);

                    break;
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_up:

                    sendCmd(13);

                    break;
                case R.id.iv_down:
                    sendCmd(14);
                    break;
                case R.id.iv_red:
                    sendCmd(18);
                    break;
                case R.id.iv_green:
                    sendCmd(19);
                    break;
                case R.id.iv_yellow:
                    sendCmd(20);
                    break;
                case R.id.iv_blue:
                    sendCmd(21);
                    break;
            }
        }
    };

    /**
     * The cast to the caller's expected type is unchecked, and getView is null before onCreateView
     * and after onDestroyView.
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
        // The disconnect and unregister steps come before super and ButterKnife.reset, while the
        // fields are still set.
        disConnect();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
        KLog.d("pane6");
    }

    private void disConnect() {
        // Disconnects only when the disConnect flag is set and this MAC is currently connected.
        if (disConnect && BleControl.isConnectMac(devMac)) {
            BleControl.disconnecttMac(devMac);
        }
    }

    public void onEventMainThread(final RemoteTestEvent event) {
        test = true;
    }

    public void onEventMainThread(final EnablePaneEvent event) {
        // Events for other devices' panes are ignored, and a pane that is already connected is not
        // rebuilt.
        if (event.local_id.equals(local_id)) {
            if (!connected) {
                checkListener();
                initPane();
            }
        }
    }

    public void onEventMainThread(final RefreshPaneEvent event) {

        if (event.local_id.equals(local_id)) {
            // With refreshDisconnect false, the pane is redrawn whatever the event's state is, and
            // connected stays unchanged. Otherwise connectState 1 enables the pane, and any other
            // value dims it and shows the overlay again through initAlpha.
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

    /***
     * 刷新遥控器
     */
    private void initPane() {
        rl_pane.setVisibility(View.GONE);
        // initUI is handed to PaneThreadManager rather than called directly, which is why setAlpha
        // posts each change through runOnUiThread.
        PaneThreadManager.getInstance().start(refreshPane);
    }

    private Runnable refreshPane = new Runnable() {
        @Override
        public void run() {
            initUI();
        }
    };

    public void initUI() {
        int alpha;
        // Learned commands are read by device id and email; an entry with an empty study_cmd
        // counts as not learned.
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                if (TextUtils.isEmpty(cmd)) {
                    alpha = 100;
                } else {
                    alpha = 255;
                }
                // Example: key_code 1 with a non-empty command sets ivPower to 255, and key_code
                // 13 with an empty command sets ivUp to 100. Codes outside this switch are
                // ignored, and a later entry with the same code overwrites the alpha of an earlier
                // one.
                switch (code) {
                    case 1:
                        setAlpha(ivPower, alpha);
                        break;
                    case 13:
                        setAlpha(ivUp, alpha);
                        break;
                    case 14:
                        setAlpha(ivDown, alpha);

                        break;
                    case 18:
                        setAlpha(ivRed, alpha);
                        break;
                    case 19:
                        setAlpha(ivGreen, alpha);

                        break;
                    case 20:
                        setAlpha(ivYellow, alpha);
                        break;

                    case 21:
                        setAlpha(ivBlue, alpha);
                        break;

                }

            }
            // The microphone is brightened whenever the list loads, even when it is empty. A null
            // list leaves every alpha as it was.
            setAlpha(ivMicro, 255);
        }
    }

    private void setAlpha(View view, final int alpha) {
        final Activity activity = getActivity();
        // Skips the update when the fragment has no activity, for example once it is detached.
        if (view instanceof ImageView && activity != null && view != null) {
            final ImageView iv = (ImageView) view;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Touches the image only when the alpha actually changes.
                    if (iv.getImageAlpha() != alpha) {
                        iv.setImageAlpha(alpha);
                    }
                }
            });
        }
    }

}
