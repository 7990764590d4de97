/*
 * First intro page, sharing intro_template with the later pages: it shows the app name over
 * text0minor, with image intro0 on the col_0b background. Next slides the texts out and opens
 * IntroOne after delayMillis, while Skip goes to MainActivity. It is also the reset point: when
 * the stored reset flag is "X", it clears the flag, sets uses to 2 and closes the task's
 * activities instead of wiring the buttons. Both navigation paths finish this activity so it does
 * not remain under the next page.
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

public class IntroZero extends Activity  {

        /**
         * 850 ms gives the slide-out animations time to play before IntroOne replaces this page.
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

                skipButton.setEnabled(false);

                Intent myIntent = new Intent(this, MainActivity.class);
                this.startActivity(myIntent);
                this.finish();
        }

        private void openIntroOne() {
                Intent myIntent = new Intent(this, IntroOne.class);
                this.startActivity(myIntent);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_page);
                this.finish();
        }

        private void onNextClicked(View view) {

                // Disabled first, so repeated taps post only one delayed transition.
                nextButton.setEnabled(false);
                majorText.startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                minorText.startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.slide_out_left2));
                majorText.setVisibility(View.INVISIBLE);
                minorText.setVisibility(View.INVISIBLE);
                // isFinishing is true if Skip or Back ended this page during the wait, and then
                // IntroOne is not opened.
                new Handler().postDelayed(() -> { if (!isFinishing()) openIntroOne(); }, delayMillis);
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

                // The reader and the editor both use the same MyPreferences file that IntroTwo,
                // IntroSix and Invite read.
                SharedPreferences prefsSingleton = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor
                        prefsSingletonEditor = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();


                rootLayout.setBackgroundColor(resources.getColor(R.color.col_0b));

                int drawableId = resources.getIdentifier("intro" + 0,
                        "drawable", this.getPackageName());
                introImage.setBackgroundResource(drawableId);

                // The title is the app_name string, unlike IntroTwo and IntroThree, which use
                // text2major and text3major.
                int stringMajorId = resources.getIdentifier("app_name",
                        "string", this.getPackageName());
                int stringMinorId = resources.getIdentifier("text" + 0 + "minor",
                        "string", this.getPackageName());

                String majorDescription = resources.getString(stringMajorId);
                String minorDescription = resources.getString(stringMinorId);
                majorText.setText(majorDescription);
                minorText.setText(minorDescription);

                // Reset the app
                if(prefsSingleton.getString("reset", "N").equals("X")) {
                        // The flag goes back to N so the next launch shows the intro normally.
                        // apply writes to disk in the background, but the new values are visible
                        // in memory at once.
                        prefsSingletonEditor.putString("reset", "N");
                        prefsSingletonEditor.putInt("uses", 2);
                        prefsSingletonEditor.apply();
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity. The buttons get no listeners because the page is
                        // closing.
                        finishAffinity();
                }
                else {
                        skipButton.setOnClickListener(this::onSkipClicked);
                        nextButton.setOnClickListener(this::onNextClicked);
                }

        }
}
