/*
 * Tests drive ResetEmailActivity changing the signed-in account's address after checking its
 * password. open() creates a fresh Firebase account, stores its address under "email" and starts
 * the screen. send() fills both fields, taps send and idles so the auth calls finish. Results are
 * read from the latest AlertDialog and from the "email" preference.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResetEmailTest extends AppTest {

    /**
     * Address of the account open() made; kept to show that refused changes leave the stored email
     * as it was.
     */
    private String oldEmail;

    private ResetEmailActivity open() {
        oldEmail = SignInTest.uniqueEmail();
        SignInTest.account(oldEmail, "secret1");
        prefs().edit().putString("email", oldEmail).apply();
        return start(ResetEmailActivity.class);
    }

    private static void send(ResetEmailActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.newemail)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sendbutton).performClick();
        idle();
    }

    private static String dialogText(int id) {
        // Only the most recent dialog is read, so each check must follow its own send().
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emailIsChangedAfterSigningInAgain() {
        ResetEmailActivity screen = open();
        String newEmail = SignInTest.uniqueEmail();

        send(screen, newEmail, "secret1");

        assertEquals("Your email address is now " + newEmail, dialogText(R.id.alertLine1));
        assertEquals(newEmail, prefs().getString("email", ""));
        // Shows the new address reached the auth account itself, not only the preferences.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(newEmail, "secret1").isSuccessful());
    }

    @Test
    public void badAddressAndWrongPasswordAreRefused() {
        ResetEmailActivity screen = open();

        send(screen, "not-an-address", "secret1");
        assertEquals("Please enter a valid email address.", dialogText(R.id.twoLinesText2));
        send(screen, SignInTest.uniqueEmail(), "wrong");
        assertEquals("The password is not correct. Please try again.", dialogText(R.id.twoLinesText2));
        // Neither refusal changed the stored email.
        assertEquals(oldEmail, prefs().getString("email", ""));
    }
}
