/*
 * Tests where Login sends a user. A signed-out user gets a new user id, a userdetails record with
 * usercats "y" and six category records, then goes to NewZero. A known user goes to MainActivity,
 * or to IntroZero when uses is 0.
 */
package uk.co.telrovo.eventcountdown;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest extends AppTest {

    @Test
    public void newUserIsSignedInGivenCategoriesAndSentToNewZero() {
        FirebaseAuth.getInstance().signOut();
        Login login = start(Login.class);

        String userId = prefs().getString("userid", "");
        assertFalse(userId.isEmpty());
        DataSnapshot user = read("userdetails/" + userId);
        assertEquals("y", user.child("usercats").getValue(String.class));
        // Six category records are written for the new user.
        assertEquals(6, read("usercats/" + userId).getChildrenCount());
        assertEquals(".NewZero", nextStarted(login));

        // Once the started screens are stopped, a usertype change in the database leaves the
        // refresh preference at "no", so nothing Login set up rewrites it.
        stopStarted();
        prefs().edit().putString("refresh", "no").apply();
        write("userdetails/" + userId + "/usertype", "premium");
        assertEquals("no", prefs().getString("refresh", ""));
    }

    @Test
    public void returningUserOfThisVersionGoesToMainActivity() {
        start(Login.class);
        // The first start sets up the user, and uses 1 then marks a returning user.
        prefs().edit().putInt("uses", 1).apply();

        assertEquals(".MainActivity", nextStarted(start(Login.class)));
    }

    @Test
    public void firstUseOfAKnownUserShowsTheIntro() {
        start(Login.class);
        stopStarted();
        // uses 0 sends a known user to the intro and raises uses to 1.
        prefs().edit().putInt("uses", 0).apply();

        assertEquals(".IntroZero", nextStarted(start(Login.class)));
        assertEquals(1, prefs().getInt("uses", 0));
    }
}
