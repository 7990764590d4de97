// Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database
// client (firebase-database, not served here): hears the data at a location or query.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
