/*
 * Lets the user pick which saved event an app widget counts down to. onCreate parses the events
 * stored as JSON in shared preferences and lists a "next event" entry followed by each event's
 * name, or, for a free user whose mode is 3 or more, one premium entry. It also takes the widget
 * id from the launching intent. Picking an event stores its id under a per-widget key, redraws the
 * widget and returns RESULT_OK. The static helpers read and clear those per-widget keys.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class EventCountdownWidgetConfigureActivity extends Activity {

    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by back or by any finish call below reports a cancelled
        // configuration and the host discards the new widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_event_countdown_widget_configure);
        // MATCH_PARENT for both width and height makes the window fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = findViewById(R.id.list_view);
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String userType = prefs.getString("usertype", "free");
        String expiryDate = prefs.getString("premiumdate", "");
        String purchaseToken = prefs.getString("showpaywall", "");
        // The mode comes from EventSchedule, built from the stored expiry, purchase token and user
        // type; here only a mode of 3 or more restricts free users.
        int premiumMode = new EventSchedule(expiryDate, purchaseToken, userType, 1).getMode();
        int premiumRequiredResId = getResources().getIdentifier("premium_required", "string", getPackageName());
        String premiumRequired = getResources().getString(premiumRequiredResId);
        int nextEventResId = getResources().getIdentifier("next_event", "string", getPackageName());
        String nextEvent = getResources().getString(nextEventResId);
        ArrayList<EventItem> events = loadEvents(getApplicationContext());
        String[] ids;
        String[] names;
        // Free users at the limit only get a single "premium required" entry
        if (!userType.equals("free") || premiumMode < 3) {
            // One slot more than there are events: index 0 is the "next event" entry and event i
            // sits at index i + 1. For events with ids "a" and "b", ids becomes {"a", "a", "b"}.
            ids = new String[events.size() + 1];
            names = new String[events.size() + 1];
            int i = 0;
            if (events.size() == 0) {
                // With no events the "next event" entry still gets a non-zero id, so selecting it
                // counts as a real choice and not as the premium entry.
                ids[0] = "1";
            } else {
                ids[0] = events.get(0).getId();
            }
            names[0] = nextEvent;
            while (true) {
                int next = i + 1;
                // With two events, next reaches 3, which exceeds the size and ends the copy.
                if (next > events.size()) {
                    break;
                }
                ids[next] = events.get(i).getId();
                names[next] = events.get(i).getName();
                i = next;
            }
        } else {
            // Id "0" marks the premium entry, which onItemClicked treats as no selection.
            ids = new String[]{"0"};
            names = new String[]{premiumRequired};
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((adapterView, view, position, id) -> onItemClicked(ids, adapterView, view, position, id));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key equals AppWidgetManager.EXTRA_APPWIDGET_ID; without a valid id there is no
            // widget to configure, so the activity closes with the cancelled result.
            widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Removes both per-widget keys: the title under "appwidget" plus the id, and the event id
     * under "appwidgetid" plus the id.
     */
    static void deleteWidgetPref(Context context, int appWidgetId) {
        SharedPreferences.Editor edit = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        edit.remove("appwidget" + appWidgetId);
        edit.remove("appwidgetid" + appWidgetId);
        edit.apply();
    }

    static String getWidgetTitle(Context context, int appWidgetId) {
        String title = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("appwidget" + appWidgetId, null);
        // Falls back to the countdown string when no title is stored for this widget.
        return title != null ? title : context.getString(R.string.countdown);
    }

    /**
     * Gson parses the "dataEvents" JSON array; the TypeToken keeps the EventItem element type,
     * which erasure would otherwise lose.
     */
    static ArrayList loadEvents(Context context) {
        return new Gson().fromJson(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("dataEvents", ""), new TypeToken<ArrayList<EventItem>>() {
        }.getType());
    }

    private void onItemClicked(String[] eventIds, AdapterView adapterView, View view, int position, long id) {
        String selectedId = eventIds[position];
        // Finishing here keeps the RESULT_CANCELED set in onCreate.
        if (!selectedId.equals("0")) {
            finishWithSelection(getApplicationContext(), selectedId);
        } else {
            finish();
        }
    }

    static void saveWidgetEventId(Context context, int appWidgetId, String eventId) {
        SharedPreferences.Editor edit = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        edit.putString("appwidgetid" + appWidgetId, eventId);
        edit.apply();
    }

    static String getWidgetEventId(Context context, int appWidgetId) {
        String eventId = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("appwidgetid" + appWidgetId, null);
        return eventId != null ? eventId : "";
    }

    private void finishWithSelection(Context context, String selectedId) {
        // The event id is stored before the widget is redrawn; RESULT_OK with the widget id then
        // tells the host that configuration is complete.
        saveWidgetEventId(context, widgetId, selectedId);
        EventCountdownWidget.updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", widgetId);
        setResult(RESULT_OK, intent);
        finish();
    }

}
