/*
 * Each test goes through save(), which puts a fresh user id in preferences, starts the screen,
 * types a name, clicks save and idles. It then checks the profile in the database, preferences,
 * the latest toast and whether the screen finished.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserDetailsTest extends AppTest {

    /**
     * A random suffix gives each test its own user path, so records other tests leave in the
     * database can't change the reads.
     */
    private final String userId = "t4usr" + UUID.randomUUID();

    private UserDetails save(String name) {
        prefs().edit().putString("userid", userId).apply();
        UserDetails screen = start(UserDetails.class);
        ((EditText) screen.findViewById(R.id.username_field)).setText(name);
        screen.findViewById(R.id.saveButton).performClick();
        idle();
        return screen;
    }

    @Test
    public void usernameIsSavedToTheProfileWithAColour() {
        // The trailing newline is typed on purpose; the stored name must come back without it.
        UserDetails screen = save("Ann\n");

        DataSnapshot profile = read("userprofile/" + userId);
        assertEquals("Ann", profile.child("username").getValue(String.class));
        int colour = Integer.parseInt(profile.child("usercolour").getValue(String.class));
        // The colour is stored as a string and must parse to a number from 1 to 30.
        assertTrue(colour >= 1 && colour <= 30);
        assertEquals("Ann", prefs().getString("username", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankNameIsRefused() {
        // Spaces alone count as blank: nothing is stored and the screen stays open.
        UserDetails screen = save("  ");

        assertEquals("Please enter a user name.", ShadowToast.getTextOfLatestToast());
        assertNull(read("userprofile/" + userId + "/username").getValue());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void premiumUserWithoutEmailIsSentToCreateALogin() {
        // Written before save() starts the screen, so the screen finds the user premium and copies
        // that into preferences.
        write("userdetails/" + userId + "/usertype", "premium");

        assertEquals(".CreateLogin", nextStarted(save("Ann")));
        assertEquals("premium", prefs().getString("usertype", ""));
    }
}
