package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

// Activity to show a list of the
//  followers of a public exams
//
public class FollowersOfExam extends Activity {

    private RecyclerView recyclerView;
    private DatabaseReference reference;
    private DatabaseReference userReference, eventsReference;
    private FirebaseDatabase database;
    String userId;
    String userName;
    String userType;
    Resources resources;
    com.google.android.gms.ads.AdView adView;
    AdRequest adRequest;
    TextView nameText, initialText;
    ImageView avatarImage;
    ValueEventListener userListener, eventsListener, nameListener;
    String examId;
    int followerCount, loadedCount;
    String currentRow[], followerRows[][];
    String currentFollowerId, currentFollowerName, currentFollowerColour, shareText, shareSubject;
    ArrayList<FollowerItem> followerCards;
    ArrayList<String> followerIds;
    Button backButton, shareButton, premiumButton;
    Boolean followersLoaded, profileLoaded;

    /**
     * Starts one profile read per event id, then calls populateList only once every read has come
     * back. It runs after the events listener has filled followerIds, followerRows and followerCount.
     */
    private void loadUsers() {

        int followerNo;
        String followerId;

        // if loading names removed any existing listener
        if (eventsListener != null) {
            reference.removeEventListener(eventsListener);
        }

        // initialise flags
        profileLoaded = false;
        loadedCount = 0;

        // for each event
        for (followerNo = 0; followerNo < followerCount; followerNo++) {

            // get user id
            followerId = followerIds.get(followerNo);
            if (followerId != null) {

                // get profile for this user
                reference = database.getReference("userprofile").child(followerId);
                final int row = followerNo;
                nameListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // set name and colour in the row of this user's id, whatever order the
                        // replies arrive in
                        currentRow = followerRows[row];
                        currentRow[1] = snapshot.child("username").getValue(String.class);
                        currentRow[2] = snapshot.child("usercolour").getValue(String.class);

                        // update count of profiles loaded
                        loadedCount++;
                        // This only becomes true once every event has had a reply. If any read
                        // never returns, the list is never shown.
                        if (loadedCount == followerCount) {
                            profileLoaded = true;
                            populateList();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // a refused read counts as a reply without a profile
                        followerRows[row][1] = null;
                        loadedCount++;
                        if (loadedCount == followerCount) {
                            profileLoaded = true;
                            populateList();
                        }
                    }
                };
                // Each profile is read once, so a later change to it is not counted as a reply
                // again.
                reference.addListenerForSingleValueEvent(nameListener);
            }
        }
    }

    /**
     * Builds the card list from followerRows and attaches a fresh adapter. Rows whose name is still
     * null are skipped.
     */
    private void populateList() {
        int followerNo;

        // set up array of events to display
        followerCards = new ArrayList<>();

        // if events loaded
        if (followersLoaded == true) {
            // followerCount equals the number of children read, so every row in followerRows is visited.
            for (followerNo = 0; followerNo < followerCount; followerNo++){

                // get details of current event to show
                currentFollowerId = followerRows[followerNo][0];
                currentFollowerName = followerRows[followerNo][1];
                currentFollowerColour = followerRows[followerNo][2];

                // if profile loaded for event
                if (currentFollowerName != null) {
                    followerCards.add(new FollowerItem(currentFollowerId, currentFollowerName, currentFollowerColour));
                    currentFollowerId = null;
                    currentFollowerName = null;
                    currentFollowerColour = null;
                }
            }

            // create a new adapter for the RecyclerView to list records
            recyclerView.setAdapter(new EventAdapter(this, followerCards));
        }
    }

    /**
     * Disables the button before finish so a second tap cannot run again while the activity
     * closes.
     */
    private void onBackClicked(View v) {
        backButton.setEnabled(false);
        finish();
    }

    /**
     * The button is re-enabled straight after startActivity, so it only blocks taps during the
     * launch call itself.
     */
    private void onPremiumClicked(View v) {
        premiumButton.setEnabled(false);
        Intent intent = new Intent(FollowersOfExam.this, GoPremium.class);
        startActivity(intent);
        premiumButton.setEnabled(true);
    }

    /**
     * Sends the message built in onCreate through the system share chooser as plain text.
     */
    private void onShareClicked(View v) {
        shareButton.setEnabled(false);
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(sendIntent);
        shareButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // connect to view for this activity
        setContentView(R.layout.eventfollowersview);

        // assign view to recycler view
        recyclerView = findViewById(R.id.recylerViewEventFollowers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // load user data
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // get user and exam details
        examId = prefs.getString("examid", "");
        userId = prefs.getString("userid", "");
        userType = prefs.getString("usertype", "");
        userName = prefs.getString("username", "");

        // form message text to share
        String examName = prefs.getString("examname", "");
        String examLink = prefs.getString("examdynlink", "");
        ShareMessage eventMessage = new ShareMessage(userName, examLink, examName, this);
        shareText = eventMessage.getMessage();
        shareSubject = eventMessage.getAppName();

        resources = this.getResources();

        // Connect variable to ad view in XML
        adView = findViewById(R.id.adView);

        // Create ad request
        adRequest = new AdRequest.Builder().build();

        // Load ad into view
        adView.loadAd(adRequest);

        // get references to buttons
        backButton = findViewById(R.id.buttonBack);
        shareButton = findViewById(R.id.buttonShareToSocial);
        premiumButton = findViewById(R.id.buy_premium_button);

        // build and add premium text to button
        int idAds = getResources().getIdentifier("goodbye_ads", "string", getPackageName());
        int idPremium = getResources().getIdentifier("go_premium", "string", getPackageName());
        String onlyAds = getResources().getString(idAds);
        String goPremium = getResources().getString(idPremium);
        int sizeOnlyAds = onlyAds.length();
        int sizeGoPremium = goPremium.length();
        String premiumString = onlyAds + ' ' + goPremium;
        SpannableString spannableString = new SpannableString(premiumString);
        ForegroundColorSpan fcsNormal = new ForegroundColorSpan(Color.BLACK);
        spannableString.setSpan(fcsNormal, 0, sizeOnlyAds, 0);
        ForegroundColorSpan fcsPremium = new ForegroundColorSpan(getResources().getColor(R.color.dark_green));
        spannableString.setSpan(fcsPremium, sizeOnlyAds+1, sizeOnlyAds + sizeGoPremium + 1, 0);
        premiumButton.setText(spannableString, TextView.BufferType.SPANNABLE);

        // set up listener for back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });

        // set up listener for premium button
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPremiumClicked(v);
            }
        });

        // Hide buttons if user premium
        if (userType.equals("premium")) {
            premiumButton.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        // set up share button
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(v);
            }
        });

        // open access to database
        database = DatabaseProvider.getDatabase();

        // connect views
        nameText = findViewById(R.id.section_label);
        initialText = findViewById(R.id.initial_label);
        avatarImage = findViewById(R.id.avatar_image);

        // set up action on return from reading user profile data
        if (userId != null) {
            // keepSynced keeps this profile node cached locally so it stays up to date between
            // reads.
            reference = database.getReference("userprofile").child(userId);
            userReference = reference;
            reference.keepSynced(true);
            userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // set up colour id from colour stored in database
                    String colourCode = "c" + snapshot.child("usercolour").getValue(String.class);
                    int colourId = resources.getIdentifier(colourCode, "color", getPackageName());

                    // if name available
                    if ((userName != null) && (userName.length() > 0)) {
                        nameText.setText(userName);
                        initialText.setText(userName.substring(0, 1).toUpperCase());
                        avatarImage.setImageResource(resources.getIdentifier("cir_0", "drawable", getPackageName()));
                        // a profile without a colour gives id 0 and leaves the avatar untinted
                        if (colourId != 0) {
                            avatarImage.setColorFilter(resources.getColor(colourId), android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            // get data for user
            reference.addValueEventListener(userListener);

        }

        if (examId != null) {

            // Get exam data for user
            reference = database.getReference("pubevents").child(examId);
            eventsReference = reference;
            // Reads the exam's followers under pubevents, limited by limitToFirst(25) to the first
            // 25 children.
            Query theEvents =  reference.limitToFirst(25);
            theEvents.keepSynced(true);

            // Define listener to be fired when data read
            eventsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // initialise array to hold data
                    followerRows = new String[(int) dataSnapshot.getChildrenCount()][4];

                    // initialise counter on events read
                    followerCount = 0;
                    followersLoaded = false;
                    followerIds = new ArrayList<String>();

                    // load data for each child item under events node
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        // get a row to put the data in
                        currentRow = followerRows[followerCount];

                        // get id of this event
                        currentRow[0] = snapshot.getKey();
                        currentRow[1] = "";
                        currentRow[2] = "";
                        // Stores the reverse position: with 5 children the first row gets "5" and
                        // the last gets "1".
                        currentRow[3] = String.valueOf(dataSnapshot.getChildrenCount() - followerCount);

                        followerCount++;

                        // get id of this event
                        currentFollowerId = currentRow[0];
                        followerIds.add(currentFollowerId);

                        // if got all events from servers
                        if (followerCount == dataSnapshot.getChildrenCount()) {

                            // events are all loaded
                            followersLoaded = true;

                            // get details for event owners
                            loadUsers();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            // Add listener for data
            theEvents.addValueEventListener(eventsListener);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // remove database access listeners, each from the reference it was added to
        if (userListener != null) {
            userReference.removeEventListener(userListener);
        }
        if (eventsListener != null) {
            eventsReference.removeEventListener(eventsListener);
        }
        if (nameListener != null) {
            reference.removeEventListener(nameListener);
        }
    }

}
