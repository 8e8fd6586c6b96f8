// Stand-in for com.google.firebase.auth (Firebase Authentication; not served by any registry), written for this project: only the members the app calls.
// Sign-in state of one Firebase app; anonymous sign-in succeeds at once with a new user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /** The sign-in state of the given app, one per app name for the life of the process. */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    /** The signed-in user, or null before any sign-in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as a new anonymous user, or keeps the anonymous user already signed
     * in; the state listeners are told when the user changes.
     */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        boolean changed = false;
        synchronized (this) {
            user = currentUser;
            if (user == null) {
                user = new FirebaseUser();
                currentUser = user;
                changed = true;
            }
        }
        if (changed) notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    /** The listener is called on the main looper with the current state, then on each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> {
                if (listeners.contains(listener)) listener.onAuthStateChanged(this);
            });
        }
    }

    /** Told on the main looper about the sign-in state. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
