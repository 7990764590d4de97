// Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database client
// (firebase-database, not served here). The in-memory database refuses no read, so no listener is
// ever cancelled and nothing makes one of these.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
