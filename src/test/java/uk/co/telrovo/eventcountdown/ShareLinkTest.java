/*
 * Tests follow a shared-event link delivered as a VIEW intent. openLink() seeds the follower's
 * preferences, checks that the intent resolves to MainActivity, starts it and returns the
 * DynamicLink start it queued, if any. The owner's events and profile are written under
 * random-tagged ids. Tests then either start DynamicLink with that intent and check what it
 * published to "userevents" and "pubevents", or read the "linkmessage" and "linkuserid"
 * preferences that MainActivity left.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import android.app.Instrumentation;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming share link: MainActivity reads it, a loader opens DynamicLink, which publishes the event. */
public class ShareLinkTest extends AppTest {

    /**
     * A random tag keeps each instance's user ids, and so its database paths, unique.
     */
    private final String tag = "t4lnk" + UUID.randomUUID();
    private final String me = tag + "me";
    private final String owner = tag + "owner";

    private MainActivity main;

    /** A link in the form Invite shares, tapped as Android sends it; answers what MainActivity started. */
    private Intent openLink(String query, String username) {
        // An empty username makes Continue ask for one.
        prefs().edit().putString("userid", me).putString("usertype", "premium")
                .putString("email", "me@example.com").putString("username", username).apply();
        // BROWSABLE matches how a tapped web link reaches the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://daysleft.example/dl/?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Shows the manifest's intent filter routes this link to MainActivity.
        assertEquals(MainActivity.class.getName(),
                context().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        main = start(MainActivity.class, intent);
        return nextDynamicLink();
    }

    private Intent nextDynamicLink() {
        Intent next;
        // Drains the started-activity queue, skipping any other activity, and returns null once it
        // is empty; the drained intents are gone afterwards.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getShortClassName().equals(".DynamicLink")) {
                return next;
            }
        }
        return null;
    }

    private void ownerHasEvent(String eventId, String title) {
        String date = LocalDateTime.now().plusDays(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The record is stored as the map the app writes, with a date 30 days ahead.
        write("userevents/" + owner + "/" + eventId, new ExamRecord(eventId, "1", title, "", "5", "mis_64",
                date, "", "", "N", "", "default", "", "").toMap());
    }

    private static String message(DynamicLink screen) {
        return ((TextView) screen.findViewById(R.id.dynamic_message)).getText().toString();
    }

    @Test
    public void sharedEventIsShownAndPublishedIntoTheFollowersEvents() {
        ownerHasEvent("ev1", "Party");

        Intent next = openLink("puid=" + owner + "&peid=ev1", "Me");
        DynamicLink screen = start(DynamicLink.class, next);

        assertEquals("Party has been shared with you. Continue to add it to your events.", message(screen));
        // Publishing writes an entry under the follower's events that points back to the owner.
        DataSnapshot mine = read("userevents/" + me + "/ev1");
        assertEquals(owner, mine.child("puid").getValue(String.class));
        assertEquals("true", mine.child("pub").getValue(String.class));
        // The follower is also recorded under the event in "pubevents".
        assertEquals(Boolean.TRUE, read("pubevents/ev1/" + me).getValue());
        screen.findViewById(R.id.continue_button).performClick();
        assertTrue(screen.isFinishing());

        // Pausing and resuming MainActivity stands for returning to it; no second DynamicLink
        // start shows the link is handled once.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        idle();
        assertNull(nextDynamicLink());
    }

    @Test
    public void followerWithoutUsernameIsAskedForOneAndTheScreenClosesOnReturn() {
        ownerHasEvent("ev2", "Trip");
        // Opens the link for a follower without a username.
        DynamicLink screen = start(DynamicLink.class, openLink("puid=" + owner + "&peid=ev2", ""));

        screen.findViewById(R.id.continue_button).performClick();
        assertEquals(".UserDetails", nextStarted(screen));
        // The screen stays open while UserDetails is shown and finishes when it resumes.
        assertFalse(screen.isFinishing());
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherLinksGiveTheirMessages() {
        Map<String, Object> profile = new HashMap<>();
        profile.put("username", "Olga");
        write("userprofile/" + owner, profile);

        // A link to one's own event starts no DynamicLink and only leaves a message.
        assertNull(openLink("puid=" + me + "&peid=ev3", "Me"));
        assertEquals("This is your own event.", prefs().getString("linkmessage", ""));
        stopStarted();

        // A deleted event still opens DynamicLink, which shows the stored message.
        assertEquals(".DynamicLink", openLink("puid=" + owner + "&peid=gone", "Me").getComponent().getShortClassName());
        assertEquals("This event has been deleted.", prefs().getString("linkmessage", ""));
        stopStarted();

        // A link without "peid" follows the user, with the name read from "userprofile".
        openLink("puid=" + owner, "Me");
        assertEquals("You are now following Olga", prefs().getString("linkmessage", ""));
        assertEquals(owner, prefs().getString("linkuserid", ""));
        stopStarted();

        // An id with no profile written counts as a user that no longer exists.
        openLink("puid=" + tag + "nobody&peid=wc", "Me");
        assertEquals("This user no longer exists.", prefs().getString("linkmessage", ""));
    }
}
