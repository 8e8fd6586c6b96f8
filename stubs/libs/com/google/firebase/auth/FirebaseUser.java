// Stand-in for com.google.firebase.auth (Firebase Authentication; not served by any registry), written for this project: only the members the app calls.
// A signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    FirebaseUser() {
    }

    /** A fresh id token for this user; there is no server to refuse the user, so it always succeeds. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult());
    }
}
