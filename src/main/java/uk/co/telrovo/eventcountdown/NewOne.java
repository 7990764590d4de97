/*
 * Shows one full-screen info page and then moves on to NewTwo. It fills the shared info_page
 * layout with a background image and a title and subtitle, each looked up by resource name. Next
 * fades the two texts out and opens NewTwo after a short delay, using custom enter and exit
 * animations. Skip opens NewTwo at once without those animations. Both paths finish this activity,
 * so it is not kept behind NewTwo.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Intent;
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

public class NewOne extends Activity {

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
     * The button is disabled first so that a second tap cannot start NewTwo twice.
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
        // Disabling Next stops repeat taps from queueing several delayed openings during the wait.
        nextButton.setEnabled(false);
        titleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leaving));
        subtitleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leaving2));
        // The views are hidden at once, so they stay invisible after their leaving animations end.
        titleText.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        // The isFinishing check drops the navigation if the activity was already closing during
        // the 850 ms wait.
        new Handler().postDelayed(() -> { if (!isFinishing()) openNewTwo(); }, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_page);

        titleText = (TextView) findViewById(R.id.new_title);
        subtitleText = (TextView) findViewById(R.id.new_subtitle);
        nextButton = (Button) findViewById(R.id.button_next);
        skipButton = (Button) findViewById(R.id.button_premium);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        layout = (RelativeLayout) findViewById(R.id.infoPanel);

        resources = getResources();
        layout.setBackgroundColor(resources.getColor(R.color.info_background));

        // Resources are found by name at runtime. getIdentifier returns 0 for an unknown name, and
        // getString(0) then throws Resources.NotFoundException.
        int drawableId = resources.getIdentifier("pre2a", "drawable", getPackageName());
        backgroundImage.setBackgroundResource(drawableId);

        int titleId = resources.getIdentifier("new_premium", "string", getPackageName());
        int subtitleId = resources.getIdentifier("pre2aminor", "string", getPackageName());
        String titleString = resources.getString(titleId);
        String subtitleString = resources.getString(subtitleId);

        titleText.setText(titleString);
        subtitleText.setText(subtitleString);

        // The method references keep the click handlers private to this activity.
        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }
}
