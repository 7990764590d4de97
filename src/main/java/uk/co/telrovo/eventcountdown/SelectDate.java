/*
 * Edits the date part of a stored event date through a DatePicker. onCreate reads "examdate",
 * "examtime" and "examrepeat" from shared preferences and seeds the picker from the parsed date.
 * Each picker change goes through setDate, which rebuilds examDate as a "yyyy-MM-dd " prefix. Save
 * joins that prefix with the stored time and writes it to "examorigdate" when examRepeat is not
 * "N", or to "examdate" otherwise.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

public class SelectDate extends Activity {

    DatePicker datePicker;
    Button saveButton, cancelButton;
    int year, month, day;
    String examDate, examTime, examRepeat;
    TextView examLabel;
    private SharedPreferences.Editor prefsEditor;



    //recalculate date

    private void setDate(int year, int month, int day) {
        //set year, month and day
        this.year = year;
        this.month = month;
        this.day = day;
        // Month and day are padded to two digits, so month 3 and day 7 add "03-07 "; the month
        // arrives already 1-based from onDateChanged.
        examDate = this.year + "-";
        if (this.month > 9) {
            examDate += this.month + "-";
        } else {
            examDate += "0" + this.month + "-";
        }
        if (this.day > 9) {
            examDate += this.day + " ";
        } else {
            examDate += "0" + this.day + " ";
        }
        // Years below 1000 or above 9999 would change the prefix length, so the whole prefix is
        // replaced with the nearest end of that range, keeping the 11 characters onSaveClicked
        // cuts off.
        if (this.year < 1000) {
            examDate = "1000-01-01 ";
        } else if (this.year > 9999) {
            examDate = "9999-12-31 ";
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selectdate_layout);

        //get settings from shared preferences
        final SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        examDate = prefs.getString("examdate", "");
        examRepeat = prefs.getString("examrepeat", "N");
        examTime = prefs.getString("examtime", "");

        examLabel = findViewById(R.id.examLabel);

        //parse stored exam date
        EventDateTime storedDate = new EventDateTime(examDate, 1);
        // Values come from EventDateTime and go straight into DatePicker.init, which expects a
        // 0-based month.
        year = storedDate.getYear();
        month = storedDate.getMonth();
        day = storedDate.getDay();

        //retrieve buttons
        cancelButton = findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        saveButton = findViewById(R.id.savebutton);
        saveButton.setOnClickListener(v -> onSaveClicked(v));

        //initialise date picker
        datePicker = findViewById(R.id.data_picker);
        // The lambda's parameters shadow the year field. examDate is rebuilt only when the user
        // changes the date, so an untouched picker saves the stored prefix unchanged.
        datePicker.init(year, month, day, (view, year, monthOfYear, dayOfMonth) -> onDateChanged(view, year, monthOfYear, dayOfMonth));
    }



    //Cancel button clicked

    private void onCancelClicked(View view) {
        finish();
    }



    //Save button clicked

    private void onSaveClicked(View view) {
        //save date and time
        if (!examRepeat.equals("N")) {
            // substring(0, 11) keeps the "yyyy-MM-dd " prefix, and the stored time plus ":00" is
            // appended, so a time of "14:30" gives a value ending in "14:30:00".
            prefsEditor.putString("examorigdate", examDate.substring(0, 11) + examTime + ":00");
        } else {
            prefsEditor.putString("examdate", examDate.substring(0, 11) + examTime + ":00");
        }
        prefsEditor.apply();
        //exit activity
        finish();
    }



    //onDateChanged

    private void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months run 0 to 11, so one is added before formatting.
        setDate(year, monthOfYear + 1, dayOfMonth);
    }

}
