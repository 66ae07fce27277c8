/*
 * Checks what Home shows for seeded rooms and where its buttons lead, using the RoomScreens
 * helpers for sign-in, seeding and following started screens. Rooms and devices are written after
 * Home is created, so backTo(home) takes Home through the lifecycle again to reload them. The test
 * then reads the rows of the room list and the header fields. Finally it taps a room, the add
 * button, voice and settings, and follow checks that each tap starts the expected screen.
 */
package com.drararia.klikr.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home lists the user's rooms with their device counts, the KlikR total and the name; taps lead on. */
public class HomeActivityTest extends RoomScreens {

    /**
     * Reads the text of the TextView with this id inside the given row or window.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsRoomsAndOpensThem() throws Exception {
        // Voice control is enabled before Home starts, which is why iv_voice is later shown.
        PreferenceUtils.saveIsEnableVoiceControl(context, true);
        ActivityController<HomeActivity> home = signedInHome();
        RoomInfo kitchen = addRoom("Kitchen", "kitchen_icon", 3);
        addDevice(kitchen.local_id, "Television", 1);
        addDevice(kitchen.local_id, "DVD", 6);
        addRoom("Office", "office_icon", 5);
        // Without this Home would still show the list it loaded before the rooms were added.
        backTo(home);
        HomeActivity screen = home.get();

        RecyclerView rooms = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertEquals(2, rooms.getChildCount());
        assertEquals("Kitchen", text(rooms.getChildAt(0), R.id.tv_name));
        // Kitchen has two devices → "2 KlikRs"; Office has none → "0 KlikR", singular for zero.
        assertEquals("2 KlikRs", text(rooms.getChildAt(0), R.id.tv_counts));
        assertEquals("Office", text(rooms.getChildAt(1), R.id.tv_name));
        assertEquals("0 KlikR", text(rooms.getChildAt(1), R.id.tv_counts));
        // The header total counts the devices of every room: 2 + 0 = 2.
        assertEquals("2 KlikRs", text(screen.getWindow().getDecorView(), R.id.tv_klikr));
        assertEquals("Ann", text(screen.getWindow().getDecorView(), R.id.tv_name));
        ImageView icon = (ImageView) rooms.getChildAt(1).findViewById(R.id.iv_item);
        // The room icon is set some time after the row appears, so this polls until a drawable is
        // present.
        waitUntil(() -> icon.getDrawable() != null);

        // Row 0 is Kitchen, and the room screen receives its local_id.
        ActivityController<RoomDetailActivity> room = openRoom(home, 0);
        assertEquals(kitchen.local_id, room.getIntent().getStringExtra("room_local"));
        screen.findViewById(R.id.iv_add).performClick();
        follow(screen, SelectRoomTypeActivity.class);
        assertTrue(screen.findViewById(R.id.iv_voice).isShown());
        screen.findViewById(R.id.iv_voice).performClick();
        follow(screen, VoiceControlActivity.class);
        screen.findViewById(R.id.iv_settings).performClick();
        follow(screen, SettingActivity.class);
    }
}
