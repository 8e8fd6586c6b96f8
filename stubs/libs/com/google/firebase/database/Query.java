// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// A location in the in-process database with an ordering of its children.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    /** Path of the child value the children are ordered by; null orders them by key. */
    final List<String> orderBy;

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    /** The same location with its children ordered by the value at the given child path. */
    public Query orderByChild(String path) {
        return new Query(database, this.path, Nodes.split(path));
    }

    /**
     * The children already there arrive first through onChildAdded, in this query's order; later
     * writes below this location arrive as added, changed, moved or removed children.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, orderBy, listener);
        return listener;
    }

    /** No further events reach the listener (events already posted are still delivered). */
    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }

    /** The value at this location as it is now, delivered once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }
}
