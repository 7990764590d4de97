// Stand-in for com.google.firebase.auth.AuthCredential of Firebase Authentication (firebase-auth,
// not served here): an email and password to attach to an account.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
