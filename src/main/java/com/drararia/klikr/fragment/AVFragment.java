/*
 * Runs a remote-control pane for one device identified by local_id. The view starts dimmed with
 * the rl_pane overlay shown. Once the device's MAC is found connected, or an EnablePaneEvent or
 * RefreshPaneEvent for this local_id arrives, the overlay is hidden. initUI, run through
 * PaneThreadManager, then brightens each key that has a learned command in the database. Key taps
 * go to paneListener, which sends fixed key codes through the inherited sendCmd or posts bus
 * events, while taps on the overlay post a ConnectEvent.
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

public class AVFragment extends BaseFragment {

    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.iv_tv)
    ImageView ivTv;
    @InjectView(R.id.iv_blue)
    ImageView ivBlue;
    @InjectView(R.id.iv_cable)
    ImageView ivCable;
    @InjectView(R.id.iv_cd)
    ImageView ivCd;
    @InjectView(R.id.iv_dvd)
    ImageView ivDvd;
    @InjectView(R.id.iv_speaker)
    ImageView ivSpeaker;
    @InjectView(R.id.iv_projector)
    ImageView ivProjector;
    @InjectView(R.id.iv_av)
    ImageView ivAv;
    @InjectView(R.id.iv_vcr)
    ImageView ivVcr;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;
    @InjectView(R.id.iv_return)
    ImageView ivReturn;

    private String local_id;
    private String title;
    /**
     * True once initView sees the device connected or a CONNECTED RefreshPaneEvent arrives; while
     * false, overlay taps request a connection and EnablePaneEvent and PowerEvent are acted on.
     */
    private boolean connected; //是否已经连接
    private int powerType;//开关机类型的更改
    /**
     * When null or empty, initView never checks the connection and overlay taps post nothing.
     */
    private String devMac;

    /**
     * Click handler for rl_pane: posts a ConnectEvent for devMac only when one is known and the
     * pane is not yet connected, so taps after connecting do nothing.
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
     * No connected key is stored in these arguments, so onCreate's default of false applies to
     * every fragment built here, and initView decides the real state.
     */
    public static AVFragment newInstance(String title, String local_id, String devMac) {
        AVFragment f = new AVFragment();
        Bundle data = new Bundle();
        data.putString("local_id", local_id);
        data.putString("title", title);
        data.putString("devMac", devMac);
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView means bus events reach the fragment
        // only between those two calls.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            local_id = getArguments().getString("local_id");
            connected = getArguments().getBoolean("connected", false);
            devMac = getArguments().getString("devMac");
            myDevLocal=local_id;
        }
    }

    /**
     * Shows the overlay; initPane sets it back to GONE when the pane becomes active, and initAlpha
     * calls this on every dim.
     */
    @Override
    public void cancelPaneClickable() {
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.av_pane, container, false);
        ButterKnife.inject(this, view);
        if (title != null) {
            tvTitle.setText(title);
        }
        // Keys are dimmed before initView checks the connection, so an unconnected device never
        // shows full-opacity keys.
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView, once the view and the host activity both exist.
        initView();
    }

    /**
     * Dims every key to alpha 100 of 255 and shows the overlay. ivReturn is dimmed with the rest,
     * then raised to 255 last and given a click listener, so the user can still leave a pane that
     * is not connected.
     */
    private void initAlpha() {
        cancelPaneClickable();

        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivReturn.setImageAlpha(100);

        ivTv.setImageAlpha(100);
        ivBlue.setImageAlpha(100);
        ivCable.setImageAlpha(100);
        ivCd.setImageAlpha(100);
        ivDvd.setImageAlpha(100);
        ivSpeaker.setImageAlpha(100);
        ivProjector.setImageAlpha(100);
        ivAv.setImageAlpha(100);
        ivVcr.setImageAlpha(100);
        ivReturn.setOnClickListener(paneListener);

        setAlpha(ivReturn, 255);
    }

    /**
     * Acts only when devMac is non-empty and BleControl reports it connected. It then marks the
     * state CONNECTED, sets up listeners and refreshes the keys. Otherwise the dimmed layout from
     * initAlpha stays until a bus event enables it.
     */
    private void initView() {
        rl_pane.setOnClickListener(container);
        if (!TextUtils.isEmpty(devMac)) {
            if (BleControl.isConnectMac(devMac)) {
                currentConnectState = RefreshPaneEvent.CONNECTED;
                connected = true;
                checkListener();
                initPane();
            }
        }
    }

    //面板事件回调
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_power:
                    sendCmd(1, view);
                    break;
                case R.id.tv_edit:
                    EventBus.getDefault().post(new EditRemoteEvent());
                    break;
                case R.id.iv_micro:
                    EventBus.getDefault().post(new VoiceControlEvent());
                    break;
                case R.id.iv_tv:
                    sendCmd(53, view);
                    break;
                case R.id.iv_blue:
                    sendCmd(54, view);
                    break;
                case R.id.iv_cable:
                    sendCmd(55, view);
                    break;
                case R.id.iv_cd:
                    sendCmd(56, view);
                    break;
                case R.id.iv_dvd:
                    sendCmd(57, view);
                    break;
                case R.id.iv_speaker:
                    sendCmd(58, view);
                    break;
                case R.id.iv_projector:
                    sendCmd(59, view);
                    break;
                case R.id.iv_av:
                    sendCmd(60, view);
                    break;
                case R.id.iv_vcr:
                    sendCmd(61, view);
                    break;
                case R.id.iv_return:
                    EventBus.getDefault().post(new SwitchPaneEvent(local_id));
                    break;
            }
        }
    };

    @Override
    public void initListener() {
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        ivTv.setOnClickListener(paneListener);
        ivBlue.setOnClickListener(paneListener);
        ivCable.setOnClickListener(paneListener);
        ivCd.setOnClickListener(paneListener);
        ivDvd.setOnClickListener(paneListener);
        ivProjector.setOnClickListener(paneListener);
        ivSpeaker.setOnClickListener(paneListener);
        ivAv.setOnClickListener(paneListener);
        ivVcr.setOnClickListener(paneListener);
        ivReturn.setOnClickListener(paneListener);
    }

    /**
     * The cast is unchecked, so the caller's target type decides the result and a mismatch fails
     * at the assignment. getView() must be non-null, so call this only while the view exists.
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
        // Unregistering here, before super and before ButterKnife.reset nulls the views, keeps bus
        // handlers away from views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void clear() {

    }

    /**
     * Not filtered by local_id: every registered pane sets its inherited test flag.
     */
    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    /**
     * The power type is kept only for this pane's local_id and only while the pane is not
     * connected; once connected, later values are ignored.
     */
    public void onEventMainThread(PowerEvent event) {
        if (event.local_id.equals(local_id)) {
            if (!connected) {
                powerType = event.powerType;
            }
        }
    }

    /**
     * Enables a matching pane only while it is not connected. It does not set connected, so each
     * later EnablePaneEvent for the same pane runs this again.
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
     * With the inherited refreshDisconnect false, any event for this local_id enables the pane,
     * whatever its connectState. With it true, CONNECTED (1) sets connected and enables the pane,
     * while anything else, e.g. DISCONNECTED (0), clears connected and redims the pane through
     * initAlpha. currentConnectState is updated only in that second branch.
     */
    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            if (!refreshDisconnect) {
                checkListener();
                initPane();
            } else {
                if (event.connectState == RefreshPaneEvent.CONNECTED) {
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
     * Hides the overlay on the calling thread, then hands refreshPane to PaneThreadManager.
     * Because setAlpha posts each change to the UI thread, initUI works on whichever thread runs
     * it.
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
     * Loads the learned keys for this local_id and the inherited email, and sets each key's alpha
     * from its row: 255 when study_cmd is non-empty, 100 otherwise. For example, a row with
     * key_code 55 and an empty study_cmd leaves ivCable at 100, while any command text raises it
     * to 255. Codes outside the mapped set are skipped, keys without a row keep their current
     * alpha, and for a duplicate code the later row's value is applied last.
     */
    public void initUI() {
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int code = list.get(i).key_code;
                String cmd = list.get(i).study_cmd;
                int alpha;
                alpha = TextUtils.isEmpty(cmd) ? 100 : 255;
                switch (code) {
                    case 1:
                        setAlpha(ivPower, alpha);
                        break;
                    case 53:
                        setAlpha(ivTv, alpha);
                        break;
                    case 54:
                        setAlpha(ivBlue, alpha);
                        break;
                    case 55:
                        setAlpha(ivCable, alpha);
                        break;
                    case 56:
                        setAlpha(ivCd, alpha);
                        break;
                    case 57:
                        setAlpha(ivDvd, alpha);
                        break;
                    case 58:
                        setAlpha(ivSpeaker, alpha);
                        break;
                    case 59:
                        setAlpha(ivProjector, alpha);
                        break;
                    case 60:
                        setAlpha(ivAv, alpha);
                        break;
                    case 61:
                        setAlpha(ivVcr, alpha);
                        break;
                }
            }
            // The microphone key brightens whenever the list was loaded, even if it is empty; a
            // null list leaves every key unchanged.
            setAlpha(ivMicro, 255);
        }
    }


    /**
     * Returns silently when the fragment has no activity, e.g. after detaching. ImageViews use the
     * image alpha on a 0 to 255 scale, and other views use the view alpha on a 0 to 1 scale. Each
     * change goes through runOnUiThread, which runs it at once when already on the UI thread.
     */
    private void setAlpha(final View view, final int alpha) {
        final Activity activity = getActivity();
        if (view instanceof ImageView) {
            if (activity == null || view == null) {
                return;
            }
            final ImageView iv = (ImageView) view;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Setting only on change skips a redundant update when the same alpha is
                    // applied twice.
                    if (iv.getImageAlpha() != alpha) {
                        iv.setImageAlpha(alpha);
                    }
                }
            });
        } else {
            if (activity == null || view == null) {
                return;
            }
            // Converts to the 0 to 1 scale: 255 gives 1.0 and 100 gives about 0.39.
            final float temp = alpha * 1.0f / 255;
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
