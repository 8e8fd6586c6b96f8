// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// Receives the value at a location.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
