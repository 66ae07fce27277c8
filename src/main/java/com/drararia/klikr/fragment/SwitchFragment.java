/*
 * Hosts one child pane in R.id.frame and swaps it between a main remote pane picked by room_type
 * and a number or AV pane picked by dev_type. newInstance stores the arguments, onCreate reads
 * them, and onViewCreated builds mainFrag and commits it through the child fragment manager. Each
 * SwitchPaneEvent for this device's local_id flips the type field and replaces the shown child.
 * Each secondary pane is created once and then reused. The EventBus registration made in onCreate
 * ends in onDestroyView.
 */
package com.drararia.klikr.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanix.bluetoothlib.util.BleControl;
import com.drararia.klikr.R;
import com.drararia.klikr.event.RemoteTestEvent;
import com.drararia.klikr.event.SwitchPaneEvent;

import de.greenrobot.event.EventBus;

public class SwitchFragment extends Fragment {
    private int room_type;
    private String local_id;
    private String devMac;
    private int dev_type;
    private String devName;
    private Fragment mainFrag;
    private boolean disConnect;
    private Fragment number2Fragment;
    private Fragment numberFragment;
    private Fragment avFragment;
    private FragmentManager fragmentManager;
    /**
     * Holds 0 while mainFrag is shown and 1 while a number or AV pane is shown. Only the
     * SwitchPaneEvent handler changes it.
     */
    private int type;
    /**
     * devType is stored under the key devType and read into the dev_type field, which chooses the
     * secondary pane; room_type chooses the main one.
     */
    public static SwitchFragment newInstance(int room_type, String local_id, int devType, String devMac, String devName) {
        SwitchFragment fragment = new SwitchFragment();
        Bundle args = new Bundle();
        args.putInt("room_type", room_type);
        args.putString("local_id", local_id);
        args.putInt("devType", devType);
        args.putString("devMac", devMac);
        args.putString("devName", devName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            room_type = getArguments().getInt("room_type");
            local_id = getArguments().getString("local_id");
            devMac = getArguments().getString("devMac");
            dev_type = getArguments().getInt("devType");
            devName = getArguments().getString("devName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_switch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainFrag must be built before the transaction that shows it. Only the room_type values
        // listed in initChildFragment assign it.
        initChildFragment();
        // Kept in a field because the SwitchPaneEvent handler reuses this child manager for later
        // swaps.
        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame, mainFrag);
        transaction.commit();
    }

    /**
     * room_type 1 and 9 get TVFragment; 3, 5, 6, 8, 10 and 11 share DVDFragment; 4 gets
     * CableFragment and 7 gets ProjectorFragment. DVDFragment takes the display name from
     * getDeviceName in place of devName, so for room_type 10 it receives the device_add_streaming
     * string.
     */
    private void initChildFragment() {
        switch (room_type) {
            case 1:
                mainFrag = TVFragment.newInstance(local_id, devMac, devName);
                break;
            case 3:
            case 8:
            case 11:
            case 6:
            case 5:
            case 10:
                mainFrag = DVDFragment.newInstance(getDeviceName(), local_id, devMac);
                break;
            case 4:
                mainFrag = CableFragment.newInstance(local_id, devMac, devName);
                break;
            case 7:
                mainFrag = ProjectorFragment.newInstance(local_id, devMac, devName);
                break;
            case 9:
                mainFrag = TVFragment.newInstance(local_id, devMac, devName);
                break;
        }
    }

    /**
     * Maps room_type to a localized display string and logs the type first. Any value without a
     * case, such as 14, returns null.
     */
    private String getDeviceName() {
        Log.d("SwitchFragment", "room_type = " + room_type);
        String name = null;
        switch (room_type) {
            case 1:
                name = getString(R.string.device_add_television);
                break;
            case 2:
                name = getString(R.string.device_add_air_con);
                break;
            case 7:
                name = getString(R.string.device_add_projector);
                break;
            case 4:
                name = getString(R.string.device_add_cable_box);
                break;
            case 9:
                name = getString(R.string.device_add_av);
                break;
            case 3:
                name = getString(R.string.device_add_bluray);
                break;
            case 11:
                name = getString(R.string.device_add_vcr);
                break;
            case 10:
                name = getString(R.string.device_add_streaming);
                break;
            case 6:
                name = getString(R.string.device_add_dvd);
                break;
            case 5:
                name = getString(R.string.device_add_cd);
                break;
            case 8:
                name = getString(R.string.device_add_soundbar);
                break;
            case 12:
                name = getString(R.string.device_add_other);
                break;
            case 13:
                name = getString(R.string.apple_tv);
                break;
            case 15:
                name = getString(R.string.roku);
                break;
        }
        return name;
    }

    // Toggles between the main pane and the number pane for this device
    public void onEventMainThread(SwitchPaneEvent event) {
        // Ignores a null event and events for other devices; local_id must not be null. dev_type 1
        // or 4 shows NumberFragment, 9 shows AVFragment, and anything else shows Number2Fragment.
        // With dev_type 9, the first event creates the AVFragment and sets type to 1. The second
        // puts mainFrag back and sets type to 0. The third shows the same AVFragment instance
        // again.
        if (event != null) {
            if (local_id.equals(event.local_id)) {
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                if (type == 0) {
                    if (dev_type == 1 || dev_type == 4) {
                        if (numberFragment == null)
                            numberFragment = NumberFragment.newInstance(getDeviceName(), local_id, devMac);
                        beginTransaction.replace(R.id.frame, numberFragment);
                    } else if (dev_type == 9) {
                        if (avFragment == null)
                            avFragment = AVFragment.newInstance(getDeviceName(), local_id, devMac);
                        beginTransaction.replace(R.id.frame, avFragment);
                    } else {
                        if (number2Fragment == null)
                            number2Fragment = Number2Fragment.newInstance(getDeviceName(), local_id, devMac);
                        beginTransaction.replace(R.id.frame, number2Fragment);
                    }

                    type = 1;
                } else {
                    beginTransaction.replace(R.id.frame, mainFrag);
                    type = 0;
                }
                beginTransaction.commit();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Follows the same teardown order as the pane fragments: an optional disconnect of devMac,
        // then unregister, so no SwitchPaneEvent arrives after the view is gone.
        disConnect();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void disConnect() {
        if (disConnect) {
            if (BleControl.isConnectMac(devMac)) BleControl.disconnecttMac(devMac);
        }
    }

    public void onEventMainThread(RemoteTestEvent event) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Always reported as visible
        super.setUserVisibleHint(true);
    }
}
