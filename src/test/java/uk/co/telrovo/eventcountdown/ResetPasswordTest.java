/*
 * Checks the toast ResetPasswordActivity shows after asking Firebase Auth to send a reset email.
 * send() starts a fresh screen on each call, taps send, and idles so the request finishes before
 * the latest toast is read.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ResetPasswordTest extends AppTest {

    private static String send(String email) {
        ResetPasswordActivity screen = start(ResetPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.newemail)).setText(email);
        screen.findViewById(R.id.resetpassword_send).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void knownAddressIsSentInstructions() {
        String email = SignInTest.uniqueEmail();
        // The account must exist for the reset to succeed.
        SignInTest.account(email, "secret1");

        assertEquals("We have sent you instructions to reset your password!", send(email));
    }

    @Test
    public void unknownAddressFails() {
        // A newly made unique address has no account behind it.
        assertEquals("Failed to send reset email!", send(SignInTest.uniqueEmail()));
    }
}
