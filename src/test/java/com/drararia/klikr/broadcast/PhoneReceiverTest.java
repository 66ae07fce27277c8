/*
 * Drives a phone-state broadcast through Robolectric's telephony shadow while a room screen is
 * open, then checks the IR lines the device has recorded. Pause and mute are both switched on in
 * the preferences before Home starts. Ringing is expected to send a pause line and a mute line,
 * and going idle a play line and a second mute line.
 */
package com.drararia.klikr.broadcast;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.RoomDetailActivity;
import com.drararia.klikr.view.RoomScreens;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.drararia.klikr.SignedInHome.idle;
import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A ringing phone pauses (then mutes) what the open room drives, and hanging up plays it again. */
public class PhoneReceiverTest extends RoomScreens {

    /**
     * The broadcast intent carries no state extra, so the state is set on the shadow first; the
     * 300 ms idle lets the main looper deliver the broadcast before the caller polls.
     */
    private void callState(int state) throws Exception {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(300);
    }

    @Test
    public void callPausesAndMutesThenHangUpPlays() throws Exception {
        PreferenceUtils.savePauseState(context, true);
        PreferenceUtils.saveMuteState(context, true);
        ActivityController<HomeActivity> home = signedInHome();
        RoomInfo kitchen = addRoom("Kitchen", "kitchen_icon", 3);
        addDevice(kitchen.local_id, "Television", 1, 51, irda("PAUSE"), 12, irda("MUTE"), 8, irda("PLAY"));
        RoomDetailActivity room = openRoom(home, 0).get();
        // Waits, as the air-con pane helper does, until rl_pane is hidden, so the room is ready to
        // send before the call arrives.
        waitUntil(() -> !room.findViewById(R.id.rl_pane).isShown());

        callState(TelephonyManager.CALL_STATE_RINGING);
        // Two lines after ringing, pause then mute, in the order the final list checks.
        waitUntil(() -> KlikrDevice.get().getIrLines().size() == 2);
        callState(TelephonyManager.CALL_STATE_IDLE);
        waitUntil(() -> KlikrDevice.get().getIrLines().size() == 4);
        // Each expected line is the trimmed irda string, so the recorded lines must match the
        // helper's output without its surrounding whitespace.
        assertEquals(Arrays.asList(irda("PAUSE").trim(), irda("MUTE").trim(), irda("PLAY").trim(), irda("MUTE").trim()),
                KlikrDevice.get().getIrLines());
    }
}
