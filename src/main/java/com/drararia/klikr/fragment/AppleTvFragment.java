/*
 * Drives an on-screen remote pane for one Bluetooth device identified by local_id and devMac. The
 * pane starts dimmed with the rl_pane overlay shown, and a click on that overlay asks for a
 * connection through a ConnectEvent. Once the device is reported connected, either by BleControl
 * at startup or later by a RefreshPaneEvent, the overlay is hidden, listeners are attached once
 * and each button's brightness is refreshed from learned commands in the database. Button clicks
 * become numbered commands through BaseFragment.sendCmd, while edit and voice clicks are posted as
 * their own events.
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

public class AppleTvFragment extends BaseFragment {

    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_play)
    ImageView ivPlay;
    @InjectView(R.id.iv_ok)
        ImageView ivOk;
    private String devName;
    @InjectView(R.id.iv_pane_up)
    ImageView ivPaneUp;
    @InjectView(R.id.iv_pane_left)
    ImageView ivPaneLeft;
    @InjectView(R.id.iv_pane_right)
    ImageView ivPaneRight;
    @InjectView(R.id.iv_pane_down)
    ImageView ivPaneDown;
    @InjectView(R.id.iv_menu)
    ImageView ivMenu;

    private String local_id;
    private String devMac;
    private boolean connected;
    private int powerType;
    /**
     * Listener for the rl_pane overlay: it posts a ConnectEvent only when a MAC is known and the
     * pane is not yet connected, so clicks after connecting do nothing.
     */
    private View.OnClickListener container = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(devMac)&&!connected) {
                EventBus.getDefault().post(new ConnectEvent(devMac));
            }
        }
    };
    /**
     * Arguments travel in a Bundle so they are restored when the fragment is recreated; onCreate
     * reads them back under the same three keys.
     */
    public static AppleTvFragment createFragment(String local_id, String devMac, String devName) {
        AppleTvFragment fragment = new AppleTvFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName", devName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate so events can arrive from then on; the matching
        // unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            // myDevLocal is the key that BaseFragment.onViewCreated uses to load this device's
            // stored play state, so it must be set here, before the view exists.
            myDevLocal = local_id;
        }
    }

    /**
     * Shows the rl_pane overlay again; initPane is what hides it.
     */
    @Override
    public void cancelPaneClickable() {
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apple_pane, container, false);
        ButterKnife.inject(this, view);
        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }
        // Every pane starts in the disconnected look, with the overlay shown and all button images
        // at alpha 100 out of 255.
        initAlpha();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Restores the disconnected look, both at creation and when a RefreshPaneEvent reports a lost
     * link; click listeners that are already attached stay in place.
     */
    private void initAlpha() {
        cancelPaneClickable();
        ivMicro.setImageAlpha(100);
        ivPlay.setImageAlpha(100);
        ivMenu.setImageAlpha(100);
        ivOk.setImageAlpha(100);
        ivPaneUp.setImageAlpha(100);
        ivPaneLeft.setImageAlpha(100);
        ivPaneRight.setImageAlpha(100);
        ivPaneDown.setImageAlpha(100);
    }

    private void initView() {
        rl_pane.setOnClickListener(container);
        // The pane is enabled here only for a MAC that BleControl already reports as connected;
        // otherwise it waits for a RefreshPaneEvent or an EnablePaneEvent.
        if (!TextUtils.isEmpty(devMac)&&BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected =true;
            initPane();
            checkListener();
        }
    }

    @Override
    public void initListener() {
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivPlay.setOnClickListener(paneListener);
        ivMenu.setOnClickListener(paneListener);
        ivOk.setOnClickListener(paneListener);
        ivPaneUp.setOnClickListener(paneListener);
        ivPaneLeft.setOnClickListener(paneListener);
        ivPaneRight.setOnClickListener(paneListener);
        ivPaneDown.setOnClickListener(paneListener);

    }


    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The numbers passed to sendCmd are the same key codes that initUI matches against
            // learned entries, so each button's brightness reflects the command it sends.
            switch (view.getId()) {
                case R.id.tv_edit://编辑逻辑
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_ok:
                    sendCmd(17,view);
                    break;
                case R.id.iv_pane_up:
                    sendCmd(13,view);
                    break;
                case R.id.iv_pane_left:
                    sendCmd(15,view);
                    break;
                case R.id.iv_pane_right:
                    sendCmd(16,view);
                    break;
                case R.id.iv_pane_down:
                    sendCmd(14,view);
                    break;
                case R.id.iv_menu:
                    sendCmd(10,view);
                    break;
                case R.id.iv_play:
                        // With playType 1, which BaseFragment derives from a stored power_state of
                        // 8, a click sends command 51 with position 0. The next click, with
                        // playType now 0, sends command 8 with position 0.
                        switch (playType) {
                            case 0:
                                sendCmd(8,0);
                                break;
                            case 1:
                                sendCmd(51,0);
                                break;
                            case 2:
                                sendCmd(8,1);
                                break;
                            case 3:
                                sendCmd(51,1);
                                break;

                        }
                        // toggles between play type 0 and 1
                        if (playType<1) {
                            playType++;
                        }else if (playType==1){
                            playType=0;
                        }
                    break;
            }
        }
    };

    /**
     * Works only while getView() is non-null, between onCreateView and onDestroyView; the cast is
     * unchecked, so the caller's type must match the widget.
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
        // The device is disconnected and events are stopped before the base class saves playState
        // and ButterKnife clears the view fields.
        disConnect();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void disConnect() {
        // Disconnects only when disConnect has been set to true and the MAC is still connected; by
        // default the link stays up after the pane closes.
        if (disConnect&&BleControl.isConnectMac(devMac)) {
            BleControl.disconnecttMac(devMac);
        }
    }

    /**
     * In test mode sendCmd still tracks play state but stops posting PaneEvent.
     */
    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    public void onEventMainThread(EnablePaneEvent event) {
        // Gives this device's pane its enabled look without attaching listeners and without
        // marking it connected.
        if (event.local_id.equals(local_id)&&!connected) {
            initPane();
        }
    }
    public void onEventMainThread(RefreshPaneEvent event) {
        if (!event.local_id.equals(local_id)) {
            return;
        }
        // With refreshDisconnect off, any refresh for this device enables the pane and leaves
        // connected and currentConnectState unchanged.
        if (!refreshDisconnect) {
            checkListener();
            initPane();
            return;
        }
        // Only state 1 counts as connected; any other value dims the pane and brings the overlay
        // back.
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

    /**
     * Hides the overlay at once on the calling thread, then hands the alpha refresh to
     * PaneThreadManager.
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
     * Reads this device's learned keys for the signed-in email and makes each matching button
     * bright or dim. setAlpha posts every change through runOnUiThread, so this method never
     * touches views directly. A null list leaves all buttons as they were, and keys with no
     * matching button are skipped.
     */
    public void initUI() {
        int key_code;
        int alpha;
        String code;
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            key_code = list.get(i).key_code;
            code = list.get(i).study_cmd;
            // dimmed when the key has not been learned
            if (TextUtils.isEmpty(code)) {
                alpha = 100;
            } else {
                alpha = 0xff;
            }

            switch (key_code) {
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
                case 10:
                    setAlpha(ivMenu, alpha);
                    break;
                case 8: {
                    setAlpha(ivPlay, alpha);
                    break;
                }
            }
        }
        // Once the list loads, the micro button is made bright whatever the learned entries hold.
        setAlpha(ivMicro, 0XFF);

    }


    /**
     * Does nothing once the fragment has no activity or when the view is not an ImageView; the
     * check inside the posted task skips setting an alpha the image already has.
     */
    private void setAlpha(View view, final int alpha) {
        final Activity activity = getActivity();
        if (!(view instanceof ImageView))
            return;
        if (activity == null)
            return;
        if (view == null)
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
    }
}
