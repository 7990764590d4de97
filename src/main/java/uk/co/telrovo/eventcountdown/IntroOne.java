/*
 * First intro page. It fills the shared intro_page layout with the intro1 background colour, the
 * intro1 artwork and the text1 strings, then waits for a tap. Next fades the two texts and, after
 * transitionDelayMs, slides to IntroTwo; skip goes straight to MainActivity. Either way this page
 * finishes and leaves the back stack.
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

public class IntroOne extends Activity {
    /**
     * Delay in milliseconds, 850, between the start of the fade-outs and the switch to IntroTwo.
     */
    private static int transitionDelayMs = 850;

    TextView majorText;
    TextView minorText;
    Button skipButton;
    Button nextButton;
    ImageView backgroundImage;
    Resources resources;
    RelativeLayout root;

    /**
     * Skip disables itself against a second tap. Finishing here also stops a pending delayed open,
     * whose callback checks isFinishing first.
     */
    private void onSkipClicked(View view) {

        skipButton.setEnabled(false);

        Intent startMainActivity = new Intent(IntroOne.this, MainActivity.class);
        IntroOne.this.startActivity(startMainActivity);
        IntroOne.this.finish();
    }

    private void openIntroTwo() {
        startActivity(new Intent(this, IntroTwo.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }

    /**
     * Disabling the button stops repeated taps from posting several delayed opens. Making the
     * texts INVISIBLE right after starting the fades keeps them hidden when the animations end.
     */
    private void onNextClicked(View view) {

        nextButton.setEnabled(false);
        majorText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_major));
        minorText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_minor));
        majorText.setVisibility(View.INVISIBLE);
        minorText.setVisibility(View.INVISIBLE);

        // Runs on the main looper 850 ms later; if skip or the system has finished the page by
        // then, IntroTwo is not opened.
        new Handler().postDelayed(() -> { if (!isFinishing()) openIntroTwo(); }, transitionDelayMs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.intro_page);

        // get views
        majorText = (TextView) findViewById(R.id.usertextone);
        minorText = (TextView) findViewById(R.id.usertexttwo);
        nextButton = (Button) findViewById(R.id.justbutton);
        skipButton = (Button) findViewById(R.id.nowbutton);
        backgroundImage = (ImageView) findViewById(R.id.iartwork);
        root = findViewById(R.id.intro_root);

        // Get resources to set new view values
        resources = getResources();
        root.setBackgroundColor(resources.getColor(R.color.intro1));

        // set image for background image
        // Drawable and text are looked up by name, so a missing resource name throws at getString.
        int drawableId = resources.getIdentifier("intro1", "drawable", getPackageName());
        // setBackgroundResource sets the artwork as the view's background rather than its image
        // content, so it stretches to the view's bounds.
        backgroundImage.setBackgroundResource(drawableId);

        int idOne = resources.getIdentifier("text1major", "string", getPackageName());
        int idTwo = resources.getIdentifier("text1minor", "string", getPackageName());

        String majorDescription = resources.getString(idOne);
        String minorDescription = resources.getString(idTwo);
        majorText.setText(majorDescription);
        minorText.setText(minorDescription);

        // on skip button clicked
        skipButton.setOnClickListener(
                (view) -> onSkipClicked(view) );

        // on next button clicked
        nextButton.setOnClickListener(
                (view) -> onNextClicked(view) );
    }
}
