/*
 * Checks the first-run and signed-in paths of LaunchActivity. launch builds the splash and runs
 * the main looper forward 5 seconds, so its delayed work runs. It then returns the screen the
 * splash started. The first test looks at remote.db, its version and the saved preferences across
 * two launches; the second shows a saved email sends the user to Home.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.content.Intent;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash copies or upgrades remote.db, saves the locale's country and routes by sign-in. */
public class LaunchActivityTest extends AppTest {

    private Intent launch() {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The splash starts its next screen only after a delay; without idling,
        // getNextStartedActivity would return null.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartCopiesDatabaseAndOpensWelcome() {
        Activity context = Robolectric.setupActivity(Activity.class);
        // Precondition: remote.db must not exist yet, so the first launch has to copy it.
        assertFalse(context.getDatabasePath("remote.db").exists());
        Intent next = launch();
        assertTrue(context.getDatabasePath("remote.db").exists());
        // The first start leaves the copied database at version 1.0.0.
        assertEquals("1.0.0", MyDbUtils.getVersion(context));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceUtils.getCountryCode(context).isEmpty());
        assertTrue(PreferenceUtils.getScreenWidth(context) > 0);

        // The database now exists, so this second start takes the upgrade path, and the version
        // becomes 1.0.1.
        launch();
        assertEquals("1.0.1", MyDbUtils.getVersion(context));
    }

    @Test
    public void signedInStartOpensHome() {
        // A saved email is what marks the user as signed in, so launch goes to Home instead of the
        // welcome screen.
        PreferenceUtils.saveEmailAddr(Robolectric.setupActivity(Activity.class), "ann@example.com");
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
