/*
 * Edits a single event (new, copied or existing) whose draft values live in the MyPreferences
 * shared preferences, and saves it to the userevents node of the Firebase Realtime Database. The
 * date, time, icon, alerts, category and repeat buttons each start another activity. onResume then
 * re-reads the preferences through loadExam, refreshLabels and updateRepeat, so the preferences
 * are the state shared with those screens. The EventDateTime in dateHelper turns the stored date
 * into display text, a repeat span and the next repeat date. Saving checks the name, completes the
 * date and time, writes the record and moves on to AddExamLottie.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddExam extends Activity {

    Button pickerButton;
    Button dateButton;
    Button timeButton;
    Button alertsButton;
    Button repeatButton;
    Button infoButton;
    Button saveButton;
    Button categoryButton;
    Resources resources;
    TextView titleView;
    TextView dateLabel;
    TextView repeatLabel;
    TextView noteLabel;
    ImageView iconView;
    EditText nameInput;
    EditText subNameInput;
    String notes;
    String examName;
    String examSubName;
    String iconName;
    String colourCode;
    String examDate;
    String examTime;
    String repeatDate;
    String userId;
    Boolean isCopy;
    /**
     * "0" marks an event with no database record yet, which makes saveExam create a push key.
     */
    String examId;
    /**
     * One of N, Y, M, 1W or 2W; loadExam and onResume map these to repeat periods 1 to 5 for
     * EventDateTime and updateRepeat.
     */
    String repeatCode;
    int repeatYears;
    int repeatMonths;
    int repeatWeeks;
    int iconResId;
    String alertSetting;
    String userType;
    String dynamicLink;
    String categoryId;
    String categoryName;
    int categoryCount;
    String repeatText;
    /**
     * Localised all-day label set in refreshLabels; the time button shows it instead of 00:00, and
     * the click handlers compare against it.
     */
    String allDayText;
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private FirebaseDatabase database;
    private DatabaseReference dbRef;
    EventDateTime dateHelper;
    InputMethodManager inputMethodManager;


    /**
     * Refreshes the texts that depend on stored state. The alerts button shows the default or none
     * label for those stored values and the custom label for anything else. The category button
     * shows the name resolved from examcatid (default XXX), and the title shows copy, add or edit.
     * It also sets allDayText, which loadExam needs, so it must run before loadExam in onCreate.
     */
    private void refreshLabels() {
        String addExamText = resources.getString(resources.getIdentifier("add_exam", "string", getPackageName()));
        String editExamText = resources.getString(resources.getIdentifier("edit_exam", "string", getPackageName()));
        String copyExamText = resources.getString(resources.getIdentifier("copy_exam", "string", getPackageName()));
        allDayText = resources.getString(resources.getIdentifier("all_day", "string", getPackageName()));
        String defaultAlertText = resources.getString(resources.getIdentifier("defaultvalue", "string", getPackageName()));
        String customAlertText = resources.getString(resources.getIdentifier("customvalue", "string", getPackageName()));
        String noneAlertText = resources.getString(resources.getIdentifier("none", "string", getPackageName()));
        alertSetting = prefs.getString("alertstring", "");
        if (alertSetting.equals("default")) {
            alertsButton.setText(defaultAlertText);
        } else if (alertSetting.equals("none")) {
            alertsButton.setText(noneAlertText);
        } else {
            alertsButton.setText(customAlertText);
        }
        categoryId = prefs.getString("examcatid", "XXX");
        categoryName = resolveCategory(categoryId);
        categoryButton.setText(categoryName);
        // A null exam id is treated as "0", a new event; the copy flag only matters for a new
        // event, because an existing id gives the edit title.
        if (examId == null) {
            examId = "0";
        }
        if (examId.equals("0")) {
            if (isCopy) {
                titleView.setText(copyExamText);
            } else {
                titleView.setText(addExamText);
            }
        } else {
            titleView.setText(editExamText);
        }
    }

    /**
     * Shows a small chooser: select_icon opens GetColour, hero_icon stores iconbuttonpressed as 0
     * and opens GetIcon, and info only closes the chooser. Each action dismisses the dialog after
     * starting its activity.
     */
    private void showIconDialog(View v) {
        LayoutInflater factory = getLayoutInflater();
        View thisView = factory.inflate(R.layout.dialog_icon, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(thisView);
        thisView.findViewById(R.id.select_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddExam.this, GetColour.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        thisView.findViewById(R.id.hero_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putInt("iconbuttonpressed", 0);
                prefsEditor.apply();
                Intent intent = new Intent(AddExam.this, GetIcon.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        thisView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When the time button shows the all-day label, the stored time is reset to 00:00, so the
     * examtime preference holds midnight rather than the label text when SelectDate starts.
     */
    private void onDateClicked(View v) {
        Intent intent = new Intent(this, SelectDate.class);
        if (timeButton.getText().equals(allDayText)) {
            examTime = "00:00";
        }
        prefsEditor.putString("examtime", examTime);
        prefsEditor.apply();
        startActivity(intent);
    }

    /**
     * Works like onDateClicked, but the current date is also passed to SelectTime as the datevalue
     * extra.
     */
    private void onTimeClicked(View v) {
        Intent intent = new Intent(this, SelectTime.class);
        intent.putExtra("datevalue", examDate);
        if (timeButton.getText().equals(allDayText)) {
            examTime = "00:00";
        }
        prefsEditor.putString("examtime", examTime);
        prefsEditor.apply();
        startActivity(intent);
    }

    /**
     * Stores defaultalert as 0 in the preferences before Alerts starts.
     */
    private void onAlertsClicked(View v) {
        prefsEditor.putInt("defaultalert", 0);
        prefsEditor.apply();
        Intent intent = new Intent(this, Alerts.class);
        startActivity(intent);
    }

    /**
     * Stores catlisttype 2 before CategoryList starts; refreshLabels later reads the category back
     * from examcatid.
     */
    private void onCategoryClicked(View v) {
        prefsEditor.putInt("catlisttype", 2);
        prefsEditor.apply();
        Intent intent = new Intent(this, CategoryList.class);
        startActivity(intent);
    }

    private void onRepeatClicked(View v) {
        Intent intent = new Intent(this, Repeats.class);
        startActivity(intent);
    }

    private void onInfoClicked(View v) {
        infoButton.setEnabled(false);
        new MessageDialog().showMessage(this, "Optional");
        infoButton.setEnabled(true);
    }

    /**
     * Saves only when the name has a non-space character; the sub name may be empty. Line breaks
     * are stripped from both before the check.
     */
    private void onSaveClicked(View v) {
        String subName = subNameInput.getText().toString().replace("\r", "").replace("\n", "");
        String name = nameInput.getText().toString().replace("\r", "").replace("\n", "");
        String messageText = resources.getString(resources.getIdentifier("enter_name", "string", getPackageName()));
        if (name.replace(" ", "").length() == 0) {
            name = "";
        }
        if (name.replace(" ", "").length() == 0) {    //there is no valid text
            new TwoLineDialog().showTwoLines(this, "Optional", messageText);
        } else {
            // If examTime holds the all-day label, it becomes 00:00 and the repeat year, month and
            // week counts are zeroed.
            if (examTime.equals(allDayText)) {
                examTime = "00:00";
                repeatYears = 0;
                repeatMonths = 0;
                repeatWeeks = 0;
            }
            if (examTime == null) {
                examTime = "00:00";
            }
            // A date shorter than 12 characters has no time. Its first 11 characters are kept and
            // examTime is appended, so a time of 09:30 gives the date part followed by 09:30. An
            // empty date instead takes EventDateTime's normalised value for an empty input, which
            // is also stored back as examdate.
            if (examDate.length() < 12) {
                if (examTime.length() == 0) {
                    examTime = "00:00";
                }
                if (examDate.length() > 0) {
                    examDate = examDate.substring(0, 11) + examTime;
                } else {
                    dateHelper = new EventDateTime("", 1);
                    examDate = dateHelper.getNormalizedDateTime();
                    prefsEditor.putString("examdate", examDate);
                    prefsEditor.apply();
                }
            }
            // A non-repeating event stores examDate with an empty original date; a repeating one
            // stores the computed repeatDate as its date and keeps examDate as the original.
            if (repeatCode.equals("N")) {
                saveExam(name, iconName, examDate, colourCode, subName, repeatCode, "", notes, dynamicLink, alertSetting, categoryId);
            } else {
                saveExam(name, iconName, repeatDate, colourCode, subName, repeatCode, examDate, notes, dynamicLink, alertSetting, categoryId);
            }
            // currfrag is set to 1 after adding an event and to 0 after editing one.
            if (examId.equals("0")) {
                prefsEditor.putInt("currfrag", 1);
            } else {
                prefsEditor.putInt("currfrag", 0);
            }
            prefsEditor.putString("refresh", "Y");
            prefsEditor.apply();
            Intent intent = new Intent(this, AddExamLottie.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds the form from the draft values in the preferences and supplies defaults for missing
     * ones (colour 1, repeat N, dynamic link N). For a repeating event the date comes from
     * examorigdate, falling back to examdate, and dateHelper also yields repeatDate. The
     * normalised date is written back to examdate, so later screens and the save see the same
     * format.
     */
    private void loadExam() {
        iconName = prefs.getString("examicon", "");
        colourCode = prefs.getString("examcolour", "");
        if (colourCode.length() == 0) colourCode = "1";
        repeatCode = prefs.getString("examrepeat", "N");
        notes = prefs.getString("examnotes", "");
        dynamicLink = prefs.getString("examdynlink", "N");
        examName = prefs.getString("examname", "");
        examSubName = prefs.getString("examsubname", "");
        if (examName.length() > 0) {
            nameInput.setText(examName);
        }
        if (examSubName.length() > 0) {
            subNameInput.setText(examSubName);
        }
        String iconFileName;
        // Icon names gain a low marker after their first three characters: "mis_64" gives "mis_" +
        // "low" + "_64" = "mis_low_64", the same as the fallback for no icon. The name needs at
        // least four characters.
        if (iconName.length() > 0) {
            iconFileName = iconName.substring(0, 4) + "low" + iconName.substring(3);
        } else {
            iconFileName = "mis_low_64";
        }
        iconResId = getResources().getIdentifier(iconFileName, "drawable", getPackageName());
        // Colour codes map to colour resources named c plus the code, so the default code 1 looks
        // up c1.
        int colourResId = resources.getIdentifier("c" + colourCode, "color", getPackageName());
        if (repeatCode != null) {
            int neverResId = resources.getIdentifier("never", "string", getPackageName());
            int week1ResId = resources.getIdentifier("every_week", "string", getPackageName());
            int week2ResId = resources.getIdentifier("every_2weeks", "string", getPackageName());
            int monthResId = resources.getIdentifier("every_month", "string", getPackageName());
            int yearResId = resources.getIdentifier("every_year", "string", getPackageName());
            String repeatText = resources.getString(neverResId);
            // Codes other than Y, M, 1W and 2W keep the never text.
            switch (repeatCode) {
                case "Y":
                    repeatText = resources.getString(yearResId);
                    break;
                case "M":
                    repeatText = resources.getString(monthResId);
                    break;
                case "1W":
                    repeatText = resources.getString(week1ResId);
                    break;
                case "2W":
                    repeatText = resources.getString(week2ResId);
            }
            repeatButton.setText(repeatText);
            if (!repeatCode.equals("N")) {
                examDate = prefs.getString("examorigdate", "");
                if (examDate.equals("")) {
                    examDate = prefs.getString("examdate", "");
                }
                // Periods passed to EventDateTime are 2 for yearly, 3 for monthly, 4 for weekly
                // and 5 for every two weeks; an unknown code stays at 1, the value used for
                // non-repeating events.
                int repeatPeriod = 1;
                switch (repeatCode) {
                    case "Y":
                        repeatPeriod = 2;
                        break;
                    case "M":
                        repeatPeriod = 3;
                        break;
                    case "1W":
                        repeatPeriod = 4;
                        break;
                    case "2W":
                        repeatPeriod = 5;
                        break;
                }
                dateHelper = new EventDateTime(examDate, repeatPeriod);
                repeatDate = dateHelper.getIsoDate();
                updateRepeat(repeatPeriod);
            } else {
                examDate = prefs.getString("examdate", "");
                dateHelper = new EventDateTime(examDate, 1);
            }
        } else {
            examDate = prefs.getString("examdate", "");
            dateHelper = new EventDateTime(examDate, 1);
        }
        // An empty stored date gets a helper built from an empty string, whatever the repeat code.
        if (examDate.equals("")) {
            dateHelper = new EventDateTime("", 1);
        }
        dateButton.setText(dateHelper.getLongDate());
        examTime = dateHelper.getTimeText();
        prefsEditor.putString("examdate", dateHelper.getNormalizedDateTime());
        prefsEditor.apply();
        // A time of 00:00 is shown as the all-day label, so midnight and all-day look the same
        // here.
        if (examTime.equals("00:00")) {
            timeButton.setText(allDayText);
        } else {
            timeButton.setText(examTime);
        }
        pickerButton.setBackgroundResource(iconResId);
        iconView.setImageResource(resources.getIdentifier("cir_0", "drawable", getPackageName()));
        // The cir_0 drawable is tinted with the event colour by multiplying.
        iconView.setColorFilter(resources.getColor(colourResId), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Back is consumed without calling the superclass, so the system back press does not finish
     * this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Writes one ExamRecord under userevents/<user>/<record> with a single updateChildren call. It
     * uses a new push key when examId is "0" and the existing id otherwise. In this method the
     * second constructor argument is the constant "1", and the field after the alert string is
     * always empty.
     */
    private void saveExam(String eventName, String eventIcon, String eventDate, String eventColour, String eventSubName, String eventRepeat,
                          String eventOrigDate, String eventNotes, String eventDynLink, String eventAlertString, String eventCatId) {
        database = DatabaseProvider.getDatabase();
        dbRef = database.getReference("userevents");
        if (userId != null) {
            String recId = examId;
            if (recId.equals("0")) {
                recId = dbRef.child(userId).push().getKey();
            }
            prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
            ExamRecord examRecord = new ExamRecord(recId, "1", eventName, eventSubName, eventColour,
                    eventIcon, eventDate, eventOrigDate, eventNotes, eventRepeat, eventDynLink, eventAlertString, "", eventCatId);
            Map<String, Object> data = examRecord.toMap();
            Map<String, Object> updates = new HashMap<>();
            String key = userId + "/" + recId;
            updates.put(key, data);
            dbRef.updateChildren(updates);
            Calendar date = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String updated = simpleDateFormat.format(date.getTime());
            // When the event has an icon, numicons is set to 1 and the icon's used entry under
            // userdetails/<user>/icons is stamped with the local time in yyyy-MM-dd HH:mm:ss form.
            if (eventIcon.length() > 0) {
                prefsEditor.putInt("numicons", 1);
                prefsEditor.apply();
                dbRef = database.getReference("userdetails/" + userId + "/icons/" + eventIcon);
                Map<String, Object> updateIcon = new HashMap<>();
                updateIcon.put("/used", updated);
                dbRef.updateChildren(updateIcon);
            }
        }
    }

    /**
     * Views and stored state are loaded before refreshLabels, which reads titleView, alertsButton,
     * categoryButton, examId and isCopy. loadExam comes last because it needs the date, time and
     * repeat buttons as well as allDayText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_exam);
        titleView = findViewById(R.id.exam_title);
        pickerButton = findViewById(R.id.hero_icon);
        iconView = findViewById(R.id.category_icon);
        alertsButton = findViewById(R.id.alerts);
        repeatButton = findViewById(R.id.repeat);
        categoryButton = findViewById(R.id.category);
        dateLabel = findViewById(R.id.date_heading);
        repeatLabel = findViewById(R.id.repeat_heading);
        noteLabel = findViewById(R.id.note_heading);
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        userId = prefs.getString("userid", "");
        userType = prefs.getString("usertype", "");
        examId = prefs.getString("examid", "0");
        repeatCode = prefs.getString("examrepeat", "N");
        nameInput = findViewById(R.id.eventname);
        subNameInput = findViewById(R.id.eventpref);
        resources = getResources();
        isCopy = prefs.getBoolean("iscopy", false);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pickerButton.setOnClickListener(this::showIconDialog);
        infoButton = findViewById(R.id.info);
        refreshLabels();
        dateButton = findViewById(R.id.exam_date);
        timeButton = findViewById(R.id.exam_time);
        dateButton.setOnClickListener(this::onDateClicked);
        timeButton.setOnClickListener(this::onTimeClicked);
        alertsButton.setOnClickListener(this::onAlertsClicked);
        categoryButton.setOnClickListener(this::onCategoryClicked);
        repeatButton.setOnClickListener(this::onRepeatClicked);
        infoButton.setOnClickListener(this::onInfoClicked);
        saveButton = findViewById(R.id.save_exam);
        saveButton.setOnClickListener(this::onSaveClicked);
        loadExam();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs after onCreate and each time the activity returns to the foreground. It re-reads the
     * preferences the launched screens may have changed, then rebuilds the repeat label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadExam();
        refreshLabels();
        // Maps the stored repeat code to the period numbers used by updateRepeat; an unrecognised
        // code keeps 2 here, while in loadExam it stays 1.
        int repeatPeriod = 2;
        repeatCode = prefs.getString("examrepeat", "N");
        switch (repeatCode) {
            case "N":
                repeatPeriod = 1;
                break;
            case "Y":
                repeatPeriod = 2;
                break;
            case "M":
                repeatPeriod = 3;
                break;
            case "1W":
                repeatPeriod = 4;
                break;
            case "2W":
                repeatPeriod = 5;
                break;
        }
        updateRepeat(repeatPeriod);
    }

    /**
     * Returns the cached name for a category id. It returns the none text when there is no match,
     * when the id is XXX, or when the cached lists are empty or of unequal length. The stored
     * examcatid is cleared first and written back only on a match, so with non-empty lists an id
     * that is no longer listed is dropped. The lists use the "|id1|id2|" layout also read by the
     * category screen, and categoryCount records the entry count when the two lists agree.
     */
    public String resolveCategory(String categoryId) {
        String matchingName;
        int noneResId = resources.getIdentifier("none", "string", getPackageName());
        matchingName = resources.getString(noneResId);
        prefsEditor.putString("examcatid", "");
        matchingName = resources.getString(noneResId);
        String catListIds = prefs.getString("catlistids", "");
        String catListNames = prefs.getString("catlistnames", "");
        if (catListIds.length() > 0 && catListNames.length() > 0) {
            catListIds = catListIds.substring(1);
            catListNames = catListNames.substring(1);
            int numCategories = catListIds.length() - catListIds.replace("|", "").length();
            int numCategoriesOldlist = catListNames.length() - catListNames.replace("|", "").length();
            if (numCategories == numCategoriesOldlist) {
                categoryCount = numCategories;
                for (int i = 0; i < numCategories; i++) {
                    int position = catListIds.indexOf("|");
                    int positionNew = catListNames.indexOf("|");
                    String currentId = catListIds.substring(0, position);
                    String currentName = catListNames.substring(0, positionNew);
                    // "XXX" can match a list entry yet still shows the none text.
                    if (currentId.equals(categoryId)) {
                        matchingName = currentName;
                        prefsEditor.putString("examcatid", categoryId);
                        if (categoryId.equals("XXX")) {
                            matchingName = resources.getString(noneResId);
                        }
                        break;
                    } else if (i < numCategories - 1) {
                        catListIds = catListIds.substring(position + 1);
                        catListNames = catListNames.substring(positionNew + 1);
                    }
                }
            }
            prefsEditor.apply();
        }
        return matchingName;
    }

    /**
     * Rebuilds the repeat label from a period number and stores the matching code back as
     * examrepeat; this local repeatCode shadows the field. Nothing happens unless examDate holds
     * more than three characters. Period 1 or any unknown number keeps code N.
     */
    public void updateRepeat(int repeat) {
        String repeatCode = "N";
        String repeatName = "year";
        String pluralForm = "years";
        if (examDate != null && examDate.length() > 3) {
            switch (repeat) {
                case 2:
                    repeatName = "year";
                    pluralForm = "years";
                    repeatCode = "Y";
                    break;
                case 3:
                    repeatName = "month";
                    pluralForm = "months";
                    repeatCode = "M";
                    break;
                case 4:
                    repeatName = "week";
                    pluralForm = "weeks";
                    repeatCode = "1W";
                    break;
                case 5:
                    repeatName = "week";
                    pluralForm = "weeks";
                    repeatCode = "2W";
                    break;
            }
            int span = dateHelper.span;
            String repeatNameText = resources.getString(resources.getIdentifier(repeatName, "string", getPackageName()));
            String pluralFormText = resources.getString(resources.getIdentifier(pluralForm, "string", getPackageName()));
            String onText = resources.getString(resources.getIdentifier("on", "string", getPackageName()));
            // With a dateHelper.span of 3 and period 3, the label reads 3, the months text, the on
            // text and the display date. A span of 1 uses the singular word instead, and a span of
            // 0 or period 1 empties the label.
            if (span == 0 || repeat == 1) {
                repeatText = "";
            } else if (span == 1) {
                repeatText = "1 " + repeatNameText + " " + onText + " " + dateHelper.getDisplayDate();
            } else {
                repeatText = span + " " + pluralFormText + " " + onText + " " + dateHelper.getDisplayDate();
            }
            repeatLabel.setText(repeatText);
            prefsEditor.putString("examrepeat", repeatCode);
            prefsEditor.apply();
        }
    }

}
