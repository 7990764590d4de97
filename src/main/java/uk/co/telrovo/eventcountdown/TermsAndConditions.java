/*
 * Shows the stored terms text and records the user's acceptance. onCreate reads the terms version,
 * the text and the user id from the MyPreferences shared preferences and wires three buttons. Two
 * of them open web pages through ACTION_VIEW intents. The agree button writes the accepted version
 * and a date under the user's userdetails node, marks the terms valid in preferences and starts
 * IntroZero. The terms text is only read from preferences here, not fetched.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class TermsAndConditions extends Activity {

    Button termsButton, agreeButton, privacyButton;
    TextView termsTextView;
    String termsVersion, termsContent, userId, acceptedDate;
    ImageView backgroundImage;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private FirebaseDatabase database;
    private DatabaseReference userRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.termsandconditions);

        // Get the shared preferences
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // Both handles open the same preferences file; reads go through prefs and writes through
        // this editor.
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();

        termsVersion = prefs.getString("tandcversion", "");
        termsContent = prefs.getString("tandctext", "");
        userId = prefs.getString("userid", "");

        database = DatabaseProvider.getDatabase();
        userRef = database.getReference("userdetails/" + userId);

        termsButton = (Button) findViewById(R.id.link_button);

        termsTextView = (TextView) findViewById(R.id.terms_view);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        // The background drawable is looked up by name and tinted by multiplying it with the
        // background colour.
        backgroundImage.setImageResource(getResources().getIdentifier("col_0b", "drawable",getPackageName()));
        backgroundImage.setColorFilter(getResources().getColor(R.color.background), android.graphics.PorterDuff.Mode.MULTIPLY);


        termsTextView.setText(termsContent);

        termsButton.setOnClickListener((view) -> openTermsLink(view));

        privacyButton = (Button) findViewById(R.id.policy_link_button);

        privacyButton.setOnClickListener((view) -> openPrivacyLink(view));

        agreeButton = (Button) findViewById(R.id.agree_button);

        agreeButton.setOnClickListener((view) -> acceptTerms(view));

    }

    @Override
    protected void onResume(){

        super.onResume();

    }

    private void openTermsLink(View view){

        termsButton.setEnabled(false);

        // startActivity returns once the launch is requested, so the button stays disabled only
        // for the length of this call.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/terms.html")));

        termsButton.setEnabled(true);

    }

    private void openPrivacyLink(View view){

        privacyButton.setEnabled(false);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/privacypolicy.html")));

        privacyButton.setEnabled(true);

    }

    private void acceptTerms(View view){

        agreeButton.setEnabled(false);

        // Both writes go under the same userdetails node: policyno receives the version read from
        // preferences, and policydate receives the string from EventDateTime.
        userRef.child("policyno").setValue(termsVersion);

        acceptedDate = new EventDateTime("",1).getLongDate();

        userRef.child("policydate").setValue(acceptedDate);

        // The setValue calls are not awaited, so the tandcvalid flag is set to 1 whether or not
        // the database writes have finished. apply saves it in the background.
        prefsEditor.putInt("tandcvalid", 1);
        prefsEditor.apply();

        startActivity(new Intent(this, IntroZero.class));

        agreeButton.setEnabled(true);

    }

}
