// Stand-in for com.livefront:bridge (Bridge; not served by any registry), written for this project: only the members the app calls.
// Holds the handlers that save and restore object and view state for the process (the app sets them up and
// calls no saving or restoring through Bridge itself).
package com.livefront.bridge;

import android.content.Context;

public final class Bridge {

    private static SavedStateHandler savedStateHandler;
    private static ViewSavedStateHandler viewSavedStateHandler;

    private Bridge() {
    }

    /** Sets up Bridge once for the process with the handlers that do the saving and restoring. */
    public static void initialize(Context context, SavedStateHandler savedStateHandler,
                                  ViewSavedStateHandler viewSavedStateHandler) {
        Bridge.savedStateHandler = savedStateHandler;
        Bridge.viewSavedStateHandler = viewSavedStateHandler;
    }
}
