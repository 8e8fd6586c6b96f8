// Stand-in for com.livefront:bridge (Bridge; not served by any registry), written for this project: only the members the app calls.
// Saves and restores the state of a view around its own saved Parcelable state.
package com.livefront.bridge;

import android.os.Parcelable;
import android.view.View;

public interface ViewSavedStateHandler {

    <T extends View> Parcelable saveInstanceState(T target, Parcelable state);

    <T extends View> Parcelable restoreInstanceState(T target, Parcelable state);
}
