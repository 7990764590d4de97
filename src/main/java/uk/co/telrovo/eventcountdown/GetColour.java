package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Activity to show grid for selecting a colour for exam
//
public class GetColour extends Activity {

    private SharedPreferences.Editor prefsEditor;
    Resources resources;
    TextView headerText;
    GridView colourGrid;
    Button closeButton, premiumButton;
    int colourCount;
    String premiumDate, showPaywall, userType, userId;
    int usageCount;
    TypedArray colourNames;
    com.google.android.gms.ads.AdView adView;
    EventSchedule usageTracker;
    AdRequest adRequest, spareAdRequest;

    /**
     * Items marked "f" in the active colour-name array can be chosen. Any other item opens the
     * upgrade dialog.
     */
    private void onColourSelected(AdapterView<?> parent,
                                 View v, int position, long id) {

        // if this colour is available to the user
        String chosenColor = colourNames.getText(position).toString();
        if (chosenColor.equals("f")) {

            // write value of chosen colour to preferences
            prefsEditor.putString("examcolour", String.valueOf(position + 1));
            prefsEditor.apply();

            // close activity
            finish();

        }
        else {

            String promo;
            int id1 = resources.getIdentifier("premium_color", "string", this.getPackageName());
            promo = resources.getString(id1);
            String upgradeColors;
            int id2 = resources.getIdentifier("upgrade_colors", "string", this.getPackageName());
            upgradeColors = resources.getString(id2);

            // ask user if they want to upgrade
            prefsEditor.putInt("prempage", 1);
            prefsEditor.apply();
            UpgradeDialog upgradeDialog = new UpgradeDialog();
            upgradeDialog.show(this, promo, upgradeColors);
        }
    }

    // log the state of each ad adapter once the ads SDK is initialised
    private static void logAdapterStatuses(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d",
                    adapterClass, status.getDescription(), status.getLatency()));
        }
    }

    private void onPremiumClicked(View v) {

        // if button clicked show upgrade activity
        Intent intent = new Intent(GetColour.this, GoPremium.class);
        startActivity(intent);

    }

    private void onCloseClicked(View v) {

        // close activity
        finish();

    }

    /**
     * Runs from onResume, so the grid and its adapter are rebuilt every time the activity comes
     * back to the front.
     */
    public void setupGrid() {

        // populate grid for selecting colour
        colourGrid = findViewById(R.id.colours_grid);
        List<ColourItem> items = new ArrayList<>();
        // Fixed at 100. Both colour-name arrays must have at least 100 entries or getText will
        // fail.
        colourCount =  100;

        // add colours to list
        for (int colourNo = 0; colourNo < colourCount; colourNo++) {
            String colourName = colourNames.getText(colourNo).toString();
            items.add(new ColourItem("col0b", colourName));
        }

        // set up an adapter for the items
        colourGrid.setAdapter(new ColourPickerAdapter(this, R.layout.row_colour_grid, items, 1));

        // set up action when a grid item clicked
        colourGrid.setOnItemClickListener((parent, v, position, id) -> onColourSelected(parent, v, position, id));

        // set up action when the grid is scrolled
        colourGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Runs from onPause. It clears backgrounds on the visible cells so their drawables can be
     * freed while the activity is paused.
     */
    public void releaseGrid() {

        RelativeLayout layout;
        View icon;

        // if grid loaded
        if (colourGrid != null) {

            // for each element in the grid
            for (int itemNo = 0; itemNo < colourGrid.getCount(); itemNo++) {
                // getChildAt only returns cells that are currently laid out, so indexes past the
                // visible cells give null and are skipped.
                layout = (RelativeLayout) colourGrid.getChildAt(itemNo);
                if (layout != null) {
                    icon = layout.getChildAt(0);
                    icon.setBackground(null);
                    icon = layout.getChildAt(1);
                    icon.setBackground(null);
                }
            }

            // remove grid
            colourGrid = null;
        }
    }

    // Disable the back button
    @Override
    public void onBackPressed(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.getcolourview);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> logAdapterStatuses(initializationStatus));

        // Connect variable to ad view in XML
        adView = findViewById(R.id.adView);

        // Create ad request
        adRequest = new AdRequest.Builder().build();

        // Load ad into view
        adView.loadAd(adRequest);

        // get references to buttons
        premiumButton = findViewById(R.id.buy_premium_button);

        resources = this.getResources();

        // make another ad request in readiness
        spareAdRequest = new AdRequest.Builder().build();

        // build and add premium text to button
        int idAds = getResources().getIdentifier("goodbye_ads", "string", getPackageName());
        int idPremium = getResources().getIdentifier("go_premium", "string", getPackageName());
        String onlyAds = getResources().getString(idAds);
        String goPremium = getResources().getString(idPremium);
        int sizeOnlyAds = onlyAds.length();
        int sizeGoPremium = goPremium.length();
        // Same layout as the premium label elsewhere: the spans meet at the joining space, black
        // before it and green after.
        String premiumString = onlyAds + ' ' + goPremium;
        SpannableString spannableString = new SpannableString(premiumString);
        ForegroundColorSpan fcsNormal = new ForegroundColorSpan(Color.BLACK);
        spannableString.setSpan(fcsNormal, 0, sizeOnlyAds, 0);
        ForegroundColorSpan fcsPremium = new ForegroundColorSpan(getResources().getColor(R.color.dark_green));
        spannableString.setSpan(fcsPremium, sizeOnlyAds+1, sizeOnlyAds + sizeGoPremium + 1, 0);
        premiumButton.setText(spannableString, TextView.BufferType.SPANNABLE);

        // set up listener for premium button
        premiumButton.setOnClickListener(view -> onPremiumClicked(view));

        // user details
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // get access to shared preferences
        prefsEditor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        // get user data
        userId = prefs.getString("userid", "");
        userType = prefs.getString("usertype", "");

        // get iap details from shared preferences
        premiumDate = prefs.getString("premiumdate", "");
        showPaywall = prefs.getString("showpaywall", "");

        // get details prevailing when app started
        usageTracker = new EventSchedule(premiumDate, showPaywall, userType, 1);

        // get status of how many colours allowed
        usageCount = usageTracker.getMode();
        // Free users only get the limited array once usageCount is at least 3. Below that, they
        // see all colours without the premium button or the ad.
        if ((userType.equals("free")) && (usageCount >= 3)) {

            // populate list of colours
            colourNames = resources.obtainTypedArray(R.array.colournames);

        } else {
            // all colours available
            premiumButton.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            // colourNames is always set here, before onResume calls setupGrid, which reads it.
            colourNames = resources.obtainTypedArray(R.array.colornamesall);
        }

        // get references to views
        headerText = findViewById(R.id.getcolour_header);

        // get reference to button
        closeButton = findViewById(R.id.close_getcolour);

        // when button clicked
        closeButton.setOnClickListener(view -> onCloseClicked(view));

    }

    @Override
    protected void onDestroy() { super.onDestroy(); colourNames.recycle(); }

    @Override
    protected void onPause() {
        releaseGrid();
        super.onPause();
    }

    @Override
    protected void onResume() {
        setupGrid();
        super.onResume();
    }

}
