// Stand-in for com.google.firebase.auth.FirebaseUser of Firebase Authentication (firebase-auth,
// not served here): an account of the in-memory sign-in service in FirebaseAuth. An anonymous
// account has no email until one is linked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Attaches the credential's email and password to this account. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (email != null) {
            return Tasks.forException(
                    new Exception("User has already been linked to the given provider."));
        }
        if (auth.accounts.containsKey(credential.email)) {
            return Tasks.forException(
                    new Exception("The email address is already in use by another account."));
        }
        // The email format and password length are not checked here, unlike the real service,
        // which rejects weak passwords.
        email = credential.email;
        password = credential.password;
        auth.accounts.put(email, this);
        return Tasks.forResult(() -> this);
    }

    public Task<Void> updateEmail(String email) {
        FirebaseUser owner = auth.accounts.get(email);
        if (owner != null && owner != this) {
            return Tasks.forException(
                    new Exception("The email address is already in use by another account."));
        }
        auth.accounts.remove(this.email);
        this.email = email;
        auth.accounts.put(email, this);
        return Tasks.forResult(null);
    }
}
