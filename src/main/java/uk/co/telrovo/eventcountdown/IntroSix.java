/*
 * Final intro screen: a user whose stored usertype is "premium" goes straight to MainActivity, and
 * anyone else gets a start button that opens MainActivity and a premium button that opens
 * GoPremium. Each button disables itself when tapped so a double tap cannot launch twice, and
 * onResume enables both again when the user comes back.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class IntroSix extends Activity  {

    Button startButton;
    Button premiumButton;

    String userType;

    private void onStartClicked(View view) {
        startButton.setEnabled(false);
        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);
        this.finish();
    }

    /**
     * This activity is not finished here, so returning from GoPremium lands on this screen again
     * and onResume runs.
     */
    private void onPremiumClicked(View view) {
        premiumButton.setEnabled(false);
        Intent myIntent = new Intent(this, GoPremium.class);
        this.startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.intro_six);

        startButton = findViewById(R.id.start_button);
        premiumButton = findViewById(R.id.premium_button);

        // The empty default means a missing usertype counts as non-premium.
        final SharedPreferences prefsSingleton = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        userType = prefsSingleton.getString("usertype", "");
        if (userType.equals("premium")) {
            Intent myIntent = new Intent(this, MainActivity.class);
            this.startActivity(myIntent);
            this.finish();
        }

        startButton.setOnClickListener(this::onStartClicked);
        premiumButton.setOnClickListener(this::onPremiumClicked);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // userType holds the value read in onCreate, because preferences are not read again here.
        startButton.setEnabled(true);
        premiumButton.setEnabled(true);
        if (userType.equals("premium")) {
            Intent myIntent = new Intent(this, MainActivity.class);
            this.startActivity(myIntent);
            this.finish();
        }
    }

}
