/*
 * Invitation screen for the event stored under examname: it shows a tinted icon and a text built
 * from countdown_to, the event name and with_friends_family, with buttons to close, share or play
 * a video. Sharing needs a link. A link cached under examdynlink is reused. Otherwise share builds
 * a long dynamic link from userid and examid and shortens it through Firebase Dynamic Links, and
 * onLinkCreated then stores the short link in the realtime database and in preferences before
 * sending. Either path ends in an ACTION_SEND intent whose text and subject come from
 * ShareMessage.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Objects;

public class Invite extends Activity {

    /**
     * prefs and prefsEditor both open MyPreferences, so values written through the editor are seen
     * by later reads of prefs once apply is called.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    Button closeButton;
    Button shareButton;
    Button youtubeButton;
    String examName;
    String userName;
    String shareText;
    String countdownLabel;
    /**
     * Holds the short link once it is known. An empty string or a single space means none has been
     * made yet, which share tests before creating one.
     */
    String dynamicLink;
    ImageView iconImage;
    TextView titleText;
    Resources resources;
    Uri dynamicLinkUri;

    FirebaseDatabase database;
    DatabaseReference eventReference;

    /**
     * Runs on the main thread when shortening finishes. A failed task is ignored, so nothing is
     * stored or shared and the user can tap Share again.
     */
    private void onLinkCreated(final String userId, final String eventId, final Context context, final Task<ShortDynamicLink> task) {

        if (task.isSuccessful()) {
            Uri shortLink = task.getResult().getShortLink();
            // requireNonNull throws NullPointerException if the result carries no short link.
            dynamicLink = Objects.requireNonNull(shortLink).toString();

            database = DatabaseProvider.getDatabase();
            // The link is saved per user and event at userevents/userId/eventId/eventdynlink, and
            // is also kept in preferences and in this field, so later shares skip link creation.
            eventReference = database.getReference("userevents/" + userId + "/" + eventId);
            eventReference.child("eventdynlink").setValue(dynamicLink);
            prefsEditor.putString("examdynlink", dynamicLink);
            prefsEditor.apply();

            // Share the exam added for this user
            ShareMessage shareMessage = new ShareMessage(userName, dynamicLink, examName, context);
            String shareMessageText = shareMessage.getMessage();
            String subject = shareMessage.getAppName();
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, shareMessageText);
            startActivity(intent);

        }
    }

    private void onCloseClicked(View view) {
        closeButton.setEnabled(false);
        finish();
    }

    private void onShareClicked(View view) {
        share(view.getContext());
    }

    private void onYoutubeClicked(View view) {
        // startActivity returns without waiting for the video to open, so the button is enabled
        // again at once; the disable only spans this call.
        youtubeButton.setEnabled(false);

        String url = "http://www.youtube.com/watch?v=JrNqmET50f8";

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        youtubeButton.setEnabled(true);
    }

    /**
     * Shares the current event, creating a link only when none is cached. context is passed
     * through to ShareMessage.
     */
    public void share(final Context context) {
        String eventId = prefs.getString("examid", "");
        String userId = prefs.getString("userid", "");

        // Trigger the userdetails dialog
        if(userName.length() == 0) {
            // Opening UserDetails does not stop this method: after the flag is set, the link and
            // share below still run with the name read in onCreate.
            prefsEditor.putInt("iShareName", 1);
            prefsEditor.apply();
            this.startActivity(new Intent(this, UserDetails.class));
        }
        else {
            prefsEditor.putInt("iShareName", 0);
            prefsEditor.apply();
        }
        final String iOSBundleId = "com.example.daysleft";
        final String iOSAppCode = "YOUR_APP_CODE";

        // The deep link carries the user id as puid and the event id as peid. Empty strings are
        // used if those preferences are missing.
        final String deepLink = "https://daysleft.example/dl/?puid=" + userId + "&peid=" + eventId;

        int sharedFromId = resources.getIdentifier("with_eventcountdown",
                "string", this.getPackageName());
        String sharedFrom = resources.getString(sharedFromId);

        // Get the Share Message for the Subject Footer
        int countdown_id = resources.getIdentifier("countdown_to2",
                "string", this.getPackageName());
        String countdown_to = resources.getString(countdown_id);

        int withAppId = resources.getIdentifier("with_eventcountdown2",
                "string", this.getPackageName());
        String withApp = resources.getString(withAppId);

        shareText = userName + " " + countdown_to + " " + examName + " " + withApp;

        if(dynamicLink.equals("") || dynamicLink.equals(" ")) {

            // buildDynamicLink only assembles the long link URI locally. The minimum Android app
            // version 58 and the social preview title, description and image are encoded in it.
            dynamicLinkUri = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(deepLink))
                    .setDomainUriPrefix(iOSAppCode + ".app.goo.gl")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(58).build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(iOSBundleId).setAppStoreId("YOUR_APP_STORE_ID").build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(examName).setDescription(countdownLabel + " " + examName + " " + sharedFrom).setImageUrl(Uri.parse("https://daysleft.example/images/icon.png")).build())
                    .buildDynamicLink().getUri();

            // Shortening is asynchronous. Because the listener is bound to this activity, the
            // callback is dropped if the activity stops first.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(dynamicLinkUri)
                    .buildShortDynamicLink()
                    .addOnCompleteListener(this, task -> onLinkCreated(userId,eventId, context, task));
        }
        else {
            // Share the exam added for this user
            ShareMessage shareMessage = new ShareMessage(userName, dynamicLink, examName, context);
            String shareMessageText = shareMessage.getMessage();
            String subject = shareMessage.getAppName();
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, shareMessageText);
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite);

        resources = this.getResources();

        prefs = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).edit();

        examName = prefs.getString("examname", "");
        userName = prefs.getString("username", "");
        // A missing examdynlink reads as empty, so the first share creates a link.
        dynamicLink = prefs.getString("examdynlink", "");

        // Close Button
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Share Button
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this::onShareClicked);

        // Icon Image
        iconImage = findViewById(R.id.share_icon);
        int colorId = resources.getIdentifier("c5",
                "color", this.getPackageName());
        int imageId = resources.getIdentifier("col_0b",
                "drawable", this.getPackageName());
        iconImage.setImageResource(imageId);
        // MULTIPLY tints the icon by multiplying each pixel with the c5 colour.
        iconImage.setColorFilter(resources.getColor(colorId), PorterDuff.Mode.MULTIPLY);

        // Get the countdown label
        int countdownLabelId = resources.getIdentifier("countdown_to",
                "string", this.getPackageName());
        countdownLabel = resources.getString(countdownLabelId);

        // Get the Share Message for the Countdown Footer
        int countdown_id = resources.getIdentifier("with_friends_family",
                "string", this.getPackageName());
        String share_countdown = resources.getString(countdown_id);

        // Set the Share Message
        shareText = countdownLabel + " " + examName + " " + share_countdown;
        // The title shows the text just built. share later overwrites shareText with a version
        // that includes the user name, but that does not change this title.
        titleText = findViewById(R.id.invite_text);
        titleText.setText(shareText);

        // Youtube Button
        youtubeButton = findViewById(R.id.movie_button);
        youtubeButton.setOnClickListener(this::onYoutubeClicked);

    }
}
