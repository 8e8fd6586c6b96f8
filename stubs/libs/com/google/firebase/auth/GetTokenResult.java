// Stand-in for com.google.firebase.auth (Firebase Authentication; not served by any registry), written for this project: only the members the app calls.
// The result of FirebaseUser.getIdToken; the app reads nothing from it.
package com.google.firebase.auth;

public class GetTokenResult {

    GetTokenResult() {
    }
}
