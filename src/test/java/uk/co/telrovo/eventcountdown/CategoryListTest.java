/*
 * Tests CategoryList in the three modes set by the catlisttype pref. Mode 1 stores a filter in
 * catid and catname. Mode 2 stores the event's category in examcatid and examcatname. Mode 3
 * writes catid straight onto the event in the database. Further tests cover the add button and the
 * swipe buttons. The swipe buttons are reached by taking SwipeActionCallback out of the list's
 * ItemTouchHelper with reflection, drawing a swipe, and feeding touches to the list's touch
 * listener.
 */
package uk.co.telrovo.eventcountdown;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.telrovo.eventcountdown.AddExamTest.text;

public class CategoryListTest extends AppTest {

    /**
     * A unique user keeps each test's usercats and userevents paths separate.
     */
    private final String user = "t3-cats-" + System.nanoTime();

    /** The user's categories Work (id catW) and Home (id catH); rows sort by title: all, Home, Work. */
    private CategoryList startList(int type) {
        // catlistnos lines up with catlistids by position: XXX has 5, catH 3 and catW 2. The first
        // row shows the count that belongs to XXX.
        prefs().edit().putString("userid", user).putString("usertype", "premium").putInt("catlisttype", type)
                .putString("examid", "ev1")
                .putString("catlistids", "|XXX|catH|catW|").putString("catlistnos", "|5|3|2|").apply();
        // Work is written before Home, so the rows that come out in title order show that the list
        // sorts them itself.
        write("usercats/" + user + "/catW/title", "Work");
        write("usercats/" + user + "/catH/title", "Home");
        return start(CategoryList.class);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, which
     * would end in a NullPointerException here. The lists in these tests have only three rows.
     */
    private static View row(CategoryList list, int position) {
        RecyclerView rows = list.findViewById(R.id.category_list);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTitle(CategoryList list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.list_title)).getText().toString();
    }

    @Test
    public void filterListStoresTheChosenFilter() {
        CategoryList list = startList(1);
        assertEquals("Filter by category", text(list, R.id.list_title));
        // Row 0 is not a category: it is "All Events" in mode 1 and "None" in mode 2.
        assertEquals("All Events", rowTitle(list, 0));
        assertEquals("Home", rowTitle(list, 1));
        assertEquals("Work", rowTitle(list, 2));
        assertEquals("2", ((TextView) row(list, 2).findViewById(R.id.detail)).getText().toString());
        assertEquals("5", ((TextView) row(list, 0).findViewById(R.id.detail)).getText().toString());
        row(list, 2).performClick();
        assertEquals("catW", prefs().getString("catid", ""));
        assertEquals("Work", prefs().getString("catname", ""));
        assertTrue(list.isFinishing());
    }

    @Test
    public void pickForAnEventStoresTheEventsCategory() {
        CategoryList list = startList(2);
        assertEquals("None", rowTitle(list, 0));
        row(list, 1).performClick();
        assertEquals("catH", prefs().getString("examcatid", ""));
        assertEquals("Home", prefs().getString("examcatname", ""));
        // Mode 2 only sets prefs and does not write the event's catid.
        assertNull(read("userevents/" + user + "/ev1/catid").getValue());
        assertTrue(list.isFinishing());
    }

    @Test
    public void setCategoryWritesItOnTheEventAndNoneClearsIt() {
        CategoryList list = startList(3);
        row(list, 2).performClick();
        assertEquals("catW", read("userevents/" + user + "/ev1/catid").getValue());
        assertTrue(list.isFinishing());

        // In mode 3, picking "None" writes an empty string as catid rather than removing the
        // field.
        row(startList(3), 0).performClick();
        assertEquals("", read("userevents/" + user + "/ev1/catid").getValue());
    }

    @Test
    public void addButtonOpensAnEmptyAddCategory() {
        CategoryList list = startList(1);
        list.findViewById(R.id.add_button).performClick();
        assertEquals(".AddCategory", nextStarted(list));
        // An empty examcatid makes AddCategory open for a new category, as AddCategoryTest also
        // shows.
        assertEquals("", prefs().getString("examcatid", "x"));
    }

    @Test
    public void swipeEditOpensAddCategoryForTheRow() throws Exception {
        CategoryList list = startList(1);
        swipeAndTap(list, 2, "editRect");
        assertEquals(".AddCategory", nextStarted(list));
        assertEquals("catW", prefs().getString("examcatid", ""));
        assertEquals("Work", prefs().getString("examcatname", ""));
    }

    @Test
    public void swipeDeleteRemovesTheCategoryAfterConfirmation() throws Exception {
        CategoryList list = startList(1);
        // Row 1 is Home. Confirming removes only catH, and the reloaded list then holds All Events
        // and Work.
        swipeAndTap(list, 1, "deleteRect");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        idle();
        assertNull(read("usercats/" + user + "/catH").getValue());
        assertEquals("Work", read("usercats/" + user + "/catW/title").getValue());
        RecyclerView rows = list.findViewById(R.id.category_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, rows.getItemDecorationCount());
    }

    /**
     * Swipes the row left as ItemTouchHelper would (its callback draws the row offset and watches the
     * release), lets the list draw the revealed buttons, then taps the named button.
     */
    private static void swipeAndTap(CategoryList list, int position, String button) throws Exception {
        RecyclerView rows = list.findViewById(R.id.category_list);
        // Keeps the last ItemTouchHelper among the decorations. If none is found, helper stays
        // null and the reflective get below throws a NullPointerException.
        ItemTouchHelper helper = null;
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) rows.getItemDecorationAt(i);
            }
        }
        // mCallback is a private field of ItemTouchHelper. The cast fails if the callback is not a
        // SwipeActionCallback.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        SwipeActionCallback callback = (SwipeActionCallback) callbackField.get(helper);
        // Math.max(1, …) is needed because createBitmap throws on a width or height of 0, as an
        // unmeasured list would have.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, rows.getWidth()), Math.max(1, rows.getHeight()),
                Bitmap.Config.ARGB_8888));
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // dX is minus half the list width with isCurrentlyActive true, so this is a row dragged
        // halfway left while still held.
        callback.onChildDraw(canvas, rows, holder, -rows.getWidth() / 2f, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        touch(rows, MotionEvent.ACTION_UP, 0, 0);
        rows.draw(canvas);
        // The button argument names a private RectF field of the callback, "editRect" or
        // "deleteRect". It is read after the draw and tapped at its centre.
        Field rectField = SwipeActionCallback.class.getDeclaredField(button);
        rectField.setAccessible(true);
        RectF rect = (RectF) rectField.get(callback);
        // The down and up events go straight to the list's touch listener and are not dispatched
        // through the view tree.
        touch(rows, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(rows, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        idle();
    }

    private static void touch(RecyclerView rows, int action, float x, float y) {
        // downTime and eventTime are both the current uptime, and metaState is 0.
        long now = SystemClock.uptimeMillis();
        shadowOf(rows).getOnTouchListener().onTouch(rows, MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
