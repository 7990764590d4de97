package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Links an email and password to the current signed-in user, then marks them as premium and signed
 * up.
 */
public class CreateLogin extends Activity {

    ProgressDialog progressDialog;
    FirebaseAuth auth;
    ImageView backgroundImage;
    EditText emailField, passwordField;
    Button submitButton, cancelButton, signInButton;
    TextView errorText;
    Resources resources;

    int validationState;
    String userId, signedUp;
    String email, password;
    DatabaseReference userDetailsRef;
    private SharedPreferences.Editor prefsEditor;

    //  When CANCEL is clicked, close
    private void onCancelClicked(View v) {
        finish();
    }

    //  When SIGN IN is clicked, move to Sign In page
    private void onSignInClicked(View v) {
        signInButton.setEnabled(false);
        Intent signInActivity = new Intent(this, SignIn.class);
        startActivity(signInActivity);
        finish();
    }

    //  SUBMIT credentials if they're valid
    private void onSubmitClicked(View view) {
        submitButton.setEnabled(false);

        // Sets validationState: 0 means valid, 1 means blank password, 2 means blank or malformed
        // email.
        validateInput();

        if (validationState == 0) {
            // Go straight to Auth Account
            createAccount();
        } else if (validationState == 1) {
            int labelId = getResources().getIdentifier("no_password", "string", getPackageName());
            errorText.setText(resources.getString(labelId));
            submitButton.setEnabled(true);
        } else {
            int labelId = getResources().getIdentifier("email_format", "string", getPackageName());
            errorText.setText(resources.getString(labelId));
            submitButton.setEnabled(true);
        }

        // The button stays disabled while auth is pending, so it cannot be pressed again; a failed
        // link enables it again.
        submitButton.setEnabled(validationState != 0);
    }

    // Return from Auth Account
    private void onAuthComplete(Task task) {
        if (task.isSuccessful()) {

            // Preferences are written only after linking succeeds.
            prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();

            // Keep Userid the same but set it to Premium
            prefsEditor.putString("usertype", "premium");
            prefsEditor.putString("email", email);
            prefsEditor.putString("signedup", "yes");

            // Set User "signedup" attribute to "yes"
            userDetailsRef.child("signedup").setValue("yes");

            // Update current Fragment
            prefsEditor.putInt("currfrag", 1);

            // Save all the settings
            prefsEditor.apply();

            // Leave Create Login activity
            finish();

        } else {
            Toast.makeText(CreateLogin.this, "Authentication failed.",
                    Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        }
    }

    public void validateInput() {

        // emailField text is for the email address
        email = emailField.getText().toString().trim();

        // passwordField text is for the password
        password = passwordField.getText().toString().trim();

        // Password is checked before email, so when both are blank the password message is shown.
        if (TextUtils.isEmpty(password)) {
            validationState = 1;
            // Password is blank
        } else if (TextUtils.isEmpty(email)) {
            // Password not blank, but email is
            validationState = 2;
        } else if (email.contains("@")) {
            // Email isn't blank & contains "@"
            validationState = 0;
        } else {
            validationState = 2;
        }
    }

    //  Apply the email credentials to the current user
    public void createAccount() {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        if (auth.getCurrentUser() != null) {
            // Attaches the new credential to the existing current user rather than creating a
            // separate one.
            auth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(this, task -> onAuthComplete(task));
        } else {
            Toast.makeText(CreateLogin.this, "Authentication failed.",
                    Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.work_screen);

        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        signedUp = prefs.getString("signedup", "");
        userId = prefs.getString("userid", "");

        // If userId is missing, leave
        if (userId.equals("")) {
            finish();
        } else {
            userDetailsRef = FirebaseDatabase.getInstance().getReference("userdetails/" + userId);
        }

        // Get Resources object for text labels
        resources = this.getResources();

        //////// SETUP BACKGROUND

        backgroundImage = findViewById(R.id.bg_work);
        backgroundImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
        backgroundImage.setColorFilter(resources.getColor(R.color.transparent20), PorterDuff.Mode.MULTIPLY);

        //////// SETUP BUTTONS / TEXT / PROGRESS BAR

        submitButton = findViewById(R.id.submit_button);
        cancelButton = findViewById(R.id.dialog_cancel);
        signInButton = findViewById(R.id.sign_in_button);

        emailField = findViewById(R.id.event_title);
        passwordField = findViewById(R.id.event_desc);

        errorText = findViewById(R.id.date_error);

        progressDialog = new ProgressDialog(this);
        auth = FirebaseAuth.getInstance();

        //  Buttons
        cancelButton.setOnClickListener(v -> this.onCancelClicked(v));
        signInButton.setOnClickListener(v -> this.onSignInClicked(v));
        submitButton.setOnClickListener(v -> this.onSubmitClicked(v));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A disabled submit button means the user already left through sign-in or submit, so this
        // screen closes on return.
        if (submitButton.isEnabled() == false) {
            finish();
        }

        // Users who already signed up are sent straight back.
        if (signedUp.equals("yes")) {
            finish();
        }
    }
}
