/*
 * Main screen: it builds a navigation drawer from the stored user type, maps drawer taps by
 * position to screens, a list fragment, links and dialogs, and handles incoming dynamic links.
 * State is shared with other screens through the MyPreferences store, which most methods read or
 * write through prefs and prefsEditor. onCreate must set resources and prefs before buildMenu.
 * buildMenu must run before selectMenuItem and sendSupportEmail, which use drawerLayout, menuItems
 * and appNameId. Each onResume rechecks access with EventSchedule, shows the list fragment,
 * rebuilds the drawer and then checks for a dynamic link, whose lookup is handed to
 * EventLinkLoader or UserLinkLoader.
 */
package uk.co.telrovo.eventcountdown;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivity extends Activity {

    /**
     * Category id from the catid preference, set in onResume; "XXX" goes with the all_exams name
     * and becomes an empty examcatid when a new event is added.
     */
    String currentCatId;
    String currentCatName;
    EventListAdapter drawerAdapter;
    String email;
    /**
     * True only when diaguser, userid and usertype were all non-empty at onCreate.
     */
    Boolean loggedIn;
    EventSchedule accessChecker;
    private Button categoryButton;
    int settingsId;
    String premiumDate;
    String paywallState;
    /**
     * Last currfrag value read in onResume; selectMenuItem writes 1 for the list fragment and
     * sendSupportEmail writes 2.
     */
    int currentFragment;
    int appNameId;
    int myExamsId;
    int allExamsId;
    String defaultCatName;
    /**
     * Mode from EventSchedule.getMode(); in onResume a value of 3 for a free user resets the
     * category.
     */
    int accessLevel;
    /**
     * EventSchedule.getFreeFlag() result; 1 sends a free user to GoPremium in onResume.
     */
    int paywallStep;
    Resources resources;
    String userType;
    String signedUp;
    String userId;
    /**
     * linkTitle and linkPrefix are seeded in handleDynamicLink and completed by EventLinkLoader or
     * UserLinkLoader before being stored as linkmessage.
     */
    String linkTitle;
    String linkPrefix;
    /**
     * dbRef and valueListener are set together in handleDynamicLink, so onStop detaches the
     * listener from the reference it was added to.
     */
    DatabaseReference dbRef;
    ValueEventListener valueListener;
    /**
     * Raw list of DrawerItem whose indices are the drawer positions that selectMenuItem handles.
     */
    List menuItems;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    ReviewManager reviewManager;
    ReviewInfo reviewInfo;

    /**
     * Completion of requestReviewFlow. On success the info is kept and startReview launches the
     * flow. On failure the store listing opens through ACTION_VIEW instead, so the user can still
     * rate.
     */
    private void onReviewRequested(Task<ReviewInfo> task)
    {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
            startReview();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=uk.co.telrovo.eventcountdown")));
        }
    }

    /**
     * Reads puid and peid from the link's query and picks one of three outcomes: the user's own
     * link (message only), a shared event (read userevents/puid/peid) or a profile to follow (read
     * userprofile/puid). Only the last two start a Firebase read, whose listener later stores
     * linkmessage and opens DynamicLink. getQueryParam returns "" for a missing key, so the length
     * checks serve as presence checks.
     */
    private void handleDynamicLink(PendingDynamicLinkData data)
    {
        // data is null when the launching intent carries no dynamic link, and then nothing is
        // done.
        if(data != null) {
            Uri deepLink = data.getLink();
            if (deepLink.getQuery() != null) {
                String query = deepLink.getQuery();
                String profileId = getQueryParam(query, "puid");
                String eventId = getQueryParam(query, "peid");
                int ownPostId = getResources().getIdentifier("user_post", "string", getPackageName());
                String ownPostMessage = getResources().getString(ownPostId);
                // A link made by this user only stores the user_post message. With no puid and no
                // stored userid both strings are empty, so this branch is taken as well.
                if (userId.equals(profileId)) {
                    prefsEditor.putString("linkmessage", ownPostMessage);
                    prefsEditor.apply();
                } else if (profileId.length() > 0 && (eventId.length() > 0) && !eventId.equals("wc")) {
                    // Reached only with both ids set and peid other than wc; a wc link with a puid
                    // falls to the follow branch below.
                    prefsEditor.putString("linkuserid", profileId);
                    prefsEditor.putString("linkexamid", eventId);
                    prefsEditor.apply();
                    int addEventId = getResources().getIdentifier("countdown_add", "string", getPackageName());
                    linkPrefix = getResources().getString(addEventId);
                    // Single-value read, so the listener fires once; it is also kept in
                    // valueListener so onStop can remove it while the read is pending.
                    dbRef = FirebaseDatabase.getInstance().getReference("userevents/" + profileId + "/" + eventId);
                    EventLinkLoader eventLoader = new EventLinkLoader(MainActivity.this);
                    valueListener = eventLoader;
                    dbRef.addListenerForSingleValueEvent(eventLoader);
                } else if (profileId.length() > 0) {
                    // Only the profile id is stored here; a peid, if present, is not saved.
                    prefsEditor.putString("linkuserid", profileId);
                    prefsEditor.apply();
                    int followId = getResources().getIdentifier("now_following", "string", getPackageName());
                    // For wc links a fixed code line is placed before the now_following text.
                    if (eventId.equals("wc")) {
                        linkPrefix = "Event Countdown code: 888543\n" + getResources().getString(followId);
                    } else {
                        linkPrefix = getResources().getString(followId);
                    }
                    dbRef = FirebaseDatabase.getInstance().getReference("userprofile/" + profileId);
                    UserLinkLoader userLoader = new UserLinkLoader(MainActivity.this);
                    valueListener = userLoader;
                    dbRef.addListenerForSingleValueEvent(userLoader);
                }
            }
        }

    }

    /**
     * A failed link lookup is only logged; the screen carries on without a link message.
     */
    private static void onDynamicLinkFailure(Exception e)
    {
        Log.w("DynamicLink", "getDynamicLink:onFailure", e);

    }

    /**
     * catlisttype is set to 1 before CategoryList starts, so the value is already stored when that
     * screen opens.
     */
    private void onCategoryClick(View view)
    {
        Intent catIntent = new Intent(this,CategoryList.class);
        prefsEditor.putInt("catlisttype",1);
        prefsEditor.apply();
        startActivity(catIntent);
    }

    /**
     * Called from the auth state listener. Stores the uid only when a user is signed in and the uid
     * is non-empty, and sets the flag the caller checks to decide whether to remove the listener.
     */
    private void onAuthChecked(AtomicReference userIdStored, FirebaseAuth auth)
    {
        FirebaseUser user = auth.getCurrentUser();
        if(user != null && user.getUid().length()>0) {
            userId = user.getUid();
            prefsEditor.putString("userid", userId);
            prefsEditor.apply();
            userIdStored.set(true);
        }
    }

    /**
     * Runs when the in-app review flow completes and sets rated to 1 without checking the task
     * result.
     */
    private void onReviewFinished(Task<Void> task)
    {
        prefsEditor.putInt("rated", 1);
        prefsEditor.apply();
    }

    /**
     * Rebuilds the drawer from scratch. It rereads usertype and email, resolves label ids, fills a
     * new menuItems list and gives the ListView a new adapter. The row order is the contract with
     * selectMenuItem's switch, so adding, removing or moving a row means renumbering the cases
     * there. It also sets appNameId, myExamsId, allExamsId and settingsId, which onResume and
     * sendSupportEmail rely on.
     */
    public void buildMenu()
    {

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        menuItems = new ArrayList();

        // Menu items
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        userType = prefs.getString("usertype", "");
        email = prefs.getString("email", "");

        appNameId = resources.getIdentifier("app_name", "string", getPackageName());
        int premiumSignInId = resources.getIdentifier("premium_sign_in", "string", getPackageName());
        int signCreateId = resources.getIdentifier("sign_create", "string", getPackageName());
        int freeUserId = resources.getIdentifier("free_user", "string", getPackageName());
        int switchUserId = resources.getIdentifier("switch_user", "string", getPackageName());
        myExamsId = resources.getIdentifier("my_exams", "string", getPackageName());
        allExamsId = resources.getIdentifier("all_exams", "string", getPackageName());
        int goPremiumId = resources.getIdentifier("go_premium", "string", getPackageName());
        int rateUsId = resources.getIdentifier("rate_us", "string", getPackageName());
        int makeSuggestionId = resources.getIdentifier("make_suggestion", "string", getPackageName());
        int tellFriendId = resources.getIdentifier("tell_friend", "string", getPackageName());
        int moreAppsId = resources.getIdentifier("more_apps", "string", getPackageName());
        settingsId = resources.getIdentifier("settings", "string", getPackageName());
        int helpSupportId = resources.getIdentifier("help_support", "string", getPackageName());
        int diagnosticId = resources.getIdentifier("diagnostic", "string", getPackageName());
        int contactSupportId = resources.getIdentifier("contact_support", "string", getPackageName());

        // Free list: 14 rows, positions 0 to 13, matching the switch cases directly; labels carry
        // an f_ prefix.
        if (userType.equals("free")) {
            menuItems.add(new DrawerItem("f_" + resources.getString(appNameId), R.drawable.drawer_divider));
            menuItems.add(new DrawerItem("f_" + resources.getString(freeUserId), R.drawable.drawer_divider));
            menuItems.add(new DrawerItem("f_" + resources.getString(premiumSignInId), R.drawable.drawer_top));
            menuItems.add(new DrawerItem("f_" + resources.getString(myExamsId), R.drawable.ic_list_black_24dp));
            menuItems.add(new DrawerItem("f_" + resources.getString(goPremiumId), R.drawable.ic_star_black_24px));
            menuItems.add(new DrawerItem("f_" + resources.getString(rateUsId), R.drawable.ic_rate_review_black_24px));
            menuItems.add(new DrawerItem("f_" + resources.getString(tellFriendId), R.drawable.ic_share_black_24px));
            menuItems.add(new DrawerItem("f_" + resources.getString(makeSuggestionId), R.drawable.ic_lightbulb_outline_black_24dp));
            menuItems.add(new DrawerItem("f_" + resources.getString(moreAppsId), R.drawable.ic_phone_android_black_24dp));
            menuItems.add(new DrawerItem("f_" + resources.getString(settingsId), R.drawable.ic_settings_black_24dp));
            menuItems.add(new DrawerItem("f_" + resources.getString(helpSupportId), R.drawable.ic_help_black_24dp));
            menuItems.add(new DrawerItem("f_" + resources.getString(contactSupportId), R.drawable.ic_contact_support_black_24dp));
            menuItems.add(new DrawerItem("f_" + "SAMPLE STUDIO|V2.999", R.drawable.drawer_divider));
            menuItems.add(new DrawerItem("f_" + resources.getString(diagnosticId), R.drawable.drawer_divider));
        } else {
            // Any other user type gets 13 rows with a p_ prefix and no go-premium row, so each row
            // after position 3 sits one lower than in the free list. Row 2 offers sign-in or
            // create when the email is empty, otherwise switch user.
            menuItems.add(new DrawerItem("p_" + resources.getString(appNameId), R.drawable.drawer_divider));
            menuItems.add(new DrawerItem("p_" + email, R.drawable.drawer_divider));
            if (email.length() == 0) {
                menuItems.add(new DrawerItem("p_" + resources.getString(signCreateId), R.drawable.drawer_top));
            } else {
                menuItems.add(new DrawerItem("p_" + resources.getString(switchUserId), R.drawable.drawer_top));
            }
            menuItems.add(new DrawerItem("p_" + resources.getString(myExamsId), R.drawable.ic_list_black_24dp));
            menuItems.add(new DrawerItem("p_" + resources.getString(rateUsId), R.drawable.ic_rate_review_black_24px));
            menuItems.add(new DrawerItem("p_" + resources.getString(tellFriendId), R.drawable.ic_share_black_24px));
            menuItems.add(new DrawerItem("p_" + resources.getString(makeSuggestionId), R.drawable.ic_lightbulb_outline_black_24dp));
            menuItems.add(new DrawerItem("p_" + resources.getString(moreAppsId), R.drawable.ic_phone_android_black_24dp));
            menuItems.add(new DrawerItem("p_" + resources.getString(settingsId), R.drawable.ic_settings_black_24dp));
            menuItems.add(new DrawerItem("p_" + resources.getString(helpSupportId), R.drawable.ic_help_black_24dp));
            menuItems.add(new DrawerItem("p_" + resources.getString(contactSupportId), R.drawable.ic_contact_support_black_24dp));
            menuItems.add(new DrawerItem("p_" + "SAMPLE STUDIO|V2.999", R.drawable.drawer_divider));
            menuItems.add(new DrawerItem("p_" + resources.getString(diagnosticId), R.drawable.drawer_divider));
        }

        drawerAdapter = new EventListAdapter(this, R.layout.drawer_item, menuItems);
        drawerList.setAdapter(drawerAdapter);

    }

    /**
     * Runs the action for a drawer row. position is the row index in the current menu, and
     * adjOrder maps it onto the free list's numbering so one switch serves both lists. Rows that
     * show a fragment replace content_frame at the end, and the drawer is closed unless the row is
     * a label row.
     */
    public void selectMenuItem(int position) {
        Bundle args = new Bundle();
        Fragment fragment = null;
        // Set for the items that show a fragment
        boolean showFragment = false;
        // Set for the items that leave the drawer open
        boolean finished = false;
        //Set temp order to reflect real order
        int adjOrder = position;
        userType = prefs.getString("usertype","free");
        signedUp = prefs.getString("signedup","no");

        //Adjust order for premium user
        if(userType.equals("premium")) {
            // Premium rows after 3 lack the go-premium row, so they move up by one. Example:
            // premium row 4 (rate us) runs case 5, and row 12 (diagnostic) runs case 13. The shift
            // applies only when usertype is exactly premium.
            if(position > 3){
                adjOrder = position + 1;
            }
        }
        switch (adjOrder) {
            // Label rows with no action: app name, user row and the fixed text row, so the drawer
            // stays open.
            case 0:
            case 1:
            case 12:
                finished = true;
                break;
            case 2:
                Intent signInIntent = new Intent(this,SignIn.class);
                userType = prefs.getString("usertype","");
                email = prefs.getString("email","");
                // A premium user with no email goes to CreateLogin; everyone else goes to SignIn.
                if (userType.equals("premium") && (email.length() == 0)) {
                    Intent sIntent = new Intent(this,CreateLogin.class);
                    startActivity(sIntent);
                } else {
                    startActivity(signInIntent);
                }
                break;
            case 3:
                fragment = new FragmentOne();
                // Row 3 is never shifted, so position and adjOrder agree and the item read is the
                // row at index 3 in either list.
                args.putString("itemName",((DrawerItem)menuItems.get(position)).getItemName());
                args.putInt("iconResourceID",((DrawerItem)menuItems.get(position)).getIconResourceId());
                // currfrag 1 marks the list fragment as current; onResume reads it into
                // currentFragment.
                prefsEditor.putInt("currfrag", 1);
                prefsEditor.apply();
                showFragment = true;
                break;
            case 4:
                //Go premium
                prefsEditor.putInt("prempage", 1);
                prefsEditor.apply();
                Intent goPremIntent = new Intent(this,GoPremium.class);
                startActivity(goPremIntent);
                break;
            // rated is set before the store page opens, without knowing whether a rating was
            // given.
            case 5:
                //Rate us

                prefsEditor.putInt("rated", 1);
                prefsEditor.apply();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=uk.co.telrovo.eventcountdown")));
                break;
            case 6:
                //Tell a friend

                int sendId = resources.getIdentifier("tell_text", "string", getPackageName());
                // The shared text is the tell_text string followed by a fixed link on a new line,
                // sent as plain text through ACTION_SEND.
                String sendText = resources.getString(sendId);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText + "\nhttps://links.sample-studio.example/ec");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case 7:
                //Make suggestion
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://suggestions.sample-studio.example")));
                break;
            case 8:
                //More apps
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=SAMPLE+STUDIO")));
                break;
            case 9:
                //Settings
                startActivity(new Intent(this,Settings.class));
                break;
            case 10:
                //Help and Support website
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://help.sample-studio.example/hc/en-us/sections/202350805-Event-Countdown")));
                break;
            case 11:
                //Contact Support by email
                sendSupportEmail();
                break;
            case 13:
                //Diagnostic information
                int diagId = getResources().getIdentifier("send_diagnostic", "string", getPackageName());
                String diagTitle = getResources().getString(diagId);
                int resetId = getResources().getIdentifier("reset_app", "string", getPackageName());
                String resetTitle = getResources().getString(resetId);
                // The dialog's two buttons either send the support email or open the reset
                // confirmation, and each closes the dialog after acting.
                View diagView = getLayoutInflater().inflate(R.layout.diagnostic_dialog, (ViewGroup) null);
                final AlertDialog diagDialog = new AlertDialog.Builder(MainActivity.this).create();
                diagDialog.setView(diagView);
                Button diagButton = diagView.findViewById(R.id.diagButton);
                diagButton.setText(diagTitle);
                diagButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sendSupportEmail();
                        diagDialog.dismiss();
                    }
                });
                Button resetButton = diagView.findViewById(R.id.resetButton);
                resetButton.setText(resetTitle);
                resetButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showResetDialog();
                        diagDialog.dismiss();
                    }
                });
                View cancelDiagButton = diagView.findViewById(R.id.cancelDiagButton);
                cancelDiagButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        diagDialog.dismiss();
                    }
                });
                diagDialog.show();
                break;
            default:
                showFragment = true;
                break;
        }

        // Replaces whatever is in content_frame; the transaction is not added to the back stack,
        // so there is no earlier fragment to return to.
        if(showFragment){
            fragment.setArguments(args);
            FragmentManager frag = getFragmentManager();
            FragmentTransaction fragTransaction = frag.beginTransaction();
            fragTransaction.replace(R.id.content_frame, fragment);
            fragTransaction.commit();
        }

        if(!finished){
            drawerLayout.closeDrawer(drawerList);
        }

    }

    /**
     * reviewManager is kept for startReview; the info request is asynchronous and its result
     * arrives in onReviewRequested.
     */
    void requestReview()
    {
        reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener((task) -> onReviewRequested(task));
    }

    public void checkDynamicLink()
    {
        //Is there a link to share with this user?
        prefsEditor.putInt("dynlink",0);
        prefsEditor.apply();

        // dynlink is reset to 0 above before the lookup. The listeners are registered with this
        // activity, so the Tasks API drops them when the activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, (data) -> handleDynamicLink(data)).addOnFailureListener(this, (e) -> onDynamicLinkFailure(e));
    }

    /**
     * Reset confirmation: Yes sets reset to Y, clears userid, premiumdate and showpaywall, and
     * opens Login; the other button, found by the id cancelDiagButton in reset_dialog, only closes
     * it.
     */
    public void showResetDialog()
    {
        final View resetView = getLayoutInflater().inflate(R.layout.reset_dialog, (ViewGroup) null);
        final AlertDialog resetDialog = new AlertDialog.Builder(MainActivity.this).create();
        resetDialog.setView(resetView);

        View yesButton = resetView.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor.putString("reset", "Y");
                prefsEditor.putString("userid", "");
                prefsEditor.putString("premiumdate", "");
                prefsEditor.putString("showpaywall", "");
                prefsEditor.apply();
                Intent splashIntent = new Intent(MainActivity.this, Login.class);
                startActivity(splashIntent);
                resetDialog.dismiss();
            }
        });
        View cancelResetButton = resetView.findViewById(R.id.cancelDiagButton);
        cancelResetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetDialog.dismiss();
            }
        });
        resetDialog.show();
    }

    /**
     * Builds a support email and opens a chooser for apps that handle message/rfc822. The body
     * holds blank lines for the user's text, the typerequest heading, a dashed line, then the app
     * name, OS and app version, user type, diaguser and device id from preferences. appNameId
     * comes from buildMenu, so this must not run before it. Afterwards currfrag is set to 2.
     */
    public void sendSupportEmail()
    {
        int subjectId = resources.getIdentifier("typerequest", "string", getPackageName());
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String diagUserId = prefs.getString("diaguser", "");
        String osVersion = prefs.getString("os", "");
        String appVersion = prefs.getString("version", "");
        String deviceId = prefs.getString("did", "");
        userType = prefs.getString("usertype", "");
        // Example: with os "A", version "B", usertype "free", diaguser "U" and did "D", the lines
        // after the app name read "A B", "free", "UID:", "U" and "DID: D".
        String emailBody = "\n\n\n" + resources.getString(subjectId) + "\r\n---------------------------------\r\n" + resources.getString(appNameId) + "\r\n" + osVersion + " " + appVersion + "\r\n" + userType + "\r\nUID:\r\n" + diagUserId + "\r\nDID: " + deviceId;
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@sample-studio.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Select"));
        prefsEditor.putInt("currfrag", 2);
        prefsEditor.apply();
    }

    /**
     * Returns the value after "param=" up to the next '&' after the name, or "" if the name
     * does not occur. Example: in "puid=ab&peid=cd", "puid" gives "ab" and "peid" gives "cd". The
     * search matches text anywhere, not just whole keys, and it assumes exactly one '=' follows
     * the name.
     */
    public String getQueryParam(String query, String param)
    {
        String value = "";
        int queryEnd = query.length();
        int len = param.length();
        // ampIndex is the first '&' at or after the param's position, so '&' before it is ignored.
        // Example: for peid in "puid=ab&peid=cd", paramIndex is 8 and no '&' follows, so ampIndex
        // is -1 and the value runs to the end.
        int ampIndex = query.toLowerCase().contains("&") ? query.indexOf("&", query.indexOf(param)): -1;
        int paramIndex = query.toLowerCase().contains(param) ? query.indexOf(param): -1;
        if (paramIndex > -1) {
            if(ampIndex > paramIndex){
                // Skips the name and its '='. Example: puid in "puid=ab&peid=cd" has paramIndex 0,
                // len 4 and ampIndex 7, giving substring(5, 7).
                value = query.substring(paramIndex+len+1,ampIndex);
            }else{
                value = query.substring(paramIndex+len+1,queryEnd);
            }
        }

        return value;
    }

    /**
     * Back is consumed without calling super, so the back button does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Forwarded so the drawer toggle updates for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView.
        this.requestWindowFeature
                (Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_main);

        //Action bar
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.custom_title);

        // resources and prefs must be set before buildMenu below, which reads both.
        resources = getResources();
        prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        userType = prefs.getString("usertype", "free");
        String diagUser = prefs.getString("diaguser", "");
        userId = prefs.getString("userid", "");
        signedUp = prefs.getString("signedup", "no");
        email = prefs.getString("email", "");
        premiumDate = prefs.getString("premiumdate", "");
        paywallState = prefs.getString("showpaywall", "");

        if(userType.equals("")) {
            // An empty stored type is normalised to free and saved, so later reads see free
            // instead of "".
            userType = "free";
            prefsEditor.putString("usertype", "free");
            prefsEditor.apply();
        }

        // The trailing 1 is passed unchanged to EventSchedule, both here and in onResume.
        accessChecker = new EventSchedule(premiumDate, paywallState, userType,1);
        // The trailing 1 is the same value onResume passes.
        accessLevel = accessChecker.getMode();

        loggedIn = !diagUser.equals("") && !userId.equals("") && !userType.equals("");

        categoryButton = findViewById(R.id.categoryButton);
        categoryButton.setGravity(Gravity.CENTER);
        categoryButton.setOnClickListener(view -> onCategoryClick(view));

        // Drawer menu
        buildMenu();
        // drawerList is only found in buildMenu, so the listener is attached after it; later
        // rebuilds find the same ListView, so the listener stays attached.
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // drawerLayout comes from buildMenu, so the toggle is created after it; opening or closing
        // the drawer redraws the options menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        //If premium, make sure we are logged in
        if(userType.equals("premium")&&email.length()==0){
            // A premium user without an email is sent to CreateLogin before any content is shown.
            Intent splashIntent = new Intent(MainActivity.this,CreateLogin.class);
            startActivity(splashIntent);
        }else {
            // The list fragment is shown here only on a fresh start, not when saved state is being
            // restored; onResume shows it again anyway.
            if (savedInstanceState == null) {
                selectMenuItem(3);
            }
        }

        // uses is not incremented here; only the rating block below writes it.
        int uses = prefs.getInt("uses", 0);

        // Ask for a rating when the use count reaches 5
        if(uses == 5){
            // At 5 the rating prompt shows and the count is stored as 6, so this check no longer
            // matches that value. Yes goes to the in-app review, No to the help dialog.
            final View rateView = getLayoutInflater().inflate(R.layout.rate_dialog, (ViewGroup) null);
            final AlertDialog rateDialog = new AlertDialog.Builder(MainActivity.this).create();
            rateDialog.setView(rateView);
            View rateYesButton = rateView.findViewById(R.id.rateYesButton);
            rateYesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestReview();
                    rateDialog.dismiss();
                }
            });
            View rateNoButton = rateView.findViewById(R.id.rateNoButton);
            rateNoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showHelpDialog();
                    rateDialog.dismiss();
                }
            });
            rateDialog.show();
            prefsEditor.putInt("uses", ++uses);
            prefsEditor.apply();
        }

        // When the use count is 1, store the signed-in user's id
        if(uses==1){
            // The uid is recorded through onAuthChecked. The flag is tested once, right after
            // registration, and the listener is removed only if it was already set by then.
            FirebaseAuth auth = FirebaseAuth.getInstance();
            AtomicReference<Boolean> userIdStored = new AtomicReference<>(false);
            FirebaseAuth.AuthStateListener authListener = firebaseAuth -> onAuthChecked(userIdStored,firebaseAuth);
            auth.addAuthStateListener(authListener);
            if(userIdStored.get()) {
                auth.removeAuthStateListener(authListener);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The drawer toggle gets the tap first. An item titled AddEvent stores an empty event with
     * defaults in preferences, then opens AddExam.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Check custom menu item
        if(item.getTitle().toString().equals("AddEvent")){
            prefsEditor.putString("examid", "0");
            prefsEditor.putString("examname", "");
            prefsEditor.putString("examsubname", "");
            prefsEditor.putString("examdate", "");
            // Colour id is 5 when randomcolor is off, otherwise 1 to 30 for free users and 1 to
            // 100 for others. Example: nextInt(30) returning 0 gives 1, and returning 29 gives 30.
            int colourId = new Random().nextInt(100)+1;
            if(!(prefs.getBoolean("randomcolor",true))){
                colourId = 5;
            }else{
                if(userType.equals("free")){
                    colourId = new Random().nextInt(30)+1;
                }
            }
            prefsEditor.putString("examcolour", String.valueOf(colourId));
            prefsEditor.putString("examicon", "mis_64");
            prefsEditor.putString("examrepeat", "N");
            prefsEditor.putString("examorigdate", "");
            prefsEditor.putString("examnotes", "");
            prefsEditor.putString("examdynlink", "");
            prefsEditor.putString("alertstring", "default");
            // "XXX" is stored as an empty category id; any other current category is passed on to
            // the new event.
            if(currentCatId.equals("XXX")){
                prefsEditor.putString("examcatid", "");
            }else {
                prefsEditor.putString("examcatid", currentCatId);
            }
            prefsEditor.putString("examcatname", "");
            prefsEditor.putBoolean("iscopy",false);
            prefsEditor.apply();
            startActivity(new Intent(this,AddExam.class));
            // Pops the top back-stack entry, if any, as AddExam opens.
            getFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after restored state has been applied.
        drawerToggle.syncState();
    }

    /**
     * Rereads values that other screens may have changed in preferences and reruns the access
     * check. The category reset has to come before catid is read, so a free user in mode 3 sees
     * the default category at once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        currentFragment = prefs.getInt("currfrag", 0);
        defaultCatName = resources.getString(allExamsId);
        userType = prefs.getString("usertype","free");
        email = prefs.getString("email","");
        premiumDate = prefs.getString("premiumdate", "");
        paywallState = prefs.getString("showpaywall", "");
        accessChecker = new EventSchedule(premiumDate, paywallState, userType,1);
        accessLevel = accessChecker.getMode();

        paywallStep = accessChecker.getFreeFlag();
        //Free users flagged by the paywall check go to the premium page
        if(paywallStep == 1){
            // Only free users are redirected; other types with the flag set stay on this screen.
            if(userType.equals("free")) {
                //Go premium
                prefsEditor.putInt("prempage", 1);
                prefsEditor.apply();
                Intent goPremiumIntent = new Intent(this, GoPremium.class);
                startActivity(goPremiumIntent);
            }
        }

        // Free users in mode 3 are reset to all categories
        if((userType.equals("free"))&&(accessLevel == 3)) {
            // Mode 3 for a free user forces catid back to XXX with the all_exams name before the
            // category is read below.
            prefsEditor.putString("catid", "XXX");
            prefsEditor.putString("catname", defaultCatName);
            prefsEditor.apply();
        }
        // Current category
        currentCatId = prefs.getString("catid", "XXX");
        currentCatName = prefs.getString("catname", defaultCatName);
        // Shows the list fragment on every resume, replacing any fragment in content_frame.
        selectMenuItem(3);
        // Set category button title
        categoryButton.setText(currentCatName + " \u2335");
        // Redraw drawer in case something has changed
        buildMenu();

        // Check for incoming dynamic link
        checkDynamicLink();

    }

    @Override
    public void onStop() {
        super.onStop();
        // If there's a listener, detach it
        if(valueListener != null){
            // dbRef is set whenever valueListener is, so it is non-null here.
            dbRef.removeEventListener(valueListener);
        }
    }

    /**
     * Offered when the rating prompt is declined: the support button sends the support email, and
     * the other button only closes the dialog.
     */
    public void showHelpDialog()
    {
        int helpTextId = getResources().getIdentifier("can_we_help", "string", getPackageName());
        String helpText = getResources().getString(helpTextId);

        int yesTextId = getResources().getIdentifier("contact_support", "string", getPackageName());
        String yesText = getResources().getString(yesTextId);

        int noTextId = getResources().getIdentifier("nothanks", "string", getPackageName());
        String noText = getResources().getString(noTextId);

        final View helpView = getLayoutInflater().inflate(R.layout.help_dialog, (ViewGroup) null);
        final AlertDialog helpDialog = new AlertDialog.Builder(MainActivity.this).create();
        helpDialog.setView(helpView);
        TextView alertText = helpView.findViewById(R.id.helpText);
        alertText.setText(helpText);
        Button yesButton = helpView.findViewById(R.id.contactSupportButton);
        yesButton.setText(yesText);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSupportEmail();
                helpDialog.dismiss();
            }
        });
        Button cancelHelpButton = helpView.findViewById(R.id.cancelHelpButton);
        cancelHelpButton.setText(noText);
        cancelHelpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });
        helpDialog.show();
    }

    /**
     * Passes the tapped row index unchanged; selectMenuItem applies the premium shift.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectMenuItem(position);
        }
    }

    /**
     * Needs reviewInfo from a successful requestReviewFlow, and without it nothing is launched; on
     * completion onReviewFinished sets rated.
     */
    void startReview()
    {
        if (reviewInfo != null) {

            reviewManager.launchReviewFlow(this,reviewInfo).addOnCompleteListener((task) -> onReviewFinished(task));
        }
    }

}
