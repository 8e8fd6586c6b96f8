// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// Entry point of the activity recognition client.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
