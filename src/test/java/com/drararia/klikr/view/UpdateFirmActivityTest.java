/*
 * Tests the firmware update that starts from the room screen. roomStartsUpdate gives the device an
 * older version, opens a room, waits for the room's version check to start UpdateFirmActivity, and
 * returns that intent. Each test then builds the update screen from the intent. One test checks
 * that the device received the whole asset byte for byte; the other cuts off the device's replies
 * mid-update and expects the failure dialog.
 */
package com.drararia.klikr.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.R;
import com.drararia.klikr.host.KlikrDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device older than the app, met on the room screen, gets KlickR.bin over the air. */
public class UpdateFirmActivityTest extends AppTest {

    /** The room's version check (">ver" → CheckVersion) starts the update screen; returns its intent. */
    private Intent roomStartsUpdate() throws Exception {
        // Set before the room connects, so the ">ver" reply reports the older version.
        KlikrDevice.get().setVersion("v.1.0.10");
        String email = "fw12-" + System.currentTimeMillis() + "@example.com";
        ActivityController<HomeActivity> home = SignedInHome.start(email);
        SignedInHome.addRoomWithAirCon(email);
        final ActivityController<RoomDetailActivity> room = SignedInHome.openRoom(home);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it in the array for use
        // after the wait.
        waitUntil(() -> (next[0] = shadowOf(room.get()).getNextStartedActivity()) != null);
        assertEquals(UpdateFirmActivity.class.getName(), next[0].getComponent().getClassName());
        // The room is paused, as it would be with the update screen on top.
        room.pause();
        return next[0];
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no dialog is showing, so callers keep polling until the expected text
        // appears.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString() : null;
    }

    @Test
    public void olderDeviceReceivesTheWholeImage() throws Exception {
        UpdateFirmActivity screen = Robolectric.buildActivity(UpdateFirmActivity.class, roomStartsUpdate()).setup().get();
        // Completion is detected only through the dialog's text.
        waitUntil(() -> screen.getString(R.string.update_complete_content).equals(dialogText()));
        InputStream asset = screen.getAssets().open("KlickR.bin");
        byte[] image = new byte[asset.available()];
        // One read must return the whole asset, otherwise the image comparison below would be
        // meaningless.
        assertEquals(image.length, asset.read(image));
        // The device keeps exactly the announced length, so it must equal the asset byte for byte.
        assertArrayEquals(image, KlikrDevice.get().getFirmware());
        // The progress label ends in a percentage.
        assertTrue(((TextView) screen.findViewById(R.id.tv_state)).getText().toString().endsWith("%"));
    }

    @Test
    public void deviceThatStopsAnsweringGivesTheFailureDialog() throws Exception {
        Intent update = roomStartsUpdate();
        // Set before the screen is built: the device still records ">ota" and the packets but
        // replies nothing.
        KlikrDevice.get().stopAnswering();
        UpdateFirmActivity screen = Robolectric.buildActivity(UpdateFirmActivity.class, update).setup().get();
        // Waits until the update has actually been requested before dropping the link.
        waitUntil(() -> KlikrDevice.get().getCommandLines().toString().contains(">ota"));
        // Switching off drops the open link and reports the disconnection, and the screen must
        // answer that with the failure dialog.
        KlikrDevice.get().powerOff();
        waitUntil(() -> screen.getString(R.string.update_firmware_failed_content).equals(dialogText()));
    }
}
