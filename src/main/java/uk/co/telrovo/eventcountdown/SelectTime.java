/*
 * Edits the time part of stored event dates through a TimePicker. onCreate reads "examdate",
 * "examorigdate" and "examtime", parses the "HH:mm" time and pushes it into the picker through
 * setTime. Each change the user makes goes back through setTime, which rebuilds examTime. Save
 * writes the new time onto the date prefix of "examdate" and, when one is stored, "examorigdate";
 * reset sets the picker and the time to midnight.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

public class SelectTime extends Activity {

    TimePicker timePicker;
    Button saveButton, cancelButton, resetButton;
    int hour, minute, format;
    String examDate, originalExamDate, examTime;
    TextView examLabel;
    Boolean timeReady;
    private SharedPreferences.Editor prefsEditor;



    //update time fields

    private void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        // When format is 1, hours before 12 are moved 12 later, so 9 becomes 21; otherwise hours
        // are zero-padded, so 7 gives "07:".
        if (format == 1) {
            if (hour < 12) {
                this.hour = hour + 12;
            }
            examTime = this.hour + ":";
        } else {
            if (hour == 0) {
                examTime = "00:";
            } else if (hour < 10) {
                examTime = "0" + this.hour + ":";
            } else {
                examTime = this.hour + ":";
            }
        }
        // Minutes are padded the same way, so hour 7 and minute 5 end as "07:05".
        if (this.minute > 9) {
            examTime += this.minute;
        } else {
            examTime += "0" + this.minute;
        }
        // setHour and setMinute fire onTimeChanged; clearing timeReady around them stops that
        // callback from calling setTime again.
        timeReady = false;
        timePicker.setHour(this.hour);
        timePicker.setMinute(this.minute);
        timeReady = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selecttime_layout);

        //initialise timepicker
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(false);
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> onTimeChanged(view, hourOfDay, minute));

        //get settings from shared preferences
        final SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        examDate = prefs.getString("examdate", "");
        originalExamDate = prefs.getString("examorigdate", "");
        examTime = prefs.getString("examtime", "");

        examLabel = (TextView) findViewById(R.id.examLabel);

        // Expects "HH:mm": "07:45" gives hour 7 and minute 45. The listener is already attached at
        // this point, which is why setTime needs its timeReady guard.
        setTime(Integer.parseInt(examTime.substring(0, 2)), Integer.parseInt(examTime.substring(3, 5)));

        //retrieve cancel and save button
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        saveButton = (Button) findViewById(R.id.savebutton);
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        resetButton = (Button) findViewById(R.id.resetbutton);
        resetButton.setOnClickListener(v -> onResetClicked(v));

    }



    //onTimeChanged

    private void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // timeReady is false only while setTime or onResetClicked is moving the picker itself.
        if (timeReady) {
            setTime(hourOfDay, minute);
        }
    }



    //Cancel button clicked

    private void onCancelClicked(View view) {
        finish();
    }



    //Saved button clicked

    private void onSaveClicked(View view) {
        //save date and time
        prefsEditor.putString("examdate", examDate.substring(0, 11) + examTime + ":00");
        // Rewritten only when an original date was stored, keeping that date's own prefix with the
        // new time.
        if (originalExamDate.length() > 0) {
            prefsEditor.putString("examorigdate", originalExamDate.substring(0, 11) + examTime + ":00");
        }
        prefsEditor.apply();
        //exit activity
        finish();
    }



    //Reset button clicked

    private void onResetClicked(View view) {
        // Bypasses setTime, so examTime is set directly rather than rebuilt from the picker.
        timeReady = false;
        timePicker.setHour(0);
        timePicker.setMinute(0);
        examTime = "00:00";
        timeReady = true;
    }

}
