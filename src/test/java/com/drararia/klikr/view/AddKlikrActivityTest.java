/*
 * Drives the add-a-KlikR step from the device-type grid and checks what AddKlikrActivity asks
 * KlikrDevice. addTelevision signs in a new user and opens the type grid for room "room-6". It
 * taps the first tile and builds the AddKlikrActivity that the tap started. Each test then polls
 * with SignedInHome.waitUntil, because the scan and the device replies finish after setup returns.
 * The checks cover where the flow ends (LearningActivity or the low-battery dialog) and the exact
 * list of commands the device received.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.host.KlikrDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A KlikR is added from the device-type screen: scan, probe, connect, battery, version. */
public class AddKlikrActivityTest extends AppTest {

    /** Home bound, then the device-type screen of a room; taps the first type (Television). */
    private Activity addTelevision() {
        // The timestamp makes the email differ from one call to the next, so each test signs in
        // its own user.
        HomeActivity home = SignedInHome.start("add-" + System.currentTimeMillis() + "@example.com").get();
        Intent pick = new Intent(home, SelectDeviceTypeActivity.class).putExtra("room_local", "room-6");
        Activity types = Robolectric.buildActivity(SelectDeviceTypeActivity.class, pick).setup().get();
        shadowOf((GridView) types.findViewById(R.id.lv_item)).performItemClick(0);
        // getNextStartedActivity removes the intent it returns, so the tap's intent can be read
        // only once; it is handed straight to the new controller.
        return Robolectric.buildActivity(AddKlikrActivity.class, shadowOf(types).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void oneKlikrFoundIsProbedCheckedAndLearningOpens() throws Exception {
        final Activity adding = addTelevision();
        // A one-element array lets the lambda store the intent: the lambda can only capture an
        // effectively final local, and getNextStartedActivity must be called just once because it
        // consumes the intent.
        final Intent[] next = new Intent[1];
        SignedInHome.waitUntil(() -> (next[0] = shadowOf(adding).getNextStartedActivity()) != null);

        assertEquals(LearningActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(KlikrDevice.ADDRESS, next[0].getStringExtra("mac"));
        assertEquals("room-6", next[0].getStringExtra("room_local"));
        // Version, then battery, then version again is the whole sequence for a good device; any
        // extra or missing probe changes this list.
        assertEquals(Arrays.asList(">ver", ">bat", ">ver"), KlikrDevice.get().getCommandLines());
    }

    @Test
    public void lowBatteryShowsItsDialogAndGoesNoFurther() throws Exception {
        // Set before addTelevision builds the screen, so the value is already in place when the
        // screen sends ">bat".
        KlikrDevice.get().setBattery(2500);
        final Activity adding = addTelevision();
        SignedInHome.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(adding.getString(R.string.learning_popup_lowbat_content),
                ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertNull(shadowOf(adding).getNextStartedActivity());
        // The list stops after ">bat": once the battery reply is judged low, no second ">ver" is
        // sent and no screen is started.
        assertEquals(Arrays.asList(">ver", ">bat"), KlikrDevice.get().getCommandLines());
    }
}
