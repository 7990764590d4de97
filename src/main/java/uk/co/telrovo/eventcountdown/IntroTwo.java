/*
 * Second intro page, built on intro_template with a green background, finding its image and texts
 * by name: "intro" + 2 resolves to intro2 and "text" + 2 + "major" to text2major. Next slides both
 * texts out, waits delayMillis, then opens IntroThree with a slide transition. Skip opens
 * MainActivity. Both exits finish this activity so the pages do not stack.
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

public class IntroTwo extends Activity  {

    /**
     * 850 ms leaves time for the slide-out animations before IntroThree is shown.
     */
    private static int delayMillis = 850;

    Resources resources;
    TextView majorText;
    TextView minorText;
    Button nextButton;
    Button skipButton;
    ImageView introImage;
    RelativeLayout rootLayout;

    private SharedPreferences prefs;
    int uses;

    private void onSkipClicked(View view) {

        skipButton.setEnabled(false);

        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);
        this.finish();
    }

    private void openIntroThree() {
        Intent myIntent = new Intent(this, IntroThree.class);
        this.startActivity(myIntent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_page);
        this.finish();
    }

    private void onNextClicked(View view) {

        // Disabled first, so repeated taps during the delay post no more than one transition.
        nextButton.setEnabled(false);
        majorText.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        minorText.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_out_left2));
        // Hidden while animating, so the texts stay gone after the slide instead of snapping back
        // into place.
        majorText.setVisibility(View.INVISIBLE);
        minorText.setVisibility(View.INVISIBLE);
        // The check stops IntroThree from opening if Skip or Back already finished this page
        // during the delay.
        new Handler().postDelayed(() -> { if (!isFinishing()) openIntroThree(); }, delayMillis);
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

        prefs = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        // A missing uses key reads as 1.
        uses = prefs.getInt("uses", 1);

        resources = this.getResources();

        rootLayout.setBackgroundColor(resources.getColor(R.color.colGreen));

        int drawableId = resources.getIdentifier("intro" + 2,
                "drawable", this.getPackageName());
        // Passing 0, the id getIdentifier returns for an unknown name, clears the background
        // instead of failing.
        introImage.setBackgroundResource(drawableId);

        int stringMajorId = resources.getIdentifier("text" + 2 + "major",
                "string", this.getPackageName());
        int stringMinorId = resources.getIdentifier("text" + 2 + "minor",
                "string", this.getPackageName());

        // getString throws Resources.NotFoundException if either looked-up id is 0.
        String majorDescription = resources.getString(stringMajorId);
        String minorDescription = resources.getString(stringMinorId);
        majorText.setText(majorDescription);
        minorText.setText(minorDescription);


        skipButton.setOnClickListener(this::onSkipClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }
}
