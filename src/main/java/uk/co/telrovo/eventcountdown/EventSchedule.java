/*
 * Works out, from a start date-time, an optional end date-time and a be value, the start and end
 * strings, a display date, a mode and a day count for a schedule. All dates are yyyy-MM-dd
 * HH:mm:ss text and are compared as text with the current time in the same layout. The constructor
 * settles the dates and mode first, then lets freeUser shift the dates further, and the getters
 * just read the results.
 */
package uk.co.telrovo.eventcountdown;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class EventSchedule {

    String start;
    String end;
    long daysBetween;
    int mode, freeFlag = 0;
    String displayDate;

    EventSchedule(String strt, String ends, String be, int freeUser) {

        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        SimpleDateFormat nd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("EEEE d MMMM yyyy");

        // If strt does not parse, a message is printed and cal keeps the current time.
        try {
            cal.setTime(nd.parse(strt));
        } catch (Exception e) {
            System.out.println("Something went wrong.");
        }

        if (ends != null && ends.equals("") == false) {

            if (strt == null || strt.equals("")) {
                strt = nd.format(now.getTime());
            }

            // With an end given, start takes ends and end takes strt, or now when strt is empty,
            // and the display date comes from strt.
            start = ends;
            displayDate = df1.format(nd.parse(strt, new ParsePosition(0)));
            end = strt;
        } else {
            if (be.equals("free")) {
                freeFlag = 1;
            }
            start = nd.format(cal.getTime());
            displayDate = df1.format(cal.getTime());
            end = start;
        }

        // mode 2 is a free entry still ahead of now, mode 3 any other free or empty be, and mode 1
        // any other be value; be must not be null.
        if (be.equals("free") || be.equals("")) {
            if (be.equals("free") && end.compareTo(nd.format(now.getTime())) > 0) {
                mode = 2;
                try {
                    // Counts whole days from now to the parsed start, plus one, so a start 2.5
                    // days ahead gives 3; a failure leaves 1.
                    daysBetween = ChronoUnit.DAYS.between(now.toInstant(), cal.toInstant()) + 1;
                } catch (Exception e) {
                    daysBetween = 1;
                }
            } else {
                if (be.equals("free") && start.compareTo(nd.format(now.getTime())) <= -1) {
                    freeFlag = 1;
                }
                mode = 3;
            }
        } else {
            mode = 1;
        }

        if (freeUser == 1) {

        } else if (freeUser == 2) {
            // freeUser 2 moves the date a week past the parsed start and makes start and end equal
            // to it; freeUser 3 moves a free entry that is not in the future on by one day.
            cal.add(Calendar.DATE, 7);
            end = nd.format(cal.getTime());
            displayDate = df1.format(cal.getTime());
            start = end;

        } else if (freeUser == 3) {
            if (be.equals("free")) {
                if (end.compareTo(nd.format(now.getTime())) <= 0) {
                    cal.add(Calendar.DATE, 1);
                }
            }
            start = nd.format(cal.getTime());
        }
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public long getDaysBetween() {
        return daysBetween;
    }

    public int getMode() {
        return mode;
    }

    public int getFreeFlag() {
        return freeFlag;
    }
}
