/*
 * Supplies shared state and command sending for remote pane fragments. onViewCreated loads or
 * creates the stored play state for myDevLocal, derives playType from it and shows or hides the
 * micro button according to a preference. Subclasses turn clicks into sendCmd calls that post
 * PaneEvent on EventBus, and onDestroyView writes the play state back.
 */
package com.drararia.klikr.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.AirConState;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.event.PaneEvent;
import com.drararia.klikr.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

    protected String email;
    public boolean initListener;
    protected Handler handler = new Handler();
    public boolean test = false;
    protected String myDevLocal;
    public boolean disConnect = false;
    protected int playType;
    public int currentConnectState = 0;
    private AirConState playState;
    public boolean refreshDisconnect = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initListener = false;

        email = PreferenceUtils.getEmailAddr(getActivity());
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing record is created with power_state 8 and stored at once, so a new device
        // starts with playType 1.
        playState = MyDbUtils.getAirconState(myDevLocal, getActivity());
        if (playState == null) {
            playState = new AirConState();
            playState.dev_local = myDevLocal;
            playState.power_state = 8;
            MyDbUtils.insertAirconState(playState, getActivity());

        }
        // power_state holds the last play command sent; a value of 8 maps to playType 1 and
        // anything else to 0.
        if (playState.power_state == 8) {
            playType = 1;
        } else {
            playType = 0;
        }
        boolean enableVoiceControl = PreferenceUtils.getIsEnableVoiceControl(getContext());
        // The micro button is looked up by id, so the voice preference applies to any subclass
        // layout that has one and leaves other layouts alone.
        final ImageView ivVoice = (ImageView) getView().findViewById(R.id.iv_micro);
        KLog.d("ivVoice = " + ivVoice);
        if (ivVoice != null) {
            ivVoice.setVisibility(enableVoiceControl ? View.VISIBLE : View.GONE);
        }
    }
    public abstract void cancelPaneClickable();

    public abstract void initListener();

    /**
     * Registers the click listeners only once.
     */
    public void checkListener() {
        if (!initListener) {
            initListener = true;
            initListener();
        }
    }

    public void setInitListener(boolean initListener) {
        this.initListener = initListener;
    }

    /**
     * Alternates the position for each view using its tag. A fresh view gets 0, flips to 1 and
     * sends 1; its next click flips it back and sends 0.
     */
    protected void sendCmd(int cmd, View view) {
        if (view.getTag() == null) {
            view.setTag(0);
        }
        int type = (Integer) view.getTag();
        if (type == 0) {
            type++;
            view.setTag(type);
            sendCmd(cmd, type);
        } else {
            type = 0;
            view.setTag(type);
            sendCmd(cmd, type);
        }
        KLog.d("type = "+type);
    }

    protected void sendCmd(int cmd, int pos) {
        // Commands 8 and 51 are recorded in playState so playType can be derived again after
        // onDestroyView saves it; this happens even in test mode.
        if (cmd == 8) {
            playState.power_state = 8;
        } else if (cmd == 51) {
            playState.power_state = 51;
        }
        if (!test) {
            EventBus.getDefault().post(new PaneEvent(cmd, pos));
        }
    }

    protected void sendCmd(int cmd) {
        if (!test) {
            EventBus.getDefault().post(new PaneEvent(cmd));
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Within these classes this is the only place where changes made by sendCmd reach the
        // database.
        MyDbUtils.updateAirconState(playState, getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The argument is ignored and true is always passed on.
        super.setUserVisibleHint(true);
    }
}
