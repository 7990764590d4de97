/*
 * Lets the user pick reminder offsets before an event, either for one event or, when the stored
 * defaultalert flag is 1, for the default list that events can follow. The choice lives in
 * selectedAlert as concatenated pipe-delimited tokens such as "|1dy||1mo|", or as "none". Each
 * offset button flips its token through toggleAlert, and highlightOption paints a row from that
 * string. onCreate loads the starting string from shared preferences and, in default mode, from
 * the userdetails node in Firebase. It must run before any handler, because it binds every view
 * and sets userType and premiumLevel, which all handlers test. Saving writes the string back and
 * closes the screen.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Alerts extends Activity {

    Resources resources;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    String userType;
    String premiumDate;
    String showPaywall;
    /**
     * The selection being edited, for example "|5mi||1hr|" or "none"; a stored "default" is
     * replaced by the default list in onCreate, so this field holds tokens rather than that word.
     */
    String selectedAlert;
    String userId;
    /**
     * 1 means this screen edits the shared default list rather than one event's alerts; it is read
     * once in onCreate from the defaultalert preference and also decides what save writes.
     */
    int defaultAlertFlag;
    /**
     * True while the event follows the default list, which makes save write the literal "default";
     * any offset toggle sets it back to false.
     */
    Boolean defaultSelected;
    /**
     * Mode reported by EventSchedule. When userType is "free" and this is 3 or more (called
     * restricted below), offset buttons open the upgrade dialog instead of toggling, and only the
     * one-day row is shown as chosen.
     */
    int premiumLevel;

    TextView headerLabel, descriptionLabel, defaultLabel, fiveMinLabel, fifteenMinLabel,
            thirtyMinLabel, oneHourLabel, twoHourLabel, oneDayLabel, oneWeekLabel, twoWeeksLabel,
            oneMonthLabel, threeMonthsLabel, sixMonthsLabel, oneYearLabel, noneOption,
            defaultOption, atEventOption, fiveMinOption, fifteenMinOption, thirtyMinOption,
            oneHourOption, twoHourOption, oneDayOption, oneWeekOption, twoWeeksOption,
            oneMonthOption, threeMonthsOption, sixMonthsOption, oneYearOption;

    Button saveButton, noneButton, defaultButton, atEventButton, fiveMinButton, fifteenMinButton,
            thirtyMinButton, oneHourButton, twoHourButton, oneDayButton, oneWeekButton,
            twoWeeksButton, oneMonthButton, threeMonthsButton, sixMonthsButton, oneYearButton;

    private FirebaseDatabase databaseProvider;
    private DatabaseReference userDetailsRef;
    ValueEventListener valueListener;
    EventSchedule subscription;

    private void onAtEventClicked(View view) {
        // Each offset handler passes its token and its row to toggleAlert; the tokens must match
        // those in highlightAlerts, or saved strings would not light up the right rows.
        toggleAlert("|atoe|", view, atEventOption);
    }

    private void onFiveMinClicked(View view) {
        toggleAlert("|5mi|", view, fiveMinOption);
    }

    private void onFifteenMinClicked(View view) {
        toggleAlert("|15mi|", view, fifteenMinOption);
    }

    private void onThirtyMinClicked(View view) {
        toggleAlert("|30mi|", view, thirtyMinOption);
    }

    private void onOneHourClicked(View view) {
        toggleAlert("|1hr|", view, oneHourOption);
    }

    private void onTwoHourClicked(View view) {
        toggleAlert("|2hr|", view, twoHourOption);
    }

    private void onOneDayClicked(View view) {
        toggleAlert("|1dy|", view, oneDayOption);
    }

    /**
     * In default mode the list goes to defaultalerttext and, when a user id is stored, to
     * userdetails/<id>/defaultalerts in Firebase; otherwise alertstring gets either the literal
     * "default" or the explicit tokens.
     */
    private void onSaveClicked(View view) {

        // Save stays disabled until finish closes the screen, so a second tap cannot write again.
        saveButton.setEnabled(false);

        if (defaultAlertFlag == 1) {
            preferencesEditor.putString("defaultalerttext", selectedAlert);
            preferencesEditor.apply();
            // With no stored user id the default list is kept only in preferences.
            if (userId.length() > 0) {
                userDetailsRef = databaseProvider.getReference("userdetails/" + userId);
                userDetailsRef.child("defaultalerts").setValue(selectedAlert);
            }
        } else {
            if (defaultSelected) {
                preferencesEditor.putString("alertstring", "default");
            } else {
                preferencesEditor.putString("alertstring", selectedAlert);
            }
            preferencesEditor.apply();
        }

        finish();
    }

    private void onNoneClicked(View view) {

        noneButton.setEnabled(false);

        selectedAlert = "none";
        noneOption.setBackgroundResource(R.drawable.rounded_corner);
        clearHighlights();

        defaultOption.setBackgroundColor(Color.TRANSPARENT);
        // clearHighlights does nothing in the restricted case, so the one-day row, the only one
        // marked there, is cleared here by hand.
        if (userType.equals("free") || premiumLevel == 3) {
            oneDayOption.setBackgroundColor(Color.TRANSPARENT);
        }
        defaultSelected = false;

        noneButton.setEnabled(true);
    }

    private void onOneWeekClicked(View view) {
        toggleAlert("|1wk|", view, oneWeekOption);
    }

    private void onTwoWeeksClicked(View view) {
        toggleAlert("|2wk|", view, twoWeeksOption);
    }

    private void onOneMonthClicked(View view) {
        toggleAlert("|1mo|", view, oneMonthOption);
    }

    private void onThreeMonthsClicked(View view) {
        toggleAlert("|3mo|", view, threeMonthsOption);
    }

    private void onSixMonthsClicked(View view) {
        toggleAlert("|6mo|", view, sixMonthsOption);
    }

    private void onOneYearClicked(View view) {
        toggleAlert("|1yr|", view, oneYearOption);
    }

    /**
     * Loads the default offsets as the selection and shows them, as onCreate does for an event
     * that follows the default; defaultSelected makes a save store the literal "default".
     */
    private void onDefaultClicked(View view) {

        defaultButton.setEnabled(false);

        selectedAlert = preferences.getString("defaultalerttext", "");
        defaultOption.setBackgroundResource(R.drawable.rounded_corner);
        noneOption.setBackgroundColor(Color.TRANSPARENT);
        // Restricted users skip per-row highlighting, so only the one-day row is marked for them;
        // everyone else gets each row painted from the stored default list.
        if (userType.equals("free") || premiumLevel == 3) {
            oneDayOption.setBackgroundResource(R.drawable.rounded_corner);
        }
        if (!(userType.equals("free")) || (premiumLevel < 3)) {
            highlightAlerts(selectedAlert);
        }
        defaultSelected = true;

        defaultButton.setEnabled(true);
    }

    /**
     * Sets or clears each of the thirteen offset rows from one string, so no stale highlight
     * survives; for "none" or "" every row is cleared. The none and default rows are left alone.
     */
    public void highlightAlerts(String alertString) {
        highlightOption(alertString,"|atoe|", atEventOption);
        highlightOption(alertString,"|5mi|", fiveMinOption);
        highlightOption(alertString,"|15mi|", fifteenMinOption);
        highlightOption(alertString,"|30mi|", thirtyMinOption);
        highlightOption(alertString,"|1hr|", oneHourOption);
        highlightOption(alertString,"|2hr|", twoHourOption);
        highlightOption(alertString,"|1dy|", oneDayOption);
        highlightOption(alertString,"|1wk|", oneWeekOption);
        highlightOption(alertString,"|2wk|", twoWeeksOption);
        highlightOption(alertString,"|1mo|", oneMonthOption);
        highlightOption(alertString,"|3mo|", threeMonthsOption);
        highlightOption(alertString,"|6mo|", sixMonthsOption);
        highlightOption(alertString,"|1yr|", oneYearOption);
    }

    /**
     * Clears every offset row, but only outside the restricted case; there it leaves rows
     * untouched, so callers clear the one-day row themselves where needed.
     */
    public void clearHighlights() {

        if (!(userType.equals("free")) || (premiumLevel < 3)) {
            atEventOption.setBackgroundColor(Color.TRANSPARENT);
            fiveMinOption.setBackgroundColor(Color.TRANSPARENT);
            fifteenMinOption.setBackgroundColor(Color.TRANSPARENT);
            thirtyMinOption.setBackgroundColor(Color.TRANSPARENT);
            oneHourOption.setBackgroundColor(Color.TRANSPARENT);
            twoHourOption.setBackgroundColor(Color.TRANSPARENT);
            oneDayOption.setBackgroundColor(Color.TRANSPARENT);
            oneWeekOption.setBackgroundColor(Color.TRANSPARENT);
            twoWeeksOption.setBackgroundColor(Color.TRANSPARENT);
            oneMonthOption.setBackgroundColor(Color.TRANSPARENT);
            threeMonthsOption.setBackgroundColor(Color.TRANSPARENT);
            sixMonthsOption.setBackgroundColor(Color.TRANSPARENT);
            oneYearOption.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * With no selection (null, as the Firebase read can return, or empty) it seeds the built-in
     * default, stores it as defaultalerttext and marks the default as chosen. Restricted users get
     * "|1dy|" alone; others get "|1dy||1mo||6mo||1yr|" with those four rows and the default row
     * highlighted. With a selection present it only makes the none row match it.
     */
    public void applyDefaultAlert() {

        if ((selectedAlert == null) || (selectedAlert.length() == 0)) {
            if (userType.equals("free") && (premiumLevel >= 3)) {
                selectedAlert = "|1dy|";
                noneOption.setBackgroundColor(Color.TRANSPARENT);
                clearHighlights();
                oneDayOption.setBackgroundResource(R.drawable.rounded_corner);
            } else {
                selectedAlert = "|1dy||1mo||6mo||1yr|";
                noneOption.setBackgroundColor(Color.TRANSPARENT);
                clearHighlights();
                defaultOption.setBackgroundResource(R.drawable.rounded_corner);
                oneDayOption.setBackgroundResource(R.drawable.rounded_corner);
                oneMonthOption.setBackgroundResource(R.drawable.rounded_corner);
                sixMonthsOption.setBackgroundResource(R.drawable.rounded_corner);
                oneYearOption.setBackgroundResource(R.drawable.rounded_corner);
            }

            preferencesEditor.putString("defaultalerttext", selectedAlert);
            preferencesEditor.apply();
            defaultSelected = true;
        } else {
            if (selectedAlert.equals("none")) {
                clearHighlights();
                noneOption.setBackgroundResource(R.drawable.rounded_corner);
            } else {
                noneOption.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Adds the token if missing or removes it if present, keeping selectedAlert and the row
     * highlight in step. Example: "|1dy||1mo|" toggled with "|1mo|" becomes "|1dy|"; toggling
     * "|1dy|" then leaves "", which becomes "none"; toggling "|5mi|" on "none" replaces it with
     * "|5mi|" rather than appending.
     */
    public void toggleAlert(String alertString, View view, TextView option) {
        int prempage, identifierID;
        String premiumFeatureBox;

        // The button is disabled while the change is made and enabled again on both paths.
        view.setEnabled(false);

        // In the restricted case nothing is toggled: prempage 1 is stored in preferences and the
        // upgrade dialog shows the premium_feature_big_text string.
        if (userType.equals("free") && (premiumLevel >= 3)) {
            prempage = 1;
            preferencesEditor.putInt("prempage", prempage);
            preferencesEditor.apply();
            identifierID = getResources().getIdentifier("premium_feature_big_text","string",getPackageName());
            premiumFeatureBox = getResources().getString(identifierID);
            UpgradeDialog dialog = new UpgradeDialog();
            dialog.show(this, "Optional", premiumFeatureBox);
        } else {
            if (selectedAlert.contains(alertString)) {
                option.setBackgroundColor(Color.TRANSPARENT);
                // replace removes every copy of the token, so the row and the string stay in
                // agreement even if the token appeared twice.
                selectedAlert = selectedAlert.replace(alertString,"");
                if (selectedAlert.length() == 0) {
                    selectedAlert = "none";
                    noneOption.setBackgroundResource(R.drawable.rounded_corner);
                }
            } else {
                option.setBackgroundResource(R.drawable.rounded_corner);
                if (selectedAlert.equals("none")) {
                    selectedAlert = alertString;
                    noneOption.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    selectedAlert = selectedAlert + alertString;
                }
            }
            // Any change from an offset button drops the default choice, so a later save stores
            // the explicit tokens instead of "default".
            if (view.getId() != defaultButton.getId()) {
                defaultSelected = false;
                defaultOption.setBackgroundColor(Color.TRANSPARENT);
            }

            view.setEnabled(true);
        }
        view.setEnabled(true);

    }

    /**
     * The pipes around each token keep matches exact: "|5mi|" is not found inside "|15mi|" because
     * a 1 comes before the 5. The first parameter hides the field of the same name, so callers
     * choose which string is tested.
     */
    public void highlightOption(String selectedAlert, String option, TextView optionTextView) {
        if (selectedAlert.contains(option)) {
            optionTextView.setBackgroundResource(R.drawable.rounded_corner);
        } else {
            optionTextView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert);
        resources = getResources();
        defaultSelected = false;

        preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        preferencesEditor = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        userId = preferences.getString("userid", "");
        userType = preferences.getString("usertype", "");
        premiumDate = preferences.getString("premiumdate", "");
        showPaywall = preferences.getString("showpaywall", "");
        defaultAlertFlag = preferences.getInt("defaultalert", 0);
        preferencesEditor.putInt("currfrag", 0);
        preferencesEditor.apply();
        // premiumLevel comes from an EventSchedule built from the stored premium date, paywall
        // flag and user type.
        subscription = new EventSchedule(premiumDate, showPaywall, userType, 1);
        premiumLevel = subscription.getMode();
        int pkgidentifierID;

        headerLabel = (TextView) findViewById(R.id.alertheader);
        descriptionLabel = (TextView) findViewById(R.id.alertdescription);
        defaultLabel = (TextView) findViewById(R.id.defaultlabel);
        fiveMinLabel = (TextView) findViewById(R.id.fivelabel);
        fifteenMinLabel = (TextView) findViewById(R.id.fifteenlabel);
        thirtyMinLabel = (TextView) findViewById(R.id.thirtylabel);
        oneHourLabel = (TextView) findViewById(R.id.onehrlabel);
        twoHourLabel = (TextView) findViewById(R.id.twohrlabel);
        oneDayLabel = (TextView) findViewById(R.id.onedylabel);
        oneWeekLabel = (TextView) findViewById(R.id.oneweeklabel);
        twoWeeksLabel = (TextView) findViewById(R.id.twoweekslabel);
        oneMonthLabel = (TextView) findViewById(R.id.onemonthlabel);
        threeMonthsLabel = (TextView) findViewById(R.id.threemonthslabel);
        sixMonthsLabel = (TextView) findViewById(R.id.sixmonthslabel);
        oneYearLabel = (TextView) findViewById(R.id.oneyearlabel);
        noneOption = (TextView) findViewById(R.id.noneoption);
        defaultOption = (TextView) findViewById(R.id.defaultoption);
        atEventOption = (TextView) findViewById(R.id.ateventoption);
        fiveMinOption = (TextView) findViewById(R.id.fiveoption);
        fifteenMinOption = (TextView) findViewById(R.id.fifteenoption);
        thirtyMinOption = (TextView) findViewById(R.id.thirtyoption);
        oneHourOption = (TextView) findViewById(R.id.oneoption);
        twoHourOption = (TextView) findViewById(R.id.twooption);
        oneDayOption = (TextView) findViewById(R.id.onedayoption);
        oneWeekOption = (TextView) findViewById(R.id.oneweekoption);
        twoWeeksOption = (TextView) findViewById(R.id.twoweeksoption);
        oneMonthOption = (TextView) findViewById(R.id.onemonthoption);
        threeMonthsOption = (TextView) findViewById(R.id.threeoption);
        sixMonthsOption = (TextView) findViewById(R.id.sixoption);
        oneYearOption = (TextView) findViewById(R.id.oneyearoption);
        noneButton = (Button) findViewById(R.id.nonebutton);
        defaultButton = (Button) findViewById(R.id.defaultbutton);
        atEventButton = (Button) findViewById(R.id.ateventbutton);
        fiveMinButton = (Button) findViewById(R.id.fivebutton);
        fifteenMinButton = (Button) findViewById(R.id.fifteenbutton);
        thirtyMinButton = (Button) findViewById(R.id.thirtybutton);
        oneHourButton = (Button) findViewById(R.id.onehrbutton);
        twoHourButton = (Button) findViewById(R.id.twohrbutton);
        oneDayButton = (Button) findViewById(R.id.onedaybutton);
        oneWeekButton = (Button) findViewById(R.id.oneweekbutton);
        twoWeeksButton = (Button) findViewById(R.id.twoweeksbutton);
        oneMonthButton = (Button) findViewById(R.id.onemonthbutton);
        threeMonthsButton = (Button) findViewById(R.id.threemonthsbutton);
        sixMonthsButton = (Button) findViewById(R.id.sixmonthsbutton);
        oneYearButton = (Button) findViewById(R.id.oneyearbutton);
        saveButton = (Button) findViewById(R.id.savebutton);

        // Default mode hides the header, description and default row, since the list being edited
        // is itself the default, and starts from the stored default list.
        if (defaultAlertFlag == 1) {
            headerLabel.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.GONE);
            defaultOption.setVisibility(View.GONE);
            defaultLabel.setVisibility(View.GONE);

            selectedAlert = preferences.getString("defaultalerttext", "");
        } else {
            headerLabel.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.VISIBLE);
            defaultOption.setVisibility(View.VISIBLE);
            defaultLabel.setVisibility(View.VISIBLE);

            selectedAlert = preferences.getString("alertstring", "");
            // An event with no stored value, or with "default", follows the default list; if that
            // list is also empty, applyDefaultAlert seeds and stores the built-in one.
            if ((selectedAlert.equals("default")) || (selectedAlert.length() == 0)) {
                selectedAlert = preferences.getString("defaultalerttext", "");
                if (selectedAlert.length() == 0) {
                    applyDefaultAlert();
                }
                // This wipes highlights that applyDefaultAlert may have drawn, and highlightAlerts
                // below repaints them from the string; in the restricted case clearHighlights does
                // nothing, so the one-day row stays marked.
                clearHighlights();
                noneOption.setBackgroundColor(Color.TRANSPARENT);
                defaultOption.setBackgroundResource(R.drawable.rounded_corner);
                defaultSelected = true;
            } else {
                if (selectedAlert.equals("none")) {
                    noneOption.setBackgroundResource(R.drawable.rounded_corner);
                    defaultOption.setBackgroundColor(Color.TRANSPARENT);
                    defaultSelected = false;
                } else {
                    defaultOption.setBackgroundColor(Color.TRANSPARENT);
                   defaultSelected = false;
                }
            }
            if (!(userType.equals("free")) || (premiumLevel < 3)) {
                highlightAlerts(selectedAlert);
            }
        }


        // In default mode the server copy is read once and replaces the local list. A missing
        // defaultalerts value comes back null and is seeded by applyDefaultAlert, and the result
        // is written back to defaultalerttext.
        if (defaultAlertFlag == 1) {
            databaseProvider = DatabaseProvider.getDatabase();

            userDetailsRef = databaseProvider.getReference("userdetails/" + userId);

            valueListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    selectedAlert = dataSnapshot.child("defaultalerts").getValue(String.class);

                    applyDefaultAlert();
                    if (!(userType.equals("free")) || (premiumLevel < 3)) {
                        highlightAlerts(selectedAlert);
                    }
                    preferencesEditor.putString("defaultalerttext", selectedAlert);
                    preferencesEditor.apply();

                }
            };

            // Without a stored user id no read is made and the preference copy stands.
            if (userId.length() > 0) {
                userDetailsRef.addListenerForSingleValueEvent(valueListener);
            }
        }

        // Handlers are attached only after selection, flags and views are ready, since each of
        // them reads that state.
        saveButton.setOnClickListener(this::onSaveClicked);
        noneButton.setOnClickListener(this::onNoneClicked);
        defaultButton.setOnClickListener(this::onDefaultClicked);
        atEventButton.setOnClickListener(this::onAtEventClicked);
        fiveMinButton.setOnClickListener(this::onFiveMinClicked);
        fifteenMinButton.setOnClickListener(this::onFifteenMinClicked);
        thirtyMinButton.setOnClickListener(this::onThirtyMinClicked);
        oneHourButton.setOnClickListener(this::onOneHourClicked);
        twoHourButton.setOnClickListener(this::onTwoHourClicked);
        oneDayButton.setOnClickListener(this::onOneDayClicked);
        oneWeekButton.setOnClickListener(this::onOneWeekClicked);
        twoWeeksButton.setOnClickListener(this::onTwoWeeksClicked);
        oneMonthButton.setOnClickListener(this::onOneMonthClicked);
        threeMonthsButton.setOnClickListener(this::onThreeMonthsClicked);
        sixMonthsButton.setOnClickListener(this::onSixMonthsClicked);
        oneYearButton.setOnClickListener(this::onOneYearClicked);

        String beforeText, fiveMinutesText, fifteenMinutesText, thirtyMinutesText, oneHourText;
        String twoHoursText, oneDayText, oneWeekText, twoWeeksText, oneMonthText, threeMonthsText, sixMonthsText, oneYearText;

        // Each label is count, unit string and the "before" string joined by spaces, for example
        // "5 " + minutes + " " + before; plural units serve 2 hours, 2 weeks, 3 months and 6
        // months.
        pkgidentifierID = resources.getIdentifier("before", "string", getPackageName());
        beforeText = resources.getString(pkgidentifierID);

        pkgidentifierID = resources.getIdentifier("minutes","string",getPackageName());
        fiveMinutesText = "5 " + resources.getString(pkgidentifierID) + " " + beforeText;
        fifteenMinutesText = "15 " + resources.getString(pkgidentifierID) + " " + beforeText;
        thirtyMinutesText = "30 " + resources.getString(pkgidentifierID) + " " + beforeText;

        pkgidentifierID = resources.getIdentifier("hour","string",getPackageName());
        oneHourText = "1 " + resources.getString(pkgidentifierID) + " " + beforeText;
        pkgidentifierID = resources.getIdentifier("hours","string",getPackageName());
        twoHoursText = "2 " + resources.getString(pkgidentifierID) + " " + beforeText;

        pkgidentifierID = resources.getIdentifier("day","string",getPackageName());
        oneDayText = "1 " + resources.getString(pkgidentifierID) + " " + beforeText;

        pkgidentifierID = resources.getIdentifier("week","string",getPackageName());
        oneWeekText = "1 " + resources.getString(pkgidentifierID) + " " + beforeText;
        pkgidentifierID = resources.getIdentifier("weeks","string",getPackageName());
        twoWeeksText = "2 " + resources.getString(pkgidentifierID) + " " + beforeText;

        pkgidentifierID = resources.getIdentifier("month","string",getPackageName());
        oneMonthText = "1 " + resources.getString(pkgidentifierID) + " " + beforeText;
        pkgidentifierID = resources.getIdentifier("months","string",getPackageName());
        threeMonthsText = "3 " + resources.getString(pkgidentifierID) + " " + beforeText;
        sixMonthsText = "6 " + resources.getString(pkgidentifierID) + " " + beforeText;

        pkgidentifierID = resources.getIdentifier("year","string",getPackageName());
        oneYearText = "1 " + resources.getString(pkgidentifierID) + " " + beforeText;

        fiveMinLabel.setText(fiveMinutesText);
        fifteenMinLabel.setText(fifteenMinutesText);
        thirtyMinLabel.setText(thirtyMinutesText);
        oneHourLabel.setText(oneHourText);
        twoHourLabel.setText(twoHoursText);
        oneDayLabel.setText(oneDayText);
        oneWeekLabel.setText(oneWeekText);
        twoWeeksLabel.setText(twoWeeksText);
        oneMonthLabel.setText(oneMonthText);
        threeMonthsLabel.setText(threeMonthsText);
        sixMonthsLabel.setText(sixMonthsText);
        oneYearLabel.setText(oneYearText);

    }

    @Override
    public void onStop() {
        super.onStop();
        // valueListener and userDetailsRef are set only in default mode, so the null check covers
        // the per-event mode, where there is nothing to detach.
        if (valueListener != null) {
            userDetailsRef.removeEventListener(valueListener);
        }
    }
}
