/*
 * Edits the notes of the event opened in the details screen. onCreate makes the field read-only
 * unless preferences mark the event as the user's own, and reads eventnotes once from
 * userevents/<user id>/<event id>. onResume fills the field from the notes cached in preferences.
 * Saving writes the text to the database and to that cache, then closes.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class ExamNotes extends Activity {

    Button backButton;
    Button saveButton;
    EditText notesInput;
    String notesText;
    Resources resources;
    String userId;
    String myExam;
    String examId;
    FirebaseDatabase database;
    private DatabaseReference notesRef;
    ValueEventListener notesListener;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        notesText = notesInput.getText().toString();
        // Notes over 1000 characters are refused with a dialog and the screen stays open; exactly
        // 1000 characters are saved.
        String tooLong = resources.getString(resources.getIdentifier("note_1000", "string", getPackageName()));
        if (notesText.length() > 1000) {
            new TwoLineDialog().showTwoLines(this, "Optional", tooLong);
        } else {
            if (!(userId == null || examId == null)) {
                Map<String, Object> updates = new HashMap<>();
                // updateChildren changes only eventnotes and leaves the event's other fields as
                // they are.
                updates.put("eventnotes", notesText);
                notesRef.updateChildren(updates);
            }
            // Cached so the next onResume here shows the new text; ExamDetails rewrites this key
            // from the database on its next update.
            prefsEditor.putString("examnotes", notesText);
            prefsEditor.apply();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exam_notes);
        resources = getResources();
        notesInput = findViewById(R.id.notes_input);
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        userId = prefs.getString("userid", "");
        // Defaults to "N"; ExamDetails sets "Y" whenever it applies loaded event data.
        myExam = prefs.getString("myexam", "N");
        examId = prefs.getString("examid", "N");
        notesInput = findViewById(R.id.notes_input);
        saveButton = findViewById(R.id.save_button);
        // Notes of exams the user does not own are read-only
        if (myExam.equals("N")) {
            notesInput.setEnabled(false);
            saveButton.setVisibility(View.INVISIBLE);
        }
        database = DatabaseProvider.getDatabase();
        if (!(userId == null || examId == null)) {
            notesRef = database.getReference("userevents/" + userId).child(examId);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A non-empty database value replaces whatever onResume put in the field and
                    // clears the hint; an empty or missing value leaves the field alone.
                    notesText = snapshot.child("eventnotes").getValue(String.class);
                    if (notesText != null && !notesText.equals("")) {
                        notesInput.setHint("");
                        notesInput.setText(notesText);
                    }
                }
            };
            notesListener = listener;
            notesRef.addListenerForSingleValueEvent(listener);
        }
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> onBackClicked(view));
        saveButton.setOnClickListener(view -> onSaveClicked(view));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();
        // Filling from the last loaded or saved text does not depend on the database read.
        String noteString = prefs.getString("examnotes", "");
        if (!noteString.equals("")) {
            notesInput.setText(noteString);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        ValueEventListener listener = this.notesListener;
        // Removes the single-value listener, if it has not fired yet, from the notesRef it was
        // added to.
        if (listener != null) {
            notesRef.removeEventListener(listener);
        }
    }
}
