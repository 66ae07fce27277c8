/*
 * Listens for call broadcasts and posts PauseEvent codes on the event bus. onReceive only logs
 * outgoing calls. For any other action it reads the current call state from TelephonyManager:
 * RINGING goes to incoming, IDLE goes to off, and OFFHOOK only logs. The static incoming flag
 * links the two paths, so off acts only after incoming has fired. Both read the saved pause and
 * mute preferences to decide which events to post.
 */
package com.drararia.klikr.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.event.PauseEvent;
import com.drararia.klikr.utils.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class PhoneReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneReceiver";
    /**
     * Static, so every receiver instance shares the flag and it survives from one onReceive call
     * to the next; it is true from a ringing state until the next idle state.
     */
    private static boolean incoming = false;
    /**
     * Logs the same three call states as onReceive but takes no pause or mute action.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "挂断");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "接听");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "响铃:来电号码" + incomingNumber);
                    break;
            }

        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        KLog.d("action" + intent.getAction());
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            Log.d(TAG, "拨出");
        } else {
            Log.d(TAG, "来电");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The state is read from TelephonyManager when the broadcast arrives, not from the
                // intent's extras. Example: ringing sets incoming, off-hook changes nothing, and
                // idle then calls off, which can post PLAY. An idle state with no earlier ringing
                // leaves incoming false, so off does nothing.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d(TAG, "挂断");
                        off(context);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d(TAG, "接听");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        incoming(context);
                        Log.d(TAG, "响铃:来电号码" + tm.getLine1Number());
                        break;
                }
            }
        }
    }

    private synchronized void incoming(Context context) {
        // Repeated ringing broadcasts during one call are ignored because the flag is already set,
        // so PAUSE and MUTE go out at most once per call.
        if (!incoming) {
            boolean pause = PreferenceUtils.getPauseState(context);
            boolean mute = PreferenceUtils.getMuteState(context);

            if (pause) {
                EventBus.getDefault().post(new PauseEvent(PauseEvent.PAUSE));
            }
            if (mute) {
                // MUTE is posted from a new thread after a 2000 ms sleep, so it follows PAUSE and
                // does not block onReceive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000);//延时操作
                        EventBus.getDefault().post(new PauseEvent(PauseEvent.MUTE));
                    }
                }).start();
            }

            incoming = true;
            Log.d(TAG, "come");
        }
    }

    private synchronized void off(Context context) {
        if (incoming) {
            // Cleared first so a second idle broadcast cannot post PLAY or MUTE again.
            incoming = false;
            Log.d(TAG, "off");
            // The preferences are read again here, so a change made during the call decides what
            // is posted on hang-up.
            boolean pause = PreferenceUtils.getPauseState(context);
            boolean mute = PreferenceUtils.getMuteState(context);
            if (pause) {
                EventBus.getDefault().post(new PauseEvent(PauseEvent.PLAY));
            }
            if (mute) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000);//延时操作
                        EventBus.getDefault().post(new PauseEvent(PauseEvent.MUTE));
                    }
                }).start();
            }
        }
    }
}
