/*
 * Shows the live countdown for one event and the actions on it. listenToEvent keeps a Firebase
 * listener on userevents/<owner>/<event id>, where the owner is the stored public id if there is
 * one and the user id otherwise. Each update copies the event's fields into shared preferences,
 * recomputes the date of repeating events and styles the views. It then requests the category
 * title and the attendee count once. A runnable reposted every 100 ms redraws the countdown from
 * examDate; onStop detaches all three listeners and onResume attaches the event listener again.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ExamDetails extends Activity {

    /**
     * Created with the activity, so runnables posted to it run on the main thread; onDestroy
     * clears it to end the refresh loop.
     */
    private Handler handler = new Handler();
    /**
     * Delay between countdown redraws, so the seconds value changes within a tenth of a second.
     */
    private final int refreshDelayMs = 100;

    int iconResId;
    int colourResId;
    Resources resources;
    Button deleteButton;
    Button backButton;
    Button notesButton;
    Button premiumButton;
    Button editButton;
    Button inviteButton;
    TextView yearsValue;
    TextView monthsValue;
    TextView weeksValue;
    TextView daysValue;
    TextView hoursValue;
    TextView minutesValue;
    TextView secondsValue;
    TextView yearsTitle;
    TextView monthsTitle;
    TextView weeksTitle;
    TextView titleView;
    TextView dateText;
    TextView subtitleView;
    TextView remainingText;
    TextView attendeesCount;
    TextView premiumText;
    TextView statusText;
    ImageView headerImage;
    ImageView footerImage;
    ImageView colourImage;
    String userId;
    String userType;
    String publicExamId;
    String examId;
    String examName;
    String examSubName;
    String examDate;
    String originalDate;
    String showYears;
    String showMonths;
    String showWeeks;
    String iconName;
    String colourName;
    String repeatType;
    String alertsName;
    String notes;
    String dynLink;
    String examDateText;
    String categoryId;
    /**
     * Set on deletion so that a callback still arriving for the removed event skips repopulating
     * the fields and preferences.
     */
    Boolean deleted;
    AdView adView;
    FirebaseDatabase database;
    DatabaseReference dbRef;
    /**
     * Each reference is kept beside its listener because removeEventListener must be called on the
     * reference the listener was added to, while dbRef is overwritten by every listen method.
     */
    DatabaseReference eventRef;
    DatabaseReference categoryRef;
    DatabaseReference attendeesRef;
    ValueEventListener eventListener;
    ValueEventListener attendeesListener;
    ValueEventListener categoryListener;
    SharedPreferences.Editor prefsEditor;
    AdRequest adRequest;
    private SharedPreferences prefs;

    private void openPremium(View view) {
        startActivity(new Intent(this, GoPremium.class));
    }

    private void showDeleteDialog(View view) {
        // An empty id means no event was loaded, so no dialog is shown.
        if (!examId.equals("")) {
            View dialogView = getLayoutInflater().inflate(R.layout.two_buttons_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setView(dialogView);
            // The dialog's back button closes the whole details screen, not just the dialog.
            dialogView.findViewById(R.id.dialog_back).setOnClickListener(v -> {
                finish();
                dialog.dismiss();
            });
            dialogView.findViewById(R.id.dialog_delete).setOnClickListener(v -> {
                // All three listeners are detached before the node is removed, and deleted is set
                // so a callback already on its way skips the update branch.
                if (eventListener != null) {
                    eventRef.removeEventListener(eventListener);
                }
                if (attendeesListener != null) {
                    attendeesRef.removeEventListener(attendeesListener);
                }
                if (categoryListener != null) {
                    categoryRef.removeEventListener(categoryListener);
                }
                dbRef = database.getReference("userevents/" + userId);
                dbRef.child(examId).removeValue();
                // Leaving by delete or back stores currfrag 1, while onResume stores 0.
                prefsEditor.putInt("currfrag", 1);
                prefsEditor.apply();
                deleted = true;
                dialog.dismiss();
                finish();
            });
            dialog.show();
        }
    }

    private void onBackClicked(View view) {
        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();
        finish();
    }

    private void openNotes(View view) {
        notesButton.setEnabled(false);
        startActivity(new Intent(this, ExamNotes.class));
        notesButton.setEnabled(true);
    }

    private void openEdit(View view) {
        prefsEditor.putBoolean("iscopy", false);
        prefsEditor.apply();
        startActivity(new Intent(this, AddExam.class));
    }

    private void openInvite(View view) {
        inviteButton.setEnabled(false);
        // Followers open only for the user's own event (no public id) that already shows
        // attendees; otherwise the invite screen opens. A displayed count of "3" on an own event
        // opens FollowersOfExam, and "0" opens Invite.
        Intent intent = !attendeesCount.getText().toString().equals("0") && publicExamId.equals("") ? new Intent(this, FollowersOfExam.class) : new Intent(this, Invite.class);
        startActivity(intent);
        inviteButton.setEnabled(true);
    }

    public void refreshCountdown() {
        // examDate is null when the event has no eventdate child; it is then replaced by the date
        // EventDateTime gives for an empty source in mode 2, so the redraw has a value.
        if (examDate == null) {
            examDate = new EventDateTime("", 2).getIsoDate();
            updateCountdownViews();
        } else {
            updateCountdownViews();
        }
    }

    public void updateCountdownViews() {
        String date = examDate;
        // Nothing is drawn until the first event data arrives, because onCreate starts examDate as
        // an empty string.
        if (date != null && date.length() > 0) {
            CountdownLabels countdownLabels = new CountdownLabels(examDate, showYears, showMonths, showWeeks, this, 2);
            String yearsText = countdownLabels.getYearsText();
            String monthsText = countdownLabels.getMonthsText();
            String weeksText = countdownLabels.getWeeksText();
            String daysText = countdownLabels.getDaysText();
            String hoursText = countdownLabels.getHoursText();
            String minutesText = countdownLabels.getMinutesText();
            String secondsText = countdownLabels.getSecondsText();
            // Years text is written even when its row is hidden; months and weeks are only written
            // when their settings are "Y".
            yearsValue.setText(yearsText);
            if (showMonths.equals("Y")) {
                monthsValue.setText(monthsText);
            }
            if (showWeeks.equals("Y")) {
                weeksValue.setText(weeksText);
            }
            daysValue.setText(daysText);
            hoursValue.setText(hoursText);
            minutesValue.setText(minutesText);
            secondsValue.setText(secondsText);
            String connector = countdownLabels.getConnector();
            String prefix = countdownLabels.getPrefix();
            examDateText = countdownLabels.getDateText();
            // remainingText gets the connector and the formatted date, while the view held in
            // dateText gets the prefix.
            remainingText.setText(connector + " " + examDateText);
            dateText.setText(prefix);
        }
    }

    public void listenToCategory() {
        // Detach the previous category listener from its reference before switching to the category
        ValueEventListener previousListener = this.categoryListener;
        if (previousListener != null) {
            categoryRef.removeEventListener(previousListener);
        }
        // A public event's category is read under the public id and the user's own under the user
        // id; only the title child is fetched.
        if (publicExamId.length() > 0) {
            dbRef = database.getReference("usercats").child(publicExamId).child(categoryId).child("title");
        } else {
            dbRef = database.getReference("usercats").child(userId).child(categoryId).child("title");
        }
        categoryRef = dbRef;
        // keepSynced keeps this location synchronized in the local cache even when no listener is
        // attached.
        dbRef.keepSynced(true);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String title;
                // A missing title leaves statusText as it was.
                if (snapshot.getValue() != null && (title = snapshot.getValue().toString()) != null) {
                    statusText.setText(title);
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        };
        categoryListener = listener;
        // A single-value listener fires once and then detaches itself; keeping it in
        // categoryListener lets onStop or the next call remove it if it has not fired yet.
        dbRef.addListenerForSingleValueEvent(listener);
    }

    public void listenToAttendees() {
        // Every call replaces dbRef; attendeesRef keeps it for the removal in onStop.
        dbRef = database.getReference("pubevents/" + examId);
        attendeesRef = dbRef;
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Counts the direct children of pubevents/<event id>: three children give "3" and
                // a missing node gives "0".
                int i = 0;
                for (DataSnapshot child : snapshot.getChildren()) {
                    i++;
                }
                attendeesCount.setText(String.valueOf(i));
            }
        };
        attendeesListener = listener;
        dbRef.addListenerForSingleValueEvent(listener);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // This runs only for changes the manifest lets the activity handle itself; otherwise the
        // activity is recreated and onCreate applies the same landscape rule.
        int orientation = configuration.orientation;
        // The decorative images are hidden in landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerImage.setVisibility(View.GONE);
            footerImage.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerImage.setVisibility(View.VISIBLE);
            footerImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_details);
        resources = getResources();
        // listenToEvent fetches the shared database again on every call.
        database = DatabaseProvider.getDatabase();
        int orientation = resources.getConfiguration().orientation;
        headerImage = (ImageView) findViewById(R.id.sticker_low);
        footerImage = (ImageView) findViewById(R.id.footer_image);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerImage.setVisibility(View.GONE);
            footerImage.setVisibility(View.GONE);
        }
        // Cleared so the event listener applies incoming data.
        deleted = false;
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adRequest = request;
        adView.loadAd(request);
        prefs = getSharedPreferences("MyPreferences", 0);
        prefsEditor = getSharedPreferences("MyPreferences", 0).edit();
        userId = prefs.getString("userid", "");
        userType = prefs.getString("usertype", "");
        publicExamId = prefs.getString("exampublic", "");
        // listenToEvent reads examid again, so a value written to preferences later is picked up
        // on resume.
        examId = prefs.getString("examid", "");
        // Empty rather than null, so refreshCountdown draws nothing before the event loads instead
        // of substituting a default date.
        examDate = "";
        colourImage = (ImageView) findViewById(R.id.sticker_colour);
        titleView = (TextView) findViewById(R.id.exam_name);
        subtitleView = (TextView) findViewById(R.id.exam_sub_name);
        remainingText = (TextView) findViewById(R.id.date_text);
        yearsValue = (TextView) findViewById(R.id.years_value);
        monthsValue = (TextView) findViewById(R.id.months_value);
        weeksValue = (TextView) findViewById(R.id.weeks_value);
        // The day, hour, minute and second values are bound to the views with ids years_label,
        // months_label, weeks_label and days_label, in that order.
        daysValue = findViewById(R.id.years_label);
        hoursValue = findViewById(R.id.months_label);
        minutesValue = findViewById(R.id.weeks_label);
        secondsValue = findViewById(R.id.days_label);
        yearsTitle = (TextView) findViewById(R.id.years_title);
        monthsTitle = (TextView) findViewById(R.id.months_title);
        weeksTitle = (TextView) findViewById(R.id.weeks_title);
        attendeesCount = (TextView) findViewById(R.id.att_count);
        inviteButton = (Button) findViewById(R.id.inv_button);
        dateText = (TextView) findViewById(R.id.date_value_text);
        premiumButton = (Button) findViewById(R.id.btn1);
        premiumText = (TextView) findViewById(R.id.premium_text);
        statusText = (TextView) findViewById(R.id.preg_status_text);
        int goodbyeAdsResId = getResources().getIdentifier("goodbye_ads", "string", getPackageName());
        int goPremiumResId = getResources().getIdentifier("go_premium", "string", getPackageName());
        String goodbyeAds = getResources().getString(goodbyeAdsResId);
        String goPremium = getResources().getString(goPremiumResId);
        int length = goodbyeAds.length();
        int length2 = goPremium.length();
        // First part in black, second part in the primary colour
        SpannableString spannableString = new SpannableString(goodbyeAds + " " + goPremium);
        // If the first text has 12 characters and the second has 10, black covers 0 to 12, the
        // space sits at 12 and the primary colour covers 13 to 23.
        spannableString.setSpan(new ForegroundColorSpan(-16777216), 0, length, 0);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), length + 1, length + length2 + 1, 0);
        premiumButton.setText(spannableString, TextView.BufferType.SPANNABLE);
        premiumButton.setOnClickListener(view -> openPremium(view));
        // Each unit setting defaults to "N", which hides both its title and its value; the string
        // is also kept for CountdownLabels and updateCountdownViews.
        String yearsSetting = prefs.getString("showyears", "N");
        showYears = yearsSetting;
        if (yearsSetting.equals("N")) {
            yearsTitle.setVisibility(View.GONE);
            yearsValue.setVisibility(View.GONE);
        }
        String monthsSetting = prefs.getString("showmonths", "N");
        showMonths = monthsSetting;
        if (monthsSetting.equals("N")) {
            monthsTitle.setVisibility(View.GONE);
            monthsValue.setVisibility(View.GONE);
        }
        String weeksSetting = prefs.getString("showweeks", "N");
        showWeeks = weeksSetting;
        if (weeksSetting.equals("N")) {
            weeksTitle.setVisibility(View.GONE);
            weeksValue.setVisibility(View.GONE);
        }
        // Called before the buttons are wired; onResume, which always follows onCreate, calls it
        // again and removes this first listener.
        listenToEvent();
        Button delButton = (Button) findViewById(R.id.del_button);
        deleteButton = delButton;
        delButton.setOnClickListener(view -> showDeleteDialog(view));
        Button backBtn = (Button) findViewById(R.id.back_button);
        backButton = backBtn;
        backBtn.setOnClickListener(view -> onBackClicked(view));
        Button notesBtn = (Button) findViewById(R.id.notes_button);
        notesButton = notesBtn;
        notesBtn.setOnClickListener(view -> openNotes(view));
        Button editBtn = (Button) findViewById(R.id.edit_button);
        editButton = editBtn;
        // Public events cannot be edited here; INVISIBLE keeps the button's space in the layout.
        if (!publicExamId.equals("")) {
            editButton.setVisibility(View.INVISIBLE);
        }
        editButton.setOnClickListener(view -> openEdit(view));
        inviteButton.setOnClickListener(view -> openInvite(view));
        // The first refresh runs on the new thread and posts the same runnable to handler; from
        // then on it reposts itself every refreshDelayMs until onDestroy clears the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshCountdown();
                handler.postDelayed(this, refreshDelayMs);
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores currfrag 0 while this screen is in front.
        prefsEditor.putInt("currfrag", 0);
        prefsEditor.apply();
        // Re-attaches the event listener that onStop removed.
        listenToEvent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each listener is removed from the reference it was attached to; onResume listens again.
        ValueEventListener event = this.eventListener;
        if (event != null) {
            eventRef.removeEventListener(event);
        }
        ValueEventListener attendees = this.attendeesListener;
        if (attendees != null) {
            attendeesRef.removeEventListener(attendees);
        }
        ValueEventListener category = this.categoryListener;
        if (category != null) {
            categoryRef.removeEventListener(category);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown refresh that onCreate started.
        handler.removeCallbacksAndMessages(null);
    }

    public void listenToEvent() {
        // Any user type other than "free" hides the ad and both premium views.
        if (!userType.equals("free")) {
            adView.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
            premiumText.setVisibility(View.GONE);
        }
        examId = prefs.getString("examid", "");
        database = DatabaseProvider.getDatabase();
        // onCreate and every onResume call this, so the listener of the previous call goes first.
        if (eventListener != null) {
            eventRef.removeEventListener(eventListener);
        }
        // The event is read from the public owner's node when a public id is stored, otherwise
        // from the user's own node.
        if (publicExamId.length() > 0) {
            dbRef = database.getReference("userevents").child(publicExamId).child(examId);
        } else {
            dbRef = database.getReference("userevents").child(userId).child(examId);
        }
        eventRef = dbRef;
        dbRef.keepSynced(true);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only snapshots without a "puid" child are applied, and none after deletion; the
                // attendee count below is requested in every case.
                if (snapshot.child("puid").getValue(String.class) == null && !deleted) {
                    examName = snapshot.child("eventtitle").getValue(String.class);
                    // Each field is mirrored into preferences; ExamNotes reads "examnotes" and
                    // "myexam" from there.
                    prefsEditor.putString("examname", examName);
                    examSubName = snapshot.child("eventsubtitle").getValue(String.class);
                    prefsEditor.putString("examsubname", examSubName);
                    examDate = snapshot.child("eventdate").getValue(String.class);
                    iconName = snapshot.child("eventicon").getValue(String.class);
                    prefsEditor.putString("examicon", iconName);
                    colourName = snapshot.child("eventcolour").getValue(String.class);
                    prefsEditor.putString("examcolour", colourName);
                    repeatType = snapshot.child("eventrepeat").getValue(String.class);
                    prefsEditor.putString("examrepeat", repeatType);
                    originalDate = snapshot.child("eventorigdate").getValue(String.class);
                    prefsEditor.putString("examorigdate", originalDate);
                    // Repeating events get their next occurrence computed from the original date
                    String origDate = originalDate;
                    if (origDate != null) {
                        // Mode 2 serves "Y", mode 3 serves "M" and mode 4 serves "1W"; any other
                        // repeat type, or an empty original date, keeps eventdate as read.
                        if (origDate.length() > 0 && repeatType.equals("Y")) {
                            EventDateTime dateTime = new EventDateTime(originalDate, 2);
                            examDate = dateTime.getIsoDate();
                        } else if (originalDate.length() > 0 && repeatType.equals("M")) {
                            EventDateTime dateTime = new EventDateTime(originalDate, 3);
                            examDate = dateTime.getIsoDate();
                        } else if (originalDate.length() > 0 && repeatType.equals("1W")) {
                            EventDateTime dateTime = new EventDateTime(originalDate, 4);
                            examDate = dateTime.getIsoDate();
                        }
                    }
                    prefsEditor.putString("examdate", examDate);
                    alertsName = snapshot.child("eventalerts").getValue(String.class);
                    // Missing alerts and category fields are stored as "default" and "", so the
                    // comparisons below always have a string.
                    if (alertsName == null) {
                        alertsName = "default";
                    }
                    prefsEditor.putString("alertstring", alertsName);
                    categoryId = snapshot.child("catid").getValue(String.class);
                    if (categoryId == null) {
                        categoryId = "";
                    }
                    prefsEditor.putString("examcatid", categoryId);
                    notes = snapshot.child("eventnotes").getValue(String.class);
                    prefsEditor.putString("examnotes", notes);
                    dynLink = snapshot.child("eventdynlink").getValue(String.class);
                    prefsEditor.putString("examdynlink", dynLink);
                    // "Y" lets ExamNotes make the notes editable.
                    prefsEditor.putString("myexam", "Y");
                    prefsEditor.apply();
                    if (iconName != null) {
                        // iconName needs at least four characters: the sticker name is its first
                        // four characters, then "low", then everything from index 3, so "abcdef"
                        // gives "abcdlowdef".
                        String iconStickerName = iconName.substring(0, 4) + "low" + iconName.substring(3);
                        iconResId = resources.getIdentifier(iconStickerName, "drawable", getPackageName());
                        headerImage.setBackgroundResource(iconResId);
                        // The colour resource is "c" plus the colour name; it tints the col_0b
                        // drawable by multiplication and also colours the status text.
                        colourResId = resources.getIdentifier("c" + colourName, "color", getPackageName());
                        colourImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
                        colourImage.setColorFilter(resources.getColor(colourResId), PorterDuff.Mode.MULTIPLY);
                        statusText.setTextColor(resources.getColor(colourResId));
                        titleView.setText(examName);
                        subtitleView.setText(examSubName);
                        // "XXX" and "" both mean no category; INVISIBLE keeps the status line's
                        // space.
                        if (!categoryId.equals("XXX") && !categoryId.equals("")) {
                            listenToCategory();
                        } else {
                            statusText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                listenToAttendees();
            }
        };
        // Kept with eventRef so that onStop, delete and the next listenToEvent call can remove it;
        // unlike the single-value listeners, it keeps firing on every change to the event until it
        // is removed.
        eventListener = listener;
        // addValueEventListener registers this listener differently from the
        // addListenerForSingleValueEvent used for the category and attendees listeners.
        dbRef.addValueEventListener(listener);
    }
}
