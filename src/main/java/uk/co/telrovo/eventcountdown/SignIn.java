/*
 * Signs a user in with email and password through Firebase Auth and copies account details into
 * shared preferences. The sign-in button runs validateInput, which sets validationCode, and only
 * code 0 goes on to signIn. Its callback stores the user id, type, email and flags, then
 * loadUserDetails reads the user's node from the realtime database once, stores the default alert
 * text and finishes. Cancel, and a return from the forgot-password screen, finish with currfrag
 * set to 1. onStop removes the database listener if one was registered.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SignIn extends Activity {

    Button cancelButton, signInButton, forgotPasswordButton;
    EditText emailInput, passwordInput;
    TextView errorText;
    /**
     * 0 means valid, 1 a missing password, 2 a missing or malformed email.
     */
    int validationCode;
    String email, password, userId;
    ImageView backgroundImage;
    ProgressDialog progressDialog;
    Resources resources;

    private FirebaseDatabase database;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseReference userDetailsRef;
    /**
     * Assigned only in loadUserDetails when userId is set, together with userDetailsRef, so onStop
     * can use both whenever this is non-null.
     */
    ValueEventListener listener;

    FirebaseAuth auth;



    //check validation result and sign in


    public void signIn() {

        //show progress bar
        progressDialog.setMessage("Please Wait");
        // The dialog stays up until onSignInComplete dismisses it on either outcome.
        progressDialog.show();

        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops.
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> onSignInComplete(task));

    }



    //on sign in completed


    private void onSignInComplete(Task<?> task) {
        if (task.isSuccessful()) {
            //hide progress bar
            progressDialog.dismiss();

            //sign in successful
            userId = auth.getCurrentUser().getUid();
            //store user details locally
            prefsEditor.putString("userid", userId);
            // Every successful sign-in stores the account type as "premium" and marks it signed
            // up.
            prefsEditor.putString("usertype", "premium");
            prefsEditor.putString("signedup", "yes");
            prefsEditor.putString("email", email);
            prefsEditor.putInt("currfrag", 1);
            prefsEditor.apply();

            // Called after the preferences are applied, so finishing inside loadUserDetails cannot
            // skip them.
            loadUserDetails();
        } else {
            //hide progress bar
            progressDialog.dismiss();

            //sign in failed - display error message
            int stringId = resources.getIdentifier("auth_failed", "string", getPackageName());
            // The error goes to the on-screen text view and the button is enabled again for
            // another attempt.
            errorText.setText(resources.getString(stringId));
            signInButton.setEnabled(true);
        }
    }



    // Validate sign in fields

    public void validateInput() {
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // The password is checked first, so empty email and password give code 1; only the
        // presence of "@" is tested, so "ann.host.org" gives code 2.
        if (TextUtils.isEmpty(password)) {
            validationCode = 1;
        } else if (TextUtils.isEmpty(email)) {
            validationCode = 2;
        } else {
            if (email.contains("@")) {
                validationCode = 0;
            } else {
                validationCode = 2;
            }
        }
    }



    //Get user details from database

    public void loadUserDetails() {
        //read user details from firebase
        if (userId != null) {
            // The path is "userdetails/" followed by the Firebase uid.
            userDetailsRef = database.getReference("userdetails" + "/" + userId);
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    //get user details
                    // Stored as read; a missing "defaultalerts" child is not handled specially
                    // here.
                    prefsEditor.putString("defaultalerttext", dataSnapshot.child("defaultalerts").getValue(String.class));
                    prefsEditor.apply();

                    // Finishes only after the alert text is saved; a cancelled read finishes
                    // without it, as the user is already signed in.
                    finish();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    finish();
                }

            };
            // A single-value read: the listener fires once, with the current data or a
            // cancellation.
            userDetailsRef.addListenerForSingleValueEvent(listener);
        } else {
            // With no user id there is nothing to read, so the screen closes straight away.
            finish();
        }

    }



    //Cancel button clicked


    private void onCancelClicked(View view) {
        cancelButton.setEnabled(false);
        // currfrag 1 is stored on cancel and on return from the password reset screen.
        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();
        finish();
    }



    //Sign in button clicked


    private void onSignInClicked(View view) {
        //disable sign in button
        signInButton.setEnabled(false);

        //validate input fields
        validateInput();
        // The same validationCode picks the message here and sets the button state below.
        if (validationCode == 0) {
            //input valid
            signIn();
        } else if (validationCode == 1) {
            //input not valid - missing password
            int stringId = resources.getIdentifier("no_password", "string", getPackageName());
            errorText.setText(resources.getString(stringId));
            signInButton.setEnabled(true);
        } else {
            //input not valid - invalid email address
            int stringId = resources.getIdentifier("email_format", "string", getPackageName());
            errorText.setText(resources.getString(stringId));
            signInButton.setEnabled(true);
        }
        // The button stays disabled while sign-in is pending; a failed sign-in enables it again.
        signInButton.setEnabled(validationCode != 0);
    }



    //Forgot password button clicked


    private void onForgotPasswordClicked(View view) {
        // The disabled button doubles as the flag onResume checks to close this screen when the
        // reset screen returns.
        forgotPasswordButton.setEnabled(false);
        //open reset password activity
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }



    //onCreate


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signinlayout);

        cancelButton = findViewById(R.id.signin_cancel);
        signInButton = findViewById(R.id.signinbutton);
        forgotPasswordButton = findViewById(R.id.resetpassbutton);

        emailInput = findViewById(R.id.email);
        passwordInput = findViewById(R.id.password);
        errorText = findViewById(R.id.errortext);

        backgroundImage = findViewById(R.id.signin_background);
        resources = getResources();
        backgroundImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
        backgroundImage.setColorFilter(resources.getColor(R.color.black_translucent2), android.graphics.PorterDuff.Mode.MULTIPLY);

        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        database = DatabaseProvider.getDatabase();

        progressDialog = new ProgressDialog(this);

        auth = FirebaseAuth.getInstance();

        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        forgotPasswordButton.setOnClickListener(v -> onForgotPasswordClicked(v));

        signInButton.setOnClickListener(v -> onSignInClicked(v));
    }



    //on resume


    @Override
    protected void onResume() {
        super.onResume();
        // The forgot-password button is disabled only by its own click, so coming back from
        // ResetPasswordActivity closes sign-in too, with currfrag 1; on first creation it is still
        // enabled and nothing happens.
        if (!forgotPasswordButton.isEnabled()) {
            prefsEditor.putInt("currfrag", 1);
            prefsEditor.apply();
            finish();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        //remove user details listener
        if (listener != null) {
            // Removes a pending single-value read so onDataChange cannot write preferences or
            // finish after the activity stops.
            userDetailsRef.removeEventListener(listener);
        }
    }


}
