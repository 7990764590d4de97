/*
 * Checks how CountdownLabels words an all-day date in list mode 1. The three Y/N flags allow
 * years, months and weeks. The amount is given in the largest allowed unit that the gap fills, and
 * falls back to days when none apply. The suffix is "to go" for a future date and "ago" for a past
 * one. The prefix and connector change with the same direction, and the per-unit texts are
 * two-digit.
 */
package uk.co.telrovo.eventcountdown;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** The largest unit the settings allow, and the past/future wording, for all-day events (list mode 1). */
public class CountdownLabelsTest extends AppTest {

    /**
     * Adds " 00:00:00" to give the stored date-time form at midnight; the flags go years, months,
     * weeks, then the context, then list mode 1.
     */
    private static CountdownLabels labels(LocalDate day, String years, String months, String weeks) {
        return new CountdownLabels(day + " 00:00:00", years, months, weeks, context(), 1);
    }

    /**
     * Joins the three public fields with spaces, for example "2 years to go".
     */
    private static String shown(CountdownLabels labels) {
        return labels.amount + " " + labels.unitName + " " + labels.suffix;
    }

    @Test
    public void futureEventCountsInTheLargestChosenUnit() {
        LocalDate today = LocalDate.now();
        // 2 years, 3 months and 17 days ahead: with years allowed it shows 2 years, and with
        // months only it shows 2×12+3 = 27 months.
        LocalDate ahead = today.plusYears(2).plusMonths(3).plusDays(17);
        assertEquals("2 years to go", shown(labels(ahead, "Y", "Y", "Y")));
        assertEquals("27 months to go", shown(labels(ahead, "N", "Y", "N")));
        // An amount of one takes the singular unit name.
        assertEquals("1 year to go", shown(labels(today.plusYears(1).plusDays(3), "Y", "N", "N")));
        assertEquals("1 month to go", shown(labels(today.plusMonths(1).plusDays(3), "N", "Y", "N")));

        // 17 days, with years allowed but not reached and weeks allowed, gives 2 weeks; the
        // remaining 3 days appear in getDaysText, zero-padded.
        CountdownLabels weeks = labels(today.plusDays(17), "Y", "N", "Y");
        assertEquals("2 weeks to go", shown(weeks));
        assertEquals("02", weeks.getWeeksText());
        assertEquals("03", weeks.getDaysText());
        // With no unit allowed the count stays in days.
        assertEquals("17 days to go", shown(labels(today.plusDays(17), "N", "N", "N")));
        assertEquals("1 day to go", shown(labels(today.plusDays(1), "N", "N", "N")));

        // With years and months allowed, the same gap splits into 2 years and 3 months.
        CountdownLabels both = labels(ahead, "Y", "Y", "N");
        assertEquals("02", both.getYearsText());
        assertEquals("03", both.getMonthsText());
        assertEquals("Counting down to", both.getPrefix());
        assertEquals("until", both.getConnector());
    }

    @Test
    public void pastEventCountsUpWithAgoWording() {
        LocalDate today = LocalDate.now();
        assertEquals("2 years ago", shown(labels(today.minusYears(2).minusMonths(1), "Y", "Y", "Y")));
        // 22 days back with only weeks allowed gives 22/7 = 3 whole weeks.
        assertEquals("3 weeks ago", shown(labels(today.minusDays(22), "N", "N", "Y")));
        CountdownLabels days = labels(today.minusDays(3), "N", "N", "N");
        assertEquals("3 days ago", shown(days));
        assertEquals("Counting up from", days.getPrefix());
        assertEquals("since", days.getConnector());
    }
}
