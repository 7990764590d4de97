/*
 * Tests AddExam under Robolectric: adding an event, refusing an empty name, editing from
 * ExamDetails, copying, saving a yearly repeat, and the buttons that open the pickers. The
 * screen's inputs are seeded as prefs before it starts. Results are read from userevents/<user>,
 * from prefs and from the next started activity. The stamp and text helpers are package-visible
 * and are shared with the other tests.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AddExamTest extends AppTest {

    /**
     * The seconds are always written as 00, so a stamp built from now() matches the
     * minute-precision string that is stored, whatever the current second is.
     */
    static String stamp(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00"));
    }

    /**
     * Works for EditText as well, since it is a TextView; the edit test uses it to read the
     * prefilled name.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String user;

    /** Starts AddExam for a new user with the given prefs (name, value pairs) and types the event name. */
    private AddExam startNamed(String name, String... prefPairs) {
        // A new user on each call gives each test an empty userevents path. The field keeps it so
        // that the test bodies can build read paths.
        user = "t3-add-" + System.nanoTime();
        prefs().edit().putString("userid", user).putString("usertype", "premium").apply();
        // Reads prefPairs two at a time as key then value. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < prefPairs.length; i += 2) {
            prefs().edit().putString(prefPairs[i], prefPairs[i + 1]).apply();
        }
        AddExam add = start(AddExam.class);
        ((EditText) add.findViewById(R.id.eventname)).setText(name);
        return add;
    }

    /**
     * Idles after the click so that the database write, the dialog and the next activity start
     * have all run before any assert.
     */
    private static void save(AddExam add) {
        add.findViewById(R.id.save_exam).performClick();
        idle();
    }

    @Test
    public void saveWritesTheRecordAndOpensAddExamLottie() {
        // Ten days ahead at 10:30, so the date is in the future when saved.
        String date = stamp(LocalDateTime.now().plusDays(10).withHour(10).withMinute(30));
        // examcatid cat1 sits second in catlistids, so the second name, "Work", labels the
        // category button.
        AddExam add = startNamed("Finals", "examdate", date, "examicon", "cel_7", "examcolour", "5",
                "alertstring", "|1dy|", "examcatid", "cat1", "catlistids", "|XXX|cat1|", "catlistnames", "||Work|");
        assertEquals("Add Event", text(add, R.id.exam_title));
        assertEquals("Work", text(add, R.id.category));
        ((EditText) add.findViewById(R.id.eventpref)).setText("Maths");
        save(add);

        DataSnapshot events = read("userevents/" + user);
        assertEquals(1, events.getChildrenCount());
        DataSnapshot record = events.getChildren().iterator().next();
        assertEquals("Finals", record.child("eventtitle").getValue(String.class));
        assertEquals("Maths", record.child("eventsubtitle").getValue(String.class));
        assertEquals(date, record.child("eventdate").getValue(String.class));
        assertEquals("cel_7", record.child("eventicon").getValue(String.class));
        assertEquals("5", record.child("eventcolour").getValue(String.class));
        // No examrepeat pref was seeded, and the record stores "N".
        assertEquals("N", record.child("eventrepeat").getValue(String.class));
        assertEquals("|1dy|", record.child("eventalerts").getValue(String.class));
        assertEquals("cat1", record.child("catid").getValue(String.class));
        // Saving also marks the chosen icon under userdetails/<user>/icons/<icon>/used.
        assertNotNull(read("userdetails/" + user + "/icons/cel_7/used").getValue());
        assertTrue(add.isFinishing());
        assertEquals(".AddExamLottie", nextStarted(add));

        // Robolectric does not launch the started intent, so the test starts AddExamLottie itself.
        // The five-second idle in start lets the single play end, so the screen is already
        // finishing.
        AddExamLottie lottie = start(AddExamLottie.class);
        assertNotNull(lottie.animationView.getComposition());
        assertTrue(lottie.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        // A name made only of spaces is refused like an empty one.
        AddExam add = startNamed("  ");
        save(add);

        assertEquals(0, read("userevents/" + user).getChildrenCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enter a name for the event.",
                ((TextView) dialog.findViewById(R.id.twoLinesText2)).getText().toString());
        assertFalse(add.isFinishing());
        // null here means no activity was started.
        assertNull(nextStarted(add));
    }

    @Test
    public void editFromDetailsSavesOverItsRecordAndCopySavesANewOne() {
        String date = stamp(LocalDateTime.now().plusDays(3).withHour(18).withMinute(15));
        // Seeds the record e1 directly and sets examid, so that ExamDetails opens that record.
        user = "t3-add-" + System.nanoTime();
        prefs().edit().putString("userid", user).putString("usertype", "premium").putString("examid", "e1").apply();
        write("userevents/" + user + "/e1/eventtitle", "Old");
        write("userevents/" + user + "/e1/eventdate", date);
        write("userevents/" + user + "/e1/eventicon", "cel_3");
        write("userevents/" + user + "/e1/eventcolour", "8");
        ExamDetails details = start(ExamDetails.class);
        details.findViewById(R.id.edit_button).performClick();
        assertEquals(".AddExam", nextStarted(details));

        AddExam edit = start(AddExam.class);
        assertEquals("Edit Event", text(edit, R.id.exam_title));
        assertEquals("Old", text(edit, R.id.eventname));
        // The time field shows the time part of the stored date.
        assertEquals("18:15", text(edit, R.id.exam_time));
        ((EditText) edit.findViewById(R.id.eventname)).setText("Renamed");
        save(edit);
        // Editing overwrites e1 and does not add a second record. The fields left unchanged keep
        // their stored values.
        assertEquals(1, read("userevents/" + user).getChildrenCount());
        assertEquals("Renamed", read("userevents/" + user + "/e1/eventtitle").getValue());
        assertEquals(date, read("userevents/" + user + "/e1/eventdate").getValue());
        assertEquals("cel_3", read("userevents/" + user + "/e1/eventicon").getValue());
        assertEquals(0, prefs().getInt("currfrag", -1));

        // examid "0" together with iscopy makes the next save a new record, so the count goes from
        // 1 to 2.
        prefs().edit().putString("examid", "0").putBoolean("iscopy", true).apply();
        AddExam copy = start(AddExam.class);
        assertEquals("Copy Event", text(copy, R.id.exam_title));
        save(copy);
        assertEquals(2, read("userevents/" + user).getChildrenCount());
        assertEquals(1, prefs().getInt("currfrag", -1));
    }

    @Test
    public void repeatingEventIsSavedAtItsNextDateWithTheTypedDateAsOriginal() {
        // The date is five days ahead but three years back at 09:00. With yearly repeat "Y", the
        // next occurrence is the same day this year, three years after the typed date.
        LocalDateTime first = LocalDateTime.now().plusDays(5).withHour(9).withMinute(0).minusYears(3);
        AddExam add = startNamed("Birthday", "examdate", stamp(first), "examrepeat", "Y");
        assertTrue(text(add, R.id.repeat_heading).startsWith("3 years on "));
        save(add);

        DataSnapshot record = read("userevents/" + user).getChildren().iterator().next();
        assertEquals(stamp(first.plusYears(3)), record.child("eventdate").getValue(String.class));
        assertEquals(stamp(first), record.child("eventorigdate").getValue(String.class));
        assertEquals("Y", record.child("eventrepeat").getValue(String.class));
    }

    @Test
    public void buttonsOpenThePickers() {
        // A time of 00:00 shows as "All day". The later date tap saves it to examtime as "00:00".
        AddExam add = startNamed("X", "examdate", stamp(LocalDateTime.now().plusDays(2).withHour(0).withMinute(0)));
        assertEquals("All day", text(add, R.id.exam_time));
        add.findViewById(R.id.exam_date).performClick();
        assertEquals(".SelectDate", nextStarted(add));
        assertEquals("00:00", prefs().getString("examtime", ""));
        add.findViewById(R.id.exam_time).performClick();
        assertEquals(".SelectTime", nextStarted(add));
        add.findViewById(R.id.repeat).performClick();
        assertEquals(".Repeats", nextStarted(add));
        add.findViewById(R.id.alerts).performClick();
        assertEquals(".Alerts", nextStarted(add));
        // Opening Alerts from this screen sets defaultalert 0. AlertsTest uses 1 for editing the
        // user's default alerts.
        assertEquals(0, prefs().getInt("defaultalert", -1));
        add.findViewById(R.id.category).performClick();
        assertEquals(".CategoryList", nextStarted(add));
        // catlisttype 2 is the mode that CategoryListTest shows storing the event's category in
        // prefs.
        assertEquals(2, prefs().getInt("catlisttype", -1));

        // Each tap on the hero icon shows a dialog: its hero_icon button opens GetIcon and its
        // select_icon button opens GetColour.
        add.findViewById(R.id.hero_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hero_icon).performClick();
        assertEquals(".GetIcon", nextStarted(add));
        add.findViewById(R.id.hero_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_icon).performClick();
        assertEquals(".GetColour", nextStarted(add));
    }
}
