/*
 * Tests Alerts, whose selection is a string of |token| entries such as "|1dy||1wk|". Tapping an
 * option toggles its token. "none" stands for an empty selection, and "default" means the event
 * follows the default alerts. Save writes the selection to the alertstring pref. With defaultalert
 * 1 it instead edits the user's default, in prefs and in the database.
 */
package uk.co.telrovo.eventcountdown;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlertsTest extends AppTest {

    /**
     * Each call uses a new user, with alertstring seeded as the event's current alerts.
     */
    private static Alerts startFor(String alertString) {
        prefs().edit().putString("userid", "t3-alerts-" + System.nanoTime()).putString("usertype", "premium")
                .putString("alertstring", alertString).apply();
        return start(Alerts.class);
    }

    /**
     * Checks selectedAlert straight after the click with no idle, so the toggle is expected to
     * take effect immediately.
     */
    private static void tap(Alerts alerts, int button, String expected) {
        alerts.findViewById(button).performClick();
        assertEquals(expected, alerts.selectedAlert);
    }

    @Test
    public void tappingAnOptionAddsOrRemovesItsToken() {
        Alerts alerts = startFor("|1dy|");
        // Toggling on appends at the end ("|1dy|" becomes "|1dy||1wk|"). Toggling off removes the
        // token in place. Removing the last token gives "none", and the next tap starts a new
        // string from that state.
        tap(alerts, R.id.oneweekbutton, "|1dy||1wk|");
        tap(alerts, R.id.onedaybutton, "|1wk|");
        tap(alerts, R.id.oneweekbutton, "none");
        tap(alerts, R.id.onemonthbutton, "|1mo|");
        tap(alerts, R.id.fivebutton, "|1mo||5mi|");
        alerts.findViewById(R.id.savebutton).performClick();
        assertEquals("|1mo||5mi|", prefs().getString("alertstring", ""));
        assertTrue(alerts.isFinishing());
    }

    @Test
    public void noneClearsAndDefaultFollowsTheDefaultAlerts() {
        Alerts alerts = startFor("|1dy||1wk|");
        tap(alerts, R.id.nonebutton, "none");
        alerts.findViewById(R.id.savebutton).performClick();
        assertEquals("none", prefs().getString("alertstring", ""));

        alerts = startFor("|1dy|");
        // Save stores the word "default", not the default tokens.
        alerts.findViewById(R.id.defaultbutton).performClick();
        alerts.findViewById(R.id.savebutton).performClick();
        assertEquals("default", prefs().getString("alertstring", ""));
    }

    @Test
    public void anOptionTappedAfterDefaultChangesTheDefaultAlerts() {
        // Once default is chosen, the selection becomes the stored default "|1hr|". Later taps
        // edit that set: first appending 1wk, then removing 1hr.
        prefs().edit().putString("defaultalerttext", "|1hr|").apply();
        Alerts alerts = startFor("|1dy|");
        tap(alerts, R.id.defaultbutton, "|1hr|");
        tap(alerts, R.id.oneweekbutton, "|1hr||1wk|");
        tap(alerts, R.id.onehrbutton, "|1wk|");
    }

    @Test
    public void eventWithoutAlertsShowsTheFallbackDefault() {
        // With no alerts stored, the fallback set is shown and is also written to
        // defaultalerttext. Saving then records "default".
        Alerts alerts = startFor("");
        assertEquals("|1dy||1mo||6mo||1yr|", alerts.selectedAlert);
        assertEquals("|1dy||1mo||6mo||1yr|", prefs().getString("defaultalerttext", ""));
        alerts.findViewById(R.id.savebutton).performClick();
        assertEquals("default", prefs().getString("alertstring", ""));
    }

    @Test
    public void defaultModeLoadsTheUsersDefaultAndSavesItChanged() {
        String user = "t3-alerts-" + System.nanoTime();
        // In default mode the default option is hidden and the current default is loaded from
        // userdetails. Save writes the result to both the pref and the database, and leaves
        // alertstring empty.
        prefs().edit().putString("userid", user).putString("usertype", "premium").putInt("defaultalert", 1).apply();
        write("userdetails/" + user + "/defaultalerts", "|1hr|");
        Alerts alerts = start(Alerts.class);
        assertEquals(View.GONE, alerts.findViewById(R.id.defaultoption).getVisibility());
        tap(alerts, R.id.onedaybutton, "|1hr||1dy|");
        alerts.findViewById(R.id.savebutton).performClick();
        idle();
        assertEquals("|1hr||1dy|", prefs().getString("defaultalerttext", ""));
        assertEquals("|1hr||1dy|", read("userdetails/" + user + "/defaultalerts").getValue());
        assertEquals("", prefs().getString("alertstring", ""));

        // Without a user id the default is kept on the device only.
        prefs().edit().putString("userid", "").putString("defaultalerttext", "|1hr|").apply();
        alerts = start(Alerts.class);
        tap(alerts, R.id.onedaybutton, "|1hr||1dy|");
        alerts.findViewById(R.id.savebutton).performClick();
        // Checks that nothing was written at this database path.
        assertNull(read("userdetails/defaultalerts").getValue());
    }
}
