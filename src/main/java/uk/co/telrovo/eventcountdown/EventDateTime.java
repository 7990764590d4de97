/*
 * Works out, from a stored yyyy-MM-dd HH:mm or yyyy-MM-dd HH:mm:ss date, the next occurrence under
 * a yearly, monthly or weekly repeat, and keeps the text forms a screen needs. The constructor
 * first builds ts, the current local time as yyyy-MM-dd HH:mm:00, and compares it as text with the
 * stored date, which orders them by time because both share one zero-padded layout. The chosen
 * branch sets isoDate, span and displayDate. Every path ends by parsing the stored or current
 * date-time into parsedDate, date and timeText. Nothing is recomputed later, so the getters report
 * the state at construction.
 */
package uk.co.telrovo.eventcountdown;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class EventDateTime {

    /**
     * isoDate is the next occurrence as yyyy-MM-dd HH:mm:ss; it is null when dt is empty and empty
     * for repeat values other than 2, 3 and 4.
     */
    String isoDate;
    String displayDate;
    /**
     * Number of repeat periods (years, months or weeks) from the stored date to isoDate; it stays
     * 0 where a branch leaves it unset, such as a monthly date not yet passed this month.
     */
    int span;
    /**
     * Current time in epoch milliseconds, read when the object is built.
     */
    long timeMillis = 0;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int ampm;
    String date;
    Date parsedDate;

    /**
     * repeatPeriod picks the repeat rule: 2 yearly, 3 monthly, 4 weekly; any other value keeps the date
     * as given.
     */
    EventDateTime(String dt, int repeatPeriod) {

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DateFormat longDateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        DateFormat shortDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        ParsePosition pos = new ParsePosition(0);
        ParsePosition pos2 = new ParsePosition(0);
        ParsePosition pos3 = new ParsePosition(0);
        ParsePosition pos4 = new ParsePosition(0);

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.HOUR runs 0 to 11, so the 24-hour value is rebuilt below from ampm.
        hour = cal.get(Calendar.HOUR);
        minute = cal.get(Calendar.MINUTE);
        ampm = cal.get(Calendar.AM_PM);
        timeMillis = cal.getTimeInMillis();

        // For the noon hour, which Calendar.HOUR reports as 0 with PM, hour becomes 12, and the PM
        // step below keeps it at 12.
        if (hour == 0 && ampm == 1) {
            hour = 12;
        }

        String ts = "" + year + "-";

        if (month > 9) {
            ts = ts + month + "-";
        } else {
            ts = ts + "0" + month + "-";
        }

        if (day > 9) {
            ts = ts + day + " ";
        } else {
            ts = ts + "0" + day + " ";
        }

        // PM hours gain 12 to reach 13 to 23 (3 PM becomes 15), and AM hours are padded to two
        // digits so that ts keeps a fixed layout.
        if (ampm == 1) {
            hour = hour >= 12 ? hour : hour + 12;
            ts = ts + hour + ":";
        } else {
            if (hour == 0) {
                ts = ts + "00:";
            } else if (hour < 10) {
                ts = ts + "0" + hour + ":";
            } else {
                ts = ts + hour + ":";
            }
        }

        if (minute > 9) {
            ts = ts + minute;
        } else {
            ts = ts + "0" + minute;
        }
        ts = ts + ":00";

        String dateTime = "";
        if (dt.length() != 0) {

            // A 16-character date gets :00 seconds so that it lines up with ts for the text
            // comparisons.
            if (dt.length() == 16) {
                dateTime = dt + ":00";
            } else {
                dateTime = dt;
            }

            // ampm and the numeric fields come from the stored date by fixed positions; month is
            // kept zero-based here, so March gives 2.
            ampm = Integer.parseInt(dateTime.substring(11, 13)) > 11 ? 1 : 0;

            year = Integer.parseInt(dateTime.substring(0, 4));
            month = Integer.parseInt(dateTime.substring(5, 7)) - 1;
            day = Integer.parseInt(dateTime.substring(8, 10));
            hour = Integer.parseInt(dateTime.substring(11, 13));
            minute = Integer.parseInt(dateTime.substring(14, 16));

            if (ts.length() > 0) {

                if (repeatPeriod == 2) {
                    /* yearly: move the date into this year, or the next one if it has already passed */
                    isoDate = ts.substring(0, 4) + dateTime.substring(4);

                    // A larger ts means this year's occurrence is already behind the current
                    // minute, so the occurrence moves to the same day next year.
                    if (ts.compareTo(isoDate) > 0) {
                        isoDate = Integer.parseInt(ts.substring(0, 4)) + 1 + "-" + dateTime.substring(5);
                        Date nextDate = parseFormat.parse(isoDate, pos);
                        Objects.requireNonNull(nextDate);
                        displayDate = shortDateFormat.format(nextDate);
                    }

                    // span counts years from the stored year to the occurrence's year: a date
                    // stored 24 years back whose day has passed this year gives 25.
                    span = Integer.valueOf(isoDate.substring(0, 4)) - Integer.valueOf(dateTime.substring(0, 4));

                } else if (repeatPeriod == 3) {

                    // Monthly: the stored day and time are placed in the current year and month.
                    isoDate = ts.substring(0, 7) + dateTime.substring(7);

                    if (ts.compareTo(isoDate) > 0) {

                        int yy = Integer.parseInt(ts.substring(0, 4));
                        // A passed occurrence moves to the next month, with December wrapping to
                        // January of the next year.
                        int mm = Integer.parseInt(ts.substring(5, 7)) + 1;

                        if (mm == 13) {
                            yy++;
                            mm = 1;
                        }

                        // span counts months from the stored month to the new one: a date stored
                        // in the previous year's November, moved to this year's February, gives 1
                        // * 12 + 2 - 11 = 3.
                        span = yy - Integer.valueOf(dateTime.substring(0, 4));
                        span = span * 12;
                        span = span + mm - Integer.valueOf(dateTime.substring(5, 7));

                        // The day is capped at the target month's length, so day 31 moving into a
                        // 30-day month becomes 30, and into February of a common year becomes 28.
                        int daysInMonth = YearMonth.of(yy, mm).lengthOfMonth();
                        if (day > daysInMonth) {
                            day = daysInMonth;
                        }

                        isoDate = yy + "-";
                        if (mm < 10) {
                            isoDate = isoDate + "0";
                        }
                        isoDate = isoDate + mm + "-";
                        if (day < 10) {
                            isoDate = isoDate + "0";
                        }
                        isoDate = isoDate + String.valueOf(day);

                        // Everything from position 10 on, the space and the time, comes from the
                        // stored date.
                        isoDate = isoDate + dateTime.substring(10);
                    }
                } else {

                    // Weekly: savedCal starts from the current moment and takes the stored year,
                    // month, day, hour and minute, so its seconds and milliseconds are those of
                    // now.
                    Calendar savedCal = Calendar.getInstance();
                    savedCal.set(Calendar.MONTH, month);
                    savedCal.set(Calendar.YEAR, year);
                    savedCal.set(Calendar.DAY_OF_MONTH, day);
                    savedCal.set(Calendar.HOUR_OF_DAY, hour);
                    savedCal.set(Calendar.MINUTE, minute);
                    Instant today = Instant.ofEpochMilli(cal.getTimeInMillis());
                    Instant saved = Instant.ofEpochMilli(savedCal.getTimeInMillis());
                    LocalDateTime localToday = LocalDateTime.ofInstant(today, ZoneId.systemDefault());
                    LocalDateTime localSaved = LocalDateTime.ofInstant(saved, ZoneId.systemDefault());
                    if (repeatPeriod == 4) {
                        // ahead is 1 when the stored time is not after now; it adds one more week
                        // so that the shifted date lands ahead of now.
                        int ahead = ChronoUnit.MINUTES.between(localToday, localSaved) > 0 ? 0 : 1;

                        // Whole weeks between now and the stored time, truncated, and negative for
                        // a stored time in the past.
                        long weekSpan = ChronoUnit.WEEKS.between(localToday, localSaved);
                        int dayShift = 0;
                        // Example: a stored time 10 days back gives weekSpan -1 and ahead 1, so
                        // dayShift is -(-1 - 1) * 7 = 14 and the date moves to 4 days ahead; span
                        // then is 1 + 1 = 2.
                        if (ts.compareTo(dateTime) >= 0) {
                            dayShift = -((int) weekSpan - ahead) * 7;
                            savedCal.add(Calendar.DAY_OF_WEEK, dayShift);
                        }
                        // The fields are refilled from the shifted calendar before isoDate is
                        // rebuilt from them with zero padding.
                        year = savedCal.get(Calendar.YEAR);
                        month = savedCal.get(Calendar.MONTH) + 1;
                        day = savedCal.get(Calendar.DAY_OF_MONTH);
                        isoDate = year + "-";
                        if (month < 10) {
                            isoDate = isoDate + "0";
                        }
                        isoDate = isoDate + month + "-";
                        if (day < 10) {
                            isoDate = isoDate + "0";
                        }
                        isoDate = isoDate + String.valueOf(day);

                        isoDate = isoDate + dateTime.substring(10);

                        if (dayShift > 0) {
                            span = (int) -weekSpan + 1;
                        } else {
                            span = 0;
                        }
                    }
                }
                // Covers repeatPeriod values other than 2, 3 and 4, which leave isoDate unset.
                if (isoDate == null) {
                    isoDate = "";
                }
                // Whenever isoDate is not empty, displayDate is set here to the long form of the
                // next occurrence.
                if (isoDate.length() > 0) {
                    Date nextOccurrence = parseFormat.parse(isoDate, pos2);
                    Objects.requireNonNull(nextOccurrence);
                    displayDate = longDateFormat.format(nextOccurrence);
                }

            } else {
                isoDate = dateTime;
                Date givenDate = parseFormat.parse(dateTime, pos3);
                Objects.requireNonNull(givenDate);
                displayDate = longDateFormat.format(givenDate);
            }
        } else {
            // With no stored date the current time ts is used, and isoDate and displayDate stay
            // null.
            dateTime = ts;
            // month is zero-based for every date, as for a given one above.
            month = month - 1;
        }

        // normalizedDateTime keeps the stored or current date-time with seconds; parsedDate, date
        // and timeText all derive from it, and the parse ignores the seconds.
        normalizedDateTime = dateTime;
        parsedDate = parseFormat.parse(dateTime, pos4);
        date = longDateFormat.format(parsedDate);
        timeText = timeFormat.format(parsedDate);
    }

    public String getLongDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public Date getDate() {
        return parsedDate;
    }

    String normalizedDateTime;

    public String getNormalizedDateTime() {
        return normalizedDateTime;
    }

    String timeText;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public String getIsoDate() {
        return isoDate;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getTimeText() {
        return timeText;
    }

    public int getYear() {
        return year;
    }
}
