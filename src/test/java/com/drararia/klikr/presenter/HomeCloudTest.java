/*
 * Runs the app's cloud paths end to end with Robolectric against a live Parse server. launch signs
 * a new user up, starts LaunchActivity with that email saved and returns the intent it starts
 * toward Home, so a test can seed matching local and server rows before Home reads them. Screens
 * are walked by clicking, then starting each next activity by hand from the intent the shadow
 * recorded. Each test polls with waitUntil until the server and the local database agree, then
 * compares objectIds, names, indexes and delete flags on both sides.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.LaunchActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud jobs against the server: Home's uploads, Settings' sync, editing rooms and sharing them by QR. Each runs
 * from the app's start for a user signed up on the server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeCloudTest extends AppTest {

    /**
     * Null until signUp runs; launch uses that to sign up at most once per test instance, and the
     * share test reassigns it for a second user.
     */
    private String email;

    private void signUp() throws Exception {
        // nanoTime keeps the names of two sign-ups in one test apart, as the share test needs.
        email = "cloud-" + System.nanoTime() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setPassword("secret1");
        user.setEmail(email);
        user.put("fullName", "Ann Issue");
        // signUp blocks until the server answers and leaves this user as Parse's current user.
        user.signUp();
    }

    /**
     * Resolves the activity class from the intent's component, so any screen the app starts can be
     * built; an intent without a component ends in a NullPointerException.
     */
    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    private static Activity start(Intent intent) throws Exception {
        return build(intent).get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each started intent is
     * built only once.
     */
    private static Activity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Signs up (unless done), starts the app signed in and returns its way to Home, remote.db in place. */
    private Intent launch() throws Exception {
        if (email == null) {
            signUp();
        }
        // The email is saved before the looper is idled, so it is in place when the splash's
        // delayed work runs during the five-second idle.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PreferenceUtils.saveEmailAddr(launch, email);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Returns the intent instead of starting Home, so callers can insert rows before Home
        // loads them.
        return shadowOf(launch).getNextStartedActivity();
    }

    /**
     * fields are name-value pairs, key at i and value at i + 1, so ("room_name", "Den",
     * "room_type", 3) puts two fields; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private ParseObject serverRow(String cls, String localId, Object... fields) throws Exception {
        ParseObject object = new ParseObject(cls);
        object.put("local_id", localId);
        object.put("user", email);
        object.put("delete", false);
        // Every row starts with delete false, so tests can poll for it turning true.
        object.put("create_time", "2024-01-01 10:00:00");
        for (int i = 0; i < fields.length; i += 2) {
            object.put((String) fields[i], fields[i + 1]);
        }
        // save is synchronous, so the objectId is set by the time the row is returned.
        object.save();
        return object;
    }

    /** A room of this user on the phone and on the server, as uploaded before. */
    private RoomInfo ownRoom(String name, int index) throws Exception {
        RoomInfo room = new RoomInfo();
        room.room_name = name;
        room.room_icon = "kitchen_icon";
        room.room_type = 3;
        room.room_index = index;
        room.user = email;
        // The local id comes from the name, for example RoomInfo_Kitchen, so two rooms seeded in
        // one test need different names.
        room.local_id = "RoomInfo_" + name;
        room.is_uploaded = 1;
        room.unique_id = serverRow("RoomInfo", room.local_id, "room_name", name, "room_icon", room.room_icon,
                "room_type", 3, "room_index", index).getObjectId();
        MyDbUtils.insertRoomInfo(room, RuntimeEnvironment.getApplication());
        return room;
    }

    /** A TV with its POWER key learned, in the room, on the phone and on the server. */
    private DeviceListBean ownTv(RoomInfo room) throws Exception {
        DeviceListBean tv = new DeviceListBean();
        tv.dev_name = "TV";
        tv.type_id = 1;
        tv.ir_type = 1;
        tv.dev_icon = "television_icon";
        tv.dev_mac = "A4:C1:38:00:00:01";
        tv.user = email;
        // The TV's and the key's local ids also take the room's name, so each room can hold only
        // one such TV.
        tv.local_id = "DeviceInfo_" + room.room_name;
        tv.room_local = room.local_id;
        tv.is_uploaded = 1;
        tv.unique_id = serverRow("DeviceInfo", tv.local_id, "dev_name", "TV", "room_local", room.local_id).getObjectId();
        MyDbUtils.insertDeviceList(tv, RuntimeEnvironment.getApplication());
        LearningBean power = new LearningBean();
        power.key_code = 1;
        power.key_name = "POWER";
        power.study_icon = "key_power";
        power.study_cmd = ">irda 1 2 3";
        power.user = email;
        power.local_id = "StudyInfo_" + room.room_name;
        power.dev_local = tv.local_id;
        power.is_uploaded = 1;
        power.unique_id = serverRow("StudyInfo", power.local_id, "key_code", 1, "dev_local", tv.local_id).getObjectId();
        MyDbUtils.insertStudyKey(power, RuntimeEnvironment.getApplication());
        return tv;
    }

    @Test
    public void newRoomDeviceAndKeysAreUploaded() throws Exception {
        Activity home = start(launch());
        home.findViewById(R.id.iv_add).performClick();
        Activity types = next(home);
        GridView grid = (GridView) types.findViewById(R.id.lv_item);
        // populateItems lays out the adapter's children, so getChildAt returns a view to click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity name = next(types);
        ((EditText) name.findViewById(R.id.et_roomName)).setText("Den");
        name.findViewById(R.id.btn_addroom).performClick();
        Activity deviceTypes = next(name);
        GridView devices = (GridView) deviceTypes.findViewById(R.id.lv_item);
        shadowOf(devices).populateItems();
        // Position 9 of the device type grid leads to the screen holding lv_devices, and its first
        // entry is chosen; the last next only starts whatever screen follows.
        devices.performItemClick(devices.getChildAt(9), 9, 0);
        Activity streams = next(deviceTypes);
        ListView appleTv = (ListView) streams.findViewById(R.id.lv_devices);
        shadowOf(appleTv).populateItems();
        appleTv.performItemClick(appleTv.getChildAt(0), 0, 0);
        next(streams);

        // Null and empty checks come first, because the lists may be null or empty before the
        // upload has written them; the wait ends once every key, the first TV and the first room
        // carry a server id.
        waitUntil(() -> {
            List<LearningBean> keys = MyDbUtils.getAllStudyList(home, email);
            List<DeviceListBean> tvs = MyDbUtils.getAllDeviceList(home, email);
            return keys != null && !keys.isEmpty() && tvs != null && !TextUtils.isEmpty(tvs.get(0).unique_id)
                    && keys.stream().noneMatch(key -> TextUtils.isEmpty(key.unique_id))
                    && !MyDbUtils.getRoomInfoList(home, email).get(0).unique_id.isEmpty();
        });
        RoomInfo room = MyDbUtils.getRoomInfoList(home, email).get(0);
        ParseObject object = ParseQuery.getQuery("RoomInfo").get(room.unique_id);
        assertEquals(email, object.getString("user"));
        assertEquals("Den", object.getString("room_name"));
        assertEquals(room.local_id, object.getString("local_id"));
        DeviceListBean tv = MyDbUtils.getAllDeviceList(home, email).get(0);
        assertEquals(room.local_id, ParseQuery.getQuery("DeviceInfo").get(tv.unique_id).getString("room_local"));
        LearningBean key = MyDbUtils.getAllStudyList(home, email).get(0);
        assertEquals(key.study_cmd, ParseQuery.getQuery("StudyInfo").get(key.unique_id).getString("study_cmd"));
        // Equal counts show the server holds no extra key rows for this user beyond those on the
        // phone.
        assertEquals(MyDbUtils.getAllStudyList(home, email).size(),
                ParseQuery.getQuery("StudyInfo").whereEqualTo("user", email).count());
    }

    @Test
    public void syncBringsOtherPhonesRoomsAndFlagsDeleted() throws Exception {
        Activity home = start(launch());
        // These rows stand for another phone's data: their local ids are not on this phone, and
        // they are linked to one another through room_local and dev_local.
        ParseObject loft = serverRow("RoomInfo", "RoomInfo_phone2", "room_name", "Loft", "room_icon", "attic_icon",
                "room_type", 10, "room_index", 1);
        ParseObject tv = serverRow("DeviceInfo", "DeviceInfo_phone2", "dev_name", "TV", "type_id", 1, "ir_type", 1,
                "dev_mac", "00:11:22:33:44:55", "room_local", "RoomInfo_phone2");
        serverRow("StudyInfo", "StudyInfo_phone2", "key_code", 1, "study_cmd", ">irda 1 2 3", "key_name", "POWER",
                "dev_local", "DeviceInfo_phone2");
        // gone exists on the server and its local id is queued in the delete list, so the sync
        // must flag it deleted and empty the queue.
        ParseObject gone = serverRow("RoomInfo", "RoomInfo_gone", "room_name", "Attic", "room_type", 10);
        MyDbUtils.insertDeleteList(home, "RoomInfo_gone");
        // Den exists only on the phone and has no unique_id, so the sync must upload it.
        RoomInfo den = new RoomInfo();
        den.room_name = "Den";
        den.user = email;
        den.local_id = "RoomInfo_den";
        MyDbUtils.insertRoomInfo(den, home);

        home.findViewById(R.id.iv_settings).performClick();
        Activity settings = next(home);
        settings.findViewById(R.id.tv_sync).performClick();
        // Confirms the sync prompt, then waits until the latest alert has a tv_title, which the
        // next assertion expects to read sync_complete.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title) != null);
        assertEquals(settings.getString(R.string.sync_complete),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title)).getText().toString());

        // Two rooms, Den and Loft: Attic is not brought down to the phone.
        assertEquals(2, MyDbUtils.getRoomInfoList(home, email).size());
        assertEquals(loft.getObjectId(), MyDbUtils.getRoomInfo(home, "RoomInfo_phone2", email).unique_id);
        assertEquals(tv.getObjectId(), MyDbUtils.getDeviceByLocal(home, "DeviceInfo_phone2", email).unique_id);
        assertEquals(">irda 1 2 3", MyDbUtils.getKeyByLocal(home, "StudyInfo_phone2", email).study_cmd);
        String denId = MyDbUtils.getRoomInfo(home, "RoomInfo_den", email).unique_id;
        assertEquals("Den", ParseQuery.getQuery("RoomInfo").get(denId).getString("room_name"));
        // 0 means the sync has consumed the delete list entry.
        assertEquals(0, MyDbUtils.getDeleteExist(home, "RoomInfo_gone"));
        // The server flag is polled instead of asserted, so a flag written after the completion
        // dialog still passes.
        waitUntil(() -> ParseQuery.getQuery("RoomInfo").get(gone.getObjectId()).getBoolean("delete"));
    }

    /**
     * Finishes Settings while the sync is running; once the loading dialog closes, no later dialog
     * may have been shown.
     */
    @Test
    public void syncEndingAfterSettingsIsLeftShowsNoDialog() throws Exception {
        Activity home = start(launch());
        home.findViewById(R.id.iv_settings).performClick();
        Activity settings = next(home);
        settings.findViewById(R.id.tv_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
        // Taken right after confirming, so this is the loading dialog that the sync shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        settings.finish();
        waitUntil(() -> !loading.isShowing());
        // Still the latest dialog, so nothing, such as the completion alert, appeared after the
        // screen was left.
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    /**
     * Every event uses downTime 0 and then advances the looper by 20 ms, so work the drag handler
     * posts sees time pass between moves.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void editRoomsReordersAndDeletes() throws Exception {
        // launch must come first: it signs up and sets email, which the seeded rows carry.
        Intent toHome = launch();
        RoomInfo kitchen = ownRoom("Kitchen", 1);
        RoomInfo office = ownRoom("Office", 2);
        RoomInfo garage = ownRoom("Garage", 3);
        DeviceListBean tv = ownTv(garage);
        Activity home = start(toHome);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
        View first = grid.getChildAt(0);
        // A long press puts Home into edit mode, which shows iv_cancel.
        first.findViewById(R.id.ll_item).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_cancel).getVisibility());
        // Starts at the centre of the first cell and drags right in ten steps of one eighth of its
        // width, ending 1.25 widths to the right: a 200 px cell ends 250 px past its centre.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + first.getWidth() * i / 8f, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x + first.getWidth() * 10 / 8f, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the drag the order is Office, Kitchen, Garage, so index 2 is the garage, and its
        // iv_cycle asks for a confirmation before deleting it.
        grid.getChildAt(2).findViewById(R.id.iv_cycle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // iv_confirm saves the edit, which must send the new indexes and the delete flags to the
        // server.
        home.findViewById(R.id.iv_confirm).performClick();

        // The delete must cascade to the garage's TV and to its learned key, and Kitchen must now
        // have index 2.
        waitUntil(() -> ParseQuery.getQuery("RoomInfo").get(garage.unique_id).getBoolean("delete")
                && ParseQuery.getQuery("DeviceInfo").get(tv.unique_id).getBoolean("delete")
                && ParseQuery.getQuery("StudyInfo").whereEqualTo("user", email).whereEqualTo("dev_local", tv.local_id)
                        .getFirst().getBoolean("delete")
                && ParseQuery.getQuery("RoomInfo").get(kitchen.unique_id).getInt("room_index") == 2);
        List<RoomInfo> rooms = MyDbUtils.getRoomInfoList(home, email);
        assertEquals(2, rooms.size());
        assertEquals("Office", rooms.get(0).room_name);
        assertEquals("Kitchen", rooms.get(1).room_name);
        // No device is left on the phone, because the only TV was in the deleted garage.
        assertEquals(0, MyDbUtils.getAllDeviceCount(home, email));
        // Office moved to index 1, the first place.
        assertEquals(1, ParseQuery.getQuery("RoomInfo").get(office.unique_id).getInt("room_index"));
    }

    /**
     * Stand-in for the platform's media provider, which Android asks to scan the file a camera intent names (for
     * apps targeting SDK 22) and whose answer it puts in the intent: here the file's own Uri.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Ignores method and extras and uses only arg, a file path.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sharedRoomIsImportedBySecondUser() throws Exception {
        // Registered under MediaStore.AUTHORITY before any screen starts, so the camera intent
        // below gets its output Uri from MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        Intent toHome = launch();
        RoomInfo kitchen = ownRoom("Kitchen", 1);
        DeviceListBean tv = ownTv(kitchen);
        // Kept as a controller, so the first user's Home can be torn down before the second user
        // signs in.
        ActivityController<? extends Activity> sharing = build(toHome);
        Activity home = sharing.get();
        home.findViewById(R.id.iv_sharePane).performClick();
        // tv_createQR enters share selection, the first room's ll_share picks the kitchen, and
        // iv_confirm opens the QR screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_createQR).performClick();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.ll_share).performClick();
        home.findViewById(R.id.iv_confirm).performClick();
        // peekNextStartedActivity leaves the intent queued, so next can still consume it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity qr = next(home);
        // The first user's QR bitmap is kept and later written out as the camera's picture.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        sharing.pause().stop().destroy();

        // signUp overwrites email, so every check from here on is about the second user.
        ParseUser.logOut();
        signUp();
        Activity other = start(launch());
        other.findViewById(R.id.iv_sharePane).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan).performClick();
        Intent toCapture = shadowOf(other).getNextStartedActivity();
        Activity capture = start(toCapture);
        // The capture screen starts a camera intent at once, and its EXTRA_OUTPUT Uri names the
        // file the picture must be written to.
        Intent camera = shadowOf(capture).getNextStartedActivity();
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // PNG is lossless and ignores the quality value, so the QR code is written without loss.
        try (FileOutputStream out = new FileOutputStream(picture.getPath())) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the camera result to the capture screen, waits for it to finish, then passes its
        // result code and intent on to the second Home by hand.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil(capture::isFinishing);
        shadowOf(other).receiveResult(toCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        // The room, TV and key are looked up by the first user's local ids and must have fresh
        // server ids on the second user's phone.
        waitUntil(() -> MyDbUtils.getAllStudyList(other, email) != null
                && !TextUtils.isEmpty(MyDbUtils.getAllStudyList(other, email).get(0).unique_id)
                && !TextUtils.isEmpty(MyDbUtils.getDeviceByLocal(other, tv.local_id, email).unique_id)
                && !TextUtils.isEmpty(MyDbUtils.getRoomInfo(other, kitchen.local_id, email).unique_id));
        ParseObject room = ParseQuery.getQuery("RoomInfo").get(MyDbUtils.getRoomInfo(other, kitchen.local_id, email).unique_id);
        assertEquals(email, room.getString("user"));
        assertEquals("Kitchen", room.getString("room_name"));
        // One device and one key on the server for the second user show that the shared rows were
        // copied once.
        assertEquals(1, ParseQuery.getQuery("DeviceInfo").whereEqualTo("user", email).count());
        assertEquals(1, ParseQuery.getQuery("StudyInfo").whereEqualTo("user", email).count());
        assertEquals(">irda 1 2 3", ParseQuery.getQuery("StudyInfo").whereEqualTo("user", email).getFirst()
                .getString("study_cmd"));
    }
}
