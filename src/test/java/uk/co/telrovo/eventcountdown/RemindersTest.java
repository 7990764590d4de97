/*
 * Tests start MainActivity for seeded events and read the alarms it scheduled through
 * Robolectric's shadow AlarmManager; one test also fires an alarm to see NotificationReceiver post
 * it. Events come from EventListTest's helpers, and their alert strings decide which alarms exist.
 * Each alarm's PendingIntent holds a saved broadcast intent whose parcelable extra is the finished
 * Notification. scheduled() turns these into a map from trigger time to notification text, so a
 * test can look up the exact instant it expects.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.telrovo.eventcountdown.EventListTest.DAY;
import static uk.co.telrovo.eventcountdown.EventListTest.event;
import static uk.co.telrovo.eventcountdown.EventListTest.inMinutes;
import static uk.co.telrovo.eventcountdown.EventListTest.signIn;

/** Job 6: alarms from each event's alerts, and NotificationReceiver posting what an alarm carries. */
public class RemindersTest extends AppTest {

    /**
     * Shadow of the system alarm service; it lists scheduled alarms without firing them.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static Notification notificationOf(ScheduledAlarm alarm) {
        // The notification is taken from the broadcast intent saved in the alarm's PendingIntent,
        // under the key NotificationReceiver reads.
        return shadowOf(alarm.operation).getSavedIntent().getParcelableExtra(NotificationReceiver.notificationExtra);
    }

    /** Each scheduled alarm's notification text, by the time it goes off. */
    private static Map<Long, String> scheduled() {
        // TreeMap orders by trigger time. Two alarms at the same millisecond would keep only the
        // later text, so the map's size counts distinct times.
        Map<Long, String> texts = new TreeMap<>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            texts.put(alarm.triggerAtTime, notificationOf(alarm).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return texts;
    }

    private static long at(LocalDateTime time) {
        // Uses the system default zone to give the same epoch milliseconds that alarms are
        // scheduled at.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long nineAm(LocalDate day) {
        return at(day.atTime(9, 0));
    }

    @Test
    public void alertsStillAheadAreScheduledAsAlarms() {
        String userId = signIn("premium");
        // Events whose alert string is "default" take this user-wide alert.
        prefs().edit().putString("defaultalerttext", "|2wk|").apply();
        // The exam lies ten days ahead, as a date string in EventListTest.FORMAT.
        String date = inMinutes(10 * DAY);
        LocalDateTime exam = LocalDateTime.parse(date, EventListTest.FORMAT);
        event(userId, "a1", "Finals", date, "N", "|1hr||1dy||1wk||1mo|", "");
        event(userId, "d1", "Wedding", inMinutes(20 * DAY), "N", "default", "");

        start(MainActivity.class);

        Map<Long, String> texts = scheduled();
        assertEquals("1 hour to Finals", texts.get(at(exam.minusHours(1))));
        // Alerts of a day or more fire at 09:00 on their day, while the hour alert fires exactly
        // one hour before.
        assertEquals("Finals is tomorrow", texts.get(nineAm(exam.toLocalDate().minusDays(1))));
        assertEquals("1 week to Finals", texts.get(nineAm(exam.toLocalDate().minusDays(7))));
        // A month before an event ten days away is already in the past, so that alarm is not
        // scheduled.
        assertFalse("a month before is already past", texts.containsValue("1 month to Finals"));
        // A general reminder is set for 09:00 seven days from today.
        assertEquals("See what is coming up in your events.", texts.get(nineAm(LocalDate.now().plusDays(7))));
        assertTrue("the user's default alerts", texts.containsValue("2 weeks to Wedding"));
        assertEquals(8, texts.size());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Scheduling alone posts no notification.
        assertEquals("nothing is posted before its alarm", 0, shadowOf(manager).size());
    }

    @Test
    public void alarmsOfARemovedEventAreCancelled() {
        String userId = signIn("premium");
        event(userId, "a4", "Gone", inMinutes(3 * DAY), "N", "|1dy|", "");
        start(MainActivity.class);
        assertFalse(alarms().getScheduledAlarms().isEmpty());
        // Stops the first MainActivity so the next start schedules again from the database.
        stopStarted();

        // Writing null removes the event's node.
        write("userevents/" + userId + "/a4", null);
        start(MainActivity.class);
        // With no event left, no alarm of any kind remains, including the general reminder.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void freeUsersOutsideATrialGetOnlyTheDayBefore() {
        String userId = signIn("free");
        String date = inMinutes(10 * DAY);
        LocalDateTime exam = LocalDateTime.parse(date, EventListTest.FORMAT);
        event(userId, "a2", "Driving test", date, "N", "|1hr||1dy||1wk|", "");

        start(MainActivity.class);

        List<String> eventTexts = new ArrayList<>(scheduled().values());
        // Drops the general reminder so that only this event's alarms are compared.
        eventTexts.removeIf(text -> !text.contains("Driving test"));
        assertEquals(List.of("Driving test is tomorrow"), eventTexts);
        assertEquals("Driving test is tomorrow", scheduled().get(nineAm(exam.toLocalDate().minusDays(1))));
    }

    @Test
    public void aFiredAlarmPostsItsNotification() {
        String userId = signIn("premium");
        event(userId, "a3", "Recital", inMinutes(3 * DAY), "N", "|1dy|", "");
        start(MainActivity.class);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears anything posted during startup, so the later lookup can only find what the fired
        // alarm posts.
        manager.cancelAll();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The receiver posts under this id, so the test can find that exact notification; 0 is
        // returned if the extra is absent.
        int id = broadcast.getIntExtra(NotificationReceiver.notificationIdExtra, 0);

        alarms().fireAlarm(alarm);
        // fireAlarm sends the broadcast, and idle() lets the receiver run.
        idle();

        Notification posted = shadowOf(manager).getNotification(id);
        assertEquals("Recital", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Recital is tomorrow", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Posting also creates the notification channel the app uses.
        assertTrue(manager.getNotificationChannel("10001") != null);
    }
}
