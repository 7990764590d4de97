/*
 * Uses Robolectric's ShadowAppWidgetManager to create EventCountdownWidget instances and to drive
 * EventCountdownWidgetConfigureActivity. Events are seeded as the JSON list kept under
 * "dataEvents" in prefs. Picking an event stores its key under "appwidgetid" plus the widget id
 * and returns RESULT_OK with that id. The widget then shows the event's title, day count and
 * colour, and tapping it opens Login. A free user sees only "Premium required", and tapping it
 * cancels without storing anything. Deleting one widget removes only that widget's keys.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.telrovo.eventcountdown.EventListTest.DAY;
import static uk.co.telrovo.eventcountdown.EventListTest.inMinutes;
import static uk.co.telrovo.eventcountdown.EventListTest.signIn;

/** Job 7: the configure activity picks an event, the provider draws it, opens the app, forgets it. */
public class EventCountdownWidgetTest extends AppTest {

    /**
     * Gives the shadow of the platform widget manager, which can create widget instances and
     * return their drawn views.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    /** The events FragmentOne keeps for the widget, as it stores them. */
    private static void storeListedEvents() {
        // Two events, each with an extra hour added so the whole-day counts stay 2 and 4 while
        // seconds pass; colours "5" and "7".
        prefs().edit().putString("dataEvents", new Gson().toJson(Arrays.asList(
                new EventItem("k1", "Exam", "5", "mis_64", inMinutes(2 * DAY + 60), "default"),
                new EventItem("k2", "Concert", "7", "rel_12", inMinutes(4 * DAY + 60), "default")))).apply();
    }

    /**
     * The configure activity is given the widget id as the standard EXTRA_APPWIDGET_ID extra.
     */
    private static EventCountdownWidgetConfigureActivity configure(int widgetId) {
        Intent intent = new Intent(context(), EventCountdownWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return start(EventCountdownWidgetConfigureActivity.class, intent);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void configurePicksAnEventThatTheWidgetShowsAndTapOpensTheApp() {
        signIn("premium");
        storeListedEvents();
        int widgetId = widgets().createWidget(EventCountdownWidget.class, R.layout.event_countdown_widget);
        EventCountdownWidgetConfigureActivity configure = configure(widgetId);
        ListView events = configure.findViewById(R.id.list_view);
        // For a premium user: a "Next event" row first, then the two stored events in order, so
        // position 2 is Concert.
        assertEquals(3, events.getAdapter().getCount());
        assertEquals("Next event", events.getAdapter().getItem(0));

        // idle lets the widget update posted by the selection run before the checks.
        shadowOf(events).performItemClick(2);
        idle();

        assertEquals("k2", prefs().getString("appwidgetid" + widgetId, ""));
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View widget = widgets().getViewFor(widgetId);
        assertEquals("Concert", text(widget, R.id.appwidget_text_big));
        // 4×DAY+60 minutes ahead gives "4 days".
        assertEquals("4 days", text(widget, R.id.count_value));
        // Colour code "7" is drawn with R.color.c7.
        assertEquals(context().getColor(R.color.c7),
                ((ColorDrawable) widget.findViewById(R.id.count_back).getBackground()).getColor());
        // widgetEvents pairs each widget id ("first") with the chosen event key ("second").
        assertTrue(prefs().getString("widgetEvents", "").contains("\"second\":\"k2\""));

        // The whole widget_base is the tap target, and it starts Login.
        widget.findViewById(R.id.widget_base).performClick();
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void freeUserWithoutPremiumCanOnlyCloseTheChooser() {
        signIn("free");
        storeListedEvents();
        int widgetId = widgets().createWidget(EventCountdownWidget.class, R.layout.event_countdown_widget);
        EventCountdownWidgetConfigureActivity configure = configure(widgetId);
        ListView events = configure.findViewById(R.id.list_view);
        // A free user gets a single row, and no events are offered.
        assertEquals(1, events.getAdapter().getCount());
        assertEquals("Premium required", events.getAdapter().getItem(0));

        shadowOf(events).performItemClick(0);

        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        // Nothing is stored for the widget after a cancel.
        assertFalse(prefs().contains("appwidgetid" + widgetId));
    }

    @Test
    public void deletedWidgetForgetsItsTitleAndEvent() {
        // Two widgets, 7 and 8, so the check can show that only the deleted one is cleared.
        prefs().edit().putString("appwidget7", "Countdown").putString("appwidgetid7", "k1")
                .putString("appwidgetid8", "k2").apply();

        // Sending ACTION_APPWIDGET_DELETED to onReceive dispatches to the provider's delete
        // handling for the ids in the extra.
        new EventCountdownWidget().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

        assertFalse(prefs().contains("appwidget7"));
        assertFalse(prefs().contains("appwidgetid7"));
        assertEquals("k2", prefs().getString("appwidgetid8", ""));
    }
}
