/*
 * EventSchedule is built from a premium end date, a paywall date, a user type and an action code.
 * In these tests, code 1 reads the state, 3 gives the date the paywall is put off to, and 2 gives
 * the end of a seven-day premium extension. The mode is 1 for a paid user, 2 while a premium date
 * is still ahead, and 3 otherwise. The free flag is 1 only when the paywall is due. Times are
 * compared to within a minute, because the code under test reads the clock at a different moment.
 */
package uk.co.telrovo.eventcountdown;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventScheduleTest extends AppTest {

    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static String fromNow(Duration shift) {
        return LocalDateTime.now().plus(shift).format(STORED);
    }

    /**
     * Passes when the stored time is less than 60 seconds from the expected one, in either
     * direction.
     */
    private static void assertAbout(LocalDateTime expected, String stored) {
        long seconds = Duration.between(expected, LocalDateTime.parse(stored, STORED)).getSeconds();
        assertTrue(stored + " is not about " + expected, Math.abs(seconds) < 60);
    }

    @Test
    public void aFreeUserWhoNeverSawThePaywallIsLimitedAndDue() {
        // With no dates, a free user is limited (mode 3) and the paywall is due (flag 1).
        EventSchedule rules = new EventSchedule("", "", "free", 1);
        assertEquals(3, rules.getMode());
        assertEquals(1, rules.getFreeFlag());

        // declining puts the paywall off by a day; seven days of premium start now
        assertAbout(LocalDateTime.now().plusDays(1), new EventSchedule("", "", "free", 3).getStart());
        assertAbout(LocalDateTime.now().plusDays(7), new EventSchedule("", "", "free", 2).getEnd());
    }

    @Test
    public void runningPremiumCountsItsDaysLeftAndExtendsFromItsEnd() {
        // 3 days and 6 hours ahead, with nanos cut so the value survives formatting; the partial
        // day makes 4 days left.
        LocalDateTime end = LocalDateTime.now().plusDays(3).plusHours(6).withNano(0);
        String premiumDate = end.format(STORED);

        EventSchedule rules = new EventSchedule(premiumDate, premiumDate, "free", 1);
        assertEquals(2, rules.getMode());
        assertEquals(4, rules.getDaysBetween());
        assertEquals(0, rules.getFreeFlag());
        // The display form is the full weekday, the day, the month name and the year.
        assertEquals(end.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy")), rules.getDisplayDate());

        // A running premium is extended by seven days from its own end, not from now.
        assertEquals(end.plusDays(7).format(STORED), new EventSchedule(premiumDate, premiumDate, "free", 2).getEnd());
    }

    @Test
    public void thePaywallIsDueOnceItsDateOrThePremiumEndHasPassed() {
        // A paywall date a day ahead leaves the user limited but not yet due.
        EventSchedule notDue = new EventSchedule("", fromNow(Duration.ofDays(1)), "free", 1);
        assertEquals(3, notDue.getMode());
        assertEquals(0, notDue.getFreeFlag());

        EventSchedule due = new EventSchedule("", fromNow(Duration.ofHours(-1)), "free", 1);
        assertEquals(3, due.getMode());
        assertEquals(1, due.getFreeFlag());

        String expired = fromNow(Duration.ofDays(-2));
        // A premium end two days past makes both the mode and the flag revert.
        EventSchedule ended = new EventSchedule(expired, expired, "free", 1);
        assertEquals(3, ended.getMode());
        assertEquals(1, ended.getFreeFlag());
    }

    @Test
    public void aPaidUserHasEverythingAndNoPaywall() {
        // The "premium" type gives mode 1 and no paywall, even with empty dates.
        EventSchedule rules = new EventSchedule("", "", "premium", 1);

        assertEquals(1, rules.getMode());
        assertEquals(0, rules.getFreeFlag());
    }
}
