/*
 * Lets the user set a display name kept both in shared preferences and in the database. onCreate
 * loads the user id and email from preferences and attaches two listeners. One copies the user
 * type from the userdetails node into preferences, defaulting to free. The other fills the name
 * field and the username preference from the userprofile node and remembers the stored colour.
 * Saving strips line breaks, gives the profile a random colour if none is known and rejects blank
 * names with a toast. Otherwise it stores the name locally and remotely, may start CreateLogin,
 * and finishes. onStop detaches both listeners.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

public class UserDetails extends Activity {

    Button saveButton;
    EditText usernameField;
    String userId, username, email, userType, userColour;
    Resources resources;
    ImageView backgroundImage;
    ValueEventListener userTypeListener, profileListener;
    private DatabaseReference userRef;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.userdetails);

        // These start empty so that saveUsername can call length and equals on them before either
        // listener has delivered data.
        username = "";
        userColour = "";
        userType = "";

        saveButton = findViewById(R.id.saveButton);

        backgroundImage = findViewById(R.id.user_background_image);
        resources = getResources();
        backgroundImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
        backgroundImage.setColorFilter(resources.getColor(R.color.background), android.graphics.PorterDuff.Mode.MULTIPLY);

        usernameField = findViewById(R.id.username_field);

        // Get the shared preferences
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();

        userId = prefs.getString("userid", "");
        email = prefs.getString("email", "");

        userRef = FirebaseDatabase.getInstance().getReference("userdetails/" + userId);

        userTypeListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing usertype child reads as null and is stored as "free", so this listener
                // always writes a usertype preference.
                userType = dataSnapshot.child("usertype").getValue(String.class);

                if (userType == null){

                    userType = "free";

                }

                prefsEditor.putString("usertype", userType);
                prefsEditor.apply();

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        };

        if (userId!=null){

            userRef.addValueEventListener(userTypeListener);

        }

        // From here on userRef points at the userprofile node, and the userdetails listener can
        // only be reached by rebuilding its path.
        userRef = FirebaseDatabase.getInstance().getReference("userprofile/" + userId);

        profileListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                username = dataSnapshot.child("username").getValue(String.class);

                // The colour is overwritten only when the snapshot has one. If no colour is ever
                // delivered, userColour stays empty and saveUsername assigns one.
                if (dataSnapshot.child("usercolour").getValue(String.class) != null) {

                    userColour = dataSnapshot.child("usercolour").getValue(String.class);

                }

                usernameField.setText(username);

                prefsEditor.putString("username", username);
                prefsEditor.apply();

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        };

        if (userId != null) {

            userRef.addValueEventListener(profileListener);

        }

        saveButton.setOnClickListener((view) -> saveUsername(view));

    }

    @Override
    protected void onResume(){

        super.onResume();

    }

    private void saveUsername(View view){

        // Rebuilt from userId each time, so these writes always go to the userprofile node.
        userRef = FirebaseDatabase.getInstance().getReference("userprofile/" + userId);

        saveButton.setEnabled(false);

        // Carriage returns and newlines are removed before validation and storage; other
        // whitespace is kept.
        username = usernameField.getText().toString().replace("\r", "").replace("\n", "");

        int resId  = resources.getIdentifier("username_message", "string", getPackageName());

        String message  = resources.getString(resId);

        // nextInt(30) returns 0 to 29, so the stored colour is a string from "1" to "30". It is
        // written even when the name is then rejected as blank.
        if (userColour.length() == 0){

            String colour = String.valueOf(new Random().nextInt(30) + 1);

            userRef.child("usercolour").setValue(colour);

        }

        // Spaces are removed only for this test, so a name made only of spaces is rejected and the
        // username_message string is shown.
        if (username.replace(" ", "").length() == 0){

            Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();

            saveButton.setEnabled(true);

        } else{

            prefsEditor.putString("username", username);
            prefsEditor.apply();
            userRef.child("username").setValue(username);

            // CreateLogin starts only when no email is stored and the user type already loaded is
            // premium. The screen finishes either way.
            if(email.length() == 0 && userType.equals("premium")){

                startActivity(new Intent(this, CreateLogin.class));

            }

            finish();

        }

    }

    @Override
    public void onStop(){

        super.onStop();

        // Each listener is removed from the reference it was added to; userRef is by now the
        // userprofile reference.
        if (userTypeListener != null) {
            FirebaseDatabase.getInstance().getReference("userdetails/" + userId).removeEventListener(userTypeListener);
        }

        if (profileListener != null) {
            userRef.removeEventListener(profileListener);
        }

    }

}
