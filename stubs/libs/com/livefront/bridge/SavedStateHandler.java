// Stand-in for com.livefront:bridge (Bridge; not served by any registry), written for this project: only the members the app calls.
// Saves and restores the state of an object (an activity or fragment) in a Bundle.
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {

    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
