/*
 * Tests AddCategory under Robolectric. Each test seeds the prefs the screen reads: the user, the
 * category being edited (an empty id means a new one), and the known categories as pipe-separated
 * id and name lists. It then types a name, taps save and checks the database and the dialog text.
 * Together the tests cover trimming, renaming, keeping the category's own name, and refusing blank
 * or duplicate names.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.telrovo.eventcountdown.AddExamTest.text;

public class AddCategoryTest extends AppTest {

    /**
     * nanoTime gives each test instance its own user, so usercats paths from different tests never
     * overlap.
     */
    private final String user = "t3-addcat-" + System.nanoTime();

    /** Starts AddCategory for the category id (empty: a new one) with Home (catH) and Work (catW) known. */
    private AddCategory startWith(String categoryId, String categoryName, String typed) {
        // The id list's first entry, XXX, pairs with an empty first name. Each later id lines up
        // with the name at the same position.
        prefs().edit().putString("userid", user).putString("examcatid", categoryId).putString("examcatname", categoryName)
                .putString("catlistids", "|XXX|catH|catW|").putString("catlistnames", "||Home|Work|").apply();
        AddCategory add = start(AddCategory.class);
        ((EditText) add.findViewById(R.id.category_name)).setText(typed);
        return add;
    }

    /**
     * Returns the message of the latest dialog, or null when no dialog has been shown.
     */
    private static String save(AddCategory add) {
        add.findViewById(R.id.save).performClick();
        idle();
        return ShadowDialog.getLatestDialog() == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twoLinesText2)).getText().toString();
    }

    @Test
    public void addSavesANewCategoryWithoutTrailingSpaces() {
        AddCategory add = startWith("", "", "Sport  ");
        prefs().edit().remove("catlistids").remove("catlistnames").apply();
        save(add);
        // Exactly one child is created, under a key the test does not know, so the test reads it
        // through the iterator.
        assertEquals(1, read("usercats/" + user).getChildrenCount());
        // "Sport  " is stored as "Sport".
        assertEquals("Sport", read("usercats/" + user).getChildren().iterator().next().child("title").getValue());
        assertTrue(add.isFinishing());
    }

    @Test
    public void editRenamesTheCategoryAndMayKeepItsOwnName() {
        AddCategory edit = startWith("catW", "Work", "Job");
        assertEquals("Edit Category", text(edit, R.id.text_off));
        save(edit);
        assertEquals("Job", read("usercats/" + user + "/catW/title").getValue());

        // Saving a category under its unchanged name must succeed, so it is not counted as a
        // duplicate of itself.
        edit = startWith("catW", "Work", "Work");
        save(edit);
        assertEquals("Work", read("usercats/" + user + "/catW/title").getValue());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void emptyAndDuplicateNamesAreRefused() {
        AddCategory add = startWith("", "", "   ");
        assertEquals("Please enter a category name.", save(add));
        assertFalse(add.isFinishing());

        // While editing catH, the name "Work " trims to the name of catW, so the save is refused.
        add = startWith("catH", "Home", "Work ");
        assertEquals("A category with this name already exists.", save(add));
        assertFalse(add.isFinishing());
        // Neither refused save wrote anything.
        assertEquals(0, read("usercats/" + user).getChildrenCount());
    }
}
