/*
 * Checks the screen that lists an event's followers. It reads follower ids under pubevents for the
 * event and shows a follower only when a userprofile record exists for that id. The signed-in
 * user's own name goes in the section label. Profiles are read once, so later profile writes leave
 * a loaded or closed screen as it was. Each test uses a random UUID prefix to keep its profiles
 * and followers apart from other tests' records.
 */
package uk.co.telrovo.eventcountdown;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FollowersOfExamTest extends AppTest {

    /**
     * Builds a profile record holding a display name under username and a colour value under
     * usercolour.
     */
    private static Map<String, Object> profile(String name, String colour) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("username", name);
        profile.put("usercolour", colour);
        return profile;
    }

    @Test
    public void listsTheFollowersThatHaveAProfile() {
        String tag = "t4fol" + UUID.randomUUID();
        String eventId = tag + "ev";
        write("userprofile/" + tag + "me", profile("Me", "4"));
        write("userprofile/" + tag + "a", profile("Alice", "3"));
        write("userprofile/" + tag + "b", profile("bob", "7"));
        write("pubevents/" + eventId + "/" + tag + "a", true);
        write("pubevents/" + eventId + "/" + tag + "b", true);
        // This third follower has no profile, so it is left out and the list holds 2 rows.
        write("pubevents/" + eventId + "/" + tag + "gone", true);
        prefs().edit().putString("userid", tag + "me").putString("username", "Me")
                .putString("examid", eventId).putString("examname", "Party").apply();

        FollowersOfExam followers = start(FollowersOfExam.class);

        assertEquals("Me", ((TextView) followers.findViewById(R.id.section_label)).getText().toString());
        RecyclerView list = followers.findViewById(R.id.recylerViewEventFollowers);
        // The RecyclerView is measured and laid out by hand so that its view holders exist;
        // without this, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alice", subtitle(list, 0));
        // the follower's id stays out of sight
        assertEquals(View.GONE, ((EventViewHolder) list.findViewHolderForAdapterPosition(0)).titleView.getVisibility());
        assertEquals("bob", subtitle(list, 1));
        // The icon shows the name's first letter in upper case, "B" for "bob".
        assertEquals("B", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.icon_text)).getText().toString());

        // a follower's later profile change leaves the loaded list as it is
        write("userprofile/" + tag + "a/username", "Al");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void ownProfileWithoutColourShowsAndIsNotHeardOnceClosed() {
        String me = "t4fol" + UUID.randomUUID();
        // Only the username is written, so usercolour stays unset.
        write("userprofile/" + me + "/username", "Me");
        prefs().edit().putString("userid", me).putString("username", "Me").putString("examid", me + "ev").apply();
        ActivityController<FollowersOfExam> screen = Robolectric.buildActivity(FollowersOfExam.class).setup();
        idle();
        assertEquals("Me", ((TextView) screen.get().findViewById(R.id.section_label)).getText().toString());
        ImageView avatar = screen.get().findViewById(R.id.avatar_image);
        screen.pause().stop().destroy();
        // The colour is written after the screen is destroyed, and the avatar gets no colour
        // filter, so the closed screen no longer hears the profile.
        write("userprofile/" + me + "/usercolour", "3");
        assertNull(avatar.getColorFilter());
    }

    /**
     * Returns the subtitle text of the row at position; the list must already be laid out.
     */
    private static String subtitle(RecyclerView list, int position) {
        return ((EventViewHolder) list.findViewHolderForAdapterPosition(position)).subtitleView.getText().toString();
    }
}
