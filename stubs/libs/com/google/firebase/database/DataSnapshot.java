// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// An unchanging view of the value at one location of the in-process database.
package com.google.firebase.database;

import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** The last segment of the location's path; null for the root. */
    public String getKey() {
        return key;
    }

    /** A Map, List, String, Long, Double or Boolean; null when there is no value. */
    public Object getValue() {
        return Nodes.toJava(node);
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return Nodes.at(node, Nodes.split(path)) != null;
    }

    /** The snapshot of the value at the given path (segments separated by '/') below this one. */
    public DataSnapshot child(String path) {
        List<String> segments = Nodes.split(path);
        return new DataSnapshot(segments.get(segments.size() - 1), Nodes.at(node, segments));
    }
}
