/*
 * Each picker activity writes its choice to the prefs keys that AddExam reads. GetIcon writes
 * examicon, SelectDate and SelectTime write examdate, and SelectDate also writes examorigdate when
 * a repeat is set. Repeats writes examrepeat. The icon picker can also show the icons the user has
 * used before, newest first, from userdetails/<uid>/icons. The stamp and text helpers come from
 * AddExamTest.
 */
package uk.co.telrovo.eventcountdown;

import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import org.junit.Test;

import java.time.LocalDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.telrovo.eventcountdown.AddExamTest.stamp;
import static uk.co.telrovo.eventcountdown.AddExamTest.text;

/** GetIcon, SelectDate, SelectTime and Repeats store the choice in the prefs AddExam reads (GetColour: GetColourTest). */
public class EventPickersTest extends AppTest {

    private static void premiumUser() {
        // A nanoTime-based user id gives a user with no icon history in the database.
        prefs().edit().putString("userid", "t3-pick-" + System.nanoTime()).putString("usertype", "premium").apply();
    }

    @Test
    public void iconPickerStoresTheTappedIcon() {
        premiumUser();
        GetIcon icon = start(GetIcon.class);
        GridView icons = icon.findViewById(R.id.gridcolour);
        RadioGroup groups = icon.findViewById(R.id.icongroup);
        // The third icon group holds 20 icons and the second holds 105; tapping position 4 of the
        // second stores "cel_5", and the picker closes.
        groups.check(groups.getChildAt(2).getId());
        assertEquals(20, icons.getAdapter().getCount());
        groups.check(groups.getChildAt(1).getId());
        assertEquals(105, icons.getAdapter().getCount());
        icons.performItemClick(null, 4, 4);
        assertEquals("cel_5", prefs().getString("examicon", ""));
        assertTrue(icon.isFinishing());
    }

    @Test
    public void iconPickerOffersTheUsedIconsNewestFirst() {
        String user = "t3-pick-" + System.nanoTime();
        // With numicons set, the grid shows only the used icons, sorted by their used time, so
        // rel_3 (latest) comes first.
        prefs().edit().putString("userid", user).putString("usertype", "premium").putInt("numicons", 1).apply();
        write("userdetails/" + user + "/icons/cel_71/used", "2023-12-01 10:00:00");
        write("userdetails/" + user + "/icons/cel_7/used", "2024-01-01 10:00:00");
        write("userdetails/" + user + "/icons/rel_3/used", "2024-02-01 10:00:00");
        GetIcon icon = start(GetIcon.class);
        GridView icons = icon.findViewById(R.id.gridcolour);
        assertEquals(3, icons.getAdapter().getCount());
        icons.performItemClick(null, 0, 0);
        assertEquals("rel_3", prefs().getString("examicon", ""));
    }

    @Test
    public void dateAndTimePickersStoreTheChosenDateTime() {
        premiumUser();
        // The base is tomorrow at 10:30 and the chosen date is 40 days later, at the same time.
        LocalDateTime base = LocalDateTime.now().plusDays(1).withHour(10).withMinute(30);
        LocalDateTime chosen = base.plusDays(40);
        prefs().edit().putString("examdate", stamp(base)).putString("examtime", "10:30").apply();
        SelectDate date = start(SelectDate.class);
        ((DatePicker) date.findViewById(R.id.data_picker))
                .updateDate(chosen.getYear(), chosen.getMonthValue() - 1, chosen.getDayOfMonth());
        date.findViewById(R.id.savebutton).performClick();
        // Only the day changes; the stored time of 10:30 is kept.
        assertEquals(stamp(chosen), prefs().getString("examdate", ""));
        assertTrue(date.isFinishing());

        // A repeating event keeps its date and takes the choice as its original date.
        prefs().edit().putString("examrepeat", "Y").apply();
        date = start(SelectDate.class);
        ((DatePicker) date.findViewById(R.id.data_picker))
                .updateDate(base.getYear(), base.getMonthValue() - 1, base.getDayOfMonth());
        date.findViewById(R.id.savebutton).performClick();
        assertEquals(stamp(chosen), prefs().getString("examdate", ""));
        assertEquals(stamp(base), prefs().getString("examorigdate", ""));

        SelectTime time = start(SelectTime.class);
        TimePicker picker = time.findViewById(R.id.time_picker);
        picker.setHour(14);
        picker.setMinute(5);
        time.findViewById(R.id.savebutton).performClick();
        // A time choice is applied to both the date and the original date.
        assertEquals(stamp(chosen.withHour(14).withMinute(5)), prefs().getString("examdate", ""));
        assertEquals(stamp(base.withHour(14).withMinute(5)), prefs().getString("examorigdate", ""));

        time = start(SelectTime.class);
        // Reset sets the time to midnight before the save.
        time.findViewById(R.id.resetbutton).performClick();
        time.findViewById(R.id.savebutton).performClick();
        assertEquals(stamp(chosen.withHour(0).withMinute(0)), prefs().getString("examdate", ""));
    }

    @Test
    public void repeatsStoresTheChoiceAndExitKeepsIt() {
        premiumUser();
        Repeats repeats = start(Repeats.class);
        // The "none" tick is visible when no repeat has been chosen yet.
        assertEquals(View.VISIBLE, repeats.findViewById(R.id.tickNone).getVisibility());
        repeats.findViewById(R.id.repeatMonthly).performClick();
        assertEquals("M", prefs().getString("examrepeat", ""));
        assertTrue(repeats.isFinishing());

        repeats = start(Repeats.class);
        assertEquals(View.VISIBLE, repeats.findViewById(R.id.tickMonthly).getVisibility());
        // Exit closes without changing the stored repeat.
        repeats.findViewById(R.id.repeatExit).performClick();
        assertEquals("M", prefs().getString("examrepeat", ""));

        prefs().edit().putString("examdate", stamp(LocalDateTime.now().plusDays(3))).apply();
        // AddExam shows "Every month" for code "M".
        assertEquals("Every month", text(start(AddExam.class), R.id.repeat));
        start(Repeats.class).findViewById(R.id.repeatTwoWeeks).performClick();
        assertEquals("2W", prefs().getString("examrepeat", ""));
    }
}
