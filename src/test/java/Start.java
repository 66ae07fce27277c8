import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.view.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does (the Application from the manifest, then LaunchActivity) with the
 * KlikR device stand-in powered on (see AppTest), lets the splash end, follows the activity it starts and prints that
 * screen. Run with the server up: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
