package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon picker screen: a radio group chooses an icon set, the grid shows that set, and tapping a
 * cell saves the icon name under "examicon" and closes the screen.
 */
public class GetIcon extends Activity {
    private SharedPreferences.Editor prefsEditor;

    GridView iconGrid;
    Button backButton;
    Button upgradeButton;
    TextView titleText;
    TextView bannerText;
    RadioGroup iconGroup;
    RadioButton defaultRadio;
    TypedArray iconLabels;
    TypedArray iconPrefixes;
    TypedArray iconSuffixes;
    TypedArray iconTypes;
    DisplayMetrics displayMetrics;
    Resources resources;
    String iconPrefix;
    String userId;
    String userType;
    String currentIconName;
    String seenIcons;
    Integer activityType;
    Integer totalIcons;
    Integer visibleCount;
    ArrayList iconNames;
    Integer subscriptionLevel;
    int numIcons;
    int defaultMode;
    int iconCount;
    private Query usedIconsRef;
    ValueEventListener iconListener;
    EventSchedule psHelper;
    String premiumDate;
    String paywallShown;

    /**
     * Subscribes to the user's "icons/used" list and rebuilds iconNames on every change; the grid
     * is redrawn once the last child of a snapshot has been read.
     */
    private void loadUsedIcons() {
        totalIcons = 0;
        iconCount = 0;
        iconNames = new ArrayList<>();
        // The leading "|" lets each name be matched as "|name|" inside one delimited string.
        seenIcons = "|";

        // load user icons
        FirebaseDatabase database = DatabaseProvider.getDatabase();
        DatabaseReference userRef = database.getReference("userdetails");
        userRef.keepSynced(true);
        usedIconsRef = userRef.child(userId).child("icons").orderByChild("used");
        iconListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Child count of the snapshot, compared with iconCount so the grid is only redrawn
                // after the final child.
                long iconTotal = snapshot.getChildrenCount();
                iconCount = 0;

                for (DataSnapshot nameSnapshot: snapshot.getChildren()) {
                    totalIcons = totalIcons + 1;
                    iconCount = iconCount + 1;
                    currentIconName = nameSnapshot.getKey();

                    // Names are rewritten from "abc-12" form to "abc_low_12"; substring(0,4) keeps
                    // the prefix plus underscore and substring(3) keeps it again, so "cel_7"
                    // becomes "cel_low_7". Names shorter than four characters throw here.
                    currentIconName = currentIconName.replace("-","_");
                    currentIconName = currentIconName.substring(0,4) + "low" + currentIconName.substring(3);

                    // A repeated name restarts the list from that name, so only entries after the
                    // last duplicate remain in iconNames.
                    if (seenIcons.contains("|" + currentIconName + "|")) {
                        seenIcons = "|" + currentIconName + "|";
                        totalIcons = 1;
                        iconNames = new ArrayList<>();
                    } else {
                        seenIcons = seenIcons + currentIconName  + "|";
                    }

                    iconNames.add(currentIconName);
                    // iconCount restarts with each snapshot, so this holds at its last child.
                    if (iconCount == iconTotal) {
                        resetAndReload();
                    }
                }

            }
        };

        // this will get called on load once ready
        usedIconsRef.addValueEventListener(iconListener);
    }

    /**
     * Grid positions map to array rows for a named set, and for the used set they map newest
     * first, so position 0 is the last entry in iconNames.
     */
    private void onIconSelected(AdapterView parent, View v, int position, long id) {

        // default
        if (!iconPrefix.equals("xxx")) {
            // Type "f" means free; any other value opens the upgrade prompt instead of saving.
            String selectedType = iconTypes.getText(position).toString();
            String selectedSuffix = iconSuffixes.getText(position).toString();

            if (selectedType.equals("f")) {
                prefsEditor.putString("examicon", iconPrefix + selectedSuffix);
                prefsEditor.apply();

                finish();

            } else {

                // show the upgrade prompt
                int premFrontId = resources.getIdentifier("premium_icon", "string", getPackageName());
                String premFrontText = resources.getString(premFrontId);
                int premBackId = resources.getIdentifier("upgrade_icons", "string", getPackageName());
                String premBackText = resources.getString(premBackId);

                // prempage 1 records that the premium prompt was opened from this screen;
                // GoPremium closes itself when it finds 2.
                prefsEditor.putInt("prempage", 1);
                prefsEditor.apply();

                UpgradeDialog pDialog = new UpgradeDialog();
                pDialog.show(GetIcon.this, premFrontText, premBackText);
            }

        // used
        } else {
            // icons numbered below 51 are locked at subscription level 3
            String lastIconName = (String) iconNames.get(totalIcons - position - 1);
            // Characters from index 8 onward are the number in a "xxx_low_NN" name, so
            // "cel_low_42" gives 42.
            Integer nameNumber = Integer.valueOf(lastIconName.substring(8));

            if ((nameNumber < 51) && (subscriptionLevel == 3)) {

                // show the upgrade prompt
                int premFrontId = resources.getIdentifier("premium_icon", "string", getPackageName());
                String premFrontText = resources.getString(premFrontId);
                int premBackId = resources.getIdentifier("upgrade_icons", "string", getPackageName());
                String premBackText = resources.getString(premBackId);

                prefsEditor.putInt("prempage", 1);
                prefsEditor.apply();

                UpgradeDialog pDialog = new UpgradeDialog();
                pDialog.show(GetIcon.this, premFrontText, premBackText);

            } else {
                if (position < totalIcons) {
                    String iconPartName = (String) iconNames.get(totalIcons - position - 1);

                    // strip the "low_" part of the name
                    String shortIconName = iconPartName.substring(0,4) + iconPartName.substring(8);

                    prefsEditor.putString("examicon", shortIconName);
                    prefsEditor.apply();

                    finish();
                }
            }

        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onUpgradeClicked(View view) {
        Intent goPremium = new Intent(this, GoPremium.class);
        this.startActivity(goPremium);
    }

    /**
     * Dims every group button to half opacity, then restores full opacity only on the checked one
     * and reloads the grid with that set's prefix.
     */
    private void onIconGroupChanged(RadioGroup group, int checkedId) {
        prefsEditor.putInt("iconbuttonpressed",1);
        prefsEditor.apply();

        RadioButton checkedButton = group.findViewById(checkedId);
        int iconButtonCount = iconGroup.getChildCount();

        // reset buttons to default
        for (int i = 0; i < iconButtonCount; i++) {
            View iconButton = iconGroup.getChildAt(i);
            iconButton.setAlpha(.5f);
        }

        // checkedId is -1 when the group is cleared, which leaves all buttons dimmed and the grid
        // unchanged.
        if ((checkedButton != null) && (checkedId > -1)) {

            // clear the backgrounds of the grid
            clearIconBackgrounds();

            // set opacity highlight for the clicked button
            checkedButton.setAlpha(1);

            // get the selected position in the radio group
            int buttonNumber = iconGroup.indexOfChild(checkedButton);

            // sets the selected prefix
            iconPrefix = iconPrefixes.getText(buttonNumber).toString() + "_";

            // the used icons group keeps the plain prefix
            if (iconPrefix.equals("xxx_")) {
                iconPrefix = "xxx";
            }

            // redraw grid
            populateGrid();

            // set banner
            titleText.setText(iconLabels.getText(buttonNumber).toString());
        }
    }

    /**
     * Leaving this screen is only possible through the back button or a selection.
     */
    @Override
    public void onBackPressed() {
        // the system back button is ignored
    }

    @Override
    public void onStop() {
        super.onStop();
        if (iconListener != null) {
            // Detaches the database listener so updates stop redrawing a grid that is no longer
            // shown.
            usedIconsRef.removeEventListener(iconListener);
        }
    }

    public void resetAndReload() {
        // With no used icons there is nothing to draw, so the current grid stays.
        if (totalIcons > 0) {
            clearIconBackgrounds();
            populateGrid();
        }
    }

    /**
     * Cells are RelativeLayouts whose first two children carry backgrounds; the grid reference is
     * nulled afterwards, so populateGrid must look it up again before use.
     */
    public void clearIconBackgrounds() {
        // clear the grid backgrounds
        if (iconGrid != null) {
            int gridCount = iconGrid.getCount();
            for (int g = 0; g < gridCount; g++) {
                ViewGroup cellView = (RelativeLayout) iconGrid.getChildAt(g);
                if (cellView != null) {
                    cellView.getChildAt(0).setBackground(null);
                    cellView.getChildAt(1).setBackground(null);
                }
            }
            iconGrid = null;
        }
    }

    /**
     * Builds the adapter items for the current prefix; the used set is shown newest first and
     * capped at 50 items.
     */
    public void populateGrid() {
        iconGrid = (GridView) findViewById(R.id.gridcolour);
        List<ColourItem> iconSet = new ArrayList<>();
        int totalCount = 0;
        String colourType;
        String iconName;

        // add the appropriate icons
        if (iconPrefix.equals("xxx")) {
            visibleCount = totalIcons;

            // Counts down so the most recently added icon is first in the grid.
            for (int t = visibleCount; t > 0; t--) {

                // determine number to show
                Integer nameNumber = Integer.valueOf(((String) iconNames.get(t - 1)).substring(8));

                if ((nameNumber < 51) && (subscriptionLevel == 3)) {
                    // mark premium colours as premium
                    colourType = "p";
                } else {
                    // mark others as free
                    colourType = "f";
                }

                iconSet.add(new ColourItem((String) iconNames.get(t - 1), colourType));

                totalCount = totalCount + 1;
                if (totalCount == 50) {
                    break;
                }
            }

        } else {
            // Named sets show a fixed count of rows, 20 for "rel_" and 105 otherwise, so the suffix
            // and type arrays must hold at least that many entries.
            switch (iconPrefix) {
                case "rel_":
                    visibleCount = 20;
                    break;
                default:
                    visibleCount = 105;
                    break;
            }

            // loop through icons
            for (int i = 0; i < visibleCount; i++) {
                colourType = iconTypes.getText(i).toString();
                iconName = iconPrefix + "low_" + iconSuffixes.getText(i).toString();

                iconSet.add(new ColourItem(iconName, colourType));
            }
        }

        ColourPickerAdapter adapter = new ColourPickerAdapter(this, R.layout.icon_cell, iconSet, 2);
        iconGrid.setAdapter(adapter);

        // add an on item click to the gridview to add an icon and go back
        iconGrid.setOnItemClickListener(
                (parent, view, position, id) -> onIconSelected(parent, view, position, id));

        // empty scroll listener
        iconGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Reads the user's plan, picks the free or full icon arrays, hides the used-icons button when
     * none exist, and draws the first grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_icon);

        resources = getResources();

        // set up variables
        backButton = (Button) findViewById(R.id.gibackbutton);
        titleText = (TextView) findViewById(R.id.gititle);
        bannerText = (TextView) findViewById(R.id.gibanner);
        displayMetrics = resources.getDisplayMetrics();
        String topixColour;
        int titleColourId;

        // get the shared preferences
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        // get the usertype
        userType = prefs.getString("usertype","free");
        premiumDate = prefs.getString("premiumdate","");
        paywallShown = prefs.getString("showpaywall","");

        // get the user id
        userId = prefs.getString("userid", "");

        // get the current activity type
        activityType = prefs.getInt("activitytype", 0);

        // get the topix swatch from preferences
        topixColour = prefs.getString("topixtypecol", "");
        topixColour = "c" + topixColour;
        // Looks the theme colour up as "c" plus the saved swatch; a zero id keeps the layout's own
        // title colour.
        titleColourId = resources.getIdentifier(topixColour, "color", "com.root38.tixit");

        // set subscription level
        psHelper = new EventSchedule(premiumDate, paywallShown, userType, 1);
        subscriptionLevel = psHelper.getMode();

        // set the colour of the text to match theme
        if (titleColourId != 0) {
            titleText.setTextColor(resources.getColor(titleColourId));
        }

        // end if no user found
        if (userId.equals("")) {
            // finish() does not return, so setup stops here rather than run with an empty user id.
            finish();
            return;
        }

        // get icon group
        iconGroup = (RadioGroup) findViewById(R.id.icongroup);

        // load the used icons
        loadUsedIcons();

        // set up upgrade button
        upgradeButton = (Button) findViewById(R.id.upgradebutton);

        // prepare app name to space string appropriately
        int unlockTextId = resources.getIdentifier("pre1_major", "string", "uk.co.telrovo.eventcountdown");
        int goPremiumTextId = resources.getIdentifier("go_premium", "string", "uk.co.telrovo.eventcountdown");
        String buttonText = resources.getString(unlockTextId);
        String goPremiumText = resources.getString(goPremiumTextId);
        int unlockTextLength = buttonText.length();
        int goPremiumTextLength = goPremiumText.length();
        buttonText = buttonText + " " + goPremiumText;

        // Colours the first string black and the second orange; the +1 offsets skip the joining
        // space.
        Spannable spannable = new SpannableString(buttonText);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, unlockTextLength, 0);
        spannable.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange)), unlockTextLength + 1, unlockTextLength + goPremiumTextLength + 1, 0);
        upgradeButton.setText(spannable, TextView.BufferType.SPANNABLE);

        // On back button clicked
        backButton.setOnClickListener(
                (view) -> onBackClicked(view) );

        upgradeButton.setOnClickListener(
                (view) -> onUpgradeClicked(view) );


        // get banner layout params
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerText.getLayoutParams();

        // remove upgrade button for free users at subscription level 3
        if (userType.equals("free") && (subscriptionLevel == 3)) {
            upgradeButton.setVisibility(View.GONE);

            bannerParams.height = 0;
            bannerText.setLayoutParams(bannerParams);
        }

        // get array resources
        iconLabels = resources.obtainTypedArray(R.array.icon_labels);

        iconPrefixes = resources.obtainTypedArray(R.array.icon_prefixes);

        // free users at subscription level 3 get the free icon set
        if (userType.equals("free") && (subscriptionLevel == 3)) {
            iconSuffixes = resources.obtainTypedArray(R.array.freeicon_suffixes);

            iconTypes = resources.obtainTypedArray(R.array.freeicon_types);
        } else {
            iconSuffixes = resources.obtainTypedArray(R.array.icon_suffixes);

            iconTypes = resources.obtainTypedArray(R.array.icon_types);
        }

        // create reference to default radio button
        defaultRadio = (RadioButton) findViewById(R.id.defaulticon);

        //define initial settings
        iconPrefix = "xxx";
        defaultMode = 0;

        // get the number of used icons
        numIcons = prefs.getInt("numicons", 0);

        // if not used icons yet, remove their button and then select default
        if (numIcons == 0) {
            // Collapses the used-icons button to zero width and margin so the other buttons close
            // up, then starts on the "cel_" set.
            defaultRadio.setWidth(0);

            ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams) defaultRadio.getLayoutParams();
            btnParams.leftMargin = 0;
            btnParams.rightMargin = 0;
            defaultRadio.setLayoutParams(btnParams);
            defaultRadio.setVisibility(View.INVISIBLE);

            // go to default mode
            defaultMode = 1;
            iconPrefix = "cel_";

            iconGroup.getChildAt(1).setAlpha(1);
        }

        // If the icon button hasn't been pressed, set the title for the initial group
        int iconButtonPressed = prefs.getInt("iconbuttonpressed", 0);

        if (iconButtonPressed == 0) {
            // numIcons is used as 0 or 1 here: 0 picks label 1 and 1 picks label 0. A larger count
            // would give a negative index.
            titleText.setText(iconLabels.getText(1 - numIcons).toString());
        }

        // react to changes of the icon group
        iconGroup.setOnCheckedChangeListener(
                (group, checkedId) -> onIconGroupChanged(group, checkedId) );

        // add the icons
        populateGrid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The arrays are obtained only when setup found a user id.
        if (iconTypes != null) {
            iconLabels.recycle();
            iconPrefixes.recycle();
            iconSuffixes.recycle();
            iconTypes.recycle();
        }
    }

    @Override
    protected void onPause() {
        // Clears cell backgrounds while hidden; onResume rebuilds the grid.
        clearIconBackgrounds();

        super.onPause();
    }

    @Override
    protected void onResume() {
        populateGrid();

        super.onResume();
    }
}
