/*
 * Last intro page. It reuses the shared intro_page layout and fills it with the intro4 background
 * colour, the pre4 artwork and the text4 strings. The skip button is hidden because there is
 * nothing left to skip. Tapping next fades out both texts and, after transitionDelayMs, opens
 * MainActivity with a slide transition and finishes this page.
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

public class IntroFive extends Activity {
    /**
     * Milliseconds between starting the fade-outs and opening MainActivity; IntroOne and IntroFour
     * use the same 850.
     */
    private static int transitionDelayMs = 850;

    TextView majorText;
    TextView minorText;
    Button skipButton;
    Button nextButton;
    ImageView backgroundImage;
    Resources resources;
    RelativeLayout root;

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        // Finishing removes this page from the back stack, so back from MainActivity does not
        // return to the intro.
        finish();
    }

    /**
     * The button is disabled so repeated taps cannot queue several delayed opens. Setting the
     * texts INVISIBLE right after starting their fades keeps them hidden once the animations end
     * instead of reappearing.
     */
    private void onNextClicked(View view) {

        nextButton.setEnabled(false);
        majorText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_major));
        minorText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_minor));
        majorText.setVisibility(View.INVISIBLE);
        minorText.setVisibility(View.INVISIBLE);

        // The delayed open is dropped if the activity has already been closed.
        new Handler().postDelayed(() -> { if (!isFinishing()) openMainActivity(); }, transitionDelayMs);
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
        root.setBackgroundColor(resources.getColor(R.color.intro4));

        // set image for background image
        int drawableId = resources.getIdentifier("pre4", "drawable", getPackageName());
        backgroundImage.setBackgroundResource(drawableId);

        int idOne = resources.getIdentifier("text4major", "string", getPackageName());
        int idTwo = resources.getIdentifier("text4minor", "string", getPackageName());

        String majorDescription = resources.getString(idOne);
        String minorDescription = resources.getString(idTwo);
        majorText.setText(majorDescription);
        minorText.setText(minorDescription);

        // Hidden with INVISIBLE rather than GONE, so it still takes its space and the layout
        // matches the other pages.
        skipButton.setVisibility(View.INVISIBLE);

        // on next button clicked
        nextButton.setOnClickListener(
                (view) -> onNextClicked(view) );
    }
}
