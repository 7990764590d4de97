package uk.co.telrovo.eventcountdown;

import I2.a_2;
import I2.g_2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and edits the notes of the current event. Saved text goes to both the database and the
 * "examnotes" preference.
 */
public class ExamNotes extends Activity {

    Button backButton;
    Button saveButton;
    EditText notesInput;
    String notesText;
    Resources resources;
    String userId;
    String myExam;
    String examId;
    c_2 database;
    private b_2 notesRef;
    g_2 notesListener;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        notesText = notesInput.getText().toString();
        String tooLong = resources.getString(resources.getIdentifier("note_1000", "string", getPackageName()));
        // Notes longer than 1000 characters are refused with a dialog and are not saved.
        if (notesText.length() > 1000) {
            new TwoLineDialog().showTwoLines(this, "Optional", tooLong);
        } else {
            // getString was given non-null defaults in onCreate, so this check only fails if the
            // stored value itself is null.
            if (!(userId == null || examId == null)) {
                Map<String, Object> updates = new HashMap<>();
                updates.put("eventnotes", notesText);
                notesRef.s(updates);
            }
            // The preference is updated as well, so that onResume and other screens see the new
            // text without a database read.
            prefsEditor.putString("examnotes", notesText);
            prefsEditor.apply();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        setContentView(R.layout.activity_exam_notes);
        resources = getResources();
        notesInput = (EditText) findViewById(R.id.notes_input);
        prefs = getSharedPreferences("MyPreferences", 0);
        prefsEditor = getSharedPreferences("MyPreferences", 0).edit();
        userId = prefs.getString("userid", "");
        myExam = prefs.getString("myexam", "N");
        // The default here is "N" rather than empty, unlike ExamDetails.
        examId = prefs.getString("examid", "N");
        notesInput = (EditText) findViewById(R.id.notes_input);
        saveButton = (Button) findViewById(R.id.save_button);
        // Notes of exams the user does not own are read-only
        if (myExam.equals("N")) {
            notesInput.setEnabled(false);
            saveButton.setVisibility(View.INVISIBLE);
        }
        database = DatabaseProvider.getDatabase();
        if (!(userId == null || examId == null)) {
            notesRef = database.f("userevents/" + userId).l(examId);
            g_2 listener = new g_2() {
                @Override
                public void a(a_2 error) {
                }

                @Override
                public void b(com.google.firebase.database.a_2 snapshot) {
                    notesText = (String) snapshot.b("eventnotes").h(String.class);
                    // An empty or missing note leaves the hint in place.
                    if (notesText != null && !notesText.equals("")) {
                        notesInput.setHint("");
                        notesInput.setText(notesText);
                    }
                }
            };
            notesListener = listener;
            notesRef.b(listener);
        }
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> onBackClicked(view));
        saveButton.setOnClickListener(view -> onSaveClicked(view));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Sets "currfrag" to 1, the same value the back button on the details screen sets.
        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();
        String noteString = prefs.getString("examnotes", "");
        // The cached note fills the field at once, before the database listener answers.
        if (!noteString.equals("")) {
            notesInput.setText(noteString);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        g_2 listener = this.notesListener;
        if (listener != null) {
            notesRef.i(listener);
        }
    }
}
