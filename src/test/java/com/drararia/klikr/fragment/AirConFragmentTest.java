/*
 * Signs up a fresh user, adds a room holding one air-con, and works that air-con's control pane
 * inside RoomDetailActivity. Each key press must add exactly one line to the device's IR log, and
 * the mode and fan speed it chose are then read back from the database. The room is then closed
 * and reopened after the temperature unit changes. The new pane must show the stored mode and
 * speed, show the temperature in Celsius and send a power line that carries the restored state.
 */
package com.drararia.klikr.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.bean.AirConState;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.host.KlikrDevice;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.RoomDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The air-con pane sends the IR line of its state, keeps the state and shows it again. */
public class AirConFragmentTest extends AppTest {

    /**
     * The time stamp gives each run a user the server has not seen before.
     */
    private final String email = "pane-" + System.currentTimeMillis() + "@example.com";

    /** Opens the room as Home does and waits until the pane's link is up. */
    private static ActivityController<RoomDetailActivity> openRoom(HomeActivity home, String room) {
        Intent intent = new Intent(home, RoomDetailActivity.class);
        intent.putExtra("room_local", room);
        intent.putExtra("roomName", "Den");
        ActivityController<RoomDetailActivity> controller = Robolectric.buildActivity(RoomDetailActivity.class, intent).setup();
        // Polls at most 100 times at 100 ms, about ten seconds, while rl_pane is still visible,
        // and returns after the limit whether or not it has hidden.
        for (int i = 0; i < 100 && pane(controller).findViewById(R.id.rl_pane).getVisibility() == View.VISIBLE; i++) {
            SignedInHome.idle(100);
        }
        return controller;
    }

    /**
     * Takes fragment 0 of the room screen, so the pane must be the first fragment attached.
     */
    private static View pane(ActivityController<RoomDetailActivity> room) {
        return room.get().getSupportFragmentManager().getFragments().get(0).getView();
    }

    /**
     * Counts the lines before the click, so the assertion proves exactly one new line and the
     * result is that line: with 3 lines logged, the click must make 4 and lines.get(3) is
     * returned.
     */
    private static String sendsLine(View pane, int key) {
        int before = KlikrDevice.get().getIrLines().size();
        pane.findViewById(key).performClick();
        SignedInHome.idle(1000);
        List<String> lines = KlikrDevice.get().getIrLines();
        assertEquals(before + 1, lines.size());
        return lines.get(before);
    }

    @Test
    public void paneSendsTheLineOfItsStateAndShowsItAgain() {
        HomeActivity home = SignedInHome.start(email).get();
        String room = SignedInHome.addRoom(home, email, "Den");
        DeviceListBean airCon = SignedInHome.addAirCon(home, email, room, 1);
        ActivityController<RoomDetailActivity> roomScreen = openRoom(home, room);
        View pane = pane(roomScreen);
        // Fahrenheit is shown while no temperature unit has been saved.
        assertEquals("78°F", ((TextView) pane.findViewById(R.id.tv_temperature)).getText().toString());

        String heat = sendsLine(pane, R.id.iv_mode_heat);
        String lowFan = sendsLine(pane, R.id.iv_speed);
        assertTrue(heat.contains(" L011DA270000413200 L0AA000000000000C0 "));
        assertTrue(lowFan.contains(" L011DA270000413200 L03A000000000000C0 "));
        // The two lines must differ, so the speed change is carried into the sent line.
        assertNotEquals(heat, lowFan);
        AirConState state = MyDbUtils.getAirconState(airCon.local_id, home);
        // The state is checked in the database as well as in the pane, because the reopened pane
        // below can only show it if it was stored.
        assertEquals(4, state.mode_state);
        assertEquals(1, state.wind_speed);

        // Tears the first room screen down fully, so the second one builds a new pane instead of
        // reusing its views.
        roomScreen.pause().stop().destroy();
        // Unit 1 switches the display to Celsius, as the next assertion shows.
        PreferenceUtils.saveTemperatureUnit(home, 1);
        pane = pane(openRoom(home, room));
        assertEquals("25°C", ((TextView) pane.findViewById(R.id.tv_temperature)).getText().toString());
        // Full alpha marks the selected mode and speed; the unselected ones stay at half.
        assertEquals(1f, pane.findViewById(R.id.iv_mode_heat).getAlpha(), 0f);
        assertEquals(0.5f, pane.findViewById(R.id.iv_mode_cool).getAlpha(), 0f);
        assertEquals(0.5f, pane.findViewById(R.id.view_speed2).getAlpha(), 0f);
        // The power press after reopening must carry the restored state in its line.
        assertTrue(sendsLine(pane, R.id.iv_power).contains(" L011DA270000403200 L03A000000000000C0 "));
    }
}
