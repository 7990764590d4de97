/*
 * Tests tapping an event row in MainActivity's list and the four buttons that appear when a row is
 * swiped left. Each test signs in, seeds events and starts MainActivity before it acts. Results
 * are checked through the next started activity's short class name, the preferences handed to it
 * ("examid", "examname" and the like), or the database. The swipe is simulated by calling
 * ItemTouchHelper's callback draw directly and then dispatching raw touches at the computed button
 * position, since those buttons are drawn over the row rather than being views.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.telrovo.eventcountdown.EventListTest.DAY;
import static uk.co.telrovo.eventcountdown.EventListTest.event;
import static uk.co.telrovo.eventcountdown.EventListTest.inMinutes;
import static uk.co.telrovo.eventcountdown.EventListTest.signIn;
import static uk.co.telrovo.eventcountdown.EventListTest.titles;

/** Job 5: tapping a row, and the swipe actions category / copy / edit / delete. */
public class RowActionsTest extends AppTest {

    /**
     * Button indices from left to right; swipeAndTap turns them into an x position.
     */
    static final int CATEGORY = 0, COPY = 1, EDIT = 2, DELETE = 3;

    /**
     * Set by listWithTwoEvents so tests can compare what a screen was handed.
     */
    private String userId, firstDate, secondDate;

    private MainActivity listWithTwoEvents() {
        userId = signIn("premium");
        firstDate = inMinutes(2 * DAY);
        secondDate = inMinutes(9 * DAY);
        // r1 has explicit alerts and category "ca", while r2 has "default" and none, so the copied
        // values show which row was used.
        event(userId, "r1", "First", firstDate, "N", "|1dy|", "ca");
        event(userId, "r2", "Second", secondDate, "N", "default", "");
        return start(MainActivity.class);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Metadata state 0. The event is recycled after dispatch, returning it to MotionEvent's
        // pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Swipes the row left as ItemTouchHelper reports it to FragmentOne's callback, lets go, then
     * taps the action button drawn over the row (buttons from the left: category, copy, edit,
     * delete).
     */
    private static void swipeAndTap(MainActivity main, int position, int button) {
        RecyclerView list = main.findViewById(R.id.eventList);
        // Relies on the touch helper being the list's first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // ItemTouchHelper has no public getter for its callback, so the field is read by
        // reflection.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // A dX of minus half the width with isCurrentlyActive true reports the row as swiped
        // halfway left, so the callback draws its buttons for that row.
        callback.onChildDraw(canvas, list, row, -list.getWidth() / 2f, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // Releases the swipe gesture before the button is tapped.
        touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2f, row.itemView.getTop() + 1);
        // Draws the list so the buttons are laid out over the row before they are hit.
        list.draw(canvas);
        // Integer division happens first. For a width of 1080, this gives 1080/6 - 5 = 175.
        float buttonWidth = list.getWidth() / 6 - 5;
        // The four buttons fill the row's right-hand 4 * buttonWidth. With width 175, DELETE (3)
        // lands at right - 87.5 and CATEGORY (0) at right - 612.5, each at a button's centre.
        float x = row.itemView.getRight() - (4 - button) * buttonWidth + buttonWidth / 2;
        float y = (row.itemView.getTop() + row.itemView.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void tappingARowOpensItsDetails() {
        MainActivity main = listWithTwoEvents();
        RecyclerView list = main.findViewById(R.id.eventList);

        // Child 1 is the later event, "Second" (r2).
        list.getChildAt(1).performClick();

        assertEquals(".ExamDetails", nextStarted(main));
        assertEquals("r2", prefs().getString("examid", ""));
        // A default of "x" proves an empty value was actually written for the user's own event.
        assertEquals("", prefs().getString("exampublic", "x"));
    }

    @Test
    public void aFollowedEventOpensWithItsOwnerAndOffersOnlyDelete() {
        String ownerId = signIn("premium");
        event(ownerId, "shared1", "Their party", inMinutes(5 * DAY), "N", "default", "");
        userId = signIn("premium");
        event(userId, "r1", "Mine", inMinutes(2 * DAY), "N", "default", "");
        // A "puid" on the event marks it as followed from the owner whose id it holds.
        write("userevents/" + userId + "/shared1/puid", ownerId);
        MainActivity main = start(MainActivity.class);
        assertEquals(Arrays.asList("Mine", "Their party"), titles(main));

        // EDIT on a followed event starts nothing.
        swipeAndTap(main, 1, EDIT);
        assertNull(nextStarted(main));

        ((RecyclerView) main.findViewById(R.id.eventList)).getChildAt(1).performClick();
        assertEquals(".ExamDetails", nextStarted(main));
        assertEquals("shared1", prefs().getString("examid", ""));
        assertEquals(ownerId, prefs().getString("exampublic", ""));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheEvent() {
        MainActivity main = listWithTwoEvents();

        swipeAndTap(main, 0, DELETE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // "No" keeps the event in the database.
        confirm.findViewById(R.id.confirmNo).performClick();
        idle();
        assertEquals("First", read("userevents/" + userId + "/r1/eventtitle").getValue());

        swipeAndTap(main, 0, DELETE);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmYes).performClick();
        idle();
        assertNull(read("userevents/" + userId + "/r1").getValue());
        assertEquals("Second", read("userevents/" + userId + "/r2/eventtitle").getValue());
        // After deletion, both the list and the upcoming count reflect one event.
        assertEquals(Arrays.asList("Second"), titles(main));
        assertEquals("Upcoming (1)", EventListTest.text(main, R.id.upcomingButton));
    }

    @Test
    public void editOpensAddExamOnTheEvent() {
        MainActivity main = listWithTwoEvents();

        swipeAndTap(main, 0, EDIT);

        assertEquals(".AddExam", nextStarted(main));
        assertEquals("r1", prefs().getString("examid", ""));
        assertEquals("First", prefs().getString("examname", ""));
        assertEquals(firstDate, prefs().getString("examdate", ""));
        assertEquals("|1dy|", prefs().getString("alertstring", ""));
        assertEquals("ca", prefs().getString("examcatid", ""));
    }

    @Test
    public void copyOpensAddExamOnANewEventWithTheCopiedValues() {
        MainActivity main = listWithTwoEvents();

        swipeAndTap(main, 1, COPY);

        assertEquals(".AddExam", nextStarted(main));
        // An id of "0" means the copy is saved as a new event.
        assertEquals("0", prefs().getString("examid", ""));
        assertTrue(prefs().getBoolean("iscopy", false));
        assertEquals("Second", prefs().getString("examname", ""));
        assertEquals(secondDate, prefs().getString("examdate", ""));
        assertEquals("default", prefs().getString("alertstring", ""));
        stopStarted();

        // A free user outside a trial is offered Premium instead.
        signIn("free");
        event(prefs().getString("userid", ""), "r3", "Free one", inMinutes(DAY * 3), "N", "default", "");
        main = start(MainActivity.class);
        // Consumes the paywall start, so the assertNull below measures only the COPY tap.
        nextStarted(main); // the paywall that MainActivity opens for such a user
        swipeAndTap(main, 0, COPY);
        assertNull(nextStarted(main));
        // Instead of AddExam, the free user gets a dialog about the Premium feature.
        assertEquals("Premium icon", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message1)).getText().toString());
    }

    @Test
    public void categoryOpensTheCategoryListToSetTheEventsCategory() {
        MainActivity main = listWithTwoEvents();

        swipeAndTap(main, 0, CATEGORY);

        // CategoryList is opened with the event's id so the picked category is set on it.
        assertEquals(".CategoryList", nextStarted(main));
        assertEquals("r1", prefs().getString("examid", ""));
        assertEquals(3, prefs().getInt("catlisttype", 0));
    }
}
