// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// An in-process realtime database: one tree of values per Firebase app name, with listeners called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ChildRegistration> childRegistrations = new ArrayList<>();
    private FirebaseApp app;
    /** The whole tree; null while the database is empty. Replaced, never changed, by a write. */
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The database of the given app. An app deleted and initialised again under the same name gets
     * the same tree back, without the listeners of the app it replaces.
     */
    public static FirebaseDatabase getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseDatabase database = INSTANCES.get(app.getName());
            if (database == null) {
                database = new FirebaseDatabase(app);
                INSTANCES.put(app.getName(), database);
            } else if (database.app != app) {
                database.app = app;
                synchronized (database) {
                    database.childRegistrations.clear();
                }
            }
            return database;
        }
    }

    /**
     * Accepted; the tree is kept in memory for the life of the process either way, as there is no
     * server to go offline from.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** The reference to the root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** The database URL from the app's options, used to print references. */
    String url() {
        String url = app.getOptions().getDatabaseUrl();
        return url == null ? "" : url;
    }

    /**
     * Replaces the value at the path, then, on the main looper, calls the child listeners whose
     * location the write touched and finally the completion listener (a local write cannot fail).
     */
    void write(List<String> path, Object value, DatabaseReference ref, DatabaseReference.CompletionListener listener) {
        Object node = Nodes.fromJava(value);
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Object before = root;
            root = Nodes.setAt(root, path, 0, node);
            for (ChildRegistration registration : childRegistrations) {
                registration.changes(Nodes.at(before, registration.path), Nodes.at(root, registration.path), events);
            }
        }
        mainHandler.post(() -> {
            for (Runnable event : events) event.run();
            if (listener != null) listener.onComplete(null, ref);
        });
    }

    /** Registers the listener and delivers the children already there as added, in query order. */
    void addChildListener(List<String> path, List<String> orderBy, ChildEventListener listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            ChildRegistration registration = new ChildRegistration(path, orderBy, listener);
            childRegistrations.add(registration);
            registration.changes(null, Nodes.at(root, path), events);
        }
        mainHandler.post(() -> {
            for (Runnable event : events) event.run();
        });
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        childRegistrations.removeIf(registration -> registration.listener == listener);
    }

    /** Delivers the value at the path as it is now, once. */
    void readOnce(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (this) {
            snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), Nodes.at(root, path));
        }
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }

    /** A child listener at a location, with the ordering of the query it was added to. */
    private static final class ChildRegistration {
        final List<String> path;
        final List<String> orderBy;
        final ChildEventListener listener;

        ChildRegistration(List<String> path, List<String> orderBy, ChildEventListener listener) {
            this.path = path;
            this.orderBy = orderBy;
            this.listener = listener;
        }

        /**
         * Adds the events that turn the children of {@code before} into those of {@code after}:
         * removals, then additions and changes in query order; a changed child whose ordering value
         * changed and that now follows another child is also reported as moved. Each event names
         * the child before it.
         */
        void changes(Object before, Object after, List<Runnable> events) {
            Map<String, Object> oldChildren = Nodes.children(before);
            Map<String, Object> newChildren = Nodes.children(after);
            List<String> oldOrder = Nodes.ordered(oldChildren, orderBy);
            List<String> newOrder = Nodes.ordered(newChildren, orderBy);
            for (String name : oldOrder) {
                if (!newChildren.containsKey(name)) {
                    DataSnapshot snapshot = new DataSnapshot(name, oldChildren.get(name));
                    events.add(() -> listener.onChildRemoved(snapshot));
                }
            }
            for (int i = 0; i < newOrder.size(); i++) {
                String name = newOrder.get(i);
                String previous = i == 0 ? null : newOrder.get(i - 1);
                DataSnapshot snapshot = new DataSnapshot(name, newChildren.get(name));
                if (!oldChildren.containsKey(name)) {
                    events.add(() -> listener.onChildAdded(snapshot, previous));
                } else if (!oldChildren.get(name).equals(newChildren.get(name))) {
                    events.add(() -> listener.onChildChanged(snapshot, previous));
                    if (orderBy != null && Nodes.compareValues(Nodes.at(oldChildren.get(name), orderBy),
                            Nodes.at(newChildren.get(name), orderBy)) != 0) {
                        int oldIndex = oldOrder.indexOf(name);
                        String oldPrevious = oldIndex == 0 ? null : oldOrder.get(oldIndex - 1);
                        if (previous == null ? oldPrevious != null : !previous.equals(oldPrevious)) {
                            events.add(() -> listener.onChildMoved(snapshot, previous));
                        }
                    }
                }
            }
        }
    }
}
