/*
 * Lets the user pick a repeat interval — none, one week, two weeks, monthly or yearly — and saves
 * its code under "examrepeat". It builds an EventSchedule in mode 1 from stored dates to get a
 * mode. A free user whose mode is 3 or more can only choose none or exit; other choices open an
 * upgrade dialog and set "prempage" to 1. The current choice is ticked only for users allowed to
 * change it. Every accepted choice disables all buttons and closes the screen, and exit closes
 * without saving.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class Repeats extends Activity {

    Button buttonExit;
    Button buttonNone;
    Button buttonOneWeek;
    Button buttonTwoWeeks;
    Button buttonMonthly;
    Button buttonYearly;
    ImageView tickNone;
    ImageView tickOneWeek;
    ImageView tickTwoWeeks;
    ImageView tickMonthly;
    ImageView tickYearly;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    String userType;
    String premiumDate;
    String showPaywall;
    EventSchedule paywallState;
    /**
     * Holds EventSchedule.getMode(), which is compared with 3 to decide whether repeat choices are
     * limited.
     */
    int premiumAdCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_repeats);
        prefsEditor = this.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE).edit();
        prefs = this.getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);

        buttonExit = (Button) findViewById(R.id.repeatExit);
        buttonNone = (Button) findViewById(R.id.repeatNone);
        buttonOneWeek = (Button) findViewById(R.id.repeatOneWeek);
        buttonTwoWeeks = (Button) findViewById(R.id.repeatTwoWeeks);
        buttonMonthly = (Button) findViewById(R.id.repeatMonthly);
        buttonYearly = (Button) findViewById(R.id.repeatYearly);
        tickNone = (ImageView) findViewById(R.id.tickNone);
        tickOneWeek = (ImageView) findViewById(R.id.tickOneWeek);
        tickTwoWeeks = (ImageView) findViewById(R.id.tickTwoWeeks);
        tickMonthly = (ImageView) findViewById(R.id.tickMonthly);
        tickYearly = (ImageView) findViewById(R.id.tickYearly);

        String examRepeat = prefs.getString("examrepeat", "N");

        // A missing usertype reads as "". That is not "free", so no limits apply in that case.
        userType = prefs.getString("usertype", "");
        premiumDate = prefs.getString("premiumdate", "");
        showPaywall = prefs.getString("showpaywall", "");
        paywallState = new EventSchedule(premiumDate, showPaywall, userType, 1);
        premiumAdCount = paywallState.getMode();

        // Ticks are set only when the user may change the interval. Otherwise the layout's own
        // tick state is left as is.
        if ((!userType.equals("free") || (premiumAdCount < 3))) {
            showSelectedTick(examRepeat);
        }

        buttonExit.setOnClickListener(this::onExitClicked);
        buttonNone.setOnClickListener(this::onNoneClicked);
        buttonOneWeek.setOnClickListener(this::onOneWeekClicked);
        buttonTwoWeeks.setOnClickListener(this::onTwoWeeksClicked);
        buttonMonthly.setOnClickListener(this::onMonthlyClicked);
        buttonYearly.setOnClickListener(this::onYearlyClicked);

    }

    private void onExitClicked(View view) {
        // "X" means leave without changing the saved interval.
        saveRepeatChoice("X");
    }

    private void onNoneClicked(View view) {
        saveRepeatChoice("N");
    }

    private void onOneWeekClicked(View view) {
        saveRepeatChoice("1W");
    }

    private void onTwoWeeksClicked(View view) {
        saveRepeatChoice("2W");
    }

    private void onMonthlyClicked(View view) {
        saveRepeatChoice("M");
    }

    private void onYearlyClicked(View view) {
        saveRepeatChoice("Y");
    }

    public void saveRepeatChoice(String repeatType) {
        // Traced: a free user with mode 3 tapping "1W" gets the upgrade dialog and nothing is
        // saved. The same user tapping "N" saves "N" and closes.
        if (userType.equals("free") && (premiumAdCount >= 3) && (!repeatType.equals("X")) && (!repeatType.equals("N")) ) {
            int tx = getResources().getIdentifier("premium_repeats_text", "string", getPackageName());
            String message = getResources().getString(tx);
            prefsEditor.putInt("prempage", 1);
            prefsEditor.apply();
            UpgradeDialog upgradeDialog = new UpgradeDialog();
            upgradeDialog.show(this, "Optional", message);
        } else {
            // All buttons are disabled so another tap before the activity closes cannot save a
            // second choice.
            buttonExit.setEnabled(false);
            buttonNone.setEnabled(false);
            buttonOneWeek.setEnabled(false);
            buttonTwoWeeks.setEnabled(false);
            buttonMonthly.setEnabled(false);
            buttonYearly.setEnabled(false);
            // Exit skips the write, so the earlier "examrepeat" value stays.
            if (!repeatType.equals("X")) {
                prefsEditor.putString("examrepeat", repeatType);
                prefsEditor.apply();
            }
            finish();
        }
    }

    /**
     * All ticks are hidden first and then one is shown, so an unknown code leaves none visible.
     * Only the non-"N" choices also get the green circle background.
     */
    public void showSelectedTick(String repeatType) {
        tickNone.setVisibility(View.INVISIBLE);
        tickOneWeek.setVisibility(View.INVISIBLE);
        tickTwoWeeks.setVisibility(View.INVISIBLE);
        tickMonthly.setVisibility(View.INVISIBLE);
        tickYearly.setVisibility(View.INVISIBLE);
        switch (repeatType) {
            case "N":
                tickNone.setVisibility(View.VISIBLE);
                break;
            case "1W":
                tickOneWeek.setVisibility(View.VISIBLE);
                tickOneWeek.setBackgroundResource(R.drawable.green_circle);
                break;
            case "2W":
                tickTwoWeeks.setVisibility(View.VISIBLE);
                tickTwoWeeks.setBackgroundResource(R.drawable.green_circle);
                break;
            case "M":
                tickMonthly.setVisibility(View.VISIBLE);
                tickMonthly.setBackgroundResource(R.drawable.green_circle);
                break;
            case "Y":
                tickYearly.setVisibility(View.VISIBLE);
                tickYearly.setBackgroundResource(R.drawable.green_circle);
                break;
        }
    }
}
