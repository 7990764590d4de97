/*
 * Third intro page, drawn from the shared intro_template layout on an orange background, with its
 * image and texts looked up by resource name. Next slides the two texts out, waits delayMillis,
 * then opens IntroFour with a slide transition and finishes. Skip jumps to MainActivity and
 * finishes. Because both exits finish this activity, the intro pages do not pile up on the back
 * stack.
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

public class IntroThree extends Activity  {

    /**
     * 850 ms lets the slide-out animations play before the next page replaces this one.
     */
    private static int delayMillis = 850;

    Resources resources;
    TextView majorText;
    TextView minorText;
    Button nextButton;
    Button skipButton;
    ImageView introImage;
    RelativeLayout rootLayout;

    private void onSkipClicked(View view) {

        // Disabled so a second tap cannot start MainActivity twice.
        skipButton.setEnabled(false);

        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);
        this.finish();
    }

    private void openIntroFour() {
        Intent myIntent = new Intent(this, IntroFour.class);
        this.startActivity(myIntent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_page);
        this.finish();
    }

    private void onNextClicked(View view) {

        nextButton.setEnabled(false);
        majorText.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        minorText.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_out_left2));
        // These are set while the animations run. A view with an active animation is still drawn,
        // so the text stays hidden once the slide ends instead of reappearing.
        majorText.setVisibility(View.INVISIBLE);
        minorText.setVisibility(View.INVISIBLE);
        // If Skip or Back finished this activity during the wait, isFinishing is true and
        // IntroFour is not opened.
        new Handler().postDelayed(() -> { if (!isFinishing()) openIntroFour(); }, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.intro_template);

        majorText = (TextView) findViewById(R.id.text_major);
        minorText = (TextView) findViewById(R.id.text_minor);
        nextButton = (Button) findViewById(R.id.next_button);
        skipButton = (Button) findViewById(R.id.skip_button);
        introImage = (ImageView) findViewById(R.id.intro_image);
        rootLayout = (RelativeLayout) findViewById(R.id.intro_layout_root);

        resources = this.getResources();

        rootLayout.setBackgroundColor(resources.getColor(R.color.colOrange));

        int drawableId = resources.getIdentifier("intro3",
                "drawable", this.getPackageName());
        introImage.setBackgroundResource(drawableId);

        // getIdentifier returns 0 when no resource has the name, and getString(0) then throws
        // Resources.NotFoundException, so both names must exist.
        int stringMajorId = resources.getIdentifier("text3major",
                "string", this.getPackageName());
        int stringMinorId = resources.getIdentifier("text3minor",
                "string", this.getPackageName());

        String majorDescription = resources.getString(stringMajorId);
        String minorDescription = resources.getString(stringMinorId);
        majorText.setText(majorDescription);
        minorText.setText(minorDescription);


        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }
}
