// Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Authentication (firebase-auth,
// not served here): an in-memory sign-in service for the process. Accounts with an email are
// found by it; the current user changes on sign-in, and auth-state listeners hear on the main
// looper when they are added and whenever the current user changes, as in the real client.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final FirebaseAuth instance = new FirebaseAuth();

    /** Accounts by email. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Answers the current user when it is anonymous, else signs in a new anonymous one. */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null || currentUser.email != null) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            }
            setCurrentUser(new FirebaseUser(this, uid.toString()));
        }
        FirebaseUser user = currentUser;
        // The task is already complete here, unlike the real client, whose task finishes only
        // after a server round trip.
        return Tasks.forResult(() -> user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new Exception(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception(
                    "The password is invalid or the user does not have a password."));
        }
        setCurrentUser(user);
        return Tasks.forResult(() -> user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        // Nothing is sent; only the account's existence is checked.
        return Tasks.forResult(null);
    }

    /** Signs the current user out; the listeners hear of it as of any other change. */
    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Makes user current; when that changes it, tells the listeners registered by then. */
    private void setCurrentUser(FirebaseUser user) {
        if (user != currentUser) {
            currentUser = user;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (AuthStateListener listener : new ArrayList<>(listeners)) {
                    listener.onAuthStateChanged(this);
                }
            });
        }
    }
}
