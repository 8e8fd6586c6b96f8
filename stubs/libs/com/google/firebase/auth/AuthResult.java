// Stand-in for com.google.firebase.auth (Firebase Authentication; not served by any registry), written for this project: only the members the app calls.
// The result of a sign-in: the user signed in.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
