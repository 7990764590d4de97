/*
 * Shows and saves display and account settings stored in the "MyPreferences" shared preferences.
 * Three switches store "Y" or "N" under showyears, showmonths and showweeks, and a fourth stores a
 * boolean under randomcolor; each listener writes as soon as its switch changes. loadSettings
 * fills the switches in onCreate before the listeners are attached, and again in onResume. Buttons
 * open the email change screen (hidden for free users), user details and alerts, where free users
 * at or past a count from EventSchedule get an upgrade prompt instead.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

public class Settings extends Activity {

    Switch yearsSwitch, monthsSwitch, weeksSwitch, randomColorSwitch;
    Button backButton, userDetailsButton, alertsButton, emailButton;
    String showYears, showMonths, showWeeks, userType, premiumDate, paywall;
    int premiumCount;
    Boolean randomColor;
    EventSchedule premiumStatus;
    Resources resources;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;



    //Load saved settings


    private void loadSettings() {

        // Missing keys read as "" and leave their switch off, while a missing randomcolor defaults
        // to on.
        showYears = prefs.getString("showyears", "");
        showMonths = prefs.getString("showmonths", "");
        showWeeks = prefs.getString("showweeks", "");
        randomColor = prefs.getBoolean("randomcolor", true);

        // In onResume the listeners are already attached, so setChecked on a changed value calls
        // the save method, which writes back the value just read.
        yearsSwitch.setChecked(showYears.equals("Y"));
        monthsSwitch.setChecked(showMonths.equals("Y"));
        weeksSwitch.setChecked(showWeeks.equals("Y"));
        randomColorSwitch.setChecked(randomColor);

    }



    //Show Years switch


    private void saveShowYears(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is saved at once with apply, so the screen has no separate save step.
        if (isChecked) {
            prefsEditor.putString("showyears", "Y");
        } else {
            prefsEditor.putString("showyears", "N");
        }
        prefsEditor.apply();
    }



    //Show Months switch


    private void saveShowMonths(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            prefsEditor.putString("showmonths", "Y");
        } else {
            prefsEditor.putString("showmonths", "N");
        }
        prefsEditor.apply();
    }



    //Show Weeks switch


    private void saveShowWeeks(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            prefsEditor.putString("showweeks", "Y");
        } else {
            prefsEditor.putString("showweeks", "N");
        }
        prefsEditor.apply();
    }



    //Change email

    private void onChangeEmailClicked(View view) {
        // startActivity returns without waiting for the new screen, so the button is enabled again
        // straight away; disabling only blocks taps during this call.
        emailButton.setEnabled(false);
        //open reset email screen
        startActivity(new Intent(this, ResetEmailActivity.class));
        emailButton.setEnabled(true);
    }



    //Save Random Color setting


    private void saveRandomColor(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            prefsEditor.putBoolean("randomcolor", true);
        } else {
            prefsEditor.putBoolean("randomcolor", false);
        }
        prefsEditor.apply();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_layout);

        //retrieve switches
        yearsSwitch = (Switch) findViewById(R.id.switch3);
        monthsSwitch = (Switch) findViewById(R.id.switch2);
        weeksSwitch = (Switch) findViewById(R.id.switch1);
        randomColorSwitch = (Switch) findViewById(R.id.switch4);
        //retrieve buttons
        backButton = (Button) findViewById(R.id.backbutton);
        userDetailsButton = (Button) findViewById(R.id.useraccount);
        alertsButton = (Button) findViewById(R.id.alerts);

        //get settings from shared preferences
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        userType = prefs.getString("usertype", "");

        emailButton = (Button) findViewById(R.id.changeemail);

        //get settings from shared preferences
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        userType = prefs.getString("usertype", "");
        premiumDate = prefs.getString("premiumdate", "");
        paywall = prefs.getString("showpaywall", "");

        // premiumCount is taken from EventSchedule.getMode and compared with 3 in onAlertsClicked.
        premiumStatus = new EventSchedule(premiumDate, paywall, userType, 1);
        premiumCount = premiumStatus.getMode();

        // Only a usertype of exactly "free" hides the button; any other value, including "", keeps
        // it visible.
        if (userType.equals("free")) {
            //hide button
            emailButton.setVisibility(View.GONE);
        }

        //button click listeners
        emailButton.setOnClickListener(v -> onChangeEmailClicked(v));

        //format switches
        weeksSwitch.setTextOn(Html.fromHtml("&#x2713"));
        // The on and off labels are HTML character references turned into text by Html.fromHtml.
        weeksSwitch.setTextOff(Html.fromHtml("&#x274c"));
        monthsSwitch.setTextOn(Html.fromHtml("&#x2713"));
        monthsSwitch.setTextOff(Html.fromHtml("&#x274c"));
        yearsSwitch.setTextOn(Html.fromHtml("&#x2713"));
        yearsSwitch.setTextOff(Html.fromHtml("&#x274c"));
        randomColorSwitch.setTextOn(Html.fromHtml("&#x2713"));
        randomColorSwitch.setTextOff(Html.fromHtml("&#x274c"));

        //get resources
        resources = getResources();

        //load preferences
        loadSettings();

        //show years setting
        yearsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveShowYears(buttonView, isChecked));

        //show months setting
        monthsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveShowMonths(buttonView, isChecked));

        //show weeks setting
        weeksSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveShowWeeks(buttonView, isChecked));

        //random colour setting
        randomColorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveRandomColor(buttonView, isChecked));

        backButton.setOnClickListener(v -> onBackClicked(v));
        userDetailsButton.setOnClickListener(v -> onUserDetailsClicked(v));

        String defaultValueText, alertsText;
        // The alerts label joins two string resources looked up by name, separated by a space.
        int stringId = resources.getIdentifier("defaultvalue", "string", getPackageName());
        defaultValueText = resources.getString(stringId);
        stringId = resources.getIdentifier("alerts", "string", getPackageName());
        alertsText = resources.getString(stringId);
        alertsButton.setText(defaultValueText + " " + alertsText);
        alertsButton.setOnClickListener(v -> onAlertsClicked(v));

    }



    //Back button clicked

    private void onBackClicked(View view) {
        backButton.setEnabled(false);
        // currfrag 1 is stored before finishing, the same value SignIn stores on its own exits.
        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();
        finish();
    }




    //User details button clicked


    private void onUserDetailsClicked(View view) {
        userDetailsButton.setEnabled(false);
        startActivity(new Intent(this, UserDetails.class));
        userDetailsButton.setEnabled(true);
    }



    //Alerts button clicked

    private void onAlertsClicked(View view) {
        alertsButton.setEnabled(false);
        // Free users with premiumCount of 3 or more get the upgrade dialog and prempage 1;
        // everyone else gets defaultalert 1 and the Alerts screen.
        if (userType.equals("free") && (premiumCount >= 3)) {
            //display upgrade prompt
            prefsEditor.putInt("prempage", 1);
            prefsEditor.apply();
            new UpgradeDialog().show(Settings.this, "Optional", "Optional");
        } else {
            prefsEditor.putInt("defaultalert", 1);
            prefsEditor.apply();
            startActivity(new Intent(this, Alerts.class));
        }
        alertsButton.setEnabled(true);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the switches so values changed while this screen was hidden are shown.
        loadSettings();
    }

}
