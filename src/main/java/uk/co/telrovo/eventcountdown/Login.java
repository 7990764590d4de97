/*
 * Signs the user in on launch, syncs their record with the Firebase Realtime Database, and opens
 * the next screen. onCreate loads the stored id, reset flag and dialog texts into fields, and
 * onStart attaches the auth listener. When auth state changes, a reset or an empty stored id
 * clears local data and leads to anonymous sign-in; a stored id with a signed-in user loads
 * details at once. Sign-in success also calls loadUserDetails, whose database listener writes the
 * user record and preferences and, once per activity, starts the next screen. onStop detaches both
 * listeners.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

// Handles login and user details

public class Login extends Activity {

    FirebaseAnalytics analytics;
    FirebaseAuth auth;
    FirebaseAuth.AuthStateListener authListener;
    DatabaseReference userRef, categoryRef;
    private FirebaseDatabase database;
    FirebaseUser currentUser;
    ValueEventListener userListener;
    /**
     * userId holds "" until a sign-in or stored id supplies one, and several checks below depend
     * on that empty value.
     */
    String userType, diagUser, errorTitle, errorMessage, okLabel, storedVersion,
            userId, resetFlag, lastAccess, deviceInfo, language, androidId;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * launched is set once the next screen starts, so later database callbacks only refresh data;
     * newUser routes that first launch to the new-user screen.
     */
    Boolean launched, newUser;
    private static String appVersion = "2.999";

    /**
     * Without a network this does nothing, and no dialog is shown from here.
     */
    private void signInAnonymously() {

        if (isNetworkAvailable()) {

            final Login thisLogin = this;
            // The listener is tied to this activity, so it is dropped if the activity stops before
            // the task ends.
            auth.signInAnonymously().addOnCompleteListener(thisLogin, (task) -> {
                thisLogin.onSignInComplete(task);
            });
        }


    }


    // creates the default user categories

    private void createUserCategories() {

        // Only the first six entries of this array are read, so it must hold at least six.
        TypedArray defaultUserCats = getResources().obtainTypedArray(R.array.taken);
        for (int i = 0; i < 6; i++) {

            String defaultUserCat = defaultUserCats.getText(i).toString();
            // Each category key joins the user id twice, e.g. id "abc" and title "Work" give
            // usercats/abc/abcWork.
            categoryRef = database.getReference("usercats/" + userId + "/" + userId + defaultUserCat);
            categoryRef.child("title").setValue(defaultUserCat);

        }
        // userRef already points at this user's details, and this marker stops onDataChange from
        // creating the categories again.
        userRef.child("usercats").setValue("y");


    }


    // gets the Android ID


    private void loadAndroidId() {

        androidId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);


    }


    // generates a random number for encoding the diagnostics id


    private int nextRandomIndex() {

        // Draws 0 to 61 and returns 0 to 60: 0 and 1 both give 0, and 5 gives 4.
        int number = new Random().nextInt(62);
        if (number - 1 == -1) {
            return number;
        } else {
            return number - 1;
        }
    }



    private boolean isNetworkAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    private static void onSignInErrorOk(DialogInterface dialog, int whichButton) {
        // Ends the whole process, since the app cannot go on without a signed-in user.
        System.exit(0);

    }


    private void onSignInComplete(Task task) {
        // On success the new anonymous user's id replaces any stored one before its details load.
        if (task.isSuccessful()) {
            currentUser = auth.getCurrentUser();
            userId = currentUser.getUid();
            loadUserDetails();
        } else {
            // Firebase sign-in error
            showSignInError();
        }
    }

    private void showSignInError() {
        new AlertDialog.Builder(Login.this)
                .setTitle(errorTitle)
                .setMessage(errorMessage)
                .setPositiveButton(okLabel, (dialog, whichButton) -> {
                    onSignInErrorOk(dialog, whichButton);
                })
                .show();
    }

    private static void onNoNetworkOk(DialogInterface dialog, int whichButton) {
        System.exit(0);
    }


    private void onAuthStateChanged(FirebaseAuth firebaseAuth) {

        currentUser = auth.getCurrentUser();

        // Reset user
        if ((resetFlag.equals("Y") || userId.equals("")) && !launched) {
            // Signs the old user out once, so the anonymous sign-in below makes a new account.
            if (resetFlag.equals("Y")) {
                auth.signOut();
                resetFlag = "N";
            }
            // Clearing the user and id sends control to the anonymous sign-in branch below.
            currentUser = null;
            userId = "";
            // Local counters and lists are wiped, and newUser routes the first launch to the
            // new-user screen.
            prefsEditor.putInt("numicons", 0);
            prefsEditor.putInt("uses", 0);
            prefsEditor.putString("reset", "N");
            newUser = true;
            prefsEditor.putString("usertype", "free");
            prefsEditor.putString("widgetEvents", "");
            prefsEditor.putString("defaultCats", "N");
            prefsEditor.apply();

        }

        // Details load at once only when a stored id and a signed-in user both exist.
        if (!(userId.equals("")) && (currentUser != null)) {

            // A cloud id that differs from the stored one wins, and the stored id is overwritten
            // later in onDataChange.
            if (!currentUser.getUid().equals(userId)) {
                userId = currentUser.getUid();
            }

            String defaultCats = prefs.getString("defaultcats", "N");

            // get user details from cloud
            loadUserDetails();

        } else {

            // With no network, or with a user still signed in but no stored id, the error dialog
            // shows and its button ends the process.
            if (isNetworkAvailable() && (currentUser == null)) {
                // create new user
                signInAnonymously();
            } else {
                new AlertDialog.Builder(Login.this)
                        .setTitle(errorTitle)
                        .setMessage(errorMessage)
                        .setPositiveButton(okLabel, (dialog, whichButton) -> {
                            onNoNetworkOk(dialog, whichButton);
                        })
                        .show();
            }
        }
    }


    /**
     * Builds four characters from the alphabet string, each picked by nextRandomIndex.
     */
    public String generateRandomCode() {
        StringBuilder sb = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(nextRandomIndex()));
        }

        return sb.toString();
    }


    // builds the device information string

    public void logDeviceInfo() {


        // The result looks like "android : 13 : TIRAMISU : sdk=33".
        StringBuilder sb = new StringBuilder();
        sb.append("android : ").append(Build.VERSION.RELEASE);

        for (Field field : Build.VERSION_CODES.class.getFields()) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the object argument is ignored; a field that fails to
                // read keeps -1 and never matches.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
                e.printStackTrace();
            }

            // Every constant equal to the running SDK level is appended, so two names sharing a
            // level both appear.
            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(" : ").append(fieldName).append(" : ");
                sb.append("sdk=").append(fieldValue);
            }
        }

        deviceInfo = sb.toString();


    }


    public void loadUserDetails() {

        logDeviceInfo();


        // currentUser must be non-null here, since both callers reach this only after a user is
        // signed in.
        if (currentUser.getUid() != null) {
            userId = currentUser.getUid();
        }
        // A new sign-in calls this from both the sign-in and the auth state callbacks, so the
        // listener attached by the first call is removed before it is replaced.
        if (userListener != null) {
            userRef.removeEventListener(userListener);
        }
        // The reference is rebuilt for the current id, replacing the userdetails root set in
        // onCreate.
        userRef = database.getReference("userdetails/" + userId);
        userRef.keepSynced(true);

        userListener = new  ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // A cancelled read shows the same sign-in error, whose button ends the process.
                showSignInError();
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int uses;
                Intent intent;

                // These values are read from the snapshot before the writes below overwrite
                // version in the cloud.
                userType = (String) snapshot.child("usertype").getValue(String.class);
                storedVersion = (String) snapshot.child("version").getValue(String.class);
                String storedUserCat = (String) snapshot.child("usercats").getValue(String.class);

                if (userType == null) {
                    userType = "free";
                }

                if (storedUserCat == null) {
                    createUserCategories();
                }


                // These writes change the user record, so the listener fires again; launched keeps
                // that call from opening another screen.
                lastAccess = new EventDateTime("", 1).getNormalizedDateTime();
                userRef.child("lastaccess").setValue(lastAccess);
                userRef.child("os").setValue(deviceInfo);
                userRef.child("did").setValue(androidId);

                userRef.child("version").setValue(appVersion);

                prefsEditor.putString("userid", userId);
                prefsEditor.putString("usertype", userType);
                prefsEditor.putString("os", deviceInfo);
                prefsEditor.putString("did", androidId);
                prefsEditor.putString("version", appVersion);
                prefsEditor.putString("refresh", "yes");
                diagUser = prefs.getString("diaguser", "");
                // The diagnostics id, four random characters, the user id and four more, is built
                // again only when missing or made for another id.
                if (diagUser.equals("") || (!diagUser.contains(userId))) {
                    prefsEditor.putString("diaguser", generateRandomCode() + userId + generateRandomCode());

                }

                prefsEditor.putInt("adint", 0);

                prefsEditor.putInt("currfrag", 1);

                prefsEditor.apply();

                // A record with no version counts as the current version, so it does not force the
                // intro screen.
                if (storedVersion == null) {
                    storedVersion = appVersion;
                }

                if (!launched) {

                    // Stored uses 3 with a matching version gives 4 and opens the main screen;
                    // stored uses 0 gives 1 and opens the intro, which also resets uses to 1.
                    uses = (prefs.getInt("uses", 0) + 1);
                    if (newUser) {
                        intent = new Intent(Login.this, NewZero.class);
                    } else {
                        if (appVersion.equals(storedVersion) && uses > 1) {
                            intent = new Intent(Login.this, MainActivity.class);
                        } else {
                            intent = new Intent(Login.this, IntroZero.class);
                            uses = 1;
                        }
                    }
                    prefsEditor.putInt("uses", uses);
                    prefsEditor.apply();

                    FirebaseCrashlytics.getInstance().setUserId(userId);

                    startActivity(intent);
                    finish();
                    // Set after finish so any further onDataChange from this activity skips the
                    // launch block.
                    launched = true;

                }


            }


        };
        // Listener stays attached until onStop, so later writes above can re-trigger onDataChange.
        userRef.addValueEventListener(userListener);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);


        analytics = FirebaseAnalytics.getInstance(this);

        auth = FirebaseAuth.getInstance();
        database = DatabaseProvider.getDatabase();

        // A starting reference lets onStop remove the listener even before a user-specific one
        // exists.
        userRef = database.getReference("userdetails/");

        launched = false;

        // Shared prefs
        prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        newUser = false;

        // Current language
        language = Locale.getDefault().getLanguage();
        prefsEditor.putString("lang", language);
        prefsEditor.apply();

        // An empty id here means no user has been stored, and onAuthStateChanged then starts the
        // reset path.
        userId = prefs.getString("userid", "");

        resetFlag = prefs.getString("reset", "N");

        // The dialog texts are loaded now because the auth and database callbacks may show the
        // dialog at any time.
        int errorTitleId = getResources().getIdentifier("login_error_title", "string", getPackageName());
        errorTitle = this.getResources().getString(errorTitleId);

        int errorMessageId = getResources().getIdentifier("login_error_text", "string", getPackageName());
        errorMessage = this.getResources().getString(errorMessageId);

        int okLabelId = getResources().getIdentifier("ok", "string", getPackageName());
        okLabel = this.getResources().getString(okLabelId);

        logDeviceInfo();


        loadAndroidId();


        // Handles state changes of the user
        authListener = firebaseAuth -> {

            onAuthStateChanged(firebaseAuth);


        };


    }


    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);


    }


    @Override
    public void onStop() {
        super.onStop();
        // Detaching both listeners ends database and auth callbacks once the activity is no longer
        // visible.
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        if (userListener != null) {
            userRef.removeEventListener(userListener);
        }

    }


}// activity
