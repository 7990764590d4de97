/*
 * Walks the intro pages and the update pages, checking where each button leads. The click helper
 * starts a fresh page, presses one button, requires the page to finish and returns the short class
 * name of the screen it started, so each step runs on its own page instance. IntroSix moves
 * straight on for a premium user, and a pending reset closes the first page of either flow at
 * once.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The intro pages (IntroZero..IntroSix) and the update pages (NewZero..NewTwo). */
public class IntroPagesTest extends AppTest {

    /** Clicks the view with the given id on a freshly started page and returns what it started. */
    private static String click(Class<? extends Activity> page, int buttonId) {
        Activity activity = start(page);
        activity.findViewById(buttonId).performClick();
        idle();
        // The page's simple name is the assertion message, so a failure names the page that stayed
        // open.
        assertTrue(page.getSimpleName(), activity.isFinishing());
        return nextStarted(activity);
    }

    @Test
    public void nextLeadsFromPageToPageAndTheLastPageToMainActivity() {
        IntroZero zero = start(IntroZero.class);
        // IntroZero's major text shows the app name string.
        assertEquals(context().getString(R.string.app_name), zero.majorText.getText().toString());
        assertEquals(".IntroOne", click(IntroZero.class, R.id.next_button));
        // IntroOne, IntroFour and IntroFive use justbutton rather than next_button to move on.
        assertEquals(".IntroTwo", click(IntroOne.class, R.id.justbutton));
        assertEquals(".IntroThree", click(IntroTwo.class, R.id.next_button));
        assertEquals(".IntroFour", click(IntroThree.class, R.id.next_button));
        assertEquals(".IntroFive", click(IntroFour.class, R.id.justbutton));
        assertEquals(".MainActivity", click(IntroFive.class, R.id.justbutton));
    }

    @Test
    public void skipGoesStraightToMainActivityExceptOnTheLastPage() {
        assertEquals(".MainActivity", click(IntroZero.class, R.id.skip_button));
        assertEquals(".MainActivity", click(IntroOne.class, R.id.nowbutton));
        assertEquals(".MainActivity", click(IntroTwo.class, R.id.skip_button));
        assertEquals(".MainActivity", click(IntroThree.class, R.id.skip_button));
        assertEquals(".MainActivity", click(IntroFour.class, R.id.nowbutton));
        // IntroFive hides its now button as INVISIBLE, so it offers no skip.
        assertEquals(View.INVISIBLE, start(IntroFive.class).findViewById(R.id.nowbutton).getVisibility());
    }

    @Test
    public void introSixStartsTheAppOrOffersPremium() {
        assertEquals(".MainActivity", click(IntroSix.class, R.id.start_button));

        IntroSix six = start(IntroSix.class);
        // The premium button opens GoPremium but leaves IntroSix open.
        six.findViewById(R.id.premium_button).performClick();
        assertEquals(".GoPremium", nextStarted(six));
        assertFalse(six.isFinishing());

        // With usertype "premium", IntroSix goes straight to MainActivity and finishes as soon as
        // it starts.
        prefs().edit().putString("usertype", "premium").apply();
        six = start(IntroSix.class);
        assertEquals(".MainActivity", nextStarted(six));
        assertTrue(six.isFinishing());
    }

    @Test
    public void updatePagesLeadToNewTwoAndThenToMainActivity() {
        NewZero zero = start(NewZero.class);
        assertEquals(context().getString(R.string.app_updated), zero.titleText.getText().toString());
        // On NewZero and NewOne, both the next and the premium buttons lead to NewTwo.
        assertEquals(".NewTwo", click(NewZero.class, R.id.button_next));
        assertEquals(".NewTwo", click(NewZero.class, R.id.button_premium));
        assertEquals(".NewTwo", click(NewOne.class, R.id.button_next));
        assertEquals(".NewTwo", click(NewOne.class, R.id.button_premium));

        NewTwo two = start(NewTwo.class);
        // NewTwo hides its skip button and shows the have_your_say title.
        assertEquals(View.GONE, two.skipButton.getVisibility());
        assertEquals(context().getString(R.string.have_your_say), two.titleText.getText().toString());
        assertEquals(".MainActivity", click(NewTwo.class, R.id.button_next));
    }

    @Test
    public void pendingResetClosesTheFirstPageAndIsClearedOnce() {
        // Both first pages go through the same check. The preferences are set again on each pass
        // because the first pass overwrites them.
        for (Class<? extends Activity> page : java.util.List.of(IntroZero.class, NewZero.class)) {
            prefs().edit().putString("reset", "X").putInt("uses", 7).apply();
            Activity activity = start(page);
            // A reset value of "X" makes the page finish as soon as it starts, change reset to "N"
            // and set uses from 7 to 2.
            assertTrue(activity.isFinishing());
            assertEquals("N", prefs().getString("reset", ""));
            assertEquals(2, prefs().getInt("uses", 0));
        }
    }
}
