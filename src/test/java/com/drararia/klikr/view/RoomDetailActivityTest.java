/*
 * Tests the room screen against the shared KlikR device, using the RoomScreens helpers to seed
 * rooms, devices and learned keys, open the room from Home and press keys. Each test brings the
 * screen to the connected state first, which it detects when the rl_pane overlay is no longer
 * shown. It then checks what the device recorded as IR lines and command lines, what the screen
 * started, and what the database holds. A learned key's study_cmd is built with irda, so each
 * value is a full ">irda" line ending in "\r\n".
 */
package com.drararia.klikr.view;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.drararia.klikr.SignedInHome.idle;
import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room screen shows a pane per device, and once the KlikR connects a key sends its learned code. */
public class RoomDetailActivityTest extends RoomScreens {

    /**
     * The one shared device instance; the assertions read the IR and command lines it has
     * recorded.
     */
    private final KlikrDevice device = KlikrDevice.get();

    /**
     * rl_pane covers the pane while there is no link, so it not being shown is taken as connected.
     */
    private static boolean connected(RoomDetailActivity room) {
        return !room.findViewById(R.id.rl_pane).isShown();
    }

    @Test
    public void keysSendLearnedCodesOnceConnected() throws Exception {
        // The device is switched off before the room opens, so the screen starts unconnected and
        // the assertFalse below holds.
        device.powerOff();
        ActivityController<HomeActivity> home = signedInHome();
        RoomInfo kitchen = addRoom("Kitchen", "kitchen_icon", 3);
        // Key 1 (power) holds two codes joined by ";", and key 3 (vol+) holds one.
        addDevice(kitchen.local_id, "Television", 1,
                1, irda("20DF10EF") + ";" + irda("20DF10EE"), 3, irda("20DF40BF"));
        RoomDetailActivity room = openRoom(home, 0).get();
        idle(500);
        assertEquals("Kitchen", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        // The title inside the pager is the current device's name, not the room's.
        assertEquals("Television", ((TextView) room.findViewById(R.id.mPager).findViewById(R.id.tv_title)).getText().toString());
        assertFalse(connected(room));

        // Switching on advertises to any scan that is already running, so the room's own scan
        // finds the device and connects.
        device.powerOn();
        waitUntil(() -> connected(room));
        press(room, R.id.iv_power);
        press(room, R.id.iv_power);
        press(room, R.id.iv_volumeUp);
        press(room, R.id.iv_volumeUp);

        // Power pressed twice sends its two codes, the second one first (10EE, then 10EF). Vol+
        // sends its ">irda" line on the first press. The second vol+ press sends ">ss", which the
        // device records as a repeat of its last IR line, so 40BF appears twice.
        assertEquals(Arrays.asList(">irda M38000 L20DF10EE", ">irda M38000 L20DF10EF", ">irda M38000 L20DF40BF",
                ">irda M38000 L20DF40BF"), device.getIrLines());
        // The last command proves the repeated vol+ went out as ">ss" and not as a second ">irda".
        assertEquals(">ss", device.getCommandLines().get(device.getCommandLines().size() - 1));
    }

    /** Kitchen with a Television (power, 1 and vol+ learned) and a DVD, opened from Home and connected. */
    private ActivityController<RoomDetailActivity> connectedKitchen(ActivityController<HomeActivity> home)
            throws Exception {
        RoomInfo kitchen = addRoom("Kitchen", "kitchen_icon", 3);
        // Key 22 is the digit 1 on the number pane; the DVD of type 6 becomes the pager's second
        // page.
        addDevice(kitchen.local_id, "Television", 1, 1, irda("20DF10EF"), 22, irda("20DF8877"), 3, irda("20DF40BF"));
        addDevice(kitchen.local_id, "DVD", 6, 1, irda("A25D48B7"));
        ActivityController<RoomDetailActivity> room = openRoom(home, 0);
        // Returns only once the overlay is gone, so callers can press keys straight away.
        waitUntil(() -> connected(room.get()));
        return room;
    }

    @Test
    public void numberPaneSendsDigitsAndSwitchesBack() throws Exception {
        RoomDetailActivity room = connectedKitchen(signedInHome()).get();
        // iv_num swaps in the number pane; press asserts that tv_num1 is now shown before clicking
        // it.
        press(room, R.id.iv_num);
        press(room, R.id.tv_num1);
        assertEquals(Arrays.asList(">irda M38000 L20DF8877"), device.getIrLines());
        press(room, R.id.iv_return);
        // vol+ is visible again only if iv_return restored the main pane.
        assertTrue(room.findViewById(R.id.iv_volumeUp).isShown());
    }

    @Test
    public void lowBatteryWarnsAndOldFirmwareOpensUpdate() throws Exception {
        // Both are set before connecting, so the replies to ">bat" and ">ver" carry a low battery
        // and an older version.
        device.setBattery(2400);
        device.setVersion("v.1.0.9");
        ActivityController<HomeActivity> home = signedInHome();
        RoomDetailActivity room = connectedKitchen(home).get();
        // The update screen is started only after the version reply arrives, so the test waits for
        // it.
        waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null);

        assertTrue(device.getCommandLines().containsAll(Arrays.asList(">bat", ">ver")));
        TextView warning = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        // The low-battery dialog names the device on the current page.
        assertTrue(warning.getText().toString().contains("Television"));
        Intent update = shadowOf(room).getNextStartedActivity();
        assertEquals(UpdateFirmActivity.class.getName(), update.getComponent().getClassName());
        // The update screen is told which device to flash through the macAddr extra.
        assertEquals(KlikrDevice.ADDRESS, update.getStringExtra("macAddr"));
    }

    @Test
    public void editModeDeletesDeviceAndEditOpensLearning() throws Exception {
        ActivityController<HomeActivity> home = signedInHome();
        RoomDetailActivity room = connectedKitchen(home).get();
        // Edit opens learning for the current device, the Television, whose type 1 is passed as
        // the "type" extra.
        press(room, R.id.tv_edit);
        Intent learning = shadowOf(room).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), learning.getComponent().getClassName());
        assertEquals(1, learning.getIntExtra("type", 0));

        // A long click puts the bottom wheel into edit mode.
        FrameLayout wheel = (FrameLayout) room.findViewById(R.id.bottom);
        wheel.performLongClick();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            // Each child tagged with 1 is clicked; the counts below show this removes the DVD.
            if (Integer.valueOf(1).equals(wheel.getChildAt(i).getTag())) {
                wheel.getChildAt(i).performClick();
            }
        }
        // The deletion takes effect only after the confirm dialog's button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Leaves edit mode.
        press(room, R.id.iv_confirm);

        String roomLocal = room.getIntent().getStringExtra("room_local");
        // One row left, and it is the Television, so exactly the DVD was deleted.
        assertEquals(1, MyDbUtils.getDeviceList(context, roomLocal, email).size());
        assertEquals("Television", MyDbUtils.getDeviceList(context, roomLocal, email).get(0).dev_name);
    }

    @Test
    public void lastDeviceShownIsKept() throws Exception {
        ActivityController<HomeActivity> home = signedInHome();
        ActivityController<RoomDetailActivity> room = connectedKitchen(home);
        ((ViewPager) room.get().findViewById(R.id.mPager)).setCurrentItem(1);
        // Gives the page change time to settle before the screen is closed and the page is
        // remembered.
        idle(300);
        close(room);

        // Reopening the same room shows page 1 again, so the last device shown was kept.
        ActivityController<RoomDetailActivity> again = openRoom(home, 0);
        idle(300);
        assertEquals(1, ((ViewPager) again.get().findViewById(R.id.mPager)).getCurrentItem());
        close(again);
        // The air-con test opens the room too, once it has saved the new air-con.
        Intent airCon = new Intent(context, RemoteTestActivity.class).putExtra("room_local",
                room.getIntent().getStringExtra("room_local")).putExtra("brand", "102").putExtra("mac", KlikrDevice.ADDRESS);
        // Each of three keys is pressed and then confirmed with btn_work, with a long idle so
        // every exchange with the device finishes.
        RemoteTestActivity test = build(RemoteTestActivity.class, airCon).get();
        for (int key : new int[] {R.id.iv_power, R.id.iv_up, R.id.iv_down}) {
            press(test, key);
            press(test, R.id.btn_work);
            idle(1500);
        }
        // The air-con test ends by starting the room screen, which is built here from its intent.
        ActivityController<RoomDetailActivity> opened = follow(test, RoomDetailActivity.class);
        idle(300);
        // The room opened this way still shows the remembered page 1.
        assertEquals(1, ((ViewPager) opened.get().findViewById(R.id.mPager)).getCurrentItem());
    }
}
