/*
 * Tests drive the PremiumReward screen's watch-ad and no-thanks buttons and check what it writes
 * to shared preferences: the "premadno" ad counter, "premiumdate", "showpaywall" and "prempage".
 * Each test seeds "usertype", and any earlier premium state, before start(), because the screen
 * reads them when it opens. Dates are stored as "yyyy-MM-dd HH:mm:ss" text. They are compared
 * within a minute where the screen takes the current time itself, and compared exactly where they
 * extend a seeded date.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PremiumRewardTest extends AppTest {

    /**
     * Pattern of the dates the screen stores; used both to parse them and to build seeded values
     * that must round-trip exactly.
     */
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static String text(PremiumReward screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The stored date lies within a minute of the expected one. */
    private static void assertAbout(LocalDateTime expected, String stored) {
        // Math.abs lets the stored time fall on either side of the expected one. For example,
        // expected 12:00:00 and stored 12:00:59 gives 59 and passes, while 12:01:00 gives 60 and
        // fails.
        long seconds = Duration.between(expected, LocalDateTime.parse(stored, STORED)).getSeconds();
        assertTrue(stored + " is not about " + expected, Math.abs(seconds) < 60);
    }

    private static void watch(PremiumReward screen) {
        screen.findViewById(R.id.button_watch_ads).performClick();
        // idle() runs the queued ad callbacks and preference writes before the caller reads any
        // state.
        idle();
    }

    @Test
    public void threeWatchedAdsGiveSevenDaysOfPremium() {
        // Set before start() so the screen opens in the free-user state that offers the ads.
        prefs().edit().putString("usertype", "free").apply();
        PremiumReward screen = start(PremiumReward.class);

        // consent was asked for, so an ad has loaded
        assertEquals("Watch a short video to get Premium free", text(screen, R.id.button_ad_text));
        assertEquals("Watch ad 1 of 3", text(screen, R.id.button_watch_ads));

        // a double tap shows the one loaded ad once
        screen.findViewById(R.id.button_watch_ads).performClick();
        // The first tap is not idled, so both taps meet the same loaded ad; the counter moving
        // only from 1 to 2 shows the second tap was ignored.
        watch(screen);
        assertEquals(2, prefs().getInt("premadno", 0));
        assertEquals("Watch ad 2 of 3", text(screen, R.id.button_watch_ads));

        watch(screen);
        assertEquals(3, prefs().getInt("premadno", 0));
        assertEquals("Watch ad 3 of 3", text(screen, R.id.button_watch_ads));
        // Two finished ads give no Premium yet.
        assertTrue(prefs().getString("premiumdate", "").isEmpty());

        // The third ad grants seven days, copies the same date into "showpaywall" and starts the
        // counter again at 1.
        watch(screen);
        String premiumDate = prefs().getString("premiumdate", "");
        assertAbout(LocalDateTime.now().plusDays(7), premiumDate);
        assertEquals(premiumDate, prefs().getString("showpaywall", ""));
        assertEquals(1, prefs().getInt("premadno", 0));
        assertEquals("You have Premium!", text(screen, R.id.pageTitle));
        assertEquals("Watch ad 1 of 3", text(screen, R.id.button_watch_ads));
    }

    @Test
    public void noThanksPutsThePaywallOffUntilTomorrow() {
        prefs().edit().putString("usertype", "free").apply();
        PremiumReward screen = start(PremiumReward.class);

        screen.findViewById(R.id.button_no_thanks).performClick();

        // Declining sets the paywall date one day ahead and closes the screen.
        assertAbout(LocalDateTime.now().plusDays(1), prefs().getString("showpaywall", ""));
        assertEquals(2, prefs().getInt("prempage", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void whilePremiumRunsMoreAdsExtendItByAWeek() {
        // withNano(0) makes the seeded text round-trip exactly, so end.plusDays(7) formatted the
        // same way can be compared with assertEquals.
        LocalDateTime end = LocalDateTime.now().plusDays(3).withNano(0);
        String premiumDate = end.format(STORED);
        prefs().edit().putString("usertype", "free").putString("premiumdate", premiumDate)
                .putString("showpaywall", premiumDate).putInt("premadno", 3).apply();
        PremiumReward screen = start(PremiumReward.class);

        assertEquals("You have Premium!", text(screen, R.id.pageTitle));
        assertEquals("Watch ad 3 of 3", text(screen, R.id.button_watch_ads));
        assertEquals("Want more days? Watch another video", text(screen, R.id.button_ad_text));
        // The long-date pattern uses the default locale, as the screen's own text does.
        assertEquals("Premium until " + end.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy")),
                text(screen, R.id.premPrice));

        watch(screen);
        // The extension counts from the current end, not from now: an end 3 days away becomes 10
        // days away.
        assertEquals(end.plusDays(7).format(STORED), prefs().getString("premiumdate", ""));
        assertEquals(end.plusDays(7).format(STORED), prefs().getString("showpaywall", ""));
    }
}
