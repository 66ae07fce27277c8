/*
 * Runs the learning and preset flows through the real screens, from a signed-in Home to the room
 * screen. pick taps a list position, and follow builds whatever screen the tap started.
 * KlikrDevice records every command line (">sr" learn requests, ">irda" sends) and can be told to
 * let a learn time out. Tests count those lines to steer the learning screen. studyRows reads the
 * learned keys from the local database; uploaded queries Parse for what reached the server. Nearly
 * every check polls with waitUntil because sending, learning and uploading finish after the
 * triggering call.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.PreferenceUtils;
import com.parse.ParseObject;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Learning and presets from a signed-in start: a new room, a remote learned key by key from the device's captures (or an
 * Apple TV preset), saved, uploaded, and its keys pressed in the room it opens.
 */
public class LearningAndPresetsTest extends AppTest {

    @Test
    public void learnedKeysAreSavedUploadedAndSentFromTheRoom() throws Exception {
        String email = "learn8-" + System.currentTimeMillis() + "@example.com";
        Activity learning = learnTelevision(email);
        // Three captures are taken before learning is stopped.
        learnAndSave(learning, 3);
        Activity room = follow(learning);
        String roomLocal = room.getIntent().getStringExtra("room_local");

        // Key 1 (power) got captures 1 and 2, stored joined by "\r\n;"; key 2 got capture 3.
        String power = capture(1) + "\r\n;" + capture(2) + "\r\n";
        assertEquals(Map.of(1, power, 2, capture(3) + "\r\n"), studyRows(email));
        // The PIN kept in preferences must match the one set on the device.
        assertEquals(PreferenceUtils.getPinCode(room), KlikrDevice.get().getPin());
        String devLocal = MyDbUtils.getDeviceList(room, roomLocal, email).get(0).local_id;
        // Uploads are asynchronous: wait for at least two key rows and exactly one device row on
        // the server.
        waitUntil(() -> uploaded("StudyInfo", email).size() >= 2 && uploaded("DeviceInfo", email).size() == 1);
        assertEquals(devLocal, uploaded("DeviceInfo", email).get(0).getString("local_id"));
        // Each uploaded key must match the local row with the same key_code.
        for (ParseObject key : uploaded("StudyInfo", email)) {
            assertEquals(studyRows(email).get(key.getInt("key_code")), key.getString("study_cmd"));
        }

        // Power pressed twice, then volume down.
        room.findViewById(R.id.iv_power).performClick();
        room.findViewById(R.id.iv_power).performClick();
        room.findViewById(R.id.iv_volumeDown).performClick();
        waitUntil(() -> KlikrDevice.get().getIrLines().size() == 3);
        // A key with two codes sends them in turn, starting with the second: power → capture 2,
        // power → capture 1, volume down → capture 3.
        assertEquals(List.of(capture(2), capture(1), capture(3)), KlikrDevice.get().getIrLines());
    }

    @Test
    public void editingRelearnsKeptKeysAndAddsNewOnes() throws Exception {
        String email = "edit8-" + System.currentTimeMillis() + "@example.com";
        Activity learning = learnTelevision(email);
        learnAndSave(learning, 3);
        Activity room = follow(learning);
        // Waits until every local key row has a server id, so the edit starts from rows that were
        // already uploaded.
        waitUntil(() -> MyDbUtils.getAllStudyList(room, email).stream().noneMatch(key -> key.unique_id.isEmpty()));
        room.findViewById(R.id.tv_edit).performClick();
        // The ">sr" count is cumulative: 3 captures plus 2 timed-out asks from the first round
        // make 5, so 9 leaves room for 4 new captures (numbers 4 to 7).
        learnAndSave(follow(room), 9);

        String power = capture(4) + "\r\n;" + capture(5) + "\r\n";
        // Keys 1 and 2 were learned again with the new captures, and key 3 was added.
        assertEquals(Map.of(1, power, 2, capture(6) + "\r\n", 3, capture(7) + "\r\n"), studyRows(email));
        waitUntil(() -> uploaded("StudyInfo", email).stream().map(key -> key.getString("study_cmd")).collect(Collectors.toList())
                .containsAll(studyRows(email).values()));
    }

    @Test
    public void noCaptureRetriesOnceThenAsksToTryAgain() throws Exception {
        KlikrDevice.get().setLearnTimeout(true);
        learnTelevision("err8-" + System.currentTimeMillis() + "@example.com");
        waitUntil(() -> tryAgainDialog() != null);
        // One learn request plus one automatic retry, both timed out, then the dialog: 2 ">sr".
        assertEquals(2, count(">sr"));

        KlikrDevice.get().setLearnTimeout(false);
        tryAgainDialog().findViewById(R.id.tv_retry).performClick();
        // Timeouts are off again, so "retry" makes the learning ask again; the count reaching 2 +
        // 2 = 4 shows it resumed.
        waitUntil(() -> count(">sr") == 4);
    }

    @Test
    public void noCaptureAfterTheLinkComesBackIsRetriedToo() throws Exception {
        KlikrDevice.get().setLearnTimeout(true);
        learnTelevision("relink8-" + System.currentTimeMillis() + "@example.com");
        waitUntil(() -> tryAgainDialog() != null);
        // Drops the link and waits until BleControl no longer reports the device connected.
        KlikrDevice.get().powerOff();
        waitUntil(() -> !BleControl.isConnectMac(KlikrDevice.ADDRESS));

        // Retry is pressed while disconnected; once the link returns, the request (timeouts still
        // on) fails and is retried once more: 2 + 2 = 4, then the dialog again.
        tryAgainDialog().findViewById(R.id.tv_retry).performClick();
        KlikrDevice.get().powerOn();
        waitUntil(() -> tryAgainDialog() != null);
        assertEquals(4, count(">sr"));
    }

    @Test
    public void appleTvPresetKeySendsItsPresetLine() throws Exception {
        String email = "preset8-" + System.currentTimeMillis() + "@example.com";
        // Device type 9 opens the stream list (SelectStreamActivity), whose entry 0 is the preset.
        Activity stream = pick(addRoom(email), 9);
        Activity addKlikr = pick(stream, 0);
        waitUntil(() -> shadowOf(addKlikr).peekNextStartedActivity() != null);
        Activity room = follow(addKlikr);

        Map<Integer, String> rows = studyRows(email);
        // The preset writes 8 key rows without any learning.
        assertEquals(8, rows.size());
        room.findViewById(R.id.iv_menu).performClick();
        waitUntil(() -> KlikrDevice.get().getIrLines().size() == 1);
        // Stored rows end with "\r\n" and recorded lines do not, hence the suffix added before
        // comparing with row 10.
        assertEquals(rows.get(10), KlikrDevice.get().getIrLines().get(0) + "\r\n");
        assertTrue(rows.get(10).contains(" L0A55A0AF5 "));
    }

    @Test
    public void amazonFireIsListedByNameAndLearned() throws Exception {
        Activity stream = pick(addRoom("fire8-" + System.currentTimeMillis() + "@example.com"), 9);
        ListView list = stream.findViewById(R.id.lv_devices);
        // Entry 1 of the stream list is named "Amazon Fire", and picking it leads to learning
        // instead of a preset.
        assertEquals("Amazon Fire", ((DeviceTypeBean) list.getAdapter().getItem(1)).type_name);
        Activity addKlikr = pick(stream, 1);
        waitUntil(() -> shadowOf(addKlikr).peekNextStartedActivity() != null);
        assertEquals(LearningActivity.class.getName(), shadowOf(addKlikr).peekNextStartedActivity().getComponent().getClassName());
    }

    /** Home → add room → "Den" → Television → AddKlikrActivity finds the device → the learning screen. */
    private static Activity learnTelevision(String email) throws Exception {
        // Type 0 of the device grid is Television.
        Activity addKlikr = pick(addRoom(email), 0);
        waitUntil(() -> shadowOf(addKlikr).peekNextStartedActivity() != null);
        return follow(addKlikr);
    }

    /** The device type grid of a new room "Den", reached from Home (which stays alive, bound to the service). */
    private static Activity addRoom(String email) {
        ActivityController<HomeActivity> home = SignedInHome.start(email);
        Activity roomType = SignedInHome.open(home, R.id.iv_add, SelectRoomTypeActivity.class).get();
        // Room type 0, then the name is typed and Add Room pressed.
        Activity nameRoom = pick(roomType, 0);
        ((EditText) nameRoom.findViewById(R.id.et_roomName)).setText("Den");
        nameRoom.findViewById(R.id.btn_addroom).performClick();
        return follow(nameRoom);
    }

    /**
     * Lets the device capture until it has been asked this many times, then captures no more: the next key
     * times out twice and the screen asks to try again. Cancel, then save.
     */
    private static void learnAndSave(Activity learning, int captures) throws Exception {
        // Captures keep coming until the cumulative ">sr" count reaches the given number.
        waitUntil(() -> count(">sr") == captures);
        KlikrDevice.get().setLearnTimeout(true);
        waitUntil(() -> tryAgainDialog() != null);
        tryAgainDialog().findViewById(R.id.tv_cancel).performClick();
        KlikrDevice.get().setLearnTimeout(false);
        // right_menu saves; the helper returns only once the learning screen is finishing.
        learning.findViewById(R.id.right_menu).performClick();
        waitUntil(() -> learning.isFinishing());
    }

    /** The learning screen's "try again" dialog when it is showing. */
    private static AlertDialog tryAgainDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog may be some other one; only a showing dialog with a tv_retry
        // view counts.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_retry) != null ? dialog : null;
    }

    private static Activity pick(Activity screen, int position) {
        // The stream list uses lv_devices; every other screen this helper meets uses lv_item.
        AdapterView<?> list = screen.findViewById(screen instanceof SelectStreamActivity ? R.id.lv_devices : R.id.lv_item);
        list.performItemClick(null, position, 0);
        return follow(screen);
    }

    private static Activity follow(Activity screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so the helper needs no throws clause and a bad class name fails
            // the test.
            throw new AssertionError(e);
        }
    }

    /** The n-th code the device stand-in captures. */
    private static String capture(int n) {
        // Encodes n and its bitwise complement as two hex bytes, e.g. n = 1 → "L20DF01FE", n = 3 →
        // "L20DF03FC".
        return String.format(">irda M38000 B11,11,1,11,33,1 P171,85 L20DF%02X%02X P11,1700,171,43 P11", n, ~n & 0xFF);
    }

    private static int count(String command) {
        // Counts exact matches only; a command with arguments would not match ">sr".
        return Collections.frequency(KlikrDevice.get().getCommandLines(), command);
    }

    private static Map<Integer, String> studyRows(String email) {
        // TreeMap keeps rows ordered by key_code; for a repeated key_code the last row read wins.
        Map<Integer, String> rows = new TreeMap<>();
        List<LearningBean> list = MyDbUtils.getAllStudyList(RuntimeEnvironment.getApplication(), email);
        // A null list from the database is treated as no rows.
        for (LearningBean bean : list == null ? new ArrayList<LearningBean>() : list) {
            rows.put(bean.key_code, bean.study_cmd);
        }
        return rows;
    }

    private static List<ParseObject> uploaded(String className, String email) throws Exception {
        // Returns the server objects of the class whose "user" field equals the email; find()
        // waits for the server's answer.
        return ParseQuery.getQuery(className).whereEqualTo("user", email).find();
    }
}
