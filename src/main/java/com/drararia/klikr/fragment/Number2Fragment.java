/*
 * Shows a number-pad remote pane whose keys send numbered commands and which dims the keys not yet
 * learned for the device. newInstance packs title, local_id and devMac into the arguments.
 * onCreate reads them and registers with EventBus, onCreateView binds the views and dims
 * everything, and onActivityCreated enables the pane when devMac is already connected. Later
 * enable and refresh events re-run the same path: initPane hides the rl_pane overlay and hands
 * refreshPane to PaneThreadManager. Its initUI reads the learned keys from the database and sets
 * each key's alpha on the UI thread through setAlpha. Clicks go through paneListener, which maps
 * each view id to a key code for sendCmd or posts a navigation event.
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

public class Number2Fragment extends BaseFragment {
    @InjectView(R.id.iv_power)
    ImageView ivPower;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.tv_edit)
    TextView tvEdit;
    @InjectView(R.id.iv_micro)
    ImageView ivMicro;
    @InjectView(R.id.tv_num1)
    TextView tvNum1;
    @InjectView(R.id.tv_num2)
    TextView tvNum2;
    @InjectView(R.id.tv_num3)
    TextView tvNum3;
    @InjectView(R.id.tv_num4)
    TextView tvNum4;
    @InjectView(R.id.tv_num5)
    TextView tvNum5;
    @InjectView(R.id.tv_num6)
    TextView tvNum6;
    @InjectView(R.id.tv_num7)
    TextView tvNum7;
    @InjectView(R.id.tv_num8)
    TextView tvNum8;
    @InjectView(R.id.tv_num9)
    TextView tvNum9;
    @InjectView(R.id.tv_custom)
    TextView tvCustom;
    @InjectView(R.id.tv_zero)
    TextView tvZero;
    @InjectView(R.id.iv_return)
    ImageView ivReturn;

    private String title;
    private String local_id;
    @InjectView(R.id.rl_pane)
    RelativeLayout rl_pane;

    private int powerType;
    private boolean connected;

    private String devMac;
    /**
     * Click handler for the rl_pane overlay, which initAlpha makes visible while the pane is
     * dimmed. A tap asks for a connection to devMac, but only when a MAC was given and connected
     * is still false.
     */
    private View.OnClickListener container = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(devMac) && !connected)
                EventBus.getDefault().post(new ConnectEvent(devMac));
        }
    };
    public View.OnClickListener paneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These key codes must match the cases in initUI, so that a button's brightness
            // reflects the command it sends: power 1, digits one to nine 22 to 30, zero 31, custom
            // 40. The return, edit and microphone buttons send no code and only post events; the
            // return event carries local_id.
            switch (v.getId()) {
                case R.id.iv_power:
                    sendCmd(1, v);
                    break;
                case R.id.tv_num1:
                    sendCmd(22, v);
                    break;
                case R.id.tv_num2:
                    sendCmd(23, v);
                    break;
                case R.id.tv_num3:
                    sendCmd(24, v);
                    break;
                case R.id.tv_num4:
                    sendCmd(25, v);
                    break;
                case R.id.tv_num5:
                    sendCmd(26, v);
                    break;
                case R.id.tv_num6:
                    sendCmd(27, v);
                    break;
                case R.id.tv_num7:
                    sendCmd(28, v);
                    break;
                case R.id.tv_num8:
                    sendCmd(29, v);
                    break;
                case R.id.tv_num9:
                    sendCmd(30, v);
                    break;
                case R.id.tv_custom:
                    sendCmd(40, v);
                    break;
                case R.id.tv_zero:
                    sendCmd(31, v);
                    break;
                case R.id.iv_return:
                    EventBus.getDefault().post(new SwitchPaneEvent(local_id));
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


    /**
     * Arguments are the only way title, local_id and devMac reach the fragment. No "connected" key
     * is put here, so onCreate falls back to false.
     */
    public static Number2Fragment newInstance(String title, String local_id, String devMac) {
        Number2Fragment fragment = new Number2Fragment();
        Bundle args = new Bundle();
        args.putString("local_id", local_id);
        args.putString("title", title);
        args.putString("devMac", devMac);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Registration happens before local_id is read. If no arguments were set, local_id stays
        // null, and a non-null event.local_id never equals it, so the id-filtered handlers below
        // ignore every event.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            local_id = getArguments().getString("local_id");
            connected = getArguments().getBoolean("connected", false);
            this.devMac = getArguments().getString("devMac");
            myDevLocal = local_id;
        }
    }

    @Override
    public void cancelPaneClickable() {
        // Shows rl_pane, the overlay whose click handler is container; initPane hides it again
        // with GONE.
        rl_pane.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.number2_pane, container, false);

        // The views must be bound before initAlpha touches them. The title is set only when the
        // arguments supplied one; otherwise the layout's own text stays.
        ButterKnife.inject(this, view);
        if (title != null)
            tvTitle.setText(title);
        initAlpha();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here, once the fragment is attached to its activity, because setAlpha
        // needs that activity through getActivity.
        initView();
    }


    /**
     * Puts the pane in its disconnected look: overlay shown, image buttons at 100 of 255, and text
     * keys at 0.4 opacity. The return button is the exception: it gets its click listener and is
     * raised to 255 through setAlpha, so it works while everything else is dimmed. No listeners
     * are removed here.
     */
    private void initAlpha() {
        cancelPaneClickable();
        ivPower.setImageAlpha(100);
        ivMicro.setImageAlpha(100);
        ivReturn.setImageAlpha(100);

        tvNum1.setAlpha((float) 0.4);
        tvNum2.setAlpha((float) 0.4);
        tvNum3.setAlpha((float) 0.4);
        tvNum4.setAlpha((float) 0.4);
        tvNum5.setAlpha((float) 0.4);
        tvNum6.setAlpha((float) 0.4);
        tvNum7.setAlpha((float) 0.4);
        tvNum8.setAlpha((float) 0.4);
        tvNum9.setAlpha((float) 0.4);
        tvCustom.setAlpha((float) 0.4);
        tvZero.setAlpha((float) 0.4);
        ivReturn.setOnClickListener(paneListener);
        setAlpha(ivReturn, 255);
    }

    private void initView() {
        // The overlay listener is attached first. If BleControl already reports devMac as
        // connected, the state is set to connected (currentConnectState 1) and the pane is enabled
        // right away, without waiting for an event.
        rl_pane.setOnClickListener(container);
        if (!TextUtils.isEmpty(devMac) && BleControl.isConnectMac(devMac)) {
            currentConnectState = 1;
            connected = true;
            checkListener();
            initPane();
        }
    }

    /**
     * Attaches paneListener to every button, including the power, edit and microphone buttons,
     * which initAlpha leaves without one. ivReturn gets the same listener again.
     */
    @Override
    public void initListener() {
        ivPower.setOnClickListener(paneListener);
        tvEdit.setOnClickListener(paneListener);
        ivMicro.setOnClickListener(paneListener);
        tvNum1.setOnClickListener(paneListener);
        tvNum2.setOnClickListener(paneListener);
        tvNum3.setOnClickListener(paneListener);
        tvNum4.setOnClickListener(paneListener);
        tvNum5.setOnClickListener(paneListener);
        tvNum6.setOnClickListener(paneListener);
        tvNum7.setOnClickListener(paneListener);
        tvNum8.setOnClickListener(paneListener);
        tvNum9.setOnClickListener(paneListener);
        tvCustom.setOnClickListener(paneListener);
        tvZero.setOnClickListener(paneListener);
        ivReturn.setOnClickListener(paneListener);
    }

    /**
     * Generic lookup in the current view. The cast is unchecked, so the caller's target type must
     * match the widget, and getView must already be non-null, which holds only after onCreateView.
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
        // Unregistering here, before ButterKnife.reset nulls the view fields, keeps event handlers
        // from reaching views that are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void clear() {

    }

    /**
     * Only sets the inherited test flag.
     */
    public void onEventMainThread(RemoteTestEvent event) {
        test = true;
    }

    /**
     * Records the power type only while disconnected, and only for events that name this pane's
     * local_id.
     */
    public void onEventMainThread(PowerEvent event) {

        if (event.local_id.equals(local_id)) {
            if(!connected){
                powerType = event.powerType;
            }
        }
    }

    /**
     * Enables the pane only while disconnected. Every path in this class that sets connected to
     * true also calls initPane.
     */
    public void onEventMainThread(EnablePaneEvent event) {
        if (event.local_id.equals(local_id)) {
            if (!connected) {
                checkListener();
                initPane();
            }
        }
    }

    public void onEventMainThread(RefreshPaneEvent event) {
        if (event.local_id.equals(local_id)) {
            // With refreshDisconnect false, this only reloads the alphas and leaves connected and
            // currentConnectState unchanged. Otherwise connectState decides: 1 marks the pane
            // connected and enables it, and any other value, such as 0, marks it disconnected and
            // restores the dimmed look with the overlay. The state is stored in both cases.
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
     * Hiding the overlay first makes the keys reachable while refreshPane is still applying
     * alphas.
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
     * A learned entry sets its key to 255 when it holds a study_cmd and to 100 when that command
     * is empty. Keys missing from the list keep the alpha they had, so a key dimmed by initAlpha
     * stays dimmed, and entries with codes outside the switch are ignored. Example: an entry with
     * key_code 24 and a non-empty study_cmd raises tvNum3 to 255, which is 1.0 opacity. The
     * microphone goes to full alpha only when the list is non-null.
     */
    public void initUI() {
        List<LearningBean> list = MyDbUtils.getStudyListByDevice(getActivity(), local_id, email);
        int alpha = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                int keyCode = list.get(i).key_code;
                String studyCode = list.get(i).study_cmd;
                if (TextUtils.isEmpty(studyCode))
                    alpha = 100;
                else
                    alpha = 255;
                switch (keyCode) {
                    case 1:
                        setAlpha(ivPower, alpha);
                        break;
                    case 22:
                        setAlpha(tvNum1, alpha);
                        break;
                    case 23:
                        setAlpha(tvNum2, alpha);
                        break;
                    case 24:
                        setAlpha(tvNum3, alpha);
                        break;
                    case 25:
                        setAlpha(tvNum4, alpha);
                        break;
                    case 26:
                        setAlpha(tvNum5, alpha);
                        break;
                    case 27:
                        setAlpha(tvNum6, alpha);
                        break;
                    case 28:
                        setAlpha(tvNum7, alpha);
                        break;
                    case 29:
                        setAlpha(tvNum8, alpha);
                        break;
                    case 30:
                        setAlpha(tvNum9, alpha);
                        break;
                    case 31:
                        setAlpha(tvZero, alpha);
                        break;
                    case 40:
                        setAlpha(tvCustom, alpha);
                        break;
                }
            }
            setAlpha(ivMicro, 255);
        }


    }

    /**
     * Takes alpha on the 0 to 255 scale for both kinds of view. ImageViews get it as image alpha;
     * other views get it divided by 255 as opacity, so 100 becomes about 0.392 and 255 becomes
     * 1.0. Each change is posted with runOnUiThread, so callers off the main thread can use it.
     * Nothing happens when the fragment has no activity.
     */
    private void setAlpha(final View view, final int alpha) {
        final Activity activity = getActivity();
        if (view instanceof ImageView) {
            if (activity != null && view != null) {
                final ImageView iv = (ImageView) view;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iv.getImageAlpha() != alpha)
                            iv.setImageAlpha(alpha);
                    }
                });
            }
        } else {
            if (activity != null && view != null) {
                final float temp = alpha * 1.0f / 0xff;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The comparison skips writes that would change nothing. The 0.4 set by
                        // initAlpha differs from 100/255, so the first refresh to 100 still
                        // writes.
                        if (view.getAlpha() != temp)
                            view.setAlpha(temp);
                    }
                });
            }
        }
    }
}
