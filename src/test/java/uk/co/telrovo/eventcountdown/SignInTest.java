/*
 * Checks the SignIn screen against Firebase Auth. account() makes an email account by linking a
 * credential to an anonymous user, and uniqueEmail() gives addresses that never repeat. signIn()
 * fills both fields, taps sign in, idles and returns the error text. A successful sign-in stores
 * the user's id, type, email and default alerts in preferences and closes the screen.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    /** An account with this email and password, made as CreateLogin makes one; answers its uid. */
    static String account(String email, String password) {
        // The anonymous user is created first, so the email credential is linked onto it and keeps
        // its uid.
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.linkWithCredential(EmailAuthProvider.getCredential(email, password));
        // Lets the link finish before the uid is used.
        idle();
        return user.getUid();
    }

    static String uniqueEmail() {
        // Hyphens are removed from a random UUID, so each call gives a new, unused address.
        return "t4" + UUID.randomUUID().toString().replace("-", "") + "@example.com";
    }

    private static String signIn(SignIn screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.signinbutton).performClick();
        idle();
        // The error text is returned even after a success, where the caller ignores it.
        return ((TextView) screen.findViewById(R.id.errortext)).getText().toString();
    }

    @Test
    public void rightPairSignsInStoresTheUserAndItsDefaultAlerts() {
        String email = uniqueEmail();
        String uid = account(email, "secret1");
        // Sign-in copies this value into "defaultalerttext".
        write("userdetails/" + uid + "/defaultalerts", "|1dy|");

        SignIn screen = start(SignIn.class);
        // The spaces around the email are trimmed, since the stored email equals the bare address.
        signIn(screen, " " + email + " ", "secret1");

        assertEquals(uid, prefs().getString("userid", ""));
        assertEquals("premium", prefs().getString("usertype", ""));
        assertEquals("yes", prefs().getString("signedup", ""));
        assertEquals(email, prefs().getString("email", ""));
        assertEquals("|1dy|", prefs().getString("defaultalerttext", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badInputAndWrongPairShowTheirErrors() {
        String email = uniqueEmail();
        account(email, "secret1");
        SignIn screen = start(SignIn.class);

        // A password of only whitespace counts as missing.
        assertEquals("Please enter your password.", signIn(screen, email, " "));
        assertEquals("Please enter a valid email address.", signIn(screen, "", "secret1"));
        assertEquals("Please enter a valid email address.", signIn(screen, "nobody.example.com", "secret1"));
        assertEquals("Sign in failed. Check your email and password.", signIn(screen, email, "wrong"));
        // Failed attempts leave no user stored and keep the screen open.
        assertEquals("", prefs().getString("userid", ""));
        assertFalse(screen.isFinishing());
    }
}
