/*
 * Tests the voice screen: a typed or recognised sentence must become an IR line on the device and
 * a reply row in the list. openedBy builds VoiceControlActivity from the intent its opener
 * started, and type fills the input field and clicks send. reply polls the list until it has the
 * expected number of rows and returns the last row's text, and lastIrLine reads the device's
 * record. The tests cover an air-con temperature command, a TV command given through the speech
 * recogniser in a Chinese locale, and a follow-up question when the target is ambiguous.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.VoiceReplyBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.MyStrUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A spoken or typed sentence becomes an IR line on the device and a reply in the list. */
public class VoiceControlActivityTest extends AppTest {

    /**
     * The timestamp keeps each run's rooms and devices apart from earlier runs.
     */
    private final String email = "voice-" + System.currentTimeMillis() + "@example.com";

    private static VoiceControlActivity openedBy(Activity opener) {
        // The screen is built from the intent the opener actually started, so the extras the
        // opener passes are the ones used.
        return Robolectric.buildActivity(VoiceControlActivity.class, SignedInHome.startedBy(opener, 5)).setup().get();
    }

    private static void type(VoiceControlActivity voice, String sentence) {
        ((EditText) voice.findViewById(R.id.etInput)).setText(sentence);
        voice.findViewById(R.id.btnSend).performClick();
    }

    /** Waits for the reply list to reach count rows and gives the last one. */
    private static String reply(VoiceControlActivity voice, int count) {
        ListView list = (ListView) voice.findViewById(R.id.lv_msg);
        // Polls at most 100 times at 100 ms each, then lets the assertion report the count it
        // reached.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < count; i++) {
            SignedInHome.idle(100);
        }
        // Fails on too few rows and also on too many, so no extra reply goes unnoticed.
        assertEquals(count, list.getAdapter().getCount());
        return ((VoiceReplyBean) list.getAdapter().getItem(count - 1)).info;
    }

    private static String lastIrLine() {
        List<String> lines = KlikrDevice.get().getIrLines();
        // Returns "" when nothing has been sent, so a contains or equals check fails instead of
        // throwing.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    @Test
    public void typedAirConSentenceSetsTheTemperature() {
        HomeActivity home = SignedInHome.start(email).get();
        DeviceListBean airCon = SignedInHome.addAirCon(home, email, SignedInHome.addRoom(home, email, "Den"), 1);
        home.findViewById(R.id.iv_voice).performClick();
        VoiceControlActivity voice = openedBy(home);

        // The sentence is typed, so no speech recogniser is needed in this test.
        type(voice, "Set the air con to 22 degrees");

        // The reply shows the device name normalised to "Air-Con" and a full stop added.
        assertEquals("Set the Air-Con to 22 degrees.", reply(voice, 1));
        assertTrue(lastIrLine().contains(" L011DA270000312C00 "));
        // The new temperature is also saved as the air-con's state.
        assertEquals(22, MyDbUtils.getAirconState(airCon.local_id, home).temp_state);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void spokenTvSentenceInAChineseLocale() throws Exception {
        HomeActivity home = SignedInHome.start(email).get();
        DeviceListBean tv = new DeviceListBean();
        tv.dev_name = "TV";
        tv.type_id = 1;
        tv.ir_type = 1;
        tv.dev_mac = KlikrDevice.ADDRESS;
        tv.pin_code = "123456";
        tv.room_local = SignedInHome.addRoom(home, email, "Den");
        tv.user = email;
        tv.local_id = MyStrUtils.createLocalCode(tv, tv.dev_name);
        MyDbUtils.insertDeviceList(tv, home);
        LearningBean power = new LearningBean();
        power.key_code = 1;
        // Two ';'-joined codes on the power key; the assertions below expect only the first (10EF)
        // to be sent for "turn on".
        power.study_cmd = ">irda M38000 B11,11,1,11,33,1 P171,85 L20DF10EF P11\r\n;>irda M38000 B11,11,1,11,33,1 P171,85 L20DF11EE P11\r\n";
        power.user = email;
        power.dev_local = tv.local_id;
        MyDbUtils.insertStudyKey(power, home);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Recognizer";
        // Registering an activity for ACTION_RECOGNIZE_SPEECH lets the voice screen resolve a
        // recogniser and start it for a result.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        home.findViewById(R.id.iv_voice).performClick();
        VoiceControlActivity voice = openedBy(home);

        Intent asked = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("turn on the tv")));
        // Feeds the recognised sentence back as if the recogniser had returned it.
        shadowOf(voice).receiveResult(asked, Activity.RESULT_OK, heard);

        assertEquals("Turned on the Television.", reply(voice, 1));
        // The device stores the line without its "\r\n", so the comparison uses the bare line.
        assertEquals(">irda M38000 B11,11,1,11,33,1 P171,85 L20DF10EF P11", lastIrLine());
        type(voice, "turn on the light");
        // "light" matches no device, so the screen asks which device is meant.
        assertEquals("Which device?", reply(voice, 2));
        // Records the line count first because the answer is sent asynchronously; the wait below
        // ends when one more line arrives.
        int sent = KlikrDevice.get().getIrLines().size();
        type(voice, "tv");
        SignedInHome.waitUntil(() -> KlikrDevice.get().getIrLines().size() > sent);
        // Answering "tv" completes the earlier "turn on" and sends the same first power code
        // again.
        assertEquals(">irda M38000 B11,11,1,11,33,1 P171,85 L20DF10EF P11", lastIrLine());
    }

    @Test
    public void aSecondAirConAsksWhichRoom() {
        HomeActivity home = SignedInHome.start(email).get();
        String den = SignedInHome.addRoom(home, email, "Den");
        // Two air-cons in different rooms make "air con" ambiguous.
        DeviceListBean denAirCon = SignedInHome.addAirCon(home, email, den, 0);
        DeviceListBean bedroomAirCon = SignedInHome.addAirCon(home, email, SignedInHome.addRoom(home, email, "Bedroom"), 1);
        Intent roomIntent = new Intent(home, RoomDetailActivity.class);
        roomIntent.putExtra("room_local", den);
        roomIntent.putExtra("roomName", "Den");
        // The voice screen is opened here from a room pane's microphone instead of from Home.
        RoomDetailActivity room = Robolectric.buildActivity(RoomDetailActivity.class, roomIntent).setup().get();
        // The first fragment is the Den's pane, which holds rl_pane and the microphone.
        View pane = room.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits up to about 10 seconds for the overlay to leave VISIBLE, meaning the pane is
        // connected.
        for (int i = 0; i < 100 && pane.findViewById(R.id.rl_pane).getVisibility() == View.VISIBLE; i++) {
            SignedInHome.idle(100);
        }
        pane.findViewById(R.id.iv_micro).performClick();
        VoiceControlActivity voice = openedBy(room);

        type(voice, "air con temperature up");
        // With two matching air-cons, the screen asks which room is meant before sending anything.
        assertEquals("Which room is the Air-Con in?", reply(voice, 1));
        int sent = KlikrDevice.get().getIrLines().size();
        type(voice, "the bedroom");

        assertEquals("temperature up", reply(voice, 2));
        // The answer sends exactly one IR line.
        assertEquals(sent + 1, KlikrDevice.get().getIrLines().size());
        assertTrue(lastIrLine().contains(" L011DA270000313400 "));
        // Only the Bedroom unit's stored temperature moved; the Den unit still has 25.
        assertEquals(26, MyDbUtils.getAirconState(bedroomAirCon.local_id, home).temp_state);
        assertEquals(25, MyDbUtils.getAirconState(denAirCon.local_id, home).temp_state);
    }
}
