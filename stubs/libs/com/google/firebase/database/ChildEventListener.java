// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// Receives the children of a location as they are added, changed, removed or moved.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
