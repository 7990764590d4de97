package uk.co.telrovo.eventcountdown;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;

public class EventDateTimeTest extends AppTest {

    /**
     * Events are given to minute precision; getIsoDate answers with seconds, so the expected
     * values are formatted with ISO.
     */
    private static final DateTimeFormatter GIVEN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Truncating to the minute makes the expected values end in :00, the same as a date parsed
     * from GIVEN.
     */
    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
    }

    /** The month and day of when, stored in leap year 2020, and its next yearly date from now. */
    private static void assertYearly(LocalDateTime when) {
        // A yearly event keeps only its month, day and time. The year it was first given in plays
        // no part.
        LocalDateTime stored = when.withYear(2020);
        LocalDateTime next = stored.withYear(now().getYear());
        // A date already passed this year moves to next year. The two calls, an hour before and an
        // hour after now, cover both cases.
        if (next.isBefore(now())) {
            next = next.plusYears(1);
        }
        assertEquals(next.format(ISO), new EventDateTime(stored.format(GIVEN), 2).getIsoDate());
    }

    @Test
    public void yearlyEventsFallOnTheirNextAnniversary() {
        assertYearly(now().minusHours(1));
        assertYearly(now().plusHours(1));
    }

    @Test
    public void monthlyEventsFallOnTheirDayThisMonthOrNext() {
        // the first of the month at midnight has passed: next month
        LocalDateTime nextFirst = now().toLocalDate().withDayOfMonth(1).plusMonths(1).atStartOfDay();
        assertEquals(nextFirst.format(ISO), new EventDateTime("2020-01-01 00:00", 3).getIsoDate());

        // an hour from now is still ahead (January has every day of the month); across a
        // month end it is the first of the next month, again that hour
        LocalDateTime soon = now().plusHours(1);
        assertEquals(soon.format(ISO), new EventDateTime(soon.withYear(2020).withMonth(1).format(GIVEN), 3).getIsoDate());
    }

    @Test
    public void weeklyEventsFallOnTheirNextWeekday() {
        // Twenty-three days is three weeks and two days. The same weekday therefore comes round
        // again 7 - 2 = 5 days from now.
        LocalDateTime past = now().minusDays(23);
        assertEquals(now().plusDays(5).format(ISO), new EventDateTime(past.format(GIVEN), 4).getIsoDate());

        LocalDateTime ahead = now().plusDays(3);
        assertEquals(ahead.format(ISO), new EventDateTime(ahead.format(GIVEN), 4).getIsoDate());
    }

    @Test
    public void monthIsZeroBasedForAGivenDateAndForNow() {
        // March gives 2, so months count from zero. An empty date falls back to the current month.
        assertEquals(2, new EventDateTime("2020-03-15 10:30", 1).getMonth());
        assertEquals(LocalDate.now().getMonthValue() - 1, new EventDateTime("", 1).getMonth());
    }
}
