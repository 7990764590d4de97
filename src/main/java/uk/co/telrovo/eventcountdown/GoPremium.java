/*
 * Sells the annual premium plan. On create it reads the user id from the shared "MyPreferences"
 * store and asks RevenueCat for the current offering. When the offering arrives, the screen shows
 * its formatted price and keeps its first available package for the purchase button. Tapping
 * purchase logs the stored user id into RevenueCat, buys that package and hands the result to a
 * PurchaseListener, which calls back into activatePremium on success. activatePremium marks the
 * user premium in preferences and, when a user id exists, under userdetails/<id> in Firebase, then
 * moves on to CreateLogin.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class GoPremium extends Activity {
    Button continueButton;
    Button purchaseButton;
    TextView priceText;
    ImageView backgroundImage;
    String userType;
    String userId;
    private SharedPreferences.Editor prefsEditor;
    private FirebaseDatabase firebaseRoot;

    Resources resources;
    /**
     * Filled only by the offerings callback; until it runs, both this list and annualPackage stay
     * null.
     */
    List availablePackages;
    com.revenuecat.purchases.Package annualPackage;

    private SharedPreferences prefs;

    /**
     * Stores currfrag 1 before opening PremiumReward; this activity is not finished, so back
     * returns here.
     */
    private void onContinueClicked(View view) {
        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();

        Intent premiumReward = new Intent(GoPremium.this, PremiumReward.class);
        GoPremium.this.startActivity(premiumReward);
    }

    /**
     * Logs in with the stored id first, so the purchase is recorded against that RevenueCat user;
     * annualPackage is whatever the offerings callback last stored.
     */
    private void onPurchaseClicked(View view) {
        Purchases.getSharedInstance().logIn(userId);
        Purchases.getSharedInstance().purchasePackage(this, annualPackage, new PurchaseListener(this));
    }

    /**
     * Called from PurchaseListener once the Premium entitlement is active. Preferences are written
     * first with apply, which updates the in-memory values at once, so the read below already sees
     * premium. The Firebase writes are skipped when the user id is empty, and the activity
     * finishes after starting CreateLogin, so back does not return to this screen.
     */
    public void activatePremium() {
        Calendar cal = Calendar.getInstance();
        // Local time in the yyyy-MM-dd HH:mm:ss pattern, stored as lastupdated.
        SimpleDateFormat tixitTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimestamp = tixitTimestamp.format(cal.getTime());

        prefsEditor.putString("signedup", "no");
        prefsEditor.putString("usertype", "premium");
        prefsEditor.putString("lastupdated", currentTimestamp);

        prefsEditor.putInt("currfrag", 1);
        prefsEditor.apply();

        // get the user type
        userType = prefs.getString("usertype","");

        // update user type
        if (userId.length() > 0) {
            DatabaseReference userRef= firebaseRoot.getReference("userdetails");
            DatabaseReference currentUserDetailsRef = userRef.child(userId);
            currentUserDetailsRef.child("usertype").setValue("premium");
            currentUserDetailsRef.child("signedup").setValue("no");
        }

        Intent createLogin = new Intent(GoPremium.this, CreateLogin.class);
        GoPremium.this.startActivity(createLogin);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_go_premium);

        prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        // get the usertype
        userType = prefs.getString("usertype","");

        // get the user id
        userId = prefs.getString("userid", "");

        // get resources
        resources = getResources();

        // get database
        firebaseRoot = DatabaseProvider.getDatabase();

        // get price text
        priceText = findViewById(R.id.goprice);
        continueButton = findViewById(R.id.gocontinuebutton);
        continueButton.setOnClickListener(
                (view) -> onContinueClicked(view) );

        // set the label text according to plan
        int perYearId = resources.getIdentifier("per_year", "string", getPackageName());
        String perYearText = resources.getString(perYearId);

        // enable the purchase button once data is loaded
        purchaseButton = (Button) findViewById(R.id.goupgradebutton);

        // on purchase button clicked
        purchaseButton.setOnClickListener(
                (view) -> onPurchaseClicked(view) );

        // get price text for revenuecat purchases on default plan
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                // Nothing is shown or enabled unless the current offering has an annual package,
                // and errors are ignored, so otherwise the price text and button keep their layout
                // state.
                if (offerings.getCurrent() != null && offerings.getCurrent().getAnnual() != null) {
                    String price = String.valueOf(offerings.getCurrent().getAnnual().getProduct().getPrice().getFormatted());
                    String sku = offerings.getCurrent().getAnnual().getProduct().getSku();

                    // show the price
                    int canId = resources.getIdentifier("cancel_anytime", "string", getPackageName());
                    // The label is built as "<formatted price> <per_year text>, <cancel_anytime
                    // text>".
                    priceText.setText(price + " " + perYearText + ", " + resources.getString(canId));

                    availablePackages = offerings.getCurrent().getAvailablePackages();
                    // Takes the first available package of the offering, which is the one
                    // onPurchaseClicked buys.
                    annualPackage = (com.revenuecat.purchases.Package) availablePackages.get(0);

                    purchaseButton.setEnabled(true);

                }
            }

            @Override public void onError(PurchasesError error) {}
        });


        // Set background artwork
        backgroundImage = findViewById(R.id.goartwork);

        int drawableId = resources.getIdentifier("col_0c", "drawable", getPackageName());
        backgroundImage.setImageResource(drawableId);
        // MULTIPLY scales each pixel's colour channels by darkbrown's, darkening the artwork
        // toward that colour.
        backgroundImage.setColorFilter(resources.getColor(R.color.darkbrown), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes on returning to the front whenever the stored prempage value is 2.
        if (prefs.getInt("prempage", 0) == 2) {
            finish();
        }
    }

}
