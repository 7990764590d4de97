/*
 * Sends a Firebase password-reset email to an address the user types. The send button trims the
 * input, rejects an empty value with a toast before any request is made, and otherwise starts the
 * request; the completion callback shows a toast for success or failure. Cancel just closes the
 * screen.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class ResetPasswordActivity extends Activity {

    EditText emailInput;
    private FirebaseAuth auth;
    Button sendButton, cancelButton;
    Resources resources;
    ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resetpassword_activity);

        //initialise firebase auth
        auth = FirebaseAuth.getInstance();

        resources = getResources();
        cancelButton = findViewById(R.id.resetpassword_cancel);
        //cancel button click listener
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        emailInput = findViewById(R.id.newemail);
        sendButton = findViewById(R.id.resetpassword_send);
        backgroundImage = findViewById(R.id.resetpassword_background);
        backgroundImage.setImageResource(resources.getIdentifier("col_0b", "drawable", getPackageName()));
        backgroundImage.setColorFilter(resources.getColor(R.color.black_transparent), android.graphics.PorterDuff.Mode.MULTIPLY);

        sendButton.setOnClickListener(v -> onSendClicked(v));
    }



    //Cancel button clicked

    private void onCancelClicked(View view) {
        // Disabled first so repeated taps while the activity is closing are ignored.
        cancelButton.setEnabled(false);
        finish();
    }



    //Send button clicked

    private void onSendClicked(View view) {
        String email = emailInput.getText().toString().trim();

        // The check runs on the trimmed value, so input of only spaces counts as empty and no
        // request is sent.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplication(), "Enter your registered email id", Toast.LENGTH_SHORT).show();
            return;
        }

        // The screen stays open after either result, so the user can retry with another address or
        // cancel.
        auth.sendPasswordResetEmail(email)
                .addOnCompleteListener(task -> onResetEmailSent(task));
    }

    //onResetEmailSent
    private void onResetEmailSent(Task<?> task) {
        if (task.isSuccessful()) {
            Toast.makeText(ResetPasswordActivity.this, "We have sent you instructions to reset your password!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ResetPasswordActivity.this, "Failed to send reset email!", Toast.LENGTH_SHORT).show();
        }

    }


}
