// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// A location in the in-process database that can be written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** The location at the given path (segments separated by '/') below this one. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Nodes.join(path, Nodes.split(pathString)));
    }

    /**
     * Replaces the value here: a map (nested maps, lists, strings, numbers, booleans) or a single
     * value; null removes it. The listener is called on the main looper once the write is done.
     */
    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value, this, listener);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, Collections.<String>emptyList());
    }

    /** The database URL followed by the path. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(database.url());
        for (String segment : path) builder.append('/').append(segment);
        return builder.toString();
    }

    /** Told when a write has finished; the error is null when it succeeded. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
