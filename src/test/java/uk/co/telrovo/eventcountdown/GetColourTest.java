/*
 * Checks how the colour picker gates premium colours. A free user who picks one sees an upgrade
 * dialog and keeps no colour. A user whose premiumdate is still ahead gets the colour saved and
 * the screen closes.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GetColourTest extends AppTest {

    /**
     * Grid position 30. The stored colour is the position plus one, so picking it saves "31".
     */
    private static final int PREMIUM_COLOUR = 30;

    private static GetColour pickPremiumColour() {
        GetColour screen = start(GetColour.class);
        GridView grid = screen.findViewById(R.id.colours_grid);
        // performItemClick with a null view fires the grid's item listener for position and id 30,
        // as a tap would.
        grid.performItemClick(null, PREMIUM_COLOUR, PREMIUM_COLOUR);
        return screen;
    }

    @Test
    public void aFreeUserPastTheFreeLimitIsOfferedTheUpgradeButNotDuringPremium() {
        prefs().edit().putString("usertype", "free").apply();
        pickPremiumColour();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Premium colour", ((TextView) dialog.findViewById(R.id.message1)).getText().toString());
        // The dialog sets prempage to 1 and leaves examcolour empty.
        assertEquals(1, prefs().getInt("prempage", 0));
        assertEquals("", prefs().getString("examcolour", ""));
        dialog.dismiss();

        // A premiumdate two days ahead, written with the pattern yyyy-MM-dd HH:mm:ss, lets the
        // same pick through.
        String premiumDate = LocalDateTime.now().plusDays(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        prefs().edit().putString("premiumdate", premiumDate).putString("showpaywall", premiumDate).apply();
        GetColour running = pickPremiumColour();

        assertEquals(String.valueOf(PREMIUM_COLOUR + 1), prefs().getString("examcolour", ""));
        assertTrue(running.isFinishing());
    }
}
