package com.elvovan.maab;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovan.maab.util.Logs;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity-recognition updates requested by BeeAlarmManagerService and passes each
 * probable activity on as a local "activity_intent" broadcast with its type and confidence.
 */
public class DetectedActivitiesIntentService extends IntentService {

    private static final String TAG = "detected_activity";

    public DetectedActivitiesIntentService() {
        super("DetectedActivitiesIntentService");
    }

    /**
     * Intents without a recognition result (e.g. a plain restart) send nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        if (result == null) {
            return;
        }
        for (DetectedActivity activity : result.getProbableActivities()) {
            Logs.i(TAG, "Detected activity: " + activity.getType() + ", " + activity.getConfidence());
            Intent broadcast = new Intent(Constants.BROADCAST_DETECTED_ACTIVITY);
            broadcast.putExtra("type", activity.getType());
            broadcast.putExtra("confidence", activity.getConfidence());
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
    }
}
