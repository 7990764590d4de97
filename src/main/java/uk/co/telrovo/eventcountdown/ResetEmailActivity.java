/*
 * Lets a signed-in user change their account email with Firebase Auth. A text watcher checks the
 * typed address against a pattern and keeps emailInvalid in step with it. The send button checks
 * both fields, signs in again with the email stored in shared preferences and the typed password,
 * and only after that succeeds asks Firebase to update the email. The success dialog also writes
 * the new address back to the "email" preference so later screens read it. Each failure along the
 * way is reported through TwoLineDialog.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

//re-authenticate user and reset email address
public class ResetEmailActivity extends Activity {

    EditText emailInput, passwordInput;
    Button sendButton, cancelButton;
    Resources resources;
    /**
     * newEmail stays null until the watcher first runs; TextUtils.isEmpty treats null as empty, so
     * sending before typing anything shows the password error.
     */
    String newEmail, currentEmail, password, userId;
    String successText, emailFormatText, passwordErrorText, okText, whoopsText;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    FirebaseAuth auth;
    Boolean emailInvalid; //set to true to prevent user from saving incorrect email
    ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resetemail_activity);

        //initialise firebase auth
        auth = FirebaseAuth.getInstance();

        resources = getResources();

        //get user info from shared preferences
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // This editor is kept for the whole activity and used by showEmailChangedDialog to save
        // the new address.
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        userId = prefs.getString("userid", "");
        // currentEmail, not the typed address, is what reauthenticate passes to
        // signInWithEmailAndPassword.
        currentEmail = prefs.getString("email", "");

        //initialise cancel button
        cancelButton = findViewById(R.id.resetemail_cancel);
        //cancel button click listener
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        // Starts true so an untouched or unmatched field blocks sending; only the text watcher
        // clears it.
        emailInvalid = true;
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        backgroundImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
        backgroundImage.setColorFilter(resources.getColor(R.color.black_transparent), android.graphics.PorterDuff.Mode.MULTIPLY);

        sendButton = (Button) findViewById(R.id.sendbutton);

        //initialise input fields
        emailInput = (EditText) findViewById(R.id.newemail);
        passwordInput = (EditText) findViewById(R.id.password);

        // Strings are looked up by name at runtime; an unknown name gives id 0, and getString then
        // throws Resources.NotFoundException.
        int stringId = resources.getIdentifier("success", "string", getPackageName());
        successText = resources.getString(stringId);
        stringId = resources.getIdentifier("ok", "string", getPackageName());
        okText = resources.getString(stringId);
        stringId = resources.getIdentifier("whoops", "string", getPackageName());
        whoopsText = resources.getString(stringId);
        stringId = resources.getIdentifier("email_format", "string", getPackageName());
        emailFormatText = resources.getString(stringId);
        stringId = resources.getIdentifier("password_error", "string", getPackageName());
        passwordErrorText = resources.getString(stringId);

        emailInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                //get new email
                newEmail = emailInput.getText().toString().trim();
                if (newEmail.matches("[a-zA-Z0-9\\._-]+@[a-z]+\\.+[a-z]+") && (s.length() > 0)) {
                    //valid email
                    emailInvalid = false;
                } else {
                    //invalid email
                    emailInvalid = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        sendButton.setOnClickListener(v -> onSendClicked(v));
    }



    //reauthenticate user first
    public void reauthenticate(final String email, View view) {
        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops.
        auth.signInWithEmailAndPassword(currentEmail, password)
                .addOnCompleteListener(this, task -> onReauthenticated(email, task));
    }



    //Cancel button clicked

    private void onCancelClicked(View view) {
        cancelButton.setEnabled(false);
        finish();
    }



    //Send button clicked

    private void onSendClicked(View view) {
        password = passwordInput.getText().toString().trim();
        // The empty checks come before the format check, so any blank field shows the password
        // error even when the email is also malformed.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newEmail)) {
            //display error message
            new TwoLineDialog().showTwoLines(ResetEmailActivity.this, "Optional", passwordErrorText);
        } else {
            if (emailInvalid) {
                //display error message
                new TwoLineDialog().showTwoLines(ResetEmailActivity.this, "Optional", emailFormatText);
            } else {
                reauthenticate(newEmail, view);
            }
        }

    }



    //onReauthenticate - update user email

    private void onReauthenticated(String email, Task<?> task) {
        if (task.isSuccessful()) {
            // getCurrentUser is read only after the sign-in succeeded, so it refers to the account
            // just signed in again.
            auth.getCurrentUser().updateEmail(email)
                    .addOnCompleteListener(updateTask -> showEmailChangedDialog(email, updateTask));
        } else {
            //display error message
            new TwoLineDialog().showTwoLines(ResetEmailActivity.this, "Optional", passwordErrorText);
        }
    }



    //show dialog on email changed

    private void showEmailChangedDialog(String email, Task<?> task) {
        // The preference is written only on this branch, so a failed update leaves the stored
        // email unchanged; failure reuses the email-format message.
        if (task.isSuccessful()) {
            int stringId = resources.getIdentifier("email_changed", "string", getPackageName());
            String emailChangedText = resources.getString(stringId) + " " + email;

            AlertDialog.Builder builder = new AlertDialog.Builder(ResetEmailActivity.this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.twoline_dialog, null);
            builder.setView(dialogLayout);
            final AlertDialog dialog = builder.create();
            TextView alertTitleText = (TextView) dialogLayout.findViewById(R.id.alertTitle);
            TextView alertLine = (TextView) dialogLayout.findViewById(R.id.alertLine1);
            alertTitleText.setText(successText);
            alertLine.setText(emailChangedText);
            prefsEditor.putString("email", email);
            prefsEditor.apply();

            //dismiss dialog
            View okButton = dialogLayout.findViewById(R.id.button1);
            // Only the dialog is closed; the activity stays open until the user cancels.
            okButton.setOnClickListener(new DismissDialogListener(ResetEmailActivity.this, dialog));
            dialog.show();

        } else {
            //display error message
            new TwoLineDialog().showTwoLines(ResetEmailActivity.this, "Optional", emailFormatText);
        }
    }

}
