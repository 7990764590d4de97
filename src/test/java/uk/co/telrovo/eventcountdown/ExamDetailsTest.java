/*
 * Drives the event details and notes screens against database records that ownEvent seeds,
 * checking what they show and what their buttons start, write or delete. Each test first puts the
 * user id, event id and display settings into the shared preferences, and the event, its category
 * title and any followers into the database, then starts the screen, so ownEvent must run before
 * start. Records live under paths built from the user and event ids. Later writes to those same
 * paths check whether a running, stopped or destroyed screen still follows the event.
 */
package uk.co.telrovo.eventcountdown;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.telrovo.eventcountdown.AddExamTest.stamp;
import static uk.co.telrovo.eventcountdown.AddExamTest.text;

public class ExamDetailsTest extends AppTest {

    /**
     * System.nanoTime gives each test instance its own user and event ids, so the records one test
     * writes under userevents, usercats and pubevents do not meet those of another test that
     * shares the database.
     */
    private final String user = "t3-det-" + System.nanoTime();
    private final String event = "ev-" + System.nanoTime();

    /** Writes an own event 17 days and 2 hours ahead, in category "Work", with the given followers. */
    private void ownEvent(int followers) {
        // The preferences say which user and event the screen opens. exampublic is left empty for
        // the user's own event, and showweeks is "Y", under which the first test finds weeks shown
        // and years and months hidden.
        prefs().edit().putString("userid", user).putString("usertype", "premium").putString("examid", event)
                .putString("exampublic", "").putString("showweeks", "Y").apply();
        Map<String, Object> record = new HashMap<>();
        record.put("eventtitle", "Finals");
        record.put("eventsubtitle", "Maths");
        // 17 days is 2 weeks and 3 days; the two extra hours keep the day count at 17 even though
        // the screen reads the clock a little after this line does.
        record.put("eventdate", stamp(LocalDateTime.now().plusDays(17).plusHours(2)));
        record.put("eventicon", "cel_7");
        record.put("eventcolour", "5");
        record.put("eventrepeat", "N");
        record.put("catid", "cat1");
        write("userevents/" + user + "/" + event, record);
        write("usercats/" + user + "/cat1/title", "Work");
        // Each follower is its own child under pubevents/event, and att_count shows how many there
        // are, such as "2" for ownEvent(2).
        for (int i = 0; i < followers; i++) {
            write("pubevents/" + event + "/follower" + i, "y");
        }
    }

    @Test
    public void showsTheCountdownInTheChosenUnitsWithCategoryAndFollowers() {
        ownEvent(2);
        ExamDetails details = start(ExamDetails.class);

        assertEquals("Finals", text(details, R.id.exam_name));
        assertEquals("Maths", text(details, R.id.exam_sub_name));
        // 17 days split into 2 weeks and 3 days gives "02" in weeks_value and "03" in years_label,
        // both padded to two digits, while years_value and months_value are hidden.
        assertEquals("02", text(details, R.id.weeks_value));
        assertEquals("03", text(details, R.id.years_label));
        assertEquals(View.GONE, details.findViewById(R.id.years_value).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.months_value).getVisibility());
        assertEquals("Counting down to", text(details, R.id.date_value_text));
        assertTrue(text(details, R.id.date_text).startsWith("until "));
        assertEquals("Work", text(details, R.id.preg_status_text));
        assertEquals("2", text(details, R.id.att_count));
        // Loading the event also copies its title into the examname preference.
        assertEquals("Finals", prefs().getString("examname", ""));

        // The countdown keeps redrawing from the event as it changes.
        write("userevents/" + user + "/" + event + "/eventdate", stamp(LocalDateTime.now().plusDays(24).plusHours(2)));
        // 24 days is 3 weeks and 3 days, so only the weeks figure changes, from "02" to "03", and
        // the screen is not restarted.
        assertEquals("03", text(details, R.id.weeks_value));
        assertEquals("03", text(details, R.id.years_label));
    }

    @Test
    public void stoppedScreenFollowsTheEventAgainOnResumeAndStopsCountingWhenClosed() {
        ownEvent(0);
        ActivityController<ExamDetails> screen = Robolectric.buildActivity(ExamDetails.class).setup();
        idle();
        // While the screen is paused and stopped the title change must not reach it, which
        // examname still holding "Finals" shows.
        screen.pause().stop();
        write("userevents/" + user + "/" + event + "/eventtitle", "Resit");
        assertEquals("Finals", prefs().getString("examname", ""));
        // Starting and resuming again picks up the change made while the screen was stopped.
        screen.start().resume();
        idle();
        assertEquals("Resit", text(screen.get(), R.id.exam_name));

        // After destroy, a value set by hand in weeks_value survives idle, so nothing redraws the
        // countdown any more.
        screen.pause().stop().destroy();
        TextView weeks = screen.get().findViewById(R.id.weeks_value);
        weeks.setText("x");
        idle();
        assertEquals("x", weeks.getText().toString());
    }

    @Test
    public void buttonsOpenNotesEditAndFollowers() {
        ownEvent(1);
        ExamDetails details = start(ExamDetails.class);
        details.findViewById(R.id.notes_button).performClick();
        assertEquals(".ExamNotes", nextStarted(details));
        details.findViewById(R.id.edit_button).performClick();
        assertEquals(".AddExam", nextStarted(details));
        // Opening edit from the details screen writes iscopy as false.
        assertFalse(prefs().getBoolean("iscopy", true));
        // With one follower, this button opens the follower list rather than Invite.
        details.findViewById(R.id.inv_button).performClick();
        assertEquals(".FollowersOfExam", nextStarted(details));
    }

    @Test
    public void inviteOpensInviteWithoutFollowersOrForAFollowedEvent() {
        ownEvent(0);
        ExamDetails details = start(ExamDetails.class);
        // With no followers, the same button opens Invite.
        details.findViewById(R.id.inv_button).performClick();
        assertEquals(".Invite", nextStarted(details));

        write("pubevents/" + event + "/follower0", "y");
        // Setting userid to another user and exampublic to the owner's id opens the owner's event
        // as a follower sees it. Title, follower count and category still come from the owner's
        // records, but the edit button is hidden.
        prefs().edit().putString("userid", "t3-follower").putString("exampublic", user).apply();
        details = start(ExamDetails.class);
        assertEquals("Finals", text(details, R.id.exam_name));
        assertEquals("1", text(details, R.id.att_count));
        assertEquals("Work", text(details, R.id.preg_status_text));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.edit_button).getVisibility());
        details.findViewById(R.id.inv_button).performClick();
        assertEquals(".Invite", nextStarted(details));
    }

    @Test
    public void deleteRemovesTheRecord() {
        ownEvent(0);
        ExamDetails details = start(ExamDetails.class);
        details.findViewById(R.id.del_button).performClick();
        // Delete asks for confirmation in a dialog, and its delete button removes the record and
        // closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        idle();
        assertNull(read("userevents/" + user + "/" + event).getValue());
        assertTrue(details.isFinishing());
    }

    @Test
    public void notesAreSavedUpTo1000Characters() {
        ownEvent(0);
        write("userevents/" + user + "/" + event + "/eventnotes", "Bring a pen");
        // myexam is set to "Y" before the notes screen starts, and the screen then fills its input
        // from the eventnotes stored under the user's event.
        prefs().edit().putString("myexam", "Y").apply();
        ExamNotes notes = start(ExamNotes.class);
        EditText input = notes.findViewById(R.id.notes_input);
        assertEquals("Bring a pen", input.getText().toString());

        // 1001 characters is one over the limit, so the save shows an error dialog, keeps the
        // stored notes and leaves the screen open.
        input.setText(new String(new char[1001]).replace('\0', 'a'));
        notes.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals("Notes can be at most 1000 characters long.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.twoLinesText2)).getText().toString());
        assertEquals("Bring a pen", read("userevents/" + user + "/" + event + "/eventnotes").getValue());
        assertFalse(notes.isFinishing());

        // Exactly 1000 characters is accepted. It is written to both the database and the
        // examnotes preference, and the screen closes.
        String longest = new String(new char[1000]).replace('\0', 'b');
        input.setText(longest);
        notes.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(longest, read("userevents/" + user + "/" + event + "/eventnotes").getValue());
        assertEquals(longest, prefs().getString("examnotes", ""));
        assertTrue(notes.isFinishing());
    }
}
