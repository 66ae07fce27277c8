package com.drararia.klikr;

import android.app.Activity;
import android.os.Looper;

import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.HomeActivity;
import com.drararia.klikr.view.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens Home as a signed-in start does (LaunchActivity, then HomeActivity bound to MainService, so the
 * BLE link works while it lives), and runs the main looper until a condition holds.
 */
public final class SignedInHome {

    private SignedInHome() {
    }

    public static HomeActivity open(String email) {
        PreferenceUtils.saveEmailAddr(Robolectric.setupActivity(Activity.class), email);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Runs posted work, and lets background threads run, for at most 20 s of the looper's clock. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 400 && !reached; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            reached = condition.getAsBoolean();
        }
        assertTrue("condition not reached", reached);
    }
}
