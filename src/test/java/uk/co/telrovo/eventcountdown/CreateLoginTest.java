/*
 * Drives CreateLogin against Firebase Auth and the database used by the tests. The screen's
 * event_title and event_desc fields take the email and password, and date_error shows its
 * messages. A good submission is linked to the anonymous user already signed in, so the uid stays
 * the same. Prefs and the user's database record are then marked premium and signed up, and the
 * screen finishes. Missing or badly formed input and an email already in use are refused, and the
 * screen stays open.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreateLoginTest extends AppTest {

    /**
     * Types both fields, taps submit and runs idle so asynchronous auth work completes, then
     * returns the error text shown.
     */
    private static String submit(CreateLogin screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.event_title)).setText(email);
        ((EditText) screen.findViewById(R.id.event_desc)).setText(password);
        screen.findViewById(R.id.submit_button).performClick();
        idle();
        return ((TextView) screen.findViewById(R.id.date_error)).getText().toString();
    }

    /**
     * Signs in anonymously and stores that uid as userid in prefs before the screen starts.
     */
    private static CreateLogin openAsAnonymousUser() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        prefs().edit().putString("userid", FirebaseAuth.getInstance().getCurrentUser().getUid()).apply();
        return start(CreateLogin.class);
    }

    @Test
    public void emailAndPasswordAreLinkedToTheAnonymousUser() {
        CreateLogin screen = openAsAnonymousUser();
        String uid = prefs().getString("userid", "");
        String email = SignInTest.uniqueEmail();

        submit(screen, email, "secret1");

        assertEquals("premium", prefs().getString("usertype", ""));
        assertEquals(email, prefs().getString("email", ""));
        assertEquals("yes", prefs().getString("signedup", ""));
        assertEquals("yes", read("userdetails/" + uid + "/signedup").getValue());
        assertTrue(screen.isFinishing());
        // Signing in again with the email afterwards returns the original anonymous uid, so the
        // credential was linked to it and no new account was made.
        FirebaseAuth.getInstance().signInAnonymously();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void badInputAndAnEmailInUseAreRefused() {
        String taken = SignInTest.uniqueEmail();
        // Registers the email beforehand, so the later submit of it meets an account that already
        // exists.
        SignInTest.account(taken, "secret1");
        CreateLogin screen = openAsAnonymousUser();

        // A valid email with an empty password gets the password message; an empty email, or one
        // without "@", gets the email message.
        assertEquals("Please enter your password.", submit(screen, "a@example.com", ""));
        assertEquals("Please enter a valid email address.", submit(screen, "", "secret1"));
        assertEquals("Please enter a valid email address.", submit(screen, "a.example.com", "secret1"));
        submit(screen, taken, "secret2");
        // An email in use shows a toast, stores no email and leaves the screen open.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("email", ""));
        assertFalse(screen.isFinishing());
    }
}
