package uk.co.telrovo.eventcountdown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

/**
 * Shown after an event is saved: plays the "done" animation once, then closes, back to the screen
 * below.
 */
public class AddExamLottie extends Activity {
    LottieAnimationView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_exam_lottie);

        animationView = findViewById(R.id.add_exam_animation);

        // The animation is small, so it is parsed here on the main thread and is ready before the
        // view is shown.
        LottieComposition composition = LottieCompositionFactory.fromRawResSync(this, R.raw.add_exam_done).getValue();
        // A failed parse leaves the value null; the screen then closes at once rather than showing
        // an empty view.
        if (composition == null) {
            finish();
            return;
        }
        // The composition has to be set before playAnimation, or there is nothing to play.
        animationView.setComposition(composition);

        // close when the animation has played once
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing returns to the screen that started this one; no result is set here.
                finish();
            }
        });

        // Playing starts once the view is shown.
        animationView.playAnimation();
    }
}
