/*
 * Drives a remote-control pane whose keys stay dimmed, with rl_pane shown, until its Bluetooth
 * device is connected; it then brightens keys that have a learned command and turns taps into key
 * codes. onCreate reads the createFragment arguments, and onCreateView binds and dims the views.
 * initView, EnablePaneEvent and RefreshPaneEvent can each reach the same checkListener and
 * initPane path. initPane hides rl_pane and has PaneThreadManager run initUI, which reads the
 * learned list from MyDbUtils and posts alpha changes to the UI thread. The connected flag and
 * inherited state such as currentConnectState and playType are shared by the handlers and
 * listeners.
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

public class RokuFragment extends BaseFragment {
    @InjectView(R.id.iv_menu) ImageView ivMenu;
    @InjectView(R.id.tv_title) TextView tvTitle;
    @InjectView(R.id.tv_edit) TextView tvEdit;
    @InjectView(R.id.iv_micro) ImageView ivMicro;
    @InjectView(R.id.iv_rokuLeft) ImageView ivRokuLeft;
    @InjectView(R.id.iv_replay) ImageView iv_replay;
    @InjectView(R.id.iv_star) ImageView ivStar;
    @InjectView(R.id.iv_rewind) ImageView ivRewind;
    @InjectView(R.id.iv_play) ImageView ivPlay;
    @InjectView(R.id.iv_forward) ImageView ivForward;
    @InjectView(R.id.iv_ok) ImageView ivOk;
    @InjectView(R.id.iv_pane_up) ImageView ivPaneUp;
    @InjectView(R.id.iv_pane_left) ImageView ivPaneLeft;
    @InjectView(R.id.iv_pane_right) ImageView ivPaneRight;
    @InjectView(R.id.iv_pane_down) ImageView ivPaneDown;
    @InjectView(R.id.rl_pane) RelativeLayout rl_pane;
    private int powerType;
    private boolean connected;
    private String local_id;
    private String devMac;
    private String devName;

    /**
     * Tap handler for rl_pane. With a known MAC and no connection it posts ConnectEvent for that
     * MAC; otherwise the tap does nothing.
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
     * The keys written here must match those read in onCreate. Storing them as arguments lets them
     * survive the fragment being recreated.
     */
    public static RokuFragment createFragment(String local_id, String devMac, String devName) {
        RokuFragment fragment = new RokuFragment();
        Bundle bundle = new Bundle();
        bundle.putString("local_id", local_id);
        bundle.putString("devMac", devMac);
        bundle.putString("devName",devName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            devName = getArguments().getString("devName");
            // Copies the id into the inherited myDevLocal. Without arguments all three fields stay
            // null, so the devMac checks fail and event local_id comparisons never match.
            myDevLocal = local_id;
        }
    }



    @Override
    public void cancelPaneClickable() {
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.roku_pane, container, false);
        // Binding must come before initAlpha and any other field access, since every view field is
        // null until inject runs.
        ButterKnife.inject(this, view);
        if (!TextUtils.isEmpty(devName)) {
            tvTitle.setText(devName);
        }
        // Starts every key dimmed with rl_pane shown, so the pane looks disconnected until
        // initView or an event proves otherwise.
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        rl_pane.setOnClickListener(container);
        // Only a live connection to this MAC enables the pane here. Setting connected also makes a
        // later EnablePaneEvent skip a second load. Otherwise the pane waits for a pane event.
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected = true;
            checkListener();
            initPane();
        }
    }

    /**
     * Dims the thirteen image keys to alpha 100 on the 0 to 255 scale, about 39 percent opacity.
     * tvEdit is a TextView and keeps its look.
     */
    private void initAlpha() {
        cancelPaneClickable();
        ivMenu.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivRokuLeft.setImageAlpha(100);
        iv_replay.setImageAlpha(100);
        ivStar.setImageAlpha(100);
        ivRewind.setImageAlpha(100);
        ivPlay.setImageAlpha(100);
        ivForward.setImageAlpha(100);
        ivOk.setImageAlpha(100);
        ivPaneUp.setImageAlpha(100);
        ivPaneLeft.setImageAlpha(100);
        ivPaneRight.setImageAlpha(100);
        ivPaneDown.setImageAlpha(100);
    }

    @Override
    public void initListener() {
        ivMenu.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivRokuLeft.setOnClickListener(paneListener);
        iv_replay.setOnClickListener(paneListener);
        ivStar.setOnClickListener(paneListener);
        ivRewind.setOnClickListener(paneListener);
        ivPlay.setOnClickListener(paneListener);
        ivForward.setOnClickListener(paneListener);
        ivOk.setOnClickListener(paneListener);
        ivPaneUp.setOnClickListener(paneListener);
        ivPaneLeft.setOnClickListener(paneListener);
        ivPaneRight.setOnClickListener(paneListener);
        ivPaneDown.setOnClickListener(paneListener);
    }

    /**
     * The unchecked cast relies on the caller's expected type, so a mismatch surfaces as
     * ClassCastException at the assignment. getView() is null before onCreateView and after the
     * view is destroyed.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) getView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before ButterKnife.reset means no pane event can reach the handlers after
        // the view fields have been nulled.
        disConnect();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Drops the link only when the inherited disConnect flag is set and this MAC is currently
     * connected.
     */
    private void disConnect() {
        if (disConnect) {
            if (BleControl.isConnectMac(devMac)) BleControl.disconnecttMac(devMac);
        }
    }

    public void clear() {

    }

    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    public void onEventMainThread(EnablePaneEvent event) {
        // Acts only for this device's id and only while not connected, so repeated events do not
        // reload the pane. event.local_id must be non-null.
        if (event.local_id.equals(local_id)) {
            if (!connected) {
                checkListener();
                initPane();
            }
        }
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            // With refreshDisconnect off, every matching event reloads the pane and leaves the
            // connection state untouched. With it on, connectState 1 marks the device connected
            // and reloads. Any other value, such as 0, clears connected and redims all keys.
            // Either way, currentConnectState takes the event's value.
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

    private void initPane() {
        // Hiding rl_pane comes first so the keys become reachable. initUI then runs through
        // PaneThreadManager rather than inline, which is why setAlpha routes each change through
        // runOnUiThread.
        rl_pane.setVisibility(View.GONE);
        PaneThreadManager.getInstance().start(refreshPane);
    }

    public void initUI() {
        // Uses the inherited email together with local_id to pick the learned entries. A null list
        // leaves every key, ivMicro included, at its current alpha.
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Code 17 with a non-empty study_cmd sets ivOk to 255, and with an empty one sets
                // it back to 100. Codes with no case, such as 51, change nothing. The codes match
                // the ones paneListener sends for the same views.
                int code = list.get(i).key_code;
                int alpha = 100;
                String cmd = list.get(i).study_cmd;
                // Keys with a learned command are shown fully opaque
                if (TextUtils.isEmpty(cmd)) {
                    alpha = 100;
                } else {
                    alpha = 255;
                }
                switch (code) {
                    case 10:
                        setAlpha(ivMenu, alpha);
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
                    case 17:
                        setAlpha(ivOk, alpha);
                        break;
                    case 50:
                        setAlpha(iv_replay, alpha);
                        break;
                    case 37:
                        setAlpha(ivForward, alpha);
                        break;
                    case 36:
                        setAlpha(ivRewind, alpha);
                        break;
                    case 8:
                        setAlpha(ivPlay, alpha);
                        break;
                    case 49:
                        setAlpha(ivRokuLeft, alpha);
                        break;
                    case 39:
                        setAlpha(ivStar, alpha);
                        break;
                }
            }
            // ivMicro is made opaque whenever the list is non-null, even when it is empty.
            setAlpha(ivMicro, 255);
        }

    }

    /**
     * Does nothing for a null or non-ImageView view, or when the fragment has no activity. The
     * posted Runnable skips the call when the alpha already equals the target.
     */
    private void setAlpha(View view, final int alpha) {
        final Activity activity = getActivity();
        if (view instanceof ImageView && activity != null&&view!=null) {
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

    /**
     * tv_edit and iv_micro post events. Other keys send their fixed code with the tapped view,
     * except iv_play, which sends a pair chosen by playType.
     */
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_rewind:
                    sendCmd(36, view);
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
                case R.id.iv_menu:
                    sendCmd(10, view);
                    break;
                case R.id.iv_play:
                    // playType alternates between 0 and 1. From 0, a tap sends (8, 0) and sets
                    // playType to 1; the next tap sends (51, 0) and resets it to 0. Values 2 and 3
                    // send their pair with 1 as the second argument but are left unchanged, so
                    // every later tap repeats that pair.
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
                case R.id.iv_forward:
                    sendCmd(37, view);
                    break;
                case R.id.iv_rokuLeft:
                    sendCmd(49, view);
                    break;
                case R.id.iv_replay:
                    sendCmd(50, view);
                    break;
                case R.id.iv_star:
                    sendCmd(39, view);
                    break;
            }
        }
    };
    private Runnable refreshPane = new Runnable() {
        @Override
        public void run() {
            initUI();
        }
    };

}
