/*
 * Shows an app-updated info page that leads on to NewTwo, unless a pending reset is flagged in
 * shared preferences. The page background and texts are always filled first. Then the "reset"
 * value is checked: "X" clears the flag, stores a use count of 2 and closes the whole task. Any
 * other value wires up the buttons. As on the other info pages, Next fades the texts and opens
 * NewTwo after a delay with custom animations, while Skip opens it at once.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewZero extends Activity {
    /**
     * Milliseconds between starting the leaving animations and opening NewTwo.
     */
    private static int delayMillis = 850;
    RelativeLayout layout;
    TextView titleText;
    TextView subtitleText;
    Button nextButton;
    Button skipButton;
    ImageView backgroundImage;
    Resources resources;

    /**
     * The button is disabled before navigating so a second tap cannot open NewTwo twice.
     */
    private void onSkipClicked(View view) {
        skipButton.setEnabled(false);
        Intent intent = new Intent(this, NewTwo.class);
        startActivity(intent);
        finish();
    }

    private void openNewTwo() {
        Intent intent = new Intent(this, NewTwo.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
        finish();
    }

    private void onNextClicked(View view) {
        // Next is disabled so only one delayed opening is ever posted.
        nextButton.setEnabled(false);
        titleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leaving));
        subtitleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leaving2));
        titleText.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        // Navigation is skipped if the activity began finishing during the wait.
        new Handler().postDelayed(() -> { if (!isFinishing()) openNewTwo(); }, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_page);

        titleText = (TextView) findViewById(R.id.new_title);
        subtitleText = (TextView) findViewById(R.id.new_subtitle);
        nextButton = (Button) findViewById(R.id.button_next);
        skipButton = (Button) findViewById(R.id.button_premium);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        layout = (RelativeLayout) findViewById(R.id.infoPanel);
        resources = getResources();

        // The reader and the editor point at the same "MyPreferences" store. The editor's changes
        // land only when apply runs.
        SharedPreferences prefs = this.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        layout.setBackgroundColor(resources.getColor(R.color.info_background));

        int drawableId = resources.getIdentifier("pre_update", "drawable", getPackageName());
        backgroundImage.setBackgroundResource(drawableId);

        int titleId = resources.getIdentifier("app_updated", "string", getPackageName());
        int subtitleId = resources.getIdentifier("app_update_text", "string", getPackageName());
        String titleString = resources.getString(titleId);
        String subtitleString = resources.getString(subtitleId);

        titleText.setText(titleString);
        subtitleText.setText(subtitleString);

        // A missing key reads as "N", so only an exact "X" takes the reset path. Any other value
        // shows the page normally.
        String value = prefs.getString("reset", "N");
        if (value.equals("X")) {
            prefsEditor.putString("reset", "N");
            // NewTwo reads this key with a default of 1, so after a reset it sees 2.
            prefsEditor.putInt("uses", 2);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the values are kept even though the task closes next.
            prefsEditor.apply();
            // finishAffinity closes this activity and every activity below it in the task that
            // shares its affinity. No button listeners are attached on this path.
            finishAffinity();

        } else {
            // Listeners are attached only when no reset is pending.
            skipButton.setOnClickListener(this::onSkipClicked);
            nextButton.setOnClickListener(this::onNextClicked);
        }
    }
}
