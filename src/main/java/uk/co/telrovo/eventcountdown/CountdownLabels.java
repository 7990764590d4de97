/*
 * Turns one event date-time string into the texts a countdown shows: a formatted date, a past or
 * future prefix, connector and suffix, zero-padded years, months, weeks, days, hours, minutes and
 * seconds, and a single amount with a localized unit name. The constructor does all the work: it
 * compares the event with the current clock and fills the fields, which the getters then read. The
 * flags y, m and w ("Y" to enable) decide whether years, months and weeks take up part of the
 * difference. caseNo changes how future all-day events and future events whose clock time is
 * earlier than now are counted.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class CountdownLabels {

    /**
     * Chosen together from the future_event/until/togo or past_event/since/ago string resources,
     * depending on whether the event lies after the current moment.
     */
    String prefix;
    String connector;
    String suffix;
    String yearsText;
    String monthsText;
    String weeksText;
    String daysText;
    String hoursText;
    String minutesText;
    String secondsText;
    /**
     * amount holds a non-negative count and unitName the localized name of the largest enabled
     * unit that is not zero, as picked by the chain at the end of the constructor.
     */
    String amount;
    String unitName;
    String dateText;
    /**
     * Y when the event's calendar date is today's, otherwise N; the unit chain uses it to show 1
     * day for an event on another date that is less than a whole day away.
     */
    String isToday;
    /**
     * Calendar difference from today, or from tomorrow in the caseNo 2 case, to the event date;
     * time of day plays no part in it.
     */
    Period period;
    private Context context;

    /**
     * edt is read by fixed positions, so once a bare date is padded its first 16 characters must
     * follow yyyy-MM-dd HH:mm.
     */
    CountdownLabels(String edt, String y, String m, String w, Context context, int caseNo) {

        this.context = context;

        DateTimeFormatter dateTimeParser = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        DateTimeFormatter dateParser = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String ds = edt;

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat dateTimeFormat = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm");
        DateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy");
        ParsePosition pos = new ParsePosition(0);

        // A bare 10-character date gets midnight appended so that the parse below and the
        // substrings at positions 11 to 16 find a time.
        if (ds.length() == 10) {
            edt = ds + " 00:00:00";
        }

        // The parse stops after HH:mm, so a trailing :00 is ignored; dateText starts as date plus
        // time and is narrowed to the date alone below for midnight events.
        Date date = parseFormat.parse(edt, pos);
        dateText = dateTimeFormat.format(date);

        // Checks that position 11 holds a digit; if it does not, the time part is replaced with
        // midnight so the LocalDateTime parse still gets yyyy-MM-dd HH:mm.
        if (!"0123456789".contains(edt.substring(11, 12))) {
            edt = edt.substring(0, 10) + " 00:00:00";
        }

        LocalDateTime ldt = LocalDateTime.parse(edt.substring(0, 16), dateTimeParser);
        LocalDate ld = LocalDate.parse(edt.substring(0, 10), dateParser);
        LocalDate today = LocalDate.now();
        LocalDateTime ldtNow = LocalDateTime.now();
        if (ld.isEqual(today)) {
            isToday = "Y";
        } else {
            isToday = "N";
        }

        // Both are zero-padded HH:mm, so comparing them as text orders them by clock time, which
        // the caseNo 2 check below relies on.
        String eventTime = ldt.toString().substring(11, 16);

        String todayText = today.toString();
        String now = ldtNow.toString().substring(11, 16);

        // Each label is looked up by resource name in this package; all six names must exist,
        // because an unknown name yields identifier 0 and getString then throws.
        int stringId = context.getResources().getIdentifier("future_event", "string", "uk.co.telrovo.eventcountdown");
        String future_event = context.getResources().getString(stringId);
        stringId = context.getResources().getIdentifier("past_event", "string", "uk.co.telrovo.eventcountdown");
        String past_event = context.getResources().getString(stringId);
        stringId = context.getResources().getIdentifier("since", "string", "uk.co.telrovo.eventcountdown");
        String since = context.getResources().getString(stringId);
        stringId = context.getResources().getIdentifier("until", "string", "uk.co.telrovo.eventcountdown");
        String until = context.getResources().getString(stringId);
        stringId = context.getResources().getIdentifier("togo", "string", "uk.co.telrovo.eventcountdown");
        String togo = context.getResources().getString(stringId);
        stringId = context.getResources().getIdentifier("ago", "string", "uk.co.telrovo.eventcountdown");
        String ago = context.getResources().getString(stringId);

        /* determine whether this it a past or future event */
        int isPast;
        // Compares the ISO texts of the two date-times; an event at exactly the current moment
        // counts as past.
        if (ldt.toString().compareTo(ldtNow.toString()) > 0) {
            isPast = 0;
            prefix = future_event;
            connector = until;
            suffix = togo;
        } else {
            isPast = 1;
            prefix = past_event;
            connector = since;
            suffix = ago;
        }

        // A time of 00:00 marks an all-day event and dateText drops the time. For a future one
        // under caseNo 1, the clock is reset to the start of today, so hours, minutes, seconds and
        // years count from midnight rather than from now.
        String timePart = edt.substring(11, 16);
        if (timePart.equals("00:00")) {
            if (isPast == 0) {
                if (caseNo == 1) {
                    ldtNow = LocalDate.now().atStartOfDay();
                    // hours, mins & secs are from this date
                }
            }
            dateText = dateFormat.format(date);
        }

        // Splits the signed seconds between now and the event into what is left over after whole
        // days: 90061 seconds (1 day, 1 hour, 1 minute, 1 second) gives hours 3661 / 3600 = 1,
        // minutes 61 / 60 = 1 and seconds 61 % 60 = 1. For a past event all three are negative
        // because % keeps the sign, and the padded texts drop it with Math.abs.
        int hours = (int) Math.floor((int) (ChronoUnit.SECONDS.between(ldtNow, ldt) % 86400) / 3600);
        int mins = (int) Math.floor((int) (ChronoUnit.SECONDS.between(ldtNow, ldt) % 3600) / 60);
        int secs = (int) (ChronoUnit.SECONDS.between(ldtNow, ldt) % 3600) % 60;

        // Under caseNo 2, when a future event's clock time is earlier than now, the day count
        // starts from tomorrow so a part day is not counted as a whole one: at 18:00, with the
        // event at 09:00 tomorrow, the period is 0 days and hours shows 15.
        if (now.compareTo(eventTime) > 0 && caseNo == 2 && isPast == 0) {
            today = today.plusDays(1);
        }
        period = Period.between(today, ld);

        // Whole years between the exact date-times, replaced by the calendar period's years for a
        // future all-day event under caseNo 1.
        long years = ChronoUnit.YEARS.between(ldtNow, ldt);
        if (isPast == 0) {
            if (timePart.equals("00:00") && caseNo == 1) {
                years = period.getYears();
            }
        }

        long totalSecs = ChronoUnit.SECONDS.between(ldtNow, ldt);
        // The texts hold absolute values, so past and future events show the same digits; 5
        // becomes 05, while larger numbers keep their width.
        yearsText = padZero(String.valueOf(Math.abs(years)));
        hoursText = padZero(String.valueOf(Math.abs(hours)));
        minutesText = padZero(String.valueOf(Math.abs(mins)));
        secondsText = padZero(String.valueOf(Math.abs(secs)));

        int days = 0;
        // Days start as whole days between the date-times. With months enabled, days become those
        // left after whole months in period, and months come from period (under 12, with years on)
        // or are the total month count.
        days = (int) ChronoUnit.DAYS.between(ldtNow, ldt);
        int weeks = 0;
        long months = 0;
        if (m.equals("Y")) {
            days = period.getDays();
            if (y.equals("Y")) {
                months = period.getMonths();
            } else {
                months = ChronoUnit.MONTHS.between(ldtNow, ldt);
                if (isPast == 0) {
                    if (timePart.equals("00:00") && caseNo == 1) {
                        months = period.getYears() * 12 + period.getMonths();
                    }
                }
            }
            // monthsText and weeksText stay null unless their flag is Y.
            monthsText = padZero(String.valueOf(Math.abs(months)));
        }

        if (w.equals("Y")) {
            // Moves whole weeks out of the days: 17 days become 2 weeks and 3 days, and since
            // integer division truncates toward zero, -17 gives -2 weeks and -3 days.
            weeks = days / 7;
            weeksText = padZero(String.valueOf(Math.abs(weeks)));
            days = days - (7 * weeks);
        }

        daysText = padZero(String.valueOf(Math.abs(days)));
        String units = "years";

        // Picks the first enabled unit that is not zero, largest first, and shows its absolute
        // value with a singular unit for 1 or -1: years 0 with months 3 and m Y gives 3 months.
        // The final else is reached only with days 0 on today's date, hours 0 and minutes 0 or -1,
        // giving 0 or 1 minute.
        if (years > 1 && y.equals("Y")) {
            amount = String.valueOf(years);
        } else if (years == 1 && y.equals("Y")) {
            amount = "1";
            units = "year";
        } else if (years < -1 && y.equals("Y")) {
            amount = String.valueOf(Math.abs(years));
            units = "years";
        } else if (years == -1 && y.equals("Y")) {
            amount = "1";
            units = "year";
        } else if (months > 1 && m.equals("Y")) {
            amount = String.valueOf(months);
            units = "months";
        } else if (months == 1 && m.equals("Y")) {
            amount = "1";
            units = "month";
        } else if (months < -1 && m.equals("Y")) {
            amount = String.valueOf(Math.abs(months));
            units = "months";
        } else if (months == -1 && m.equals("Y")) {
            amount = "1";
            units = "month";
        } else if (weeks > 1 && w.equals("Y")) {
            amount = String.valueOf(weeks);
            units = "weeks";
        } else if (weeks == 1 && w.equals("Y")) {
            amount = "1";
            units = "week";
        } else if (weeks < -1 && w.equals("Y")) {
            amount = String.valueOf(Math.abs(weeks));
            units = "weeks";
        } else if (weeks == -1 && w.equals("Y")) {
            amount = "1";
            units = "week";
        } else if (days > 1) {
            amount = String.valueOf(days);
            units = "days";
        } else if (days == 1) {
            amount = "1";
            units = "day";
        } else if (days == 0 && isToday.equals("N")) {
            amount = "1";
            units = "day";
        } else if (days < -1) {
            amount = String.valueOf(Math.abs(days));
            units = "days";
        } else if (days == -1) {
            amount = "1";
            units = "day";
        } else if (hours > 1 && days == 0) {
            amount = String.valueOf(hours);
            units = "hours";
        } else if (hours == 1 && days == 0) {
            amount = "1";
            units = "hour";
        } else if (hours < -1) {
            amount = String.valueOf(Math.abs(hours));
            units = "hours";
        } else if (hours == -1) {
            amount = "1";
            units = "hour";
        } else if (mins > 1 && days == 0) {
            amount = String.valueOf(mins);
            units = "minutes";
        } else if (mins > 0 && days == 0) {
            amount = "1";
            units = "minute";
        } else if (mins < -1) {
            amount = String.valueOf(Math.abs(mins));
            units = "minutes";
        } else {
            amount = String.valueOf(Math.abs(mins));
            units = "minute";
        }

        // units doubles as a string resource name, so resources named years, year, months, month,
        // weeks, week, days, day, hours, hour, minutes and minute must all exist.
        stringId = context.getResources().getIdentifier(units, "string", "uk.co.telrovo.eventcountdown");
        unitName = context.getResources().getString(stringId);
    }

    /* pads a single digit with a leading zero */
    private String padZero(String s) {
        // Strings of any other length, including empty ones, come back unchanged.
        return s.length() == 1 ? "0" + s : s;
    }

    public String getDaysText() {
        return daysText;
    }

    public String getDateText() {
        return dateText;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getHoursText() {
        return hoursText;
    }

    public String getMinutesText() {
        return minutesText;
    }

    public String getMonthsText() {
        return monthsText;
    }

    public String getSecondsText() {
        return secondsText;
    }

    public String getConnector() {
        return connector;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getWeeksText() {
        return weeksText;
    }

    public String getYearsText() {
        return yearsText;
    }

}
