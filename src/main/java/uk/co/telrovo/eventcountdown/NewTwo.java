/*
 * Shows the last info page and then opens MainActivity. It reuses the info_page layout with its
 * skip button removed, and sets the background and texts by resource name. Next fades the texts
 * out and opens MainActivity after a delay with custom animations, finishing this activity. The
 * "uses" count is read from the app-wide "MyPreferences" store.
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

public class NewTwo extends Activity {

    /**
     * Milliseconds between starting the leaving animations and opening MainActivity.
     */
    private static int delayMillis = 850;
    RelativeLayout layout;
    TextView titleText;
    TextView subtitleText;
    Button nextButton;
    Button skipButton;
    ImageView backgroundImage;
    Resources resources;
    int uses;
    private SharedPreferences prefs;

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
        finish();
    }

    private void onNextClicked(View view) {
        // Next is disabled so repeated taps cannot post several delayed openings.
        nextButton.setEnabled(false);
        titleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leaving));
        subtitleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leaving2));
        // Hidden right away so the texts stay gone once the animations finish.
        titleText.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        // The activity is skipped if it is already finishing when the delay ends, for example
        // after Back was pressed.
        new Handler().postDelayed(() -> { if (!isFinishing()) openMainActivity(); }, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_page);

        titleText = (TextView) findViewById(R.id.new_title);
        subtitleText = (TextView) findViewById(R.id.new_subtitle);
        skipButton = (Button) findViewById(R.id.button_premium);
        nextButton = (Button) findViewById(R.id.button_next);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        layout = (RelativeLayout) findViewById(R.id.infoPanel);
        // "MyPreferences" is the same store the other activities read and write.
        prefs = this.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        // When the key has never been saved, the count defaults to 1.
        uses = prefs.getInt("uses", 1);
        resources = getResources();

        // GONE rather than INVISIBLE, so the button takes no space and the layout reflows without
        // it.
        skipButton.setVisibility(View.GONE);

        layout.setBackgroundColor(resources.getColor(R.color.info_background));

        // getIdentifier yields 0 for a missing name. A 0 background resource clears the
        // background, but getString(0) below would throw.
        int drawableId = resources.getIdentifier("pre_message", "drawable", getPackageName());
        backgroundImage.setBackgroundResource(drawableId);

        int titleId = resources.getIdentifier("have_your_say", "string", getPackageName());
        int subtitleId = resources.getIdentifier("have_your_say_text", "string", getPackageName());
        String titleString = resources.getString(titleId);
        String subtitleString = resources.getString(subtitleId);

        titleText.setText(titleString);
        subtitleText.setText(subtitleString);

        // Only Next gets a listener, because the skip button is hidden on this page.
        nextButton.setOnClickListener(this::onNextClicked);
    }
}
