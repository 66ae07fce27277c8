/*
 * Walks the air-con setup through SearchBrandActivity, AddKlikrActivity and RemoteTestActivity,
 * then checks the saved device row and the IR lines KlikrDevice recorded. pickDaikin checks the
 * brand filter and picks the single match. The test screen steps through candidate models, shown
 * as "1/3", "2/3" and so on, each time the user answers "not work". passTest answers "works" for
 * power, temperature up and ten temperature-down presses, then returns whatever the finished
 * screen started. Tests call SignedInHome.idle between presses so each press's send completes
 * before the next step; when editing, the same row is updated rather than a new one added.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Brand search, the model test on the device and saving (or, when editing, changing) the air-con. */
public class AirConSetupTest extends AppTest {

    /**
     * Built once per test instance and shared by the helpers that create Home, rooms and the
     * air-con for that user.
     */
    private final String email = "setup-" + System.currentTimeMillis() + "@example.com";

    /**
     * Clicks the views in the order given; the order matters, e.g. power must be pressed before
     * "works" or "not work".
     */
    private static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * "xyz" must give an empty list and "dai" exactly one brand, so a filter that matched too much
     * or too little fails here; the returned intent is the one the tap started.
     */
    private static Intent pickDaikin(Intent searchIntent) {
        SearchBrandActivity search = Robolectric.buildActivity(SearchBrandActivity.class, searchIntent).setup().get();
        EditText text = (EditText) search.findViewById(R.id.et_search);
        ListView brands = (ListView) search.findViewById(R.id.lv_devices);
        text.setText("xyz");
        assertEquals(0, brands.getAdapter().getCount());
        text.setText("dai");
        assertEquals(1, brands.getAdapter().getCount());
        shadowOf(brands).performItemClick(0);
        return shadowOf(search).getNextStartedActivity();
    }

    /** Power, temperature up, then temperature down pressed until 16 °C, each answered "works"; the screen closes. */
    private static Intent passTest(ActivityController<RemoteTestActivity> controller) {
        RemoteTestActivity test = controller.get();
        press(test, R.id.iv_power, R.id.btn_work);
        // Lets the power send finish before the next pair of presses.
        SignedInHome.idle(1500);
        press(test, R.id.iv_up, R.id.btn_work);
        SignedInHome.idle(1500);
        // Ten down presses each send one IR line; the count of lines checked later depends on this
        // number.
        for (int i = 0; i < 10; i++) {
            press(test, R.id.iv_down);
        }
        press(test, R.id.btn_work);
        Intent next = SignedInHome.startedBy(test, 5);
        assertTrue(test.isFinishing());
        // The screen has finished, so its controller is taken through destroy before the caller
        // builds the next screen.
        controller.destroy();
        return next;
    }

    @Test
    public void addsAirConByBrandAndModel() {
        HomeActivity home = SignedInHome.start(email).get();
        String room = SignedInHome.addRoom(home, email, "Den");
        Intent searchIntent = new Intent(home, SearchBrandActivity.class);
        searchIntent.putExtra("room_local", room);
        searchIntent.putExtra("ir_type", 2);
        Intent addIntent = pickDaikin(searchIntent);
        assertEquals(AddKlikrActivity.class.getName(), addIntent.getComponent().getClassName());
        ActivityController<AddKlikrActivity> add = Robolectric.buildActivity(AddKlikrActivity.class, addIntent).setup();
        // The scan gets a larger wait (30) than the later screen hops (5), and the brand picked in
        // the search is carried into the test screen's intent.
        Intent testIntent = SignedInHome.startedBy(add.get(), 30);
        assertEquals("Daikin", testIntent.getStringExtra("brand"));
        add.destroy();
        ActivityController<RemoteTestActivity> controller = Robolectric.buildActivity(RemoteTestActivity.class, testIntent).setup();
        RemoteTestActivity test = controller.get();
        TextView counts = (TextView) test.findViewById(R.id.tv_counts);
        assertEquals("1/3", counts.getText().toString());
        // Each "not work" sends the current model's power code and moves to the next model: 1/3 →
        // 2/3 → 3/3, leaving two power lines recorded.
        for (String next : new String[]{"2/3", "3/3"}) {
            press(test, R.id.iv_power, R.id.btn_notwork);
            SignedInHome.idle(1500);
            assertEquals(next, counts.getText().toString());
        }
        Intent roomIntent = passTest(controller);

        assertEquals(RoomDetailActivity.class.getName(), roomIntent.getComponent().getClassName());
        assertEquals(room, roomIntent.getStringExtra("room_local"));
        assertTrue(roomIntent.hasExtra("lastDevLocal"));
        DeviceListBean saved = MyDbUtils.getDeviceList(home, room, email).get(0);
        assertEquals("Daikin", saved.brand);
        // Model ids count from 0: two "not work" answers passed over models 0 and 1, so model 2
        // (shown as 3/3) is saved.
        assertEquals(2, saved.model_id);
        assertEquals(KlikrDevice.ADDRESS, saved.dev_mac);
        List<String> lines = KlikrDevice.get().getIrLines();
        // 3 power codes (two failed models plus the passing one), 1 temperature up and 10 downs;
        // the "works" presses add no line.
        assertEquals(3 + 1 + 10, lines.size());
        assertTrue(lines.get(0).contains(" L011DA2701D330F100 L000200A0031 "));
        assertTrue(lines.get(1).contains(" L011DA270000313200 "));
        assertTrue(lines.get(2).contains(" L011DA171800230020 L0000020350020"));
        assertTrue(lines.get(3).contains(" L0000022350020"));
        // Index 13 is the tenth down press, the last line sent.
        assertEquals(">irda M38000 B14,27,1,14,65,1 P186,76 L011DA171804001E P14,1140,186,76 L011DA171800230020"
                + " L000000E350020C0 P14", lines.get(13));
    }

    @Test
    public void pastTheLastModelOpensSupportMail() {
        HomeActivity home = SignedInHome.start(email).get();
        // The search and add steps are skipped: the test screen is opened directly with the room,
        // device address and brand.
        Intent testIntent = new Intent(home, RemoteTestActivity.class);
        testIntent.putExtra("room_local", SignedInHome.addRoom(home, email, "Den"));
        testIntent.putExtra("mac", KlikrDevice.ADDRESS);
        testIntent.putExtra("brand", "Daikin");
        RemoteTestActivity test = Robolectric.buildActivity(RemoteTestActivity.class, testIntent).setup().get();
        // Two "not work" answers reach the last model (3/3).
        for (int model = 0; model < 2; model++) {
            press(test, R.id.iv_power, R.id.btn_notwork);
            SignedInHome.idle(1500);
        }
        // A "not work" on the last model has nowhere left to go: the screen opens a mailto intent
        // and finishes.
        press(test, R.id.iv_power, R.id.btn_notwork);

        Intent mail = shadowOf(test).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(test.isFinishing());
    }

    @Test
    public void editingChangesBrandAndModel() {
        HomeActivity home = SignedInHome.start(email).get();
        String room = SignedInHome.addRoom(home, email, "Den");
        DeviceListBean airCon = SignedInHome.addAirCon(home, email, room, 0);
        Intent roomIntent = new Intent(home, RoomDetailActivity.class);
        roomIntent.putExtra("room_local", room);
        roomIntent.putExtra("roomName", "Den");
        RoomDetailActivity roomScreen = Robolectric.buildActivity(RoomDetailActivity.class, roomIntent).setup().get();
        View pane = roomScreen.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits, at most 100 rounds of 100, until rl_pane is no longer visible, so the edit tap
        // reaches the pane; the bound keeps the test from hanging.
        for (int i = 0; i < 100 && pane.findViewById(R.id.rl_pane).getVisibility() == View.VISIBLE; i++) {
            SignedInHome.idle(100);
        }
        pane.findViewById(R.id.tv_edit).performClick();
        // Editing starts the brand search from the room screen, and the same Daikin pick leads to
        // the test screen.
        Intent testIntent = pickDaikin(SignedInHome.startedBy(roomScreen, 5));
        ActivityController<RemoteTestActivity> test = Robolectric.buildActivity(RemoteTestActivity.class, testIntent).setup();
        // One "not work" moves from model 0 to model 1, which passTest then accepts.
        press(test.get(), R.id.iv_power, R.id.btn_notwork);
        SignedInHome.idle(1500);

        // In edit mode passing the test starts no new screen, so passTest returns null.
        assertNull(passTest(test));
        DeviceListBean changed = MyDbUtils.getDeviceList(home, room, email).get(0);
        // Same local_id with model_id 1 shows the existing row was changed, not a second one
        // added.
        assertEquals(airCon.local_id, changed.local_id);
        assertEquals(1, changed.model_id);
        int before = KlikrDevice.get().getIrLines().size();
        // The heat button on the room pane now sends with the newly saved model: exactly one more
        // line, carrying that model's code.
        pane.findViewById(R.id.iv_mode_heat).performClick();
        SignedInHome.idle(1500);
        List<String> lines = KlikrDevice.get().getIrLines();
        assertEquals(before + 1, lines.size());
        assertTrue(lines.get(before).contains(" L011DA270000413200 "));
    }
}
