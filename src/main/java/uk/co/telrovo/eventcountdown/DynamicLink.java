/*
 * Shows a message stored in preferences for an incoming link and, on creation, publishes the
 * linked event for the current user. publishLink writes the event entry under
 * "userevents/<userId>" and marks the user under "pubevents/<linkExamId>". Continue then opens
 * UserDetails when no user name is stored, or closes the screen. onResume closes the screen once
 * Continue has been pressed, so returning from UserDetails ends here as well.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class DynamicLink extends Activity {

    private SharedPreferences prefs;

    DatabaseReference eventRef;
    Button continueButton;
    String linkUserId, linkExamId, userId;
    TextView messageView;

    // Pressed Continue
    private void onContinueClicked(View v) {
        continueButton.setEnabled(false);

        // With no stored user name the button stays disabled while UserDetails opens, so onResume
        // finishes this screen on return.
        if (prefs.getString("username", "").length() == 0) {
            startActivity(new Intent(this, UserDetails.class));
        } else {
            finish();
        }
    }

    public void publishLink() {
        // An empty event id means no link to publish, and nothing is written.
        if (linkExamId.length() > 0) {
            // Publish User Event
            eventRef = FirebaseDatabase.getInstance().getReference("userevents/" + userId);
            PublisherParams params = new PublisherParams("true", linkUserId);
            Map childUpdates = params.toMap();
            Map eventUpdates = new HashMap();
            // updateChildren sets the linkExamId child to the params map, replacing only that
            // child and leaving the user's other events as they are.
            eventUpdates.put(linkExamId, childUpdates);
            eventRef.updateChildren(eventUpdates);

            // Publish the Categorised Event
            eventRef = FirebaseDatabase.getInstance().getReference("pubevents/" + linkExamId);
            // A per-user true flag under the event in "pubevents".
            eventRef.child(userId).setValue(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dynamic_link);

        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        userId = prefs.getString("userid", "");

        linkUserId = prefs.getString("linkuserid", "");
        linkExamId = prefs.getString("linkexamid", "");
        String linkMessage = prefs.getString("linkmessage", "");

        continueButton = findViewById(R.id.continue_button);
        messageView = findViewById(R.id.dynamic_message);

        messageView.setText(linkMessage);

        // Publishing runs on each onCreate, so recreating the activity writes the same values
        // again.
        publishLink();

        continueButton.setOnClickListener(v -> this.onContinueClicked(v));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (continueButton.isEnabled() == false) {
            // Continue has already been pressed
            finish();
        }
    }
}
