/*
 * Shows the signed-in account's dated events as a swipeable list with an upcoming view and a
 * completed view, and keeps home-screen widgets and reminder alarms in step with it. Loading runs
 * as a chain: onResume calls loadCategories, its listener calls loadEvents, whose listener fills
 * eventRows and hands linked entries to loadEventDetails, which ends in refreshList. refreshList
 * sorts and filters the rows into ExamRecord items for the adapter and EventItem items for the
 * widgets. In the upcoming view it then calls scheduleNotifications, which turns those items into
 * alarms through addExamReminders. Most state sits in fields shared by these steps and in the
 * MyPreferences store.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Data exists here only after the loading chain has run. Most fields are written by one step and
 * read by a later one, so a step called on its own sees whatever the previous load left behind.
 */
public class FragmentOne extends Fragment {

    /**
     * One row of 13 strings per child of the event node: key, title, subtitle, date, icon, colour,
     * repeat code, eventorigdate, notes, owner id of a linked entry, dynamic link, alert codes and
     * category id. Column 3 holds the date used for sorting and filtering, or "X" when there is
     * none.
     */
    String[][] eventRows;
    /**
     * Scratch reference to the row being filled. It points into eventRows or categoryRows, so
     * writes through it change those arrays directly.
     */
    String[] currentRow;
    /**
     * Index 0 is the all-categories row with id "XXX". Each later row holds a category key and its
     * title, in the title order of the query.
     */
    String[][] categoryRows;
    String packageName;
    /**
     * ExamRecord items handed to the adapter. The swipe callbacks index it by adapter position, so
     * it has to stay the same list the adapter was built with.
     */
    ArrayList listItems;
    private ExamListAdapter eventAdapter;

    private RecyclerView eventList;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView.ItemDecoration overlayDecoration;
    /**
     * False until refreshList meets its first visible row; at that point the summary text is
     * hidden.
     */
    Boolean listVisible;
    TextView summaryText, emptyText;
    /**
     * Number of rows refreshList reads from eventRows: dated rows plus queued linked rows. It is
     * recomputed while each event child is read.
     */
    int eventCount;
    Button upcomingButton, completedButton, allExamsButton, upgradeButton;
    String examName, examDate, showYears, showMonths, showWeeks, userType, userId, categoryNames, categoryIds;
    /**
     * filterMode 1 is the upcoming view and 2 the completed view. categoryRowCount is how many
     * rows of categoryRows are in use, the all-categories row included. datedCount and
     * pendingCount split the loaded entries into rows filled at once and rows filled by
     * loadEventDetails.
     */
    int  completedCount, pendingCount, filterMode, upcomingCount, categoryRowCount, datedCount, resumeCounter;
    /**
     * pendingEventIds is a flat list of pairs: an even index holds the puid used as the owner
     * node, and the odd index after it holds the entry key. reminders holds ReminderEvent objects
     * whose id is their list index plus one.
     */
    ArrayList pendingEventIds, reminders;
    private DatabaseReference query;
    /**
     * pendingLoadIndex counts linked-entry reads that have replied. reminderCount is the id the
     * next reminder gets, so once scheduleNotifications starts filling reminders it stays one
     * above reminders.size().
     */
    int pendingLoadIndex, reminderCount, filteredCompleted, filteredUpcoming;
    /**
     * Parallel to categoryRows. Index 0 counts every dated event, and each other index counts the
     * dated events whose category id matches that row.
     */
    int[] categoryCounts;
    /**
     * headerPositions lists, between pipes, the list positions of linked rows for the overlay
     * drawing. seenExamIds lists the keys seen in the current events pass. todayDate is the
     * normalized current date-time, compared with event dates as text.
     */
    String premiumDate, showPaywall, displayOptions, seenExamIds, headerPositions, alertAt, todayDate, notificationTitle, defaultAlertText;
    int premiumTier, completedBackground, upcomingBackground;
    /**
     * notificationWhen is the time stamp set on every notification built in one scheduling pass.
     */
    long premiumDaysLeft, notificationWhen;
    Intent notificationIntent;
    PendingIntent pendingIntent;
    AlarmManager alarmManager;
    ValueEventListener eventsListener, categoriesListener, eventDetailListener;
    Boolean eventsLoaded;
    /**
     * Pairs of reminder time in milliseconds and reminder id. They are sorted by time so the
     * earliest reminders take the first alarm slots.
     */
    long[][] sortedReminders;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    EventSchedule premiumStatus;
    EventDateTime dateHelper;
    Resources resources;

    private Query categoryQuery;
    private FirebaseDatabase database;
    ArrayList widgetItems;

    /**
     * The countdown labels are built in scheduleNotifications, before addExamReminders reads them.
     * Each joins a number, a unit and the connector text.
     */
    String upcomingLabel, completeLabel, label1Year, label6Months, label3Months, label1Month, label2Weeks, labelOneWeek,
            label30Minutes, label15Minutes, label5Minutes, labelNow, labelTwoHours, label1Hour, examsLabel, examLabel, noLabel, andLabel,
            labelOneDay;
    AdView adView;
    AdRequest adRequest;

    /**
     * Orders String[] rows by the text in one column. refreshList uses column 3, where dates are
     * strings, so text order must match date order. A null row or a null value in that column
     * throws.
     */
    class ColumnComparator implements Comparator {
        int column;
        ColumnComparator(int column) {
            this.column = column;
        }
        @Override public int compare(Object row1, Object row2) {
            return ((String[])row1)[column].compareTo(((String[])row2)[column]);
        }
    }

    /**
     * Inflates the layout, reads the stored account and display settings, builds the premium
     * banner and the localized labels, and wires the buttons. No data is loaded here; loading
     * starts from onResume.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        datedCount = 0;
        pendingCount = 0;
        prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefsEditor = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        userId = prefs.getString("userid", "");
        userType = prefs.getString("usertype", "");
        premiumDate = prefs.getString("premiumdate", "");
        showPaywall = prefs.getString("showpaywall", "");
        showYears = prefs.getString("showyears", "N");
        showMonths = prefs.getString("showmonths", "N");
        showWeeks = prefs.getString("showweeks", "N");
        defaultAlertText = prefs.getString("defaultalerttext", "");
        // Example: years Y, months N and weeks N give "Y|N|N", which is passed to the list
        // adapter.
        displayOptions = showYears + "|" + showMonths + "|" + showWeeks;

        eventList = view.findViewById(R.id.eventList);
        eventList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        prefsEditor.apply();

        // premiumTier and premiumDaysLeft come from EventSchedule. Tier 2 switches the banner to
        // the extend text. A free account at tier 3 or above gets only the one-day reminder, and
        // copy shows the upgrade dialog instead.
        premiumStatus = new EventSchedule(premiumDate, showPaywall, userType, 1);
        premiumTier = premiumStatus.getMode();
        premiumDaysLeft = premiumStatus.getDaysBetween();
        resources = getResources();
        eventsLoaded = false;
        database = DatabaseProvider.getDatabase();
        upcomingButton = view.findViewById(R.id.upcomingButton);
        completedButton = view.findViewById(R.id.completedButton);
        upgradeButton = view.findViewById(R.id.upgradeButton);
        summaryText = view.findViewById(R.id.summaryText);
        emptyText = view.findViewById(R.id.emptyText);
        allExamsButton = view.findViewById(R.id.allExamsButton);

        filterMode = 1;

        packageName = getActivity().getPackageName();
        // Strings are looked up by resource name at run time. getIdentifier returns 0 for an
        // unknown name, and getString then throws, so every name used here must exist.
        if (packageName != null) {
            int descriptionIdentifier = resources.getIdentifier("goodbye_ads", "string", packageName);
            String premiumDescription = resources.getString(descriptionIdentifier);
            int actionIdentifier = resources.getIdentifier("go_premium", "string", packageName);
            if (premiumTier == 2) {
                actionIdentifier = resources.getIdentifier("extend_now", "string", packageName);
                // Days left of 1 shows the expires-today text, and 2 shows the one-day text. Any
                // other value shows the count itself: 5 gives "5", the plural day word, then the
                // remaining-premium text.
                if (premiumDaysLeft == 1) {
                    descriptionIdentifier = resources.getIdentifier("expires_today", "string", packageName);
                    premiumDescription = resources.getString(descriptionIdentifier);
                } else if (premiumDaysLeft == 2) {
                    descriptionIdentifier = resources.getIdentifier("premium_remaining", "string", packageName);
                    int daysIdentifier = resources.getIdentifier("day", "string", packageName);
                    premiumDescription = "1 " + resources.getString(daysIdentifier) + " " + resources.getString(descriptionIdentifier);
                } else {
                    descriptionIdentifier = resources.getIdentifier("premium_remaining", "string", packageName);
                    int daysIdentifier = resources.getIdentifier("days", "string", packageName);
                    premiumDescription = premiumDaysLeft + " " + resources.getString(daysIdentifier) + " " + resources.getString(descriptionIdentifier);
                }
            }
            String premiumAction = resources.getString(actionIdentifier);
            int premiumDescriptionLength = premiumDescription.length();
            int premiumActionLength = premiumAction.length();
            String upgradeMessage = premiumDescription + " " + premiumAction;
            // The description is black and the action uses the accent colour, with the joining
            // space left unstyled. Example: a 12-character description and a 6-character action
            // give black over 0 to 12 and accent over 13 to 19.
            SpannableString upgradeStyledString = new SpannableString(upgradeMessage);
            upgradeStyledString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, premiumDescriptionLength, 0);
            upgradeStyledString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.appAccent)),
                    premiumDescriptionLength + 1, premiumDescriptionLength + premiumActionLength + 1, 0);
            upgradeButton.setText(upgradeStyledString, TextView.BufferType.SPANNABLE);

            // Clearing the transformation method shows the labels in the case they are given;
            // otherwise a button theme can show them in capitals.
            upcomingButton.setTransformationMethod(null);
            completedButton.setTransformationMethod(null);

            int upcomingIdentifier = resources.getIdentifier("upcoming", "string", packageName);
            int completeIdentifier = resources.getIdentifier("complete", "string", packageName);
            upcomingLabel = resources.getString(upcomingIdentifier);
            completeLabel = resources.getString(completeIdentifier);

            int examsNameIdentifier = resources.getIdentifier("exams_name", "string", packageName);
            int examNameIdentifier = resources.getIdentifier("exam_name", "string", packageName);
            int noIdentifier = resources.getIdentifier("no", "string", packageName);
            int andIdentifier = resources.getIdentifier("share_and", "string", packageName);
            examsLabel = resources.getString(examsNameIdentifier);
            examLabel = resources.getString(examNameIdentifier);
            noLabel = resources.getString(noIdentifier);
            andLabel = resources.getString(andIdentifier);

            // Lambdas pass the clicked view on to the handlers. The handlers only change the
            // filter and redraw, apart from the all-exams button, which recreates the activity.
            upcomingButton.setOnClickListener(v -> showUpcoming(v));
            allExamsButton.setOnClickListener(v -> showAllExams(v));
            completedButton.setOnClickListener(v -> showCompleted(v));
        }

        // An ad is requested for every account here; loadEvents later hides the ad and the upgrade
        // button for accounts that are not free.
        adView = view.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        upgradeButton.setOnClickListener(v -> onUpgradeClick(v));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The adapter is removed first, so the old list does not show while data reloads. A stored
     * signedup of "no" forces the free account type. Loading only starts when the stored current
     * fragment is 1, so when another fragment is current this one stays empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        eventList.setAdapter(null);
        userId = prefs.getString("userid", "");
        String signedup = prefs.getString("signedup", "yes");
        userType = prefs.getString("usertype", "free");
        if (signedup.equals("no")) {
            userType = "free";
        }
        int currentFragment = prefs.getInt("currfrag", 0);
        if (currentFragment == 1) {
            loadCategories();
        }
        resumeCounter = 0;
    }

    /**
     * Detaches each listener still held, through whichever reference query holds at this moment.
     * Loading starts again from onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (categoriesListener != null) {
            query.removeEventListener(categoriesListener);
        }
        if (eventsListener != null) {
            query.removeEventListener(eventsListener);
        }
        if (eventDetailListener != null) {
            query.removeEventListener(eventDetailListener);
        }
    }

    /**
     * Reads the categories ordered by title, rebuilds categoryRows and the pipe-delimited id, name
     * and count lists in preferences, then calls loadEvents from inside the listener. Events are
     * therefore counted against freshly built category rows.
     */
    private void loadCategories() {
        query = database.getReference("usercats").child(userId);
        categoryQuery = query.orderByChild("title");
        // keepSynced keeps this location in the local Firebase cache, so later reads can be
        // answered from it.
        categoryQuery.keepSynced(true);
        categoryIds = "";
        categoriesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot categorySnapshot) {
                long categoryCount = categorySnapshot.getChildrenCount();
                // Both arrays get one extra slot for the all-categories entry at index 0.
                categoryRows = new String[(int)categoryCount + 1][2];
                categoryCounts = new int[(int)categoryCount + 1];
                String id, name, countList;
                currentRow = categoryRows[0];
                currentRow[0] = "XXX";
                categoryCounts[0] = 0;
                categoryRowCount = 1;
                // The three lists start with only the all-categories entry: id "XXX", an empty
                // name, and a count of 0.
                categoryIds = "|XXX|";
                categoryNames = "||";
                countList = "|0|";
                if (categoryCount > 0) {
                    for (DataSnapshot categoryData : categorySnapshot.getChildren()) {
                        currentRow = categoryRows[categoryRowCount];
                        id = categoryData.getKey().toString();
                        name = categoryData.child("title").getValue(String.class);
                        currentRow[0] = id;
                        currentRow[1] = name;
                        // Pipes in a title become spaces only in the stored name list, where the
                        // pipe is the separator. The row itself keeps the title as read.
                        name = name.replace("|", " ");
                        categoryCounts[categoryRowCount] = 0;
                        // A length of 5 means the list holds only "|XXX|", so this is the first
                        // category. Both branches produce the same text. Example: categories A
                        // then B give ids "|XXX|A|B|", names "||A|B|" and counts "|0|0|0|".
                        if (categoryIds.length() == 5) {
                            categoryIds = "|XXX|" + id + "|";
                            categoryNames = "||" + name + "|";
                            categoryRowCount = 2;
                            countList = "|0|0|";
                        } else {
                            categoryIds = categoryIds + id + "|";
                            categoryNames = categoryNames + name + "|";
                            countList = countList + "0|";
                            categoryRowCount++;
                        }
                    }
                }
                // The counts stored here are all zero. The events listener overwrites catlistnos
                // with real counts after its last child.
                prefsEditor.putString("catlistids", categoryIds);
                prefsEditor.putString("catlistnames", categoryNames);
                prefsEditor.putString("catlistnos", countList);
                prefsEditor.apply();
                // Events are loaded only once categoryRows and categoryCounts exist, because each
                // dated event is counted against them.
                loadEvents();
            }
            @Override public void onCancelled(DatabaseError databaseError) {}
        };
        categoryQuery.addValueEventListener(categoriesListener);
    }

    /**
     * Starts reading the event node once categories are ready. The category listener is removed
     * first through query, which still points at the category node, before query is reassigned to
     * the event node.
     */
    private void loadEvents() {
        if (categoriesListener != null) {
            query.removeEventListener(categoriesListener);
        }
        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            // Sets todayDate, which the date comparisons in later steps rely on.
            currentDate();
            prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            userId = prefs.getString("userid", "");
            userType = prefs.getString("usertype", "");
            // Accounts that are not free lose the ad and the upgrade button.
            if (!userType.equals("free")) {
                adView.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
            }
            int currentFragment = prefs.getInt("currfrag", 0);
            if (currentFragment == 1) {
                // The seen-key list starts empty for each load.
                seenExamIds = "|";
                database = DatabaseProvider.getDatabase();
                query = database.getReference("userevents").child(userId);
                query.keepSynced(true);
                eventsListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot eventsSnapshot) {
                        long eventsCount = eventsSnapshot.getChildrenCount();
                        // Sized by all children, so dated rows fit from index 0 and queued linked
                        // rows fit after them, from datedCount onward.
                        eventRows = new String[(int)eventsCount][13];
                        String thisExamId;
                        eventCount = 0;
                        datedCount = 0;
                        pendingCount = 0;
                        eventsLoaded = false;
                        pendingEventIds = new ArrayList<String>();
                        if (eventsCount > 0) {
                            int row = 0;
                            for (DataSnapshot eventData : eventsSnapshot.getChildren()) {
                                row++;
                                // Entries with no date, original date or linked id are skipped entirely
                                if (eventData.child("eventdate").getValue(String.class) != null || eventData.child("eventorigdate").getValue(String.class) != null
                                        || eventData.child("puid").getValue(String.class) != null) {
                                    // Neither date is present, so the child passed the check
                                    // through its linked id alone. Only its owner id and key are
                                    // kept, and its row is filled later by loadEventDetails.
                                    if (eventData.child("eventdate").getValue(String.class) == null && eventData.child("eventorigdate").getValue(String.class) == null) {
                                        pendingCount++;
                                        pendingEventIds.add(eventData.child("puid").getValue(String.class));
                                        pendingEventIds.add(eventData.getKey());
                                    } else {
                                        // Dated rows are packed from index 0 in child order, so
                                        // skipped and queued children leave no gaps among them.
                                        currentRow = eventRows[datedCount];
                                        currentRow[0] = eventData.getKey();
                                        currentRow[1] = eventData.child("eventtitle").getValue(String.class);
                                        currentRow[2] = eventData.child("eventsubtitle").getValue(String.class);
                                        if (currentRow[2] == null) {
                                            currentRow[2] = "";
                                        }
                                        currentRow[3] = eventData.child("eventdate").getValue(String.class);
                                        if (currentRow[3] == null) {
                                            // An absent or empty date becomes "X", the no-date
                                            // marker that sorting and filtering test for.
                                            currentRow[3] = "X";
                                        } else if (currentRow[3].equals("")) {
                                            currentRow[3] = "X";
                                        }
                                        currentRow[4] = eventData.child("eventicon").getValue(String.class);
                                        currentRow[5] = eventData.child("eventcolour").getValue(String.class);
                                        currentRow[6] = eventData.child("eventrepeat").getValue(String.class);
                                        currentRow[7] = eventData.child("eventorigdate").getValue(String.class);
                                        currentRow[8] = eventData.child("eventnotes").getValue(String.class);
                                        // Column 9 stays empty for entries read directly; only
                                        // rows filled by loadEventDetails carry an owner id there.
                                        currentRow[9] = "";
                                        currentRow[10] = eventData.child("eventdynlink").getValue(String.class);
                                        currentRow[11] = eventData.child("eventalerts").getValue(String.class);
                                        currentRow[12] = eventData.child("catid").getValue(String.class);
                                        datedCount++;
                                        thisExamId = currentRow[0];
                                        if (currentRow[3] == null) {
                                            currentRow[3] = "X";
                                        } else if (currentRow[3].equals("")) {
                                            currentRow[3] = "X";
                                        }
                                        if (currentRow[6] == null) {
                                            currentRow[6] = "N";
                                        }
                                        if (currentRow[7] == null) {
                                            currentRow[7] = "";
                                        }
                                        if (currentRow[8] == null) {
                                            currentRow[8] = "";
                                        }
                                        if (currentRow[10] == null) {
                                            currentRow[10] = "";
                                        }
                                        // The alert code default stands for the stored default
                                        // alert list; scheduleNotifications substitutes it.
                                        if (currentRow[11] == null) {
                                            currentRow[11] = "default";
                                        }
                                        // Only the first category row with a matching id is
                                        // counted. An id not found in categoryRows still adds to
                                        // the total at index 0, and a row with no category gets
                                        // "".
                                        if (currentRow[12] != null) {
                                            for (int catRow = 1; catRow < categoryRowCount; catRow++) {
                                                if (categoryRows[catRow][0].equals(currentRow[12])) {
                                                    categoryCounts[catRow]++;
                                                    break;
                                                }
                                            }
                                        } else {
                                            currentRow[12] = "";
                                        }
                                        categoryCounts[0]++;

                                        // Runs for rows that have a date or an eventorigdate. If
                                        // only the eventorigdate exists it becomes the date.
                                        // Repeat codes Y, M and 1W then replace the date with the
                                        // one EventDateTime builds from the eventorigdate in mode
                                        // 2, 3 or 4.
                                        if (!currentRow[3].equals("X") || !currentRow[7].equals("")) {
                                            if (currentRow[3].equals("X")) {
                                                currentRow[3] = currentRow[7];
                                            }
                                            if (!currentRow[7].equals("") && currentRow[6].equals("Y")) {
                                                dateHelper = new EventDateTime(currentRow[7], 2);
                                                currentRow[3] = dateHelper.getIsoDate();
                                            } else if (!currentRow[7].equals("") && currentRow[6].equals("M")) {
                                                dateHelper = new EventDateTime(currentRow[7], 3);
                                                currentRow[3] = dateHelper.getIsoDate();
                                            } else if (!currentRow[7].equals("") && currentRow[6].equals("1W")) {
                                                dateHelper = new EventDateTime(currentRow[7], 4);
                                                currentRow[3] = dateHelper.getIsoDate();
                                            }
                                            // seenExamIds is searched as plain text. When the key
                                            // is already there, the list restarts with only this
                                            // key and listItems becomes a new empty list. The
                                            // eventCount set here is replaced just below, as it is
                                            // for every child.
                                            if (seenExamIds.contains(thisExamId)) {
                                                seenExamIds = "|" + thisExamId + "|";
                                                listItems = new ArrayList<ExamRecord>();
                                                eventCount = 1;
                                            } else {
                                                seenExamIds = seenExamIds + thisExamId + "|";
                                            }
                                        }
                                    }
                                }
                                // Dated plus queued rows so far. After the last child this is the
                                // number of rows refreshList reads.
                                eventCount = datedCount + pendingCount;
                                // This finishing step runs once, after the last child, whether
                                // or not that child passed the filter above.
                                if (row == eventsCount) {
                                    // Example: a total of 5 and two categories holding 3 and 1
                                    // give "|5|3|1|".
                                    String countList = "|";
                                    for (int catRow = 0; catRow < categoryRowCount; catRow++) {
                                        countList = countList + categoryCounts[catRow] + "|";
                                    }
                                    prefsEditor.putString("catlistnos", countList);
                                    prefsEditor.apply();
                                    // Rows left over by skipped children get key "" and date "X".
                                    // The sort in refreshList covers the whole array, so it never
                                    // meets a null date.
                                    if (eventCount < eventsCount) {
                                        for (int emptyRow = eventCount; emptyRow < eventsCount; emptyRow++) {
                                            currentRow = eventRows[emptyRow];
                                            currentRow[0] = "";
                                            currentRow[3] = "X";
                                        }
                                    }
                                    // This runs only after the last child, so loadEventDetails
                                    // sees the final datedCount and pendingCount.
                                    loadEventDetails();
                                }
                            }
                        } else {
                            // With no children, loading is marked done and the list is redrawn
                            // from empty.
                            eventsLoaded = true;
                            refreshList();
                        }
                    }
                    @Override public void onCancelled(DatabaseError databaseError) {}
                };
                // This is a continuing listener, but loadEventDetails removes it after the first
                // full pass.
                query.addValueEventListener(eventsListener);
            }
        }
    }

    /**
     * Stores the normalized current date-time in todayDate as well as returning it; callers rely
     * on the stored field.
     */
    private String currentDate() {
        todayDate = new EventDateTime("", 1).getNormalizedDateTime();
        return todayDate;
    }

    /**
     * Swaps the button backgrounds and redraws from the rows already loaded, without reading the
     * database again.
     */
    private void showUpcoming(View view) {
        filterMode = 1;
        upcomingBackground = resources.getIdentifier("radiowhiteleft", "drawable", packageName);
        upcomingButton.setBackgroundResource(upcomingBackground);
        completedBackground = resources.getIdentifier("radiogreyright", "drawable", packageName);
        completedButton.setBackgroundResource(completedBackground);
        refreshList();
    }

    /**
     * Same as showUpcoming, but selects the completed view, which lists past events newest first.
     */
    private void showCompleted(View view) {
        filterMode = 2;
        upcomingBackground = resources.getIdentifier("radiogreyleft", "drawable", packageName);
        upcomingButton.setBackgroundResource(upcomingBackground);
        completedBackground = resources.getIdentifier("radiowhiteright", "drawable", packageName);
        completedButton.setBackgroundResource(completedBackground);
        refreshList();
    }

    /**
     * Stores "XXX" as the category filter with the localized all-exams name, then recreates the
     * activity so the whole screen rebuilds without a filter.
     */
    private void showAllExams(View view) {
        int allExamsIdentifier = resources.getIdentifier("all_exams", "string", packageName);
        String categoryLabel = resources.getString(allExamsIdentifier);
        prefsEditor.putString("catid", "XXX");
        prefsEditor.putString("catname", categoryLabel);
        prefsEditor.apply();
        getActivity().recreate();
    }

    /**
     * The adapter is removed before leaving, and prempage 1 is stored for the premium screen to
     * read.
     */
    private void onUpgradeClick(View view) {
        eventList.setAdapter(null);
        prefsEditor.putInt("prempage", 1);
        prefsEditor.apply();
        Intent upgradeIntent = new Intent(getActivity(), GoPremium.class);
        startActivity(upgradeIntent);
    }

    /**
     * Rebuilds every reminder alarm from the JSON list of upcoming events. It clears slots 101 to
     * 150, collects the four fixed reminders and each event's reminders, sorts them by time, and
     * schedules up to 50, earliest first. It reads defaultAlertText, userType and premiumTier, and
     * sets the label fields addExamReminders uses.
     */
    private void scheduleNotifications(String widgetEvents) {
        if (getActivity() != null) {
            packageName = getActivity().getPackageName();
            if (packageName != null) {
                notificationIntent = new Intent(getActivity().getApplicationContext(), NotificationReceiver.class);
                // An extra-less intent with request code 0 and the default flags. It is replaced
                // before any alarm is scheduled, as each slot below builds its own PendingIntent.
                pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                alarmManager = (AlarmManager)getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // An empty stored default becomes "|1dy|" for free accounts at tier 3 or above,
                // and "|1dy||1mo||6mo||1yr|" otherwise. After that, every free account is held to
                // "|1dy|" whatever was stored.
                if (defaultAlertText.length() == 0) {
                    if (userType.equals("free") && premiumTier >= 3) {
                        defaultAlertText = "|1dy|";
                    } else {
                        defaultAlertText = "|1dy||1mo||6mo||1yr|";
                    }
                }
                if (userType.equals("free")) {
                    defaultAlertText = "|1dy|";
                }

                dateHelper = new EventDateTime("", 1);
                todayDate = dateHelper.getNormalizedDateTime();

                int notificationTitleIdentifier = resources.getIdentifier("app_name", "string", packageName);
                int tomorrowIdentifier = resources.getIdentifier("is_tomorrow", "string", packageName);
                int toIdentifier = resources.getIdentifier("countdown_1", "string", packageName);
                int nowIdentifier = resources.getIdentifier("countdown_2", "string", packageName);
                int minutesIdentifier = resources.getIdentifier("minutes", "string", packageName);
                int hourIdentifier = resources.getIdentifier("hour", "string", packageName);
                int hoursIdentifier = resources.getIdentifier("hours", "string", packageName);
                int weekIdentifier = resources.getIdentifier("week", "string", packageName);
                int weeksIdentifier = resources.getIdentifier("weeks", "string", packageName);
                int monthIdentifier = resources.getIdentifier("month", "string", packageName);
                int monthsIdentifier = resources.getIdentifier("months", "string", packageName);
                int yearIdentifier = resources.getIdentifier("year", "string", packageName);

                // Each label joins a count, a unit word and the countdown connector string. For
                // example, the two-week label is "2", the plural week word, then that connector.
                String appName = resources.getString(notificationTitleIdentifier);
                labelOneDay = resources.getString(tomorrowIdentifier);
                label1Year = "1 " + resources.getString(yearIdentifier) + " " + resources.getString(toIdentifier);
                label6Months = "6 " + resources.getString(monthsIdentifier) + " " + resources.getString(toIdentifier);
                label3Months = "3 " + resources.getString(monthsIdentifier) + " " + resources.getString(toIdentifier);
                label1Month = "1 " + resources.getString(monthIdentifier) + " " + resources.getString(toIdentifier);
                label2Weeks = "2 " + resources.getString(weeksIdentifier) + " " + resources.getString(toIdentifier);
                labelOneWeek = "1 " + resources.getString(weekIdentifier) + " " + resources.getString(toIdentifier);
                labelTwoHours = "2 " + resources.getString(hoursIdentifier) + " " + resources.getString(toIdentifier);
                label1Hour = "1 " + resources.getString(hourIdentifier) + " " + resources.getString(toIdentifier);
                label30Minutes = "30 " + resources.getString(minutesIdentifier) + " " + resources.getString(toIdentifier);
                label15Minutes = "15 " + resources.getString(minutesIdentifier) + " " + resources.getString(toIdentifier);
                label5Minutes = "5 " + resources.getString(minutesIdentifier) + " " + resources.getString(toIdentifier);
                labelNow = resources.getString(nowIdentifier);

                int currentReminderIndex;
                long[] reminderItem;
                // widgetEvents is the JSON of the EventItem list that refreshList built: upcoming
                // events of every category, each with a title and a date.
                ArrayList<EventItem> eventsData = new Gson().fromJson(widgetEvents, new TypeToken<ArrayList<EventItem>>() {}.getType());
                reminders = new ArrayList<ReminderEvent>();
                int eventsCount = eventsData.size();
                dateHelper = new EventDateTime("", 1);
                int day = dateHelper.getDay();
                int month = dateHelper.getMonth();
                int year = dateHelper.getYear();
                notificationWhen = dateHelper.getTimeMillis();
                // The four fixed reminders fall at 9:00 one week and one, three and six months
                // from today. GregorianCalendar is lenient, so overflowing fields roll forward:
                // day 28 plus 7 in a 30-day month becomes day 5 of the next month.
                Calendar oneWeekAhead = new GregorianCalendar(year, month, day + 7, 9, 0, 0);
                Calendar oneMonthAhead = new GregorianCalendar(year, month + 1, day, 9, 0, 0);
                Calendar threeMonthsAhead = new GregorianCalendar(year, month + 3, day, 9, 0, 0);
                Calendar sixMonthsAhead = new GregorianCalendar(year, month + 6, day, 9, 0, 0);
                long reminderWeek1Time = oneWeekAhead.getTime().getTime();
                long reminderMonth1Time = oneMonthAhead.getTime().getTime();
                long reminderMonth3Time = threeMonthsAhead.getTime().getTime();
                long reminderMonth6Time = sixMonthsAhead.getTime().getTime();

                int weeklyNotification = resources.getIdentifier("notification1", "string", packageName);
                String weeklyEvents = resources.getString(weeklyNotification);
                int monthlyNotification = resources.getIdentifier("notification2", "string", packageName);
                String monthlyEvents = resources.getString(monthlyNotification);
                // The fixed reminders take ids 1 to 4, so reminders.get(id - 1) finds each one.
                // reminderCount starts at 5, the id of the first event reminder.
                reminders.add(new ReminderEvent(weeklyEvents, 1, reminderWeek1Time, appName));
                reminders.add(new ReminderEvent(weeklyEvents, 2, reminderMonth1Time, appName));
                reminders.add(new ReminderEvent(monthlyEvents, 3, reminderMonth3Time, appName));
                reminders.add(new ReminderEvent(monthlyEvents, 4, reminderMonth6Time, appName));
                reminderCount = 5;
                // Every alarm slot is cleared first, so slots no longer used do not fire.
                for (int slot = 101; slot <= 150; slot++) {
                    // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Intent
                    // matching ignores extras, so this extra-less intent finds what scheduleAlarm
                    // made for the same slot.
                    pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), slot, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
                    if (pendingIntent != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                }

                // With no events nothing is scheduled, not even the fixed reminders, so every slot
                // stays cleared.
                if (eventsCount > 0) {
                    for (int e = 0; e < eventsCount; e++) {
                        examName = eventsData.get(e).getName();
                        alertAt = eventsData.get(e).getAlerts();
                        // An event whose alerts are default uses the list worked out above.
                        if (alertAt.equals("default")) {
                            alertAt = defaultAlertText;
                        }
                        examDate = eventsData.get(e).getDate();
                        // addExamReminders reads examName, examDate and alertAt from the fields
                        // just set, so they must be assigned before this call.
                        addExamReminders();
                    }
                    // reminderCount - 1 equals the number of reminders, the fixed ones included.
                    // Example: two events adding three reminders each leave reminderCount at 11,
                    // giving ten rows.
                    sortedReminders = new long[reminderCount - 1][2];
                    for (currentReminderIndex = 0; currentReminderIndex < (reminderCount - 1); currentReminderIndex++) {
                        sortedReminders[currentReminderIndex][0] = ((ReminderEvent) reminders.get(currentReminderIndex)).time;
                        sortedReminders[currentReminderIndex][1] = ((ReminderEvent) reminders.get(currentReminderIndex)).id;
                    }
                    // Sorts the rows by reminder time, earliest first; sortKey widens the time to
                    // a double.
                    Arrays.sort(sortedReminders, Comparator.comparingDouble(FragmentOne::sortKey));
                    int remRows = reminderCount;
                    int remInd;
                    int reminderId;
                    long remTime, remRef;
                    String reminderText, reminderTitle;
                    // At most 50 alarms are scheduled
                    if (remRows < 51) {
                        // Example: reminderCount 11 leaves ten rows, all scheduled; reminderCount
                        // 80 is cut to the 50 earliest.
                        remRows--;
                    } else {
                        remRows = 50;
                    }
                    for (remInd = 0; remInd < remRows; remInd++) {
                        reminderItem = sortedReminders[remInd];
                        remTime = reminderItem[0];
                        remRef = reminderItem[1];
                        // remRef is the reminder id, one above its index in reminders.
                        reminderText = ((ReminderEvent) reminders.get((int)remRef - 1)).getText();
                        reminderTitle = ((ReminderEvent) reminders.get((int)remRef - 1)).getTitle();
                        // The earliest reminder takes slot 101 and later ones follow in order, all
                        // inside the range cleared above.
                        reminderId = remInd + 101;
                        scheduleAlarm(buildNotification(reminderText, reminderId, reminderTitle), remTime, reminderId);
                    }
                }
            }
        }
    }

    /**
     * Wraps the built notification and its slot id in a broadcast to NotificationReceiver, then
     * sets a wall-clock alarm that wakes the device at timeToStart.
     */
    private void scheduleAlarm(Notification notification, long timeToStart, int reminderId) {
        notificationIntent = new Intent(getActivity().getApplicationContext(), NotificationReceiver.class);
        notificationIntent.putExtra(NotificationReceiver.notificationIdExtra, reminderId);
        notificationIntent.putExtra(NotificationReceiver.notificationExtra, notification);
        // The slot id is also the request code. FLAG_UPDATE_CURRENT puts the new extras on any
        // PendingIntent already held for that slot.
        pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), reminderId, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.set lets newer Android versions deliver the alarm somewhat late, because
        // such alarms can be batched.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeToStart, pendingIntent);
    }

    /**
     * Copies one listed event's fields into the editor under the keys the edit and category
     * screens read. It does not apply them; each caller adds its own keys and then calls apply.
     */
    private void storeExamPrefs(int examRow) {
        String examIcon, examColour, examTitle, examSubtitle, examDate, examInitialDate, examNotes, examRepeat, examAlertAt, examCatId;
        examIcon = ((ExamRecord)listItems.get(examRow)).getIcon();
        examColour = ((ExamRecord)listItems.get(examRow)).getColour();
        examTitle = ((ExamRecord)listItems.get(examRow)).getTitle();
        examSubtitle = ((ExamRecord)listItems.get(examRow)).getSubtitle();
        examDate = ((ExamRecord)listItems.get(examRow)).getDate();
        examInitialDate = ((ExamRecord)listItems.get(examRow)).getInitialDate();
        examNotes = ((ExamRecord)listItems.get(examRow)).getNotes();
        examRepeat = ((ExamRecord)listItems.get(examRow)).getRepeat();
        examAlertAt = ((ExamRecord)listItems.get(examRow)).getAlerts();
        examCatId = ((ExamRecord)listItems.get(examRow)).getCategoryId();
        prefsEditor.putString("examicon", examIcon);
        prefsEditor.putString("examcolour", examColour);
        prefsEditor.putString("examname", examTitle);
        prefsEditor.putString("examsubname", examSubtitle);
        prefsEditor.putString("examdate", examDate);
        prefsEditor.putString("examorigdate", examInitialDate);
        prefsEditor.putString("examnotes", examNotes);
        prefsEditor.putString("examrepeat", examRepeat);
        prefsEditor.putString("alertstring", examAlertAt);
        prefsEditor.putString("examcatid", examCatId);
    }

    /**
     * Adds the reminders for one event to reminders, numbering them from reminderCount. It uses
     * examName, examDate, alertAt, todayDate, userType, premiumTier and the label fields, all set
     * by scheduleNotifications. Events dated at or before now get no reminders.
     */
    private void addExamReminders() {
        // Dates are compared as text, so examDate and todayDate must share one format for text
        // order to match time order.
        if (examDate.compareTo(todayDate) > 0) {
            dateHelper = new EventDateTime(examDate, 1);
            int examDay = dateHelper.getDay();
            int examMonth = dateHelper.getMonth();
            int examYear = dateHelper.getYear();
            int examHour = dateHelper.getHour();
            int examMinute = dateHelper.getMinute();
            // Subtracting minutes or hours can go below zero; the lenient calendar rolls back into
            // the previous hour or day, so 10:02 less 5 minutes gives 9:57.
            Calendar start = new GregorianCalendar(examYear, examMonth, examDay, examHour, examMinute, 0);
            Calendar before5Mins = new GregorianCalendar(examYear, examMonth, examDay, examHour, examMinute - 5, 0);
            Calendar before15Mins = new GregorianCalendar(examYear, examMonth, examDay, examHour, examMinute - 15, 0);
            Calendar before30Mins = new GregorianCalendar(examYear, examMonth, examDay, examHour, examMinute - 30, 0);
            Calendar before1Hour = new GregorianCalendar(examYear, examMonth, examDay, examHour - 1, examMinute, 0);
            Calendar before2Hours = new GregorianCalendar(examYear, examMonth, examDay, examHour - 2, examMinute, 0);
            // Day, week, month and year reminders fall at 9:00
            Calendar before1Day = new GregorianCalendar(examYear, examMonth, examDay - 1, 9, 0, 0);
            Calendar before1Week = new GregorianCalendar(examYear, examMonth, examDay - 7, 9, 0, 0);
            Calendar before2Weeks = new GregorianCalendar(examYear, examMonth, examDay - 14, 9, 0, 0);
            // Month subtraction rolls into the previous year when needed; a January date less
            // three months lands in October of the year before.
            Calendar before1Month = new GregorianCalendar(examYear, examMonth -1, examDay, 9, 0, 0);
            Calendar before3Months = new GregorianCalendar(examYear, examMonth -3, examDay, 9, 0, 0);
            Calendar before6Months = new GregorianCalendar(examYear, examMonth -6, examDay, 9, 0, 0);
            Calendar before1Year = new GregorianCalendar(examYear - 1, examMonth, examDay, 9, 0, 0);
            dateHelper = new EventDateTime("", 1);
            // end is the current time in milliseconds. Each diff below is in seconds, and only its
            // sign matters: a reminder is added only if its time is still ahead.
            long end = dateHelper.getDate().getTime();

            long refDay = before1Day.getTime().getTime();
            long diffDay = (refDay - end) / 1000;
            // Free accounts at tier 3 or above get only the day-before reminder, whatever alertAt
            // holds.
            if (userType.equals("free") && premiumTier >= 3) {
                if (diffDay > 0) {
                    // The reminder takes the current reminderCount as its id, and the count then
                    // moves on; scheduleNotifications relies on this numbering.
                    reminders.add(new ReminderEvent(examName + " " + labelOneDay, reminderCount, refDay, examName));
                    reminderCount++;
                }
            } else {
                long refStat = start.getTime().getTime();
                long diffStat = (refStat - end) / 1000;
                long refStat5Mins = before5Mins.getTime().getTime();
                long diffStat5Mins = (refStat5Mins - end) / 1000;
                long refStat15Mins = before15Mins.getTime().getTime();
                long diffStat15Mins = (refStat15Mins - end) / 1000;
                long refStat30Mins = before30Mins.getTime().getTime();
                long diffStat30Mins = (refStat30Mins - end) / 1000;
                long refStatHr = before1Hour.getTime().getTime();
                long diffStatHr = (refStatHr - end) / 1000;
                long refHr2 = before2Hours.getTime().getTime();
                long diffHr2 = (refHr2 - end) / 1000;
                // Each alert code is matched as text inside alertAt. For example, "|1wk||1dy|"
                // adds the one-week and one-day reminders, provided both times are still ahead.
                // The start-time reminder matches on "toe|".
                if (diffStat > 0 && alertAt.contains("toe|")) {
                    reminders.add(new ReminderEvent(labelNow + " " + examName, reminderCount, refStat, examName));
                    reminderCount++;
                }
                if (diffStat5Mins > 0 && alertAt.contains("|5mi|")) {
                    reminders.add(new ReminderEvent(label5Minutes + " " + examName, reminderCount, refStat5Mins, examName));
                    reminderCount++;
                }
                if (diffStat15Mins > 0 && alertAt.contains("|15mi|")) {
                    reminders.add(new ReminderEvent(label15Minutes + " " + examName, reminderCount, refStat15Mins, examName));
                    reminderCount++;
                }
                if (diffStat30Mins > 0 && alertAt.contains("|30mi|")) {
                    reminders.add(new ReminderEvent(label30Minutes + " " + examName, reminderCount, refStat30Mins, examName));
                    reminderCount++;
                }
                if (diffStatHr > 0 && alertAt.contains("|1hr|")) {
                    reminders.add(new ReminderEvent(label1Hour + " " + examName, reminderCount, refStatHr, examName));
                    reminderCount++;
                }
                if (diffHr2 > 0 && alertAt.contains("|2hr|")) {
                    reminders.add(new ReminderEvent(labelTwoHours + " " + examName, reminderCount, refHr2, examName));
                    reminderCount++;
                }
                if (diffDay > 0 && alertAt.contains("|1dy|")) {
                    reminders.add(new ReminderEvent(examName + " " + labelOneDay, reminderCount, refDay, examName));
                    reminderCount++;
                }
                // The week, month and year times are computed only on this path; free accounts at
                // tier 3 or above never reach them.
                long refWeek1 = before1Week.getTime().getTime();
                long diffWeek1 = (refWeek1 - end) / 1000;
                if (diffWeek1 > 0 && alertAt.contains("|1wk|")) {
                    reminders.add(new ReminderEvent(labelOneWeek + " " + examName, reminderCount, refWeek1, examName));
                    reminderCount++;
                }
                long refWeek2 = before2Weeks.getTime().getTime();
                long diffWeek2 = (refWeek2 - end) / 1000;
                if (diffWeek2 > 0 && alertAt.contains("|2wk|")) {
                    reminders.add(new ReminderEvent(label2Weeks + " " + examName, reminderCount, refWeek2, examName));
                    reminderCount++;
                }
                long refMonth1 = before1Month.getTime().getTime();
                long diffMonth1 = (refMonth1 - end) / 1000;
                if (diffMonth1 > 0 && alertAt.contains("|1mo|")) {
                    reminders.add(new ReminderEvent(label1Month + " " + examName, reminderCount, refMonth1, examName));
                    reminderCount++;
                }
                long refMonth3 = before3Months.getTime().getTime();
                long diffMonth3 = (refMonth3 - end) / 1000;
                if (diffMonth3 > 0 && alertAt.contains("|3mo|")) {
                    reminders.add(new ReminderEvent(label3Months + " " + examName, reminderCount, refMonth3, examName));
                    reminderCount++;
                }
                long refMonth6 = before6Months.getTime().getTime();
                long diffMonth6 = (refMonth6 - end) / 1000;
                if (diffMonth6 > 0 && alertAt.contains("|6mo|")) {
                    reminders.add(new ReminderEvent(label6Months + " " + examName, reminderCount, refMonth6, examName));
                    reminderCount++;
                }
                long refYear1 = before1Year.getTime().getTime();
                long diffYear1 = (refYear1 - end) / 1000;
                if (diffYear1 > 0 && alertAt.contains("|1yr|")) {
                    reminders.add(new ReminderEvent(label1Year + " " + examName, reminderCount, refYear1, examName));
                    reminderCount++;
                }
            }
        }
    }

    /**
     * Fills the rows reserved after the dated ones by reading each queued entry once from
     * userevents, under its owner id and key. The events listener is removed first, so later event
     * changes do not restart the chain. With nothing queued, the list is drawn at once.
     */
    private void loadEventDetails() {
        String thisMasterId, thisExamId;
        if (eventsListener != null) {
            query.removeEventListener(eventsListener);
        }
        if (pendingCount > 0) {
            pendingLoadIndex = 0;
            for (int r = 0; r < pendingCount; r++) {
                // Pairs are read two at a time: the owner id at the even index and the entry key
                // at the odd index after it.
                thisMasterId = (String) pendingEventIds.get((r * 2));
                thisExamId = (String) pendingEventIds.get((r * 2) + 1);
                query = database.getReference("userevents").child(thisMasterId).child(thisExamId);
                // Copied into a local so the listener created in this iteration keeps its own
                // owner id.
                String masterId = thisMasterId;
                eventDetailListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot eventsSnapshot) {
                        // Each reply writes the row at datedCount + pendingLoadIndex, so rows fill
                        // in the order replies arrive, not in queue order.
                        currentRow = eventRows[datedCount + pendingLoadIndex];
                        // A reply with no date becomes a blank row with date "X", which
                        // refreshList leaves out of the list.
                        if (eventsSnapshot.child("eventdate").getValue(String.class) != null) {
                            currentRow[0] = eventsSnapshot.getKey();
                            currentRow[1] = eventsSnapshot.child("eventtitle").getValue(String.class);
                            currentRow[2] = eventsSnapshot.child("eventsubtitle").getValue(String.class);
                            if (currentRow[2] == null) {
                                currentRow[2] = "";
                            }
                            currentRow[3] = eventsSnapshot.child("eventdate").getValue(String.class);
                            currentRow[4] = eventsSnapshot.child("eventicon").getValue(String.class);
                            currentRow[5] = eventsSnapshot.child("eventcolour").getValue(String.class);
                            currentRow[6] = eventsSnapshot.child("eventrepeat").getValue(String.class);
                            currentRow[7] = eventsSnapshot.child("eventorigdate").getValue(String.class);
                            currentRow[8] = eventsSnapshot.child("eventnotes").getValue(String.class);
                            // The owner id in column 9 marks the row as linked. refreshList
                            // records such rows in headerPositions for the overlay.
                            currentRow[9] = masterId;
                            currentRow[10] = eventsSnapshot.child("eventdynlink").getValue(String.class);
                            // Linked rows use the default alerts and no category, so they appear
                            // only when every category is shown.
                            currentRow[11] = "default";
                            currentRow[12] = "";
                        } else {
                            currentRow[0] = "";
                            currentRow[1] = "";
                            currentRow[2] = "";
                            currentRow[3] = "X";
                            currentRow[4] = "";
                            currentRow[5] = "";
                            currentRow[6] = "";
                            currentRow[7] = "";
                            currentRow[8] = "";
                            currentRow[9] = "";
                            currentRow[10] = "";
                            currentRow[11] = "";
                            currentRow[12] = "";
                        }
                        // Same date handling as the events pass: the eventorigdate stands in for
                        // an absent date, and repeat codes recompute the date.
                        if (!currentRow[3].equals("X") || !currentRow[7].equals("")) {
                            if (currentRow[3].equals("X")) {
                                currentRow[3] = currentRow[7];
                            }
                            if (!currentRow[7].equals("") && currentRow[6].equals("Y")) {
                                dateHelper = new EventDateTime(currentRow[7], 2);
                                currentRow[3] = dateHelper.getIsoDate();
                            } else if (!currentRow[7].equals("") && currentRow[6].equals("M")) {
                                dateHelper = new EventDateTime(currentRow[7], 3);
                                currentRow[3] = dateHelper.getIsoDate();
                            } else if (!currentRow[7].equals("") && currentRow[6].equals("1W")) {
                                dateHelper = new EventDateTime(currentRow[7], 4);
                                currentRow[3] = dateHelper.getIsoDate();
                            }
                        }
                        pendingLoadIndex++;
                        // The last reply resets the index, marks loading done and draws the list;
                        // earlier replies only fill rows.
                        if (pendingLoadIndex == pendingCount) {
                            pendingLoadIndex = 0;
                            eventsLoaded = true;
                            refreshList();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                    }
                };
                // A single-value listener fires once, with the current data.
                query.addListenerForSingleValueEvent(eventDetailListener);
            }
        } else {
            eventsLoaded = true;
            refreshList();
        }
    }

    /**
     * Rebuilds the list from eventRows for the current view and category filter. It updates the
     * button counts and summary text and creates a new adapter, swipe helper and overlay. In the
     * upcoming view it also stores the widget data, schedules alarms and updates widgets. Rows are
     * read only once loading has finished and this fragment is current; otherwise an empty adapter
     * is set.
     */
    private void refreshList() {
        headerPositions = "|";
        currentDate();
        listVisible = false;
        summaryText.setVisibility(View.VISIBLE);
        listItems = new ArrayList<ExamRecord>();
        widgetItems = new ArrayList<EventItem>();
        // The category filter comes from preferences; "XXX" shows every category.
        int currentFragment = prefs.getInt("currfrag", 0);
        int noEventsIdentifier;
        String catId = prefs.getString("catid", "XXX");
        String catName = prefs.getString("catname", "");
        if (getActivity() != null) {
            packageName = getActivity().getPackageName();
            noEventsIdentifier = resources.getIdentifier("no_events", "string", packageName);
            String emptyMessage = resources.getString(noEventsIdentifier);
            emptyMessage = emptyMessage + " " + catName;
            upcomingCount = 0;
            completedCount = 0;
            filteredUpcoming = 0;
            filteredCompleted = 0;
            boolean  addEvent;
            Boolean idAndDateUpcoming, idAndDateCompleted;
            int upNo, completeNo;
            if (eventsLoaded && currentFragment == 1) {
                completeNo = 0;
                upNo = 0;
                if (eventCount > 0) {
                    // Sorting by date text puts the soonest first. The upcoming view reads
                    // forward, and the completed view reads backward to list the newest first.
                    Arrays.sort(eventRows, new ColumnComparator(3));
                }
                String examSearchDate;
                int listRow = 0;
                for (int rowIndex = 0; rowIndex < eventCount; rowIndex++) {
                    String[] row;
                    idAndDateUpcoming = false;
                    idAndDateCompleted = false;
                    if (filterMode == 1) {
                        row = eventRows[rowIndex];
                        examSearchDate = row[3];
                        if (examSearchDate == null) {
                            examSearchDate = "";
                        }
                        // Upcoming means a date after now, compared as text, that is not "X". A
                        // completed row is counted here but not listed in this view.
                        if (examSearchDate.compareTo(todayDate) > 0 && !examSearchDate.equals("X")) {
                            idAndDateUpcoming = true;
                            upNo = 1;
                            completeNo = 0;
                            upcomingCount++;
                        } else if (!examSearchDate.equals("X")) {
                            completeNo = 1;
                            upNo = 0;
                            completedCount++;
                        }
                    } else {
                        // Completed view walks the rows newest first
                        row = eventRows[eventCount - (rowIndex + 1)];
                        examSearchDate = row[3];
                        if (todayDate.compareTo(examSearchDate) < 0 || examSearchDate.equals("X")) {
                            if (!examSearchDate.equals("X")) {
                                upNo = 1;
                                completeNo = 0;
                                upcomingCount++;
                            }
                        } else {
                            idAndDateCompleted = true;
                            completeNo = 1;
                            upNo = 0;
                            completedCount++;
                        }
                    }
                    // A null title becomes "" and fails the non-empty test below, so the row is
                    // not listed.
                    if (row[1] == null) {
                        row[1] = "";
                    }
                    addEvent = false;
                    // upcomingCount and completedCount cover every category, while the filtered
                    // counts cover only rows in the chosen category. The buttons show the filtered
                    // counts, and the summary text uses the unfiltered ones.
                    if (catId.equals("XXX")) {
                        addEvent = true;
                        filteredUpcoming = filteredUpcoming + upNo;
                        filteredCompleted = filteredCompleted + completeNo;
                    } else if (row[12].equals(catId)) {
                        addEvent = true;
                        filteredUpcoming = filteredUpcoming + upNo;
                        filteredCompleted = filteredCompleted + completeNo;
                    }
                    // Rows without a title or a date are never listed.
                    if (row[1].length() > 0 && examSearchDate.length() > 0) {
                        if ((filterMode == 1 && idAndDateUpcoming) || (filterMode == 2 && idAndDateCompleted)) {
                            if (!listVisible) {
                                listVisible = true;
                                summaryText.setVisibility(View.INVISIBLE);
                            }
                            // A linked row's position in the visible list is recorded, for example
                            // "|0|4|". The position counts only the rows the list shows.
                            if (addEvent && !row[9].equals("")) {
                                // listRow advances only for rows added to listItems, so the
                                // recorded position matches the adapter position.
                                headerPositions = headerPositions + listRow + "|";
                            }
                            listRow += addEvent ? 1 : 0;
                            if (addEvent) {
                                // The record gets the date worked out during loading, after any
                                // repeat recalculation, rather than the stored value.
                                listItems.add(new ExamRecord(row[0], "1", row[1], row[2], row[5], row[4], examSearchDate, row[7], row[8], row[6], row[10], row[11], row[9], row[12]));
                            }
                            // Widget items ignore the category filter, so the widgets and alarms
                            // see every visible row of the current view.
                            widgetItems.add(new EventItem(row[0], row[1], row[5], row[4], row[3], row[11]));
                        }
                    }
                }
                // Only a chosen category with no dated events at all shows the empty message and
                // the all-exams button.
                if ((filteredUpcoming + filteredCompleted) <= 0 && !catId.equals("XXX") && !catId.equals("")) {
                    emptyText.setVisibility(View.VISIBLE);
                    allExamsButton.setVisibility(View.VISIBLE);
                    emptyText.setText(emptyMessage);
                }

                String upcomingLabelAndCount, completeLabelAndCount;
                // Example: three upcoming events in the chosen category give the upcoming label
                // followed by " (3)".
                upcomingLabelAndCount = upcomingLabel + " (" + filteredUpcoming + ")";
                completeLabelAndCount = completeLabel + " (" + filteredCompleted + ")";
                upcomingButton.setText(upcomingLabelAndCount);
                completedButton.setText(completeLabelAndCount);

                String summary;
                // Built when there is nothing upcoming but something completed: noLabel, the
                // upcoming and exams labels, andLabel, the completed count, the complete label,
                // and the singular exam label when the count is 1. All words except noLabel and
                // andLabel are lower-cased.
                if (filterMode == 1 && upcomingCount == 0 && completedCount > 0) {
                    String examsWord = examsLabel.toLowerCase(Locale.ROOT);
                    if (completedCount == 1) {
                        examsWord = examLabel.toLowerCase(Locale.ROOT);
                    }
                    summary = noLabel + " " + upcomingLabel.toLowerCase(Locale.ROOT) + " " + examsLabel.toLowerCase(Locale.ROOT) + " "
                            + andLabel + " " + completedCount + " " + completeLabel.toLowerCase(Locale.ROOT) + " " + examsWord;
                    if (summary != null) {
                        summaryText.setText(summary);
                    }
                } else if (filterMode == 2 && completedCount == 0 && upcomingCount > 0) {
                    String examsWord = examsLabel.toLowerCase(Locale.ROOT);
                    if (upcomingCount == 1) {
                        examsWord = examLabel.toLowerCase(Locale.ROOT);
                    }
                    summary = String.valueOf(upcomingCount) + " " + upcomingLabel.toLowerCase(Locale.ROOT) + " " + examsWord + " "
                            + andLabel + " " + noLabel.toLowerCase(Locale.ROOT) + " " + completeLabel.toLowerCase(Locale.ROOT) + " "
                            + examsLabel.toLowerCase(Locale.ROOT);
                    if (summary != null) {
                        summaryText.setText(summary);
                    }
                }

                Gson gson = new Gson();
                String dataEvents = gson.toJson(widgetItems);
                prefs.getString("dataEvents", "");
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(getActivity());
                RemoteViews widgetViews = new RemoteViews(packageName, R.layout.event_countdown_widget);

                // Only the upcoming view stores dataEvents, schedules alarms and updates widgets,
                // so switching to the completed view leaves all three as they were.
                if (filterMode == 1) {
                    prefsEditor.putString("dataEvents", dataEvents);
                    prefsEditor.apply();
                    scheduleNotifications(dataEvents);
                    int itemIndex, pairIndex, pairCount, itemCount;
                    String widgetEvents = prefs.getString("widgetEvents", "");
                    // widgetEvents pairs each widget id, stored as text, with the event key chosen
                    // for that widget; with nothing stored, no widget is matched.
                    ArrayList<EventPair> items = gson.fromJson(widgetEvents, new TypeToken<ArrayList<EventPair>>() {}.getType());
                    if (items != null) {
                        pairCount = items.size();
                    } else {
                        pairCount = 0;
                    }
                    itemCount = widgetItems.size();
                    ComponentName thisWidget = new ComponentName(getActivity(), EventCountdownWidget.class);
                    int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);
                    String targetString = "";
                    for (int widgetId : widgetIds) {
                        targetString = "";
                        for (pairIndex = 0; pairIndex < pairCount; pairIndex++) {
                            // The first value of each pair is parsed as a number, so a value that
                            // is not numeric throws here.
                            if (widgetId == Integer.parseInt(items.get(pairIndex).getFirst())) {
                                targetString = items.get(pairIndex).getSecond();
                                break;
                            }
                        }
                        // A widget with no pair of its own is left as it is.
                        if (targetString.equals("")) {
                            continue;
                        }
                        for (itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                            EventItem widgetItem = (EventItem) widgetItems.get(itemIndex);
                            if (!targetString.equals(widgetItem.getId())) {
                                continue;
                            }

                            String title, colour, date, icon, iconFile;
                            CountdownLabels labels;

                            title = widgetItem.getName();
                            widgetViews.setTextViewText(R.id.appwidget_text_big, title);
                            icon = widgetItem.getIcon();
                            // The first four characters are kept, "low" is added, and the text
                            // from index 3 follows, so the fourth character appears twice: an icon
                            // named abcdef gives abcdlowdef. An icon shorter than four characters
                            // throws.
                            iconFile = icon.substring(0, 4) + "low" + icon.substring(3);
                            widgetViews.setImageViewResource(R.id.widget_image, resources.getIdentifier(iconFile, "drawable", packageName));
                            colour = widgetItem.getColour();
                            // The background colour is the color resource named "c" followed by
                            // the stored colour value.
                            int colourId = resources.getIdentifier("c" + colour, "color", packageName);
                            widgetViews.setInt(R.id.count_back, "setBackgroundColor", resources.getColor(colourId));
                            date = widgetItem.getDate();
                            // CountdownLabels works out the connector, the date text, and the
                            // amount and unit shown on the widget, from the event date and the
                            // year, month and week display settings.
                            labels = new CountdownLabels(date, showYears, showMonths, showWeeks, getActivity(), 1);
                            widgetViews.setTextViewText(R.id.appwidget_text_date, labels.connector + " " + labels.dateText);
                            widgetViews.setTextViewText(R.id.count_value, labels.amount + " " + labels.unitName);

                            break;
                        }
                        // The same RemoteViews object is reused for every widget, so a widget
                        // whose event is not found is left as it is.
                        if (itemIndex < itemCount) {
                            // The loop ends with itemIndex below itemCount only through the break,
                            // that is, when the widget's event was found and written into
                            // widgetViews.
                            widgetManager.updateAppWidget(widgetId, widgetViews);
                        }
                    }
                }
            }
            if (eventAdapter != null) {
                eventAdapter = null;
            }
            // A new adapter is built on each refresh from the listItems just filled.
            eventAdapter = new ExamListAdapter(getActivity(), listItems, displayOptions);
            eventList.setAdapter(eventAdapter);

            SwipeActionListener swipeListener = new SwipeActionListener() {
                @Override
                public void onEditClick(int position) {
                    // Edit stores the event's fields plus its key and dynamic link, then opens the
                    // edit screen, which reads them from preferences.
                    storeExamPrefs(position);
                    String examId = ((ExamRecord)listItems.get(position)).getId();
                    String examDynLink = ((ExamRecord)listItems.get(position)).getDynLink();
                    prefsEditor.putString("examid", examId);
                    prefsEditor.putString("examdynlink", examDynLink);
                    prefsEditor.apply();
                    startActivity(new Intent(getActivity(), AddExam.class));
                }
                @Override
                public void onDeleteClick(int position) {
                    // Rows with an empty key are ignored, so only events read from the database
                    // can be deleted.
                    String examId = ((ExamRecord) listItems.get(position)).getId();
                    if (!examId.equals("")) {
                        View confirmScreen = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                        final AlertDialog confirmDeleteAlert = new AlertDialog.Builder(getContext()).create();
                        confirmDeleteAlert.setView(confirmScreen);
                        confirmScreen.findViewById(R.id.confirmNo).setOnClickListener(new Button.OnClickListener() {
                            @Override public void onClick(View v) {
                                confirmDeleteAlert.dismiss();
                            }
                        });
                        confirmScreen.findViewById(R.id.confirmYes).setOnClickListener(new Button.OnClickListener() {
                            @Override public void onClick(View v) {
                                // The listeners are detached before the delete, so the removal is
                                // not picked up by a listener still attached.
                                if (categoriesListener != null) {
                                    query.removeEventListener(categoriesListener);
                                }
                                if (eventsListener != null) {
                                    query.removeEventListener(eventsListener);
                                }
                                if (eventDetailListener != null) {
                                    query.removeEventListener(eventDetailListener);
                                }
                                confirmDeleteAlert.dismiss();
                                query = database.getReference("userevents/" + userId);
                                // Removes the event from the database before the adapter drops it
                                // from the screen.
                                query.child(examId).removeValue();
                                eventAdapter.removeItem(position);
                                // Rows from the removed position onward are redrawn, because their
                                // positions have shifted by one.
                                eventAdapter.notifyItemRangeChanged(position, eventAdapter.getItemCount());
                                // Restarting from categories reloads the events and recounts each
                                // category after the delete.
                                loadCategories();
                            }
                        });
                        confirmDeleteAlert.show();
                    }
                }
                @Override
                public void onCategoryClick(int position) {
                    storeExamPrefs(position);
                    String examId = ((ExamRecord)listItems.get(position)).getId();
                    prefsEditor.putString("examid", examId);
                    // catlisttype 3 is stored for the category list screen to read.
                    prefsEditor.putInt("catlisttype", 3);
                    prefsEditor.apply();
                    startActivity(new Intent(getActivity(), CategoryList.class));
                }
                @Override
                public void onCopyClick(int position) {
                    packageName = getActivity().getPackageName();
                    if (packageName != null) {
                        // Free accounts at tier 3 or above see the upgrade dialog instead of
                        // copying.
                        if (userType.equals("free") && premiumTier >= 3) {
                            int premiumActionIdentifier = resources.getIdentifier("premium_icon", "string", packageName);
                            String premiumActionName = resources.getString(premiumActionIdentifier);
                            int premiumFeaturesIdentifier = resources.getIdentifier("upgrade_icons", "string", packageName);
                            String premiumMessage = resources.getString(premiumFeaturesIdentifier);
                            prefsEditor.putInt("prempage", 1);
                            prefsEditor.apply();
                            UpgradeDialog info = new UpgradeDialog();
                            info.show(getActivity(), premiumActionName, premiumMessage);
                        } else {
                            storeExamPrefs(position);
                            // Key "0", an empty dynamic link and iscopy true tell the edit screen
                            // to create a new event from the stored fields.
                            prefsEditor.putString("examid", "0");
                            prefsEditor.putString("examdynlink", "");
                            prefsEditor.putBoolean("iscopy", true);
                            prefsEditor.apply();
                            Intent editIntent = new Intent(getActivity(), AddExam.class);
                            startActivity(editIntent);
                        }
                    }
                }
            };
            SwipeActionCallback callback = new SwipeActionCallback(swipeListener);
            // The helper and overlay of the previous refresh are taken off first.
            if (itemTouchHelper != null) {
                // The previous refresh's helper is detached before a new one is attached, so
                // swipes are not handled twice.
                itemTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(eventList);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Example: a 1080-pixel-wide display gives a label width of 180 and a margin of 36.
            int labelWidth = width/6;
            int margin = width/30;
            // The previous overlay is removed so overlays do not build up across refreshes.
            if (overlayDecoration != null) {
                eventList.removeItemDecoration(overlayDecoration);
            }
            overlayDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // headerPositions is read each time the list draws, so the overlay uses the
                    // positions from the latest refresh.
                    callback.drawOverlay(c, headerPositions, labelWidth, margin, 1);
                }
            };
            eventList.addItemDecoration(overlayDecoration);
        }
    }

    /**
     * Builds the notification passed to the alarm, which posts it when the alarm goes off.
     */
    private Notification buildNotification(String text, int reminderId, String reminderTitle) {
        Intent startIntent = new Intent(getActivity(), Login.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and the same intent are used for every notification, so all of them share
        // one PendingIntent that opens the login screen as a fresh task.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "Event Countdown Notification");
        builder.setContentTitle(reminderTitle);
        builder.setContentText(text);
        // Every notification from one pass shows the same time stamp, the moment scheduling ran.
        builder.setWhen(notificationWhen);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.notification);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setColor(resources.getColor(R.color.appPrimary));
        // Notifications are grouped by title, and event reminders carry the event name as their
        // title, so reminders for one event group together.
        builder.setGroup(reminderTitle);
        // The channel set here replaces the one passed to the builder.
        builder.setChannelId("10001");
        return builder.build();
    }

    /**
     * Widens the reminder time for comparingDouble. Millisecond times are far below 2^53, so the
     * conversion keeps them exact.
     */
    private static double sortKey(long[] longs) {
        return longs[0];
    }

}
