/*
 * Tests the main screen: its side drawer, the category button, the add-event menu item, the rating
 * and help dialogs, the diagnostic reset, the paywall check on start and the query-string helper.
 * Most tests sign in anonymously through FirebaseAuth and store that uid as userid before starting
 * the screen. uses and showpaywall decide whether the screen asks for a rating or sends a free
 * user to GoPremium. Drawer positions depend on the user type. A free drawer has 14 rows and a
 * premium drawer 13, because the premium drawer has no go-premium row, so rows after position 4
 * sit one place earlier for premium users.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: drawer, category button, add menu item, rate and help dialogs, paywall. */
public class MainActivityTest extends AppTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=uk.co.telrovo.eventcountdown";

    /**
     * Formats a time the given number of days from now as yyyy-MM-dd HH:mm:ss; a negative count
     * gives a past time, such as a paywall already due.
     */
    private static String inDays(int days) {
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A signed-in free user whose paywall is due tomorrow (so it is not shown yet). */
    private static MainActivity startSignedIn(int uses) {
        // idle lets the anonymous sign-in finish so that getCurrentUser is set before its uid is
        // read.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        prefs().edit()
                .putString("userid", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .putString("usertype", "free")
                .putString("showpaywall", inDays(1))
                .putInt("uses", uses)
                .apply();
        return start(MainActivity.class);
    }

    /**
     * Taps the drawer row at position using a freshly built row view, runs pending work and
     * returns the next started intent, or null if the tap started nothing.
     */
    private static Intent clickDrawer(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.left_drawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds the row view at position and returns its label text.
     */
    private static String label(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.left_drawer);
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.list_item_text_view)).getText().toString();
    }

    @Test
    public void drawerListsItsItemsAndStartsScreensAndExternalIntents() {
        MainActivity main = startSignedIn(2);
        assertEquals(14, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
        // Free-user labels: premium sign-in at 2, go premium at 4 and diagnostic at 13, the last
        // row.
        assertEquals(main.getString(R.string.premium_sign_in), label(main, 2));
        assertEquals(main.getString(R.string.go_premium), label(main, 4));
        assertEquals(main.getString(R.string.diagnostic), label(main, 13));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentOne);

        assertEquals(".SignIn", clickDrawer(main, 2).getComponent().getShortClassName());
        assertEquals(".GoPremium", clickDrawer(main, 4).getComponent().getShortClassName());
        // Opening GoPremium from the drawer sets prempage to 1.
        assertEquals(1, prefs().getInt("prempage", 0));

        Intent rate = clickDrawer(main, 5);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        // Rate opens the store page with ACTION_VIEW and sets rated to 1.
        assertEquals(1, prefs().getInt("rated", 0));

        Intent tell = clickDrawer(main, 6);
        assertEquals(Intent.ACTION_SEND, tell.getAction());
        assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.tell_text)));
        assertEquals(".Settings", clickDrawer(main, 9).getComponent().getShortClassName());

        // Support sends a chooser that wraps an email intent to the support address, and currfrag
        // ends at 2.
        Intent support = clickDrawer(main, 11);
        assertEquals(Intent.ACTION_CHOOSER, support.getAction());
        Intent email = support.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@sample-studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(2, prefs().getInt("currfrag", 0));

        // Position 0 starts nothing.
        assertNull(clickDrawer(main, 0));
    }

    @Test
    public void premiumDrawerHasNoGoPremiumSoLaterItemsShiftByOne() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        prefs().edit()
                .putString("userid", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .putString("usertype", "premium")
                .putString("email", "t1main@example.com")
                .apply();
        MainActivity main = start(MainActivity.class);
        // A premium user with default uses is sent nowhere on start.
        assertNull(nextStarted(main));
        assertEquals(13, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
        // The premium drawer shows the user's email at 1 and switch user at 2.
        assertEquals("t1main@example.com", label(main, 1));
        assertEquals(main.getString(R.string.switch_user), label(main, 2));

        // With no go-premium row, rate moves from 5 to 4 and settings from 9 to 8.
        assertEquals(STORE, clickDrawer(main, 4).getDataString());
        assertEquals(".Settings", clickDrawer(main, 8).getComponent().getShortClassName());
    }

    @Test
    public void diagnosticResetAppFlagsTheResetAndRestartsLoginAsANewUser() {
        MainActivity main = startSignedIn(2);
        clickDrawer(main, 13);
        AlertDialog diagnostic = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(diagnostic.isShowing());
        // Reset closes the diagnostic dialog and opens a confirmation dialog.
        diagnostic.findViewById(R.id.resetButton).performClick();
        assertFalse(diagnostic.isShowing());

        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming starts Login, sets reset to "Y" and empties userid.
        reset.findViewById(R.id.yesButton).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(".Login", login.getComponent().getShortClassName());
        assertEquals("Y", prefs().getString("reset", ""));
        assertEquals("", prefs().getString("userid", "x"));

        // Starting Login with that intent sets reset back to "N", stores the current uid as userid
        // and goes to NewZero, as for a new user.
        assertEquals(".NewZero", nextStarted(start(Login.class, login)));
        assertEquals("N", prefs().getString("reset", ""));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), prefs().getString("userid", ""));
    }

    @Test
    public void categoryButtonAndAddEventMenuItemOpenTheirScreens() {
        MainActivity main = startSignedIn(2);
        main.findViewById(R.id.categoryButton).performClick();
        assertEquals(".CategoryList", nextStarted(main));
        // catlisttype is set to 1 when the category list opens.
        assertEquals(1, prefs().getInt("catlisttype", 0));

        // The RoboMenu is filled by onCreateOptionsMenu so that the add-event item can be found
        // and selected directly.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_add_event)));
        assertEquals(".AddExam", nextStarted(main));
        // A new event starts with examid "0", an empty category, a colour from 1 to 30 and icon
        // "mis_64".
        assertEquals("0", prefs().getString("examid", ""));
        assertEquals("", prefs().getString("examcatid", "x"));
        int colour = Integer.parseInt(prefs().getString("examcolour", ""));
        assertTrue(colour >= 1 && colour <= 30);
        assertEquals("mis_64", prefs().getString("examicon", ""));
    }

    @Test
    public void fifthUseAsksForARatingThatFallsBackToTheStorePage() {
        // On start, uses goes from 5 to 6 and the rate dialog shows.
        MainActivity main = startSignedIn(5);
        assertEquals(6, prefs().getInt("uses", 0));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Yes closes the dialog, and the next started intent opens the store page.
        rate.findViewById(R.id.rateYesButton).performClick();
        idle();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void declinedRatingOffersHelpThatEmailsSupport() {
        MainActivity main = startSignedIn(5);
        // No opens a help dialog, and its contact button sends a support chooser and closes that
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rateNoButton).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(main.getString(R.string.can_we_help),
                ((TextView) help.findViewById(R.id.helpText)).getText().toString());
        help.findViewById(R.id.contactSupportButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(help.isShowing());
    }

    @Test
    public void freeUserWhosePaywallIsDueIsSentToGoPremium() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        prefs().edit()
                .putString("userid", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .putString("usertype", "free")
                .putString("showpaywall", inDays(-1))
                .putInt("uses", 2)
                .apply();
        // A showpaywall one day in the past sends a free user to GoPremium and sets prempage to 1.
        assertEquals(".GoPremium", nextStarted(start(MainActivity.class)));
        assertEquals(1, prefs().getInt("prempage", 0));
        stopStarted();

        // With showpaywall moved to tomorrow and prempage back at 0, the screen starts nothing.
        prefs().edit().putString("showpaywall", inDays(1)).putInt("prempage", 0).apply();
        assertNull(nextStarted(start(MainActivity.class)));
    }

    @Test
    public void firstUseWithNoOneSignedInStillOpens() {
        FirebaseAuth.getInstance().signOut();
        // Nobody is signed in, yet the stored userid "u1" stays as it was and the screen stays
        // open.
        prefs().edit().putString("userid", "u1").putString("usertype", "free").putInt("uses", 1).apply();
        MainActivity main = start(MainActivity.class);
        assertFalse(main.isFinishing());
        assertEquals("u1", prefs().getString("userid", ""));
    }

    @Test
    public void queryParamIsTheValueUpToTheNextAmpersandOrEnd() {
        MainActivity main = new MainActivity();
        // getQueryParam returns the text after "name=" up to the next "&" or the end of the
        // string, and an empty string when the name is absent.
        assertEquals("ab", main.getQueryParam("puid=ab&peid=cd", "puid"));
        assertEquals("cd", main.getQueryParam("puid=ab&peid=cd", "peid"));
        assertEquals("ab", main.getQueryParam("puid=ab", "puid"));
        assertEquals("", main.getQueryParam("puid=ab", "peid"));
    }
}
