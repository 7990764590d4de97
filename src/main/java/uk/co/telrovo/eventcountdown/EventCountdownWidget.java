package uk.co.telrovo.eventcountdown;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class EventCountdownWidget extends AppWidgetProvider {

    /**
     * Draws one widget and records its event id in "widgetEvents" as a [widgetId, eventId] pair.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {

        String caption = EventCountdownWidgetConfigureActivity.getWidgetTitle(context, widgetId);
        CharSequence storedEventId = EventCountdownWidgetConfigureActivity.getWidgetEventId(context, widgetId);

        int imageId, colResource;

        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        Gson gson = new Gson();

        ArrayList<EventPair> widgetEvents;
        ArrayList<EventItem> dataEvents = gson.fromJson(prefs.getString("dataEvents", ""), new TypeToken<ArrayList<EventItem>>() {}.getType());

        // Retrieve labels for Years, Months and Weeks
        String showYears = prefs.getString("showyears", "");
        String showMonths = prefs.getString("showmonths", "");
        String showWeeks = prefs.getString("showweeks", "");

        String userType = prefs.getString("usertype", "free");
        String premiumDate = prefs.getString("premiumdate", "");
        String showPaywall = prefs.getString("showpaywall", "");
        int premiumLevel = (new EventSchedule(premiumDate, showPaywall, userType, 1)).getMode();

        // Get premium required message
        int premiumMsgId = context.getResources().getIdentifier("premium_required", "string", context.getPackageName());
        String premiumMsg = context.getResources().getString(premiumMsgId);

        // Construct the RemoteViews object
        int eventNotSet = ((storedEventId.length()) > 0 ? 0 : 1);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.event_countdown_widget);

        views.setTextViewText(R.id.appwidget_text_big, caption);

        if (eventNotSet == 0) {
            String widgetKey = String.valueOf(widgetId);
            String eventId = storedEventId.toString();

            // Check if position has already been saved
            String widgetStrings = prefs.getString("widgetEvents", "");

            // If no events stored, create ArrayList
            if (widgetStrings.length() == 0) {
                widgetEvents = new ArrayList();
            } else {
                // Holds every widget's pair, so one widget's update rewrites the whole list.
                widgetEvents = gson.fromJson(widgetStrings,
                        new TypeToken<ArrayList<EventPair>>() {}.getType()
                );
            }

            // Check each event ID in array list
            // If a matching widget ID is found, overwrite its event
            // so that latest value is saved, otherwise add a new entry
            boolean widgetFound = false;
            // A null parse leaves listSize at 0, but the add below would then fail on the null
            // list.
            int listSize = (widgetEvents!= null) ? widgetEvents.size() : 0;
            for (int i = 0; i < listSize; i++) {
                // The loop does not break, so any duplicate keys are all updated.
                if (widgetEvents.get(i).getFirst().equals(widgetKey)) {
                    widgetEvents.get(i).setSecond(eventId);
                    widgetFound = true;
                }
            }

            if (!widgetFound) {
                widgetEvents.add(new EventPair(widgetKey, eventId));
            }

            prefsEditor.putString("widgetEvents", gson.toJson(widgetEvents));
            prefsEditor.apply();

            // Show Selected Event countdown

            Boolean foundId;
            // dataEvents comes from "dataEvents" JSON; the loop assumes it parsed to a non-null
            // list.
            for (int j = 0; j < dataEvents.size(); j++) {

                foundId = false;

                // Treat event ID "1" as the first event
                if (j == 0 && eventId.equals("1")) {
                    foundId = true;
                }

                if ((dataEvents.get(j).getId()).equals(eventId) || foundId) {

                    // Free users past the limit see the premium message
                    if (userType.equals("free") && premiumLevel >= 3) {
                        views.setTextViewText(R.id.appwidget_text_big, premiumMsg);
                    } else {

                        String updatedColour = dataEvents.get(j).getColour();
                        String showDate = dataEvents.get(j).getDate();

                        // Set image for current event

                        String tempImage = dataEvents.get(j).getImage();
                        // Keeps chars 0-3 and adds "low" before char 3 onward, so "abcdef" becomes
                        // "abcdlowdef"; needs at least 4 characters.
                        tempImage = tempImage.substring(0, 4) + "low" + tempImage.substring(3);
                        imageId = context.getResources().getIdentifier(tempImage, "drawable", context.getPackageName());
                        views.setImageViewResource(R.id.widget_image, imageId);

                        views.setTextViewText(R.id.appwidget_text_big, dataEvents.get(j).getTitle());

                        // Set labels and images according to Event Colour
                        // Name of single event colour R.Color object
                        String eventResource = "c" + updatedColour;

                        // R.Color.eventResource object required
                        // with context.getResources, context.getPackageName etc
                        colResource = context.getResources().getIdentifier(eventResource, "color", context.getPackageName());

                        views.setInt(R.id.count_back, "setBackgroundColor", context.getResources().getColor(colResource));

                        CountdownLabels labelGetter = new CountdownLabels(showDate, showYears, showMonths, showWeeks, context, 1);

                        // Set the Event Date
                        views.setTextViewText(R.id.appwidget_text_date, labelGetter.connector + " " + labelGetter.dateText);

                        // Set the Countdown Message
                        views.setTextViewText(R.id.count_value, labelGetter.amount + " " + labelGetter.unitName);
                    }

                }
            }

            PendingIntent pendingIntent;

            // Open the app when the widget is tapped
            Intent loginIntent = new Intent(context, Login.class);

            // FLAG_IMMUTABLE is required for PendingIntents on newer Android; request code 0 makes
            // every widget share one intent.
            pendingIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_base, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Clears the saved title and event for each removed widget.
            EventCountdownWidgetConfigureActivity.deleteWidgetPref(context, appWidgetId);
        }
    }

}
