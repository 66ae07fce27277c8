/*
 * Walks the account screens as a user would, from LaunchActivity through the welcome screen to
 * sign up or sign in, against a live Parse server. Clicks that reach the server go through click,
 * which idles the main looper until either a new screen has been started or a message dialog
 * shows. shownMessage reads that dialog's tv_msg. Users needed beforehand are made directly
 * through ParseUser and then signed out, so only the app's own screens set the current user.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.klikr.AppTest;
import com.drararia.klikr.R;
import com.drararia.klikr.utils.PreferenceUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens from the app's start against the running Parse server: the welcome screen, sign up, sign in and the
 * password reset, and the checks the sign-up and sign-in presenters make. The reset mail is read from the mail
 * file of the running server: server/run/mail.log of this checkout, or the file named by -Dklikr.mail.log when
 * the server was started from another checkout.
 */
public class AccountsTest extends AppTest {

    /**
     * Six characters: the field checks below show that a five-character password, abc12, is
     * refused as too short.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void welcomeFacebookAndGoogleEndInTheirFailureBranches() throws Exception {
        Activity main = welcome();
        // Both buttons are clicked before idling; only the Google failure is checked by its toast,
        // and no user may be signed in afterwards.
        main.findViewById(R.id.ll_facebook).performClick();
        main.findViewById(R.id.ll_google).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play Services Error"));
        assertNull(ParseUser.getCurrentUser());
        // Connected, but the token request fails (the stand-in issues none): the loading bar goes and the hint shows.
        ((MainActivity) main).onConnected(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals(main.getString(R.string.email_signin_popup_error_internet), ShadowToast.getTextOfLatestToast());
        // The terms link's view intent must be the only activity started, so the two sign-in
        // buttons above started none.
        main.findViewById(R.id.tv_terms).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signUpMakesTheUserAndOpensHome() throws Exception {
        String email = "signup-" + System.currentTimeMillis() + "@example.com";
        Activity signUp = next(welcome(), R.id.btn_signup);
        type(signUp, R.id.et_name, "Ada Lovelace");
        type(signUp, R.id.et_email, email);
        type(signUp, R.id.et_password, PASSWORD);
        // click returns the started intent, and Home means the sign-up succeeded.
        assertEquals(HomeActivity.class.getName(), click(signUp, signUp.findViewById(R.id.btn_signup)).getComponent().getClassName());

        ParseUser user = ParseUser.getQuery().whereEqualTo("username", email).getFirst();
        assertEquals(email, user.getEmail());
        assertEquals("Ada Lovelace", user.getString("fullName"));
        // Besides the typed fields, the presenter stores the country, OS release and device model
        // on the user.
        assertEquals(PreferenceUtils.getCountryName(signUp), user.getString("country"));
        assertEquals(Build.VERSION.RELEASE, user.getString("os"));
        assertEquals(Build.MODEL, user.getString("model"));
        assertEquals(email, PreferenceUtils.getEmailAddr(signUp));
        // The first name kept is the first word of the typed full name.
        assertEquals("Ada", PreferenceUtils.getFirstName(signUp));
        assertTrue(PreferenceUtils.getIsLogin(signUp));

        // A new launch with the saved login goes straight to Home and skips the welcome screen.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOpensHomeOnlyWithTheRightPassword() throws Exception {
        String email = newUser("signin-");
        Activity signIn = next(welcome(), R.id.btn_signin);
        type(signIn, R.id.et_email, email);
        type(signIn, R.id.et_password, "wrong-password");
        // Null means no screen started and a message shows instead; the password field is also
        // cleared.
        assertNull(click(signIn, signIn.findViewById(R.id.btn_signin)));
        assertEquals(signIn.getString(R.string.email_signin_popup_error_match), shownMessage());
        assertEquals("", text(signIn, R.id.et_password));

        type(signIn, R.id.et_password, PASSWORD);
        assertEquals(HomeActivity.class.getName(), click(signIn, signIn.findViewById(R.id.btn_signin)).getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        assertEquals(email, PreferenceUtils.getEmailAddr(signIn));
        // The first word of the full name that newUser gave the server user.
        assertEquals("Grace", PreferenceUtils.getFirstName(signIn));
        assertTrue(PreferenceUtils.getIsLogin(signIn));
    }

    @Test
    public void forgottenPasswordMailsAResetLink() throws Exception {
        String email = newUser("reset-");
        Activity signIn = next(welcome(), R.id.btn_signin);
        // tv_forget opens the reset dialog, which becomes the latest dialog.
        signIn.findViewById(R.id.tv_forget).performClick();
        Dialog forget = ShadowDialog.getLatestDialog();
        ((EditText) forget.findViewById(R.id.et_forget)).setText(email);
        // The confirm click starts no screen: the confirmation message shows and the reset dialog
        // closes.
        assertNull(click(signIn, forget.findViewById(R.id.btn_confirm)));
        assertEquals(signIn.getString(R.string.email_forgot_popup_content), shownMessage());
        assertFalse(forget.isShowing());

        // -Dklikr.mail.log overrides the default path, which is relative to the working directory.
        File mailLog = new File(System.getProperty("klikr.mail.log", "server/run/mail.log"));
        String mails = new String(Files.readAllBytes(mailLog.toPath()), StandardCharsets.UTF_8);
        // The match includes a trailing \n, so the mail file must use LF line endings.
        assertTrue(mails.contains("To: " + email + "\n"));
        assertTrue(mails.contains("request_password_reset?token="));
    }

    @Test
    public void presentersCheckTheirFieldsBeforeAskingTheServer() throws Exception {
        String taken = newUser("taken-");
        Activity main = welcome();
        Activity signUp = next(main, R.id.btn_signup);
        // Checked with performClick instead of click, since the message is asserted at once and so
        // must show without waiting for the server; each step fixes the earlier field to reach the
        // next message.
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(signUp.getString(R.string.signup_popup_error_name), shownMessage());
        type(signUp, R.id.et_name, "Ada");
        // An address with no dot after the @ is refused as an email.
        type(signUp, R.id.et_email, "ada@example");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(signUp.getString(R.string.signup_popup_error_email), shownMessage());
        type(signUp, R.id.et_email, taken);
        type(signUp, R.id.et_password, "abc12");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(signUp.getString(R.string.signup_popup_error_shortpassword), shownMessage());
        // The short-password message also clears the password field.
        assertEquals("", text(signUp, R.id.et_password));
        type(signUp, R.id.et_password, PASSWORD);
        // Only the taken email reaches the server, so this step waits with click.
        assertNull(click(signUp, signUp.findViewById(R.id.btn_signup)));
        assertEquals(signUp.getString(R.string.email_taken), shownMessage());

        Activity signIn = next(main, R.id.btn_signin);
        // Sign in checks a blank email, then a malformed one, then a blank password, in that
        // order.
        signIn.findViewById(R.id.btn_signin).performClick();
        assertEquals(signIn.getString(R.string.email_signin_popup_error_blankemail), shownMessage());
        type(signIn, R.id.et_email, "grace.example.com");
        signIn.findViewById(R.id.btn_signin).performClick();
        assertEquals(signIn.getString(R.string.signup_popup_error_email), shownMessage());
        type(signIn, R.id.et_email, taken);
        signIn.findViewById(R.id.btn_signin).performClick();
        assertEquals(signIn.getString(R.string.email_signin_popup_error_blankpassword), shownMessage());
        // No user is signed in, since every sign-in check failed before the server was asked.
        assertNull(ParseUser.getCurrentUser());
    }

    /** A user made on the server outside the app, signed out again. */
    private static String newUser(String prefix) throws Exception {
        // The millisecond stamp keeps each user new, and the prefix shows which test made it.
        String email = prefix + System.currentTimeMillis() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(PASSWORD);
        user.put("fullName", "Grace Hopper");
        user.signUp();
        // Logged out, so the app's screens start with no current user.
        ParseUser.logOut();
        return email;
    }

    /** Starts the app and follows the splash to the welcome screen. */
    private static Activity welcome() {
        // Idling five seconds runs the splash's delayed start, and the screen it starts must be
        // MainActivity.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Activity main = start(shadowOf(launch).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Clicks a view that opens a screen at once, and starts that screen. */
    private static Activity next(Activity from, int id) {
        // Works only when the click starts a screen at once: otherwise getNextStartedActivity
        // returns null and start throws.
        from.findViewById(id).performClick();
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks a button that asks the server, and waits until the answer has been handled: the screen it started,
     * or null when it started none and a message shows instead.
     */
    private static Intent click(Activity activity, View button) throws InterruptedException {
        // Clears earlier dialogs, so a message left from a previous step is not taken for this
        // answer.
        ShadowDialog.reset();
        button.performClick();
        // Up to 300 rounds of 50 ms looper time plus a real 20 ms sleep, about six seconds of real
        // waiting, so the server's answer from another thread can arrive before the click gives
        // up.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // A started screen is returned even when a message also shows.
            if (started != null || shownMessage() != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the server");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the showing message dialog, or null. */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing, hidden or tv_msg-less dialog counts as no message.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_msg) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }
}
