/*
 * Lets the user name a new category or rename an existing one, and stores it in the Firebase
 * Realtime Database. onCreate reads the category being edited and the user id from the
 * MyPreferences shared preferences, where an empty examcatid means a new category. Saving cleans
 * the typed name and rejects it if it is blank or already used by a different category in the
 * cached id and name lists. Otherwise it writes the category under usercats/<user>/<category> and
 * finishes the activity.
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
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class AddCategory extends Activity {

    Resources resources;
    Button saveButton;
    Button discardButton;
    EditText nameInput;
    TextView titleView;
    String categoryName;
    String enteredName;
    String categoryId;
    String originalName;
    String userId;
    Boolean isDuplicate;
    private FirebaseDatabase database;
    private DatabaseReference dbRef;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    /**
     * Discard shows a message looked up by the resource name discard_cat_changes; the activity is
     * not finished here.
     */
    private void onDiscardClicked(View v) {
        int messageResId = resources.getIdentifier("discard_cat_changes", "string", getPackageName());
        String message = resources.getString(messageResId);
        discardButton.setEnabled(false);
        new MessageDialog().showMessage(this, message);
        discardButton.setEnabled(true);
    }

    private void onSaveClicked(View v) {
        // The button stays disabled while the name is checked, and only the refusal paths below
        // enable it again.
        saveButton.setEnabled(false);
        enteredName = nameInput.getText().toString().replace("\r", "").replace("\n", "");
        int messageResId = resources.getIdentifier("enter_category", "string", getPackageName());
        String messageText = resources.getString(messageResId);
        // Line breaks were removed above, so a name made only of spaces counts as blank.
        if (enteredName.replace(" ", "").length() == 0) {
            enteredName = "";
        }
        if (enteredName.replace(" ", "").length() == 0) {    //there is no valid text
            saveButton.setEnabled(true);
            new TwoLineDialog().showTwoLines(this, "Optional", messageText);
        } else {
            // The X prefix shields leading spaces from trim, so only trailing whitespace is
            // dropped: "  Maths  " becomes "X  Maths  ", then "X  Maths", then "  Maths".
            enteredName = ("X" + enteredName).trim().substring(1);
            checkDuplicate();
            if (isDuplicate) {
                int duplicateResId = resources.getIdentifier("duplicate", "string", getPackageName());
                String duplicateMessage = resources.getString(duplicateResId);
                // The button is re-enabled on each path that refuses the name; a successful save
                // closes the activity instead.
                saveButton.setEnabled(true);
                new TwoLineDialog().showTwoLines(this, "Optional", duplicateMessage);
            } else {
                database = DatabaseProvider.getDatabase();
                dbRef = database.getReference("usercats");
                // With no stored user id nothing is written and the activity stays open.
                if (userId.length() > 0) {
                    String catId = categoryId;
                    // An empty category id means a new category, so a fresh push key is generated
                    // under the user's node.
                    if (catId.equals("")) {
                        catId = dbRef.child(userId).push().getKey();
                    }
                    ExamItem examItem = new ExamItem(catId, enteredName, "");
                    Map<String, Object> data = examItem.toMap();
                    Map<String, Object> updates = new HashMap<>();
                    // The slash-separated key makes updateChildren replace only
                    // usercats/<user>/<category> and leave the user's other categories in place.
                    updates.put(userId + "/" + catId, data);
                    dbRef.updateChildren(updates);
                    finish();
                }
            }
        }
    }

    /**
     * Sets isDuplicate when enteredName matches a cached category name whose id differs from
     * categoryId, so a category can keep its own name. Both lists are strings like "|a|b|", with a
     * leading pipe and a pipe after each entry. Dropping the first character leaves "a|b|", whose
     * pipe count of 2 is the entry count. If the id and name counts differ, the check stops and
     * reports no duplicate.
     */
    public void checkDuplicate() {
        isDuplicate = false;
        String catListIds = prefs.getString("catlistids", "|");
        String catListNames = prefs.getString("catlistnames", "|");
        catListIds = catListIds.substring(1);
        catListNames = catListNames.substring(1);
        int numCategories = catListIds.length() - catListIds.replace("|", "").length();
        int numCategoryNames = catListNames.length() - catListNames.replace("|", "").length();
        if (numCategories != numCategoryNames) {
            return;
        }
        // Each pass reads the text before the first pipe in both lists and then cuts past it, so
        // ids and names stay aligned by position.
        for (int i = 0; i < numCategories; i++) {
            int position = catListIds.indexOf("|");
            int namePosition = catListNames.indexOf("|");
            String currentId = catListIds.substring(0, position);
            String currentName = catListNames.substring(0, namePosition);
            if (enteredName.equals(currentName) && !categoryId.equals(currentId)) {
                isDuplicate = true;
                return;
            }
            if (i < numCategories - 1) {
                catListIds = catListIds.substring(position + 1);
                catListNames = catListNames.substring(namePosition + 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_category);
        resources = getResources();
        nameInput = findViewById(R.id.category_name);
        titleView = findViewById(R.id.text_off);
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        categoryId = prefs.getString("examcatid", "");
        categoryName = prefs.getString("examcatname", "");
        originalName = prefs.getString("examcatname", "");
        userId = prefs.getString("userid", "");
        // A non-empty examcatid means an existing category is being edited, which switches the
        // heading here and makes the save overwrite that id.
        if (categoryId.length() > 0) {
            int headingResId = resources.getIdentifier("edit_category", "string", getPackageName());
            String headingText = resources.getString(headingResId);
            titleView.setText(headingText);
        }
        nameInput.setText(categoryName);
        discardButton = findViewById(R.id.discard);
        saveButton = findViewById(R.id.save);

        discardButton.setOnClickListener(this::onDiscardClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

}
