// Stand-in for com.google.firebase.messaging (Firebase Cloud Messaging; needs Google's push service, which this host lacks), written for this project: only the members the app calls.
// A pushed message with its data key/value pairs; a host builds one with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data pairs (unmodifiable). */
    public Map<String, String> getData() {
        return data;
    }

    /** Builds a message addressed to the given destination (a token or "<sender>@fcm.googleapis.com"). */
    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        /** Replaces the data pairs. */
        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(Collections.unmodifiableMap(new HashMap<>(data)));
        }
    }
}
