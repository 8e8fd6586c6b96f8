// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// What a single current-location request asks for: accuracy, how long to wait and how old a cached fix may be.
package com.google.android.gms.location;

public final class CurrentLocationRequest {

    final int priority;
    final long durationMillis;
    final long maxUpdateAgeMillis;

    private CurrentLocationRequest(Builder builder) {
        priority = builder.priority;
        durationMillis = builder.durationMillis;
        maxUpdateAgeMillis = builder.maxUpdateAgeMillis;
    }

    public static final class Builder {

        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        /** No time limit by default. */
        private long durationMillis = Long.MAX_VALUE;
        /** A fix up to a minute old is good enough by default; 0 always asks for a new one. */
        private long maxUpdateAgeMillis = 60_000L;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /** After this long without a fix the request gives a null location. */
        public Builder setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            this.maxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(this);
        }
    }
}
