/*
 * Tests the invite screen's share button, which sends the event as a plain-text share that ends
 * with a link. With no stored link the screen builds one, saves it as the event's eventdynlink in
 * the database and in the examdynlink preference, and shares it. With a stored link it reuses that
 * link and writes nothing. A user with no name is also sent to UserDetails after sharing.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteTest extends AppTest {

    private final String userId = "t4inv" + UUID.randomUUID();

    /**
     * Seeds the user, event id, event name, user name and stored link, then starts the screen; an
     * empty storedLink means no link exists yet.
     */
    private Invite openInvite(String username, String storedLink) {
        prefs().edit().putString("userid", userId).putString("examid", "ev1")
                .putString("examname", "Party").putString("username", username)
                .putString("examdynlink", storedLink).apply();
        return start(Invite.class);
    }

    private static String sharedText(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void firstShareBuildsTheEventLinkStoresItAndSharesIt() {
        Invite invite = openInvite("Ann", "");
        invite.findViewById(R.id.share_button).performClick();
        idle();

        String link = read("userevents/" + userId + "/ev1/eventdynlink").getValue(String.class);
        assertEquals(link, prefs().getString("examdynlink", ""));
        // The built link carries its target in the link query parameter, and that target holds the
        // user id as puid and the event id as peid.
        assertEquals("https://daysleft.example/dl/?puid=" + userId + "&peid=ev1",
                Uri.parse(link).getQueryParameter("link"));
        String text = sharedText(shadowOf(invite).getNextStartedActivity());
        // The share text opens with the user name and event name and ends with the link.
        assertTrue(text.startsWith("Ann is counting down to Party with Event Countdown"));
        assertTrue(text.endsWith(link));
    }

    @Test
    public void storedLinkIsReusedAndAUserWithoutNameIsAskedForOne() {
        Invite invite = openInvite("", "https://x.example/stored");
        invite.findViewById(R.id.share_button).performClick();
        idle();

        assertTrue(sharedText(shadowOf(invite).getNextStartedActivity()).endsWith("\nhttps://x.example/stored"));
        // The share comes first and UserDetails is the next start after it, with iShareName set to
        // 1.
        assertEquals(".UserDetails", nextStarted(invite));
        assertEquals(1, prefs().getInt("iShareName", 0));
        // A reused link is not written back to the event record.
        assertNull(read("userevents/" + userId + "/ev1/eventdynlink").getValue());
    }
}
