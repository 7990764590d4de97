/*
 * Tests exercise the Settings screen: its switches are written to preferences and read back when
 * the screen reopens, and its entries open UserDetails, ResetEmailActivity and Alerts. open()
 * stores "usertype" and a per-instance "userid" before starting, since the screen shows or hides
 * entries by user type. The Alerts test then starts Alerts with the intent Settings sent and
 * checks the default alerts saved to both the database and preferences.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * A random suffix keeps each test's database path under userdetails separate.
     */
    private final String userId = "t4set" + UUID.randomUUID();

    private Settings open(String userType) {
        prefs().edit().putString("usertype", userType).putString("userid", userId).apply();
        return start(Settings.class);
    }

    private static boolean on(Settings screen, int id) {
        return ((Switch) screen.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreStoredAndShownAgainWhenTheScreenReopens() {
        Settings screen = open("premium");
        // switch4 starts on with nothing stored, matching "randomcolor" defaulting to true.
        assertTrue(on(screen, R.id.switch4));
        // Each click flips one switch once: the three count switches turn on and are stored as
        // "Y", and switch4 turns off.
        for (int id : new int[]{R.id.switch3, R.id.switch2, R.id.switch1, R.id.switch4}) {
            screen.findViewById(id).performClick();
        }

        assertEquals("Y", prefs().getString("showyears", ""));
        assertEquals("Y", prefs().getString("showmonths", ""));
        assertEquals("Y", prefs().getString("showweeks", ""));
        assertFalse(prefs().getBoolean("randomcolor", true));
        stopStarted();
        // Changing "showmonths" while the screen is closed shows that reopening reads preferences;
        // switch2 reading off ties it to that key.
        prefs().edit().putString("showmonths", "N").apply();
        Settings again = start(Settings.class);
        assertTrue(on(again, R.id.switch3));
        assertFalse(on(again, R.id.switch2));
        assertTrue(on(again, R.id.switch1));
        assertFalse(on(again, R.id.switch4));
    }

    @Test
    public void userAccountOpensUserDetails() {
        Settings screen = open("premium");
        screen.findViewById(R.id.useraccount).performClick();

        assertEquals(".UserDetails", nextStarted(screen));
    }

    @Test
    public void changeEmailOpensResetEmailAndIsHiddenFromFreeUsers() {
        Settings screen = open("premium");
        screen.findViewById(R.id.changeemail).performClick();

        assertEquals(".ResetEmailActivity", nextStarted(screen));
        stopStarted();
        // Free users do not see the change-email entry.
        assertEquals(View.GONE, open("free").findViewById(R.id.changeemail).getVisibility());
    }

    @Test
    public void defaultAlertsOpensAlertsThatSavesTheUsersDefault() {
        Settings screen = open("premium");
        screen.findViewById(R.id.alerts).performClick();
        // The intent is read directly, not through nextStarted, so its extras can be handed to
        // Alerts.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(".Alerts", next.getComponent().getShortClassName());

        Alerts alerts = start(Alerts.class, next);
        // The per-event "default" option is hidden while editing the user's default itself.
        assertEquals(View.GONE, alerts.findViewById(R.id.defaultoption).getVisibility());
        alerts.findViewById(R.id.fivebutton).performClick();
        alerts.findViewById(R.id.savebutton).performClick();
        idle();
        String saved = read("userdetails/" + userId + "/defaultalerts").getValue(String.class);
        // contains() is used because the saved string may hold other alerts besides the one
        // tapped.
        assertTrue(saved.contains("|5mi|"));
        assertEquals(saved, prefs().getString("defaultalerttext", ""));
        // Saving the default leaves the per-event alert string empty.
        assertEquals("", prefs().getString("alertstring", ""));
    }
}
