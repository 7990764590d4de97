package uk.co.telrovo.eventcountdown;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

public class FollowersOfExamTest extends AppTest {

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
        write("pubevents/" + eventId + "/" + tag + "gone", true);
        prefs().edit().putString("userid", tag + "me").putString("username", "Me")
                .putString("examid", eventId).putString("examname", "Party").apply();

        FollowersOfExam followers = start(FollowersOfExam.class);

        assertEquals("Me", ((TextView) followers.findViewById(R.id.section_label)).getText().toString());
        RecyclerView list = followers.findViewById(R.id.recylerViewEventFollowers);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alice", subtitle(list, 0));
        // the follower's id stays out of sight
        assertEquals(View.GONE, ((EventViewHolder) list.findViewHolderForAdapterPosition(0)).titleView.getVisibility());
        assertEquals("bob", subtitle(list, 1));
        assertEquals("B", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.icon_text)).getText().toString());
    }

    private static String subtitle(RecyclerView list, int position) {
        return ((EventViewHolder) list.findViewHolderForAdapterPosition(position)).subtitleView.getText().toString();
    }
}
