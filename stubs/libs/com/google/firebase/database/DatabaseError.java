// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// The error a listener is given when the database refuses a read or write.
package com.google.firebase.database;

/**
 * The in-process database has no access rules and no network, so none of its operations fail;
 * listeners still receive this type in onCancelled as the app's listeners expect.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
