/*
 * Tests the event list that MainActivity shows, built from database paths userevents/<uid> and
 * usercats/<uid>. The static helpers are shared with other tests: signIn seeds prefs for a fresh
 * user, inMinutes builds stored date strings, and event writes records as AddExam saves them. The
 * tests check date order and the upcoming/complete split, including repeating events. They also
 * cover the tab counts and summary wording, the category filter and its way back to all events,
 * and that a followed event changed by its owner leaves the other rows alone. Finally they check
 * row rebinding, the free-trial banner, and widget redraws on refresh.
 */
package uk.co.telrovo.eventcountdown;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the event list (FragmentOne inside MainActivity). */
public class EventListTest extends AppTest {

    /** A signed-in user of the given type with its own database paths; returns the user id. */
    static String signIn(String userType) {
        // A random id gives each test empty database paths, so data from other tests or earlier
        // runs is not mixed in.
        String userId = "t2-" + UUID.randomUUID();
        prefs().edit().putString("userid", userId).putString("usertype", userType)
                .putString("email", "t2@example.com").putInt("uses", 2).apply();
        return userId;
    }

    /**
     * The stored event date-time form, to the second.
     */
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The stored date-time format, the given number of minutes from now. */
    static String inMinutes(long minutes) {
        // Seconds are zeroed so the string equals what a picker would store; for example,
        // inMinutes(60) is one hour from now at :00 seconds.
        return LocalDateTime.now().plusMinutes(minutes).withSecond(0).format(FORMAT);
    }

    /**
     * Minutes in a day, 24×60 = 1440.
     */
    static final long DAY = 24 * 60;

    /** Writes an event as AddExam saves it (a repeating one keeps its first date as eventorigdate). */
    static void event(String userId, String id, String title, String date, String repeat, String alerts, String catId) {
        // A non-repeating event ("N") gets an empty original date; a repeating one stores its date
        // twice, as its date and its first date.
        write("userevents/" + userId + "/" + id, new ExamRecord(id, "1", title, "", "5", "mis_64", date,
                repeat.equals("N") ? "" : date, "", repeat, "", alerts, "", catId).toMap());
    }

    /**
     * Reads the title view of each row the RecyclerView has laid out as a child, in display order.
     */
    static List<String> titles(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.eventList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.category)).getText().toString());
        }
        return titles;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void upcomingTabListsFutureAndRepeatingEventsInDateOrderWithCounts() {
        String userId = signIn("premium");
        write("usercats/" + userId + "/ca/title", "Alpha");
        write("usercats/" + userId + "/cb/title", "Beta");
        // Ten days and an hour ahead, so the row shows 10 whole days.
        event(userId, "e1", "Future", inMinutes(10 * DAY + 60), "N", "default", "ca");
        event(userId, "e2", "Past", inMinutes(-10 * DAY), "N", "default", "cb");
        // First held four years before its next date, five days from now.
        String nextDate = inMinutes(5 * DAY);
        // Parses back to go four years before the next date, so the yearly event's next
        // anniversary is nextDate.
        String firstDate = LocalDateTime.parse(nextDate, FORMAT).minusYears(4).format(FORMAT);
        event(userId, "e3", "Yearly", firstDate, "Y", "default", "ca");
        // Weekly, first held ten days ago: next comes round in four days.
        event(userId, "e4", "Weekly", inMinutes(-10 * DAY), "1W", "default", "");
        // The last child has no date, first date or owner: it is skipped, the rest still show.
        write("userevents/" + userId + "/zz/eventnotes", "no date yet");

        MainActivity main = start(MainActivity.class);

        // Weekly is due in 4 days (10 days ago, 10 mod 7 = 3 days into its week), Yearly in 5 and
        // Future in 10; Past moves to the complete tab.
        assertEquals(Arrays.asList("Weekly", "Yearly", "Future"), titles(main));
        View future = ((RecyclerView) main.findViewById(R.id.eventList)).getChildAt(2);
        assertEquals("10", ((TextView) future.findViewById(R.id.catfull)).getText().toString());
        assertEquals("days to go", ((TextView) future.findViewById(R.id.catdate)).getText().toString());
        assertEquals("Upcoming (3)", text(main, R.id.upcomingButton));
        assertEquals("Complete (1)", text(main, R.id.completedButton));
        // The numbers match all four events, Alpha's two (e1, e3) and Beta's one (e2).
        assertEquals("|4|2|1|", prefs().getString("catlistnos", ""));
        String dataEvents = prefs().getString("dataEvents", "");
        // The yearly event is kept for the widget with its next date, not its first one.
        assertTrue(dataEvents, dataEvents.contains("\"id\":\"e3\",\"name\":\"Yearly\",\"colour\":\"5\",\"icon\":\"mis_64\",\"date\":\"" + nextDate + "\""));
        assertTrue(dataEvents.contains("\"id\":\"e1\""));
    }

    @Test
    public void summaryTellsWhatTheOtherTabHoldsWhenThisOneIsEmpty() {
        String userId = signIn("premium");
        event(userId, "p1", "Older", inMinutes(-20 * DAY), "N", "default", "");
        event(userId, "p2", "Newer", inMinutes(-2 * DAY), "N", "default", "");
        MainActivity main = start(MainActivity.class);

        // With every event in the past the upcoming tab is empty, and the summary names what the
        // complete tab holds.
        assertEquals(0, titles(main).size());
        assertEquals("No upcoming events and 2 complete events", text(main, R.id.summaryText));

        main.findViewById(R.id.completedButton).performClick();
        idle();
        // Complete events list the most recent first.
        assertEquals(Arrays.asList("Newer", "Older"), titles(main));
        // one swipe helper and one overlay, however often the list is refreshed
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.eventList)).getItemDecorationCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.summaryText).getVisibility());
        // Stops the activities started so far before a second user is set up.
        stopStarted();

        userId = signIn("premium");
        event(userId, "f1", "Soon", inMinutes(3 * DAY), "N", "default", "");
        main = start(MainActivity.class);
        main.findViewById(R.id.completedButton).performClick();
        idle();
        // One event takes the singular wording, and an empty tab is shown as "no".
        assertEquals("1 upcoming event and no complete events", text(main, R.id.summaryText));
    }

    @Test
    public void categoryFilterShowsOnlyItsEventsAndAnEmptyOneOffersAllEvents() {
        String userId = signIn("premium");
        write("usercats/" + userId + "/ca/title", "Alpha");
        write("usercats/" + userId + "/cc/title", "Gamma");
        event(userId, "a1", "In alpha", inMinutes(4 * DAY), "N", "default", "ca");
        event(userId, "a2", "Also alpha", inMinutes(-4 * DAY), "N", "default", "ca");
        event(userId, "n1", "No category", inMinutes(6 * DAY), "N", "default", "");
        // The stored category id and name filter the list to that category.
        prefs().edit().putString("catid", "ca").putString("catname", "Alpha").apply();
        MainActivity main = start(MainActivity.class);

        // a2 is past, so it is counted as complete; n1 has no category and is left out.
        assertEquals(Arrays.asList("In alpha"), titles(main));
        assertEquals("Upcoming (1)", text(main, R.id.upcomingButton));
        assertEquals("Complete (1)", text(main, R.id.completedButton));
        assertEquals(View.GONE, main.findViewById(R.id.emptyText).getVisibility());
        stopStarted();

        prefs().edit().putString("catid", "cc").putString("catname", "Gamma").apply();
        main = start(MainActivity.class);
        assertEquals(0, titles(main).size());
        assertEquals("There are no events in Gamma", text(main, R.id.emptyText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyText).getVisibility());
        View allEvents = main.findViewById(R.id.allExamsButton);
        assertEquals(View.VISIBLE, allEvents.getVisibility());

        allEvents.performClick();
        idle();
        // The all-events button stores catid "XXX" with the name "All Events".
        assertEquals("XXX", prefs().getString("catid", ""));
        assertEquals("All Events", prefs().getString("catname", ""));
    }

    @Test
    public void aFollowedEventChangedByItsOwnerLeavesTheOtherRowsAlone() {
        String ownerId = signIn("premium");
        event(ownerId, "s1", "Their party", inMinutes(DAY), "N", "default", "");
        String userId = signIn("premium");
        event(userId, "m1", "Mine", inMinutes(5 * DAY), "N", "default", "");
        // The follower's copy of s1 points to its owner through puid.
        write("userevents/" + userId + "/s1/puid", ownerId);
        MainActivity main = start(MainActivity.class);

        write("userevents/" + ownerId + "/s1/eventtitle", "Their party, moved");
        // After the owner's write the visible rows keep their titles and order.
        assertEquals(Arrays.asList("Their party", "Mine"), titles(main));
    }

    @Test
    public void aRowReusedForAnEventWithASubNameShowsIt() {
        ExamListAdapter adapter = new ExamListAdapter(context(), Arrays.asList(
                new ExamRecord("x1", "1", "Plain", "", "5", "mis_64", inMinutes(DAY), "", "", "N", "", "default", "", ""),
                new ExamRecord("x2", "1", "Named", "Paper 2", "5", "mis_64", inMinutes(DAY), "", "", "N", "", "default", "", "")), "N|N|N");
        // One holder is bound first to a row without a sub-name, then to one with a sub-name, as
        // happens when a row is reused.
        ExamViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context()), 0);
        adapter.bindExam(row, 0);
        adapter.bindExam(row, 1);
        row.highlightView.measure(0, 0);
        // After the second bind the highlight view takes up space again.
        assertTrue(row.highlightView.getMeasuredHeight() > 0);
    }

    @Test
    public void upgradeBannerCountsDownAFreeTrialAndOpensGoPremium() {
        signIn("free");
        // Five days and an hour of trial left; the banner shows 6, so a part day counts as a whole
        // one.
        String trialEnd = inMinutes(5 * DAY + 60);
        prefs().edit().putString("premiumdate", trialEnd).putString("showpaywall", trialEnd).apply();
        MainActivity main = start(MainActivity.class);

        View banner = main.findViewById(R.id.upgradeButton);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("6 days of Premium left. Extend now", text(main, R.id.upgradeButton));
        banner.performClick();
        // The banner opens GoPremium and sets prempage to 1.
        assertEquals(".GoPremium", nextStarted(main));
        assertEquals(1, prefs().getInt("prempage", 0));
        stopStarted();

        signIn("premium");
        main = start(MainActivity.class);
        // A premium user gets no banner.
        assertEquals(View.GONE, main.findViewById(R.id.upgradeButton).getVisibility());
    }

    @Test
    public void listRefreshRedrawsTheWidgetShowingOneOfItsEvents() {
        String userId = signIn("premium");
        event(userId, "w1", "Holiday", inMinutes(3 * DAY + 60), "N", "default", "");
        int widgetId = shadowOf(AppWidgetManager.getInstance(context()))
                .createWidget(EventCountdownWidget.class, R.layout.event_countdown_widget);
        // Links the widget to event w1 in the same JSON form that the configure activity stores.
        prefs().edit().putString("widgetEvents", "[{\"first\":\"" + widgetId + "\",\"second\":\"w1\"}]").apply();

        start(MainActivity.class);

        View widget = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
        assertEquals("Holiday", ((TextView) widget.findViewById(R.id.appwidget_text_big)).getText().toString());
        // Starting the list redraws the linked widget; 3×DAY+60 minutes ahead shows "3 days".
        assertEquals("3 days", ((TextView) widget.findViewById(R.id.count_value)).getText().toString());
    }
}
