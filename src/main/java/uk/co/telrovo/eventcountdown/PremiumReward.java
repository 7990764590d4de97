/*
 * Runs a reward screen where watching three rewarded ads grants a period of premium access,
 * tracked with EventSchedule and shared preferences. onCreate asks ConsentManager to refresh
 * consent and loads an ad only if ads may be requested. It then builds an EventSchedule in mode 1
 * from the stored dates and, by getMode, shows the ad counter (3), shows the premium texts (2) or
 * closes. Each dismissed ad reloads the next one and advances adsWatched, saved as "premadno" so
 * progress survives leaving the screen. No thanks stores the next paywall date from mode 3 and
 * closes.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class PremiumReward extends Activity {

    Button noThanksButton;
    Button watchAdsButton;
    TextView adButtonText;
    TextView titleText;
    TextView priceText;
    ImageView headerImage;
    ImageView iconImage;
    Resources resources;
    private RewardedAd rewardedAd;
    private final String logTag = "PremiumReward";
    LottieAnimationView animationView;
    /**
     * True from the start of a load until its success or failure callback runs. While it is true,
     * tapping watch ads shows a wait dialog instead of an ad.
     */
    boolean adLoading;
    final private AtomicBoolean rewardRequested = new AtomicBoolean(false);
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Name of the string resource put on the ad button once an ad loads. It starts as
     * "watch_videos" and becomes "want_more" after showPremiumTexts.
     */
    String buttonTextKey;
    /**
     * Date text added to the price line after an ad loads. When empty, the price line is left
     * blank.
     */
    String accessLabel;
    String premiumDate;
    String userType;
    String showPaywall;
    /**
     * Number of the next ad to watch, 1 to 3. It resets to 1 after premium is granted.
     */
    int adsWatched;
    EventSchedule paywallState;
    private ConsentManager consentManager;


    /**
     * Switches the header image, title and both buttons to their premium texts. It also makes
     * later ad loads label the button with "want_more".
     */
    private void showPremiumTexts() {
        headerImage.setBackgroundResource(R.drawable.pre_premium);
        int tx = resources.getIdentifier("hello_premium", "string", getPackageName());
        String ss = resources.getString(tx);
        titleText.setText(ss);
        tx = resources.getIdentifier("nothanks", "string", getPackageName());
        ss = resources.getString(tx);
        noThanksButton.setText(ss);
        tx = resources.getIdentifier("watch_ads", "string", getPackageName());
        ss = resources.getString(tx);
        watchAdsButton.setText(ss);
        if (adsWatched != 1) {
            // replace swaps every "1" character in the label. For example, with adsWatched 2, a
            // label containing "1" shows "2" instead.
            ss = watchAdsButton.getText().toString().replace("1", String.valueOf(adsWatched));
            watchAdsButton.setText(ss);
        }
        buttonTextKey = "want_more";
    }

    /**
     * With no load pending, showRewardedAd is tried; it just logs and returns if no ad is held.
     * During a load, a two-line dialog asks the user to wait.
     */
    private void onWatchAdsClicked(View view) {
        if (!adLoading) {
            showRewardedAd();
        } else {
            int tx = resources.getIdentifier("ad_unavailable", "string", getPackageName());
            String title = resources.getString(tx);
            tx = resources.getIdentifier("ad_wait", "string", getPackageName());
            String subTitle = resources.getString(tx);
            TwoLineDialog dialog = new TwoLineDialog();
            dialog.showTwoLines(PremiumReward.this, title, subTitle);

        }
    }

    private void onNoThanksClicked(View view) {
        // The button is disabled so a second tap cannot write the preferences twice.
        noThanksButton.setEnabled(false);
        // Mode 3 of EventSchedule gives the date at which the paywall shows next.
        paywallState = new EventSchedule(premiumDate, showPaywall, userType, 3);
        String nextPaywall = paywallState.getStart();
        prefsEditor.putString("showpaywall", nextPaywall);
        prefsEditor.putInt("prempage", 2);
        prefsEditor.apply();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premium_reward);
        consentManager = ConsentManager.getInstance(getApplicationContext());
        // The callback runs once the consent update ends, with or without a form error, and loads
        // an ad only if consent allows requests.
        consentManager.requestConsentUpdate(this, formError -> {
            if (consentManager.canRequestAds()) {
                loadRewardedAd();
            }
        });

        noThanksButton = findViewById(R.id.button_no_thanks);
        watchAdsButton = findViewById(R.id.button_watch_ads);
        headerImage = findViewById(R.id.pageImage);
        iconImage = findViewById(R.id.premIcon);
        adButtonText = findViewById(R.id.button_ad_text);
        titleText = findViewById(R.id.pageTitle);
        priceText = findViewById(R.id.premPrice);
        animationView = findViewById(R.id.layoutParticles);
        buttonTextKey = "watch_videos";

        resources = getResources();
        prefsEditor = this.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE).edit();
        prefs = this.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        userType = prefs.getString("usertype", "free");
        premiumDate = prefs.getString("premiumdate", "");
        showPaywall = prefs.getString("showpaywall", "");

        // Mode 1 builds a schedule from the stored values just to read its state through getMode.
        paywallState = new EventSchedule(premiumDate, showPaywall, userType, 1);

        int mode = paywallState.getMode();
        adsWatched = prefs.getInt("premadno", 1);
        // Mode 3 clears the dates and label and puts the saved progress into the button. For
        // example, premadno 2 changes the "1" in the label to "2".
        if (mode == 3) {
            accessLabel = "";
            showPaywall = "";
            premiumDate = "";
            String ss = watchAdsButton.getText().toString().replace("1", String.valueOf(adsWatched));
            watchAdsButton.setText(ss);
        } else if (mode == 2) {
            accessLabel = paywallState.getDisplayDate();
            showPaywall = paywallState.getStart();
            premiumDate = paywallState.getEnd();
            showPremiumTexts();
        } else {
            // finish only schedules closing; the rest of onCreate, including the listener setup,
            // still runs.
            finish();
        }

        Log.d(logTag, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());


        watchAdsButton.setOnClickListener(this::onWatchAdsClicked);
        noThanksButton.setOnClickListener(this::onNoThanksClicked);
    }

    /**
     * The null check keeps at most one loaded ad at a time and skips loading while one is already
     * held.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            adLoading = true;
            RewardedAd.load(this, "ca-app-pub-6060419037710249/9290039727",
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(logTag, "onAdLoaded");
                            adLoading = false;
                            // The button text is picked when the ad arrives, so it follows
                            // whatever buttonTextKey holds at that moment.
                            int tx = resources.getIdentifier(buttonTextKey, "string", getPackageName());
                            String ss = resources.getString(tx);
                            adButtonText.setText(ss);
                            tx = resources.getIdentifier("premium_access", "string", getPackageName());
                            ss = resources.getString(tx);
                            // For example, a label of "12 May" gives the premium_access text, a
                            // space, then "12 May". An empty label gives an empty price line.
                            ss = accessLabel.length() == 0 ? "" : ss + " " + accessLabel;
                            priceText.setText(ss);
                            // MULTIPLY tints the icon with infoForeground once an ad is ready.
                            iconImage.setColorFilter(resources.getColor(R.color.infoForeground), PorterDuff.Mode.MULTIPLY);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            Log.d(logTag, adError.getMessage());
                            // Clearing both values means later taps reach showRewardedAd, which
                            // finds no ad and returns.
                            rewardedAd = null;
                            adLoading = false;
                        }
                    });
        }
    }

    private void showRewardedAd() {
        // Each RewardedAd can be shown only once, so the callbacks below drop it after use.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The used ad is dropped before reloading, so loadRewardedAd's null check lets a
                // fresh load start.
                rewardedAd = null;
                Log.d(logTag, "onAdDismissedFullScreenContent");
                // Progress only advances, and a new ad only loads, while consent still allows ad
                // requests.
                if (consentManager.canRequestAds()) {
                    watchAdsButton.setEnabled(true);
                    loadRewardedAd();
                    // Traced from premadno 1: the first ad makes 2 and saves 2, the second makes 3
                    // and saves 3, and the third reaches 4 and grants premium.
                    adsWatched = adsWatched + 1;
                    if (adsWatched == 4) {
                        adButtonText.setText("");
                        adsWatched = 1;
                        showPremiumTexts();
                        animationView.playAnimation();
                        // Mode 2 works out the new premium period from the current dates. Its end
                        // is saved as both "premiumdate" and "showpaywall", and the counter goes
                        // back to 1.
                        paywallState = new EventSchedule(premiumDate, showPaywall, userType, 2);
                        accessLabel = paywallState.getDisplayDate();
                        premiumDate = paywallState.getEnd();
                        prefsEditor.putString("premiumdate", premiumDate);
                        prefsEditor.putString("showpaywall", premiumDate);
                        prefsEditor.putInt("premadno", 1);
                        prefsEditor.apply();
                        priceText.setText("");
                    } else {
                        if (adsWatched == 3) {
                            // Only the digit changes, from "2" to "3". The saved count matches so
                            // reopening the screen resumes at the third ad.
                            String ss = watchAdsButton.getText().toString().replace("2", "3");
                            prefsEditor.putInt("premadno", 3);
                            prefsEditor.apply();
                            watchAdsButton.setText(ss);

                        } else {
                            // The first ad moves the label from "1" to "2" and saves 2.
                            String ss = watchAdsButton.getText().toString().replace("1", "2");
                            prefsEditor.putInt("premadno", 2);
                            prefsEditor.apply();
                            watchAdsButton.setText(ss);

                        }
                    }
                    adButtonText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad fails to show.
                Log.d(logTag, "onAdFailedToShowFullScreenContent");
                // The ad is dropped so the next tap logs and returns instead of trying the failed
                // ad again.
                rewardedAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when the ad is shown.
                Log.d(logTag, "onAdShowedFullScreenContent");
            }
        });

        // The reward callback only logs. Progress is counted when the ad is dismissed.
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d("TAG", "The user earned the reward.");
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
