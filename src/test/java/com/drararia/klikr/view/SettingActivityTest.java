/*
 * Tests that Settings choices carry over to other screens and that logout ends the session. The
 * first test turns voice on and picks Celsius, leaves through the menu, then checks Home's voice
 * icon, the room pane's microphone and the unit shown on the temperature. The second test signs up
 * a real user on the Parse server, logs out, and checks the local state, the next screen and the
 * server's answer to the old session token.
 */
package com.drararia.klikr.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.SignedInHome;
import com.drararia.klikr.R;
import com.drararia.klikr.utils.PreferenceUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings keeps the choices that Home and the panes use, and logs out. */
public class SettingActivityTest extends AppTest {

    @Test
    public void voiceAndUnitAreKeptAndUsedAfterLeaving() throws Exception {
        // A timestamped address keeps each run's rows and accounts apart.
        String email = "set12-" + System.currentTimeMillis() + "@example.com";
        ActivityController<HomeActivity> home = SignedInHome.start(email);
        // The air-con gives the room pane a temperature field to check the unit on.
        SignedInHome.addRoomWithAirCon(email);
        ActivityController<SettingActivity> settings = SignedInHome.open(home, R.id.iv_settings, SettingActivity.class);
        settings.get().findViewById(R.id.set_voice).performClick();
        settings.get().findViewById(R.id.rb_tempC).performClick();
        // The left menu acts as back, and the screen must be finishing afterwards.
        settings.get().findViewById(R.id.left_menu).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // Resuming Home re-runs onResume, which is where it reads the voice setting again.
        home.resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.iv_voice).getVisibility());

        RoomDetailActivity room = SignedInHome.openRoom(home).get();
        assertEquals(View.VISIBLE, room.findViewById(R.id.iv_micro).getVisibility());
        String temperature = ((TextView) room.findViewById(R.id.tv_temperature)).getText().toString();
        // The message argument shows the actual text if the unit check fails.
        assertTrue(temperature, temperature.endsWith(room.getString(R.string.unit1)));
    }

    @Test
    public void logoutEndsTheSessionAndOpensWelcome() throws Exception {
        String email = "out12-" + System.currentTimeMillis() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret12");
        // signUp is a blocking call to the server at parse_server_url, so the test needs that
        // server to be reachable.
        user.signUp();
        // The token is kept so it can be checked against the server after logout.
        String token = user.getSessionToken();
        ActivityController<HomeActivity> home = SignedInHome.start(email);
        ActivityController<SettingActivity> settings = SignedInHome.open(home, R.id.iv_settings, SettingActivity.class);
        settings.get().findViewById(R.id.rl_logout).performClick();
        // Logout finishes the screen asynchronously, so the test waits for it.
        waitUntil(() -> settings.get().isFinishing());

        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Home is finished as well, so back does not lead into the signed-out app.
        assertTrue(home.get().isFinishing());
        assertNull(ParseUser.getCurrentUser());
        Context context = RuntimeEnvironment.getApplication();
        // The joined string is empty only if the email, first name and PIN were all cleared.
        assertEquals("", PreferenceUtils.getEmailAddr(context) + PreferenceUtils.getFirstName(context)
                + PreferenceUtils.getPinCode(context));
        HttpURLConnection me = (HttpURLConnection) new URL(context.getString(R.string.parse_server_url) + "users/me").openConnection();
        me.setRequestProperty("X-Parse-Application-Id", context.getString(R.string.parse_app_id));
        me.setRequestProperty("X-Parse-Client-Key", context.getString(R.string.parse_client_key));
        me.setRequestProperty("X-Parse-Session-Token", token);
        // The server rejects the old token with HTTP 400 and code 209 in the error body, showing
        // that the session was ended on the server, not just locally.
        assertEquals(400, me.getResponseCode());
        assertTrue(new String(me.getErrorStream().readAllBytes()).contains("\"code\":209"));
    }
}
