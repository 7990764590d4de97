/*
 * Tests the upgrade screen against the purchases library. The screen shows the yearly price of the
 * current offering, and a purchase or a restore of an already-owned product makes the user premium
 * only when the store answers paid. Purchases.setStoreAnswersPaidForTesting switches that answer.
 * A paid result writes usertype "premium" to both the preferences and userdetails in the database,
 * sets signedup to "no", stamps lastupdated and moves on to CreateLogin. The @After hook sets the
 * answer back to unpaid, so test order does not matter.
 */
package uk.co.telrovo.eventcountdown;

import android.widget.Button;
import android.widget.TextView;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GoPremiumTest extends AppTest {

    /**
     * Runs after every test so that a test which set the store to paid cannot carry that into the
     * next.
     */
    @After
    public void storeAnswersUnpaidAgain() {
        Purchases.setStoreAnswersPaidForTesting(false);
    }

    /** A free user with a database record under a user id of this test's own. */
    private static String freeUser(String name) {
        // nanoTime makes each user id fresh, so this userdetails record starts as "free" for this
        // test alone.
        String userId = "t5-" + name + "-" + System.nanoTime();
        prefs().edit().putString("userid", userId).putString("usertype", "free").apply();
        write("userdetails/" + userId + "/usertype", "free");
        return userId;
    }

    /**
     * Asks the library for offerings and returns the formatted price of the current offering's
     * annual package, the text the screen should show.
     */
    private static String offeredPrice() {
        // A one-slot array lets the anonymous callback hand its value back, since a local it
        // captures must be effectively final.
        String[] price = new String[1];
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                price[0] = offerings.getCurrent().getAnnual().getProduct().getPrice().getFormatted();
            }

            @Override
            public void onError(PurchasesError error) {
            }
        });
        // idle lets the callback run before the slot is read; if onError is called instead, the
        // slot stays null.
        idle();
        return price[0];
    }

    @Test
    public void showsTheOfferedPriceAndAnUnpaidPurchaseGrantsNothing() {
        String userId = freeUser("unpaid");
        GoPremium screen = start(GoPremium.class);

        assertEquals(offeredPrice() + " per year, cancel anytime",
                ((TextView) screen.findViewById(R.id.goprice)).getText().toString());
        Button upgrade = screen.findViewById(R.id.goupgradebutton);
        assertTrue(upgrade.isEnabled());

        upgrade.performClick();
        idle();

        assertEquals("free", prefs().getString("usertype", ""));
        assertEquals("free", read("userdetails/" + userId + "/usertype").getValue(String.class));
        // An unpaid purchase starts nothing and leaves the screen open.
        assertNull(nextStarted(screen));
        assertFalse(screen.isFinishing());

        // The continue button opens PremiumReward and sets currfrag to 1.
        screen.findViewById(R.id.gocontinuebutton).performClick();
        assertEquals(".PremiumReward", nextStarted(screen));
        assertEquals(1, prefs().getInt("currfrag", 0));
    }

    @Test
    public void aPaidPurchaseWithThePremiumEntitlementMakesTheUserPremium() {
        String userId = freeUser("paid");
        GoPremium screen = start(GoPremium.class);
        // The paid answer is switched on only after the screen has started, so only the purchase
        // sees it.
        Purchases.setStoreAnswersPaidForTesting(true);

        screen.findViewById(R.id.goupgradebutton).performClick();
        idle();

        assertEquals("premium", prefs().getString("usertype", ""));
        assertEquals("no", prefs().getString("signedup", ""));
        assertFalse(prefs().getString("lastupdated", "").isEmpty());
        assertEquals("premium", read("userdetails/" + userId + "/usertype").getValue(String.class));
        assertEquals("no", read("userdetails/" + userId + "/signedup").getValue(String.class));
        assertEquals(".CreateLogin", nextStarted(screen));
        assertTrue(screen.isFinishing());
    }

    /** A product the store says is already owned is restored, and counts only when it is paid. */
    @Test
    public void alreadyPurchasedRestoresAndGrantsOnlyAPaidPremium() {
        String userId = freeUser("restore");
        GoPremium screen = start(GoPremium.class);
        // The listener is called directly with ProductAlreadyPurchasedError to reach the restore
        // path without making a purchase.
        PurchaseListener listener = new PurchaseListener(screen);
        PurchasesError owned = new PurchasesError(PurchasesErrorCode.ProductAlreadyPurchasedError);

        // On the first call the store still answers unpaid, so the restore grants nothing.
        listener.onError(owned, false);
        idle();
        assertEquals("free", prefs().getString("usertype", ""));
        assertNull(nextStarted(screen));

        Purchases.setStoreAnswersPaidForTesting(true);
        // The same error once the store answers paid makes the user premium in both places and
        // opens CreateLogin.
        listener.onError(owned, false);
        idle();
        assertEquals("premium", prefs().getString("usertype", ""));
        assertEquals("premium", read("userdetails/" + userId + "/usertype").getValue(String.class));
        assertEquals(".CreateLogin", nextStarted(screen));
    }

    @Test
    public void helloPremiumClosesOnItsButton() {
        HelloPremium hello = start(HelloPremium.class);

        hello.findViewById(R.id.justbutton).performClick();

        assertTrue(hello.isFinishing());
    }
}
