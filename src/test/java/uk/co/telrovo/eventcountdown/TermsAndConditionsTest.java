/*
 * Checks the terms screen with stored preferences. It shows the stored terms text, and its two
 * buttons start view intents for the terms and privacy pages. Agreeing writes the version and date
 * under the user's record, sets tandcvalid to 1 and starts IntroZero.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class TermsAndConditionsTest extends AppTest {

    @Test
    public void showsStoredTermsOpensBothLinksAndRecordsAgreement() {
        // The screen is expected to take the user id, version and text from these preferences, so
        // they are set before it starts.
        prefs().edit()
                .putString("userid", "t1terms")
                .putString("tandcversion", "7")
                .putString("tandctext", "These are the terms.")
                .apply();
        TermsAndConditions terms = start(TermsAndConditions.class);
        assertEquals("These are the terms.", ((TextView) terms.findViewById(R.id.terms_view)).getText().toString());

        terms.findViewById(R.id.link_button).performClick();
        Intent link = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://company.example/terms.html", link.getDataString());
        terms.findViewById(R.id.policy_link_button).performClick();
        assertEquals("https://company.example/privacypolicy.html", shadowOf(terms).getNextStartedActivity().getDataString());

        terms.findViewById(R.id.agree_button).performClick();
        // The agree click's database write and next start only show after the looper runs.
        idle();
        DataSnapshot user = read("userdetails/t1terms");
        assertEquals("7", user.child("policyno").getValue(String.class));
        assertEquals(new EventDateTime("", 1).getLongDate(), user.child("policydate").getValue(String.class));
        assertEquals(1, prefs().getInt("tandcvalid", 0));
        assertEquals(".IntroZero", nextStarted(terms));
    }
}
