// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// What a stream of location updates asks for: accuracy, intervals and how many updates.
package com.google.android.gms.location;

public final class LocationRequest {

    final int priority;
    final long intervalMillis;
    final long minUpdateIntervalMillis;
    final long maxUpdateDelayMillis;
    final int maxUpdates;
    /**
     * Recorded as asked; the GPS provider reports precise fixes only, so both are met by the
     * provider itself.
     */
    final int granularity;
    final boolean waitForAccurateLocation;

    private LocationRequest(Builder builder) {
        priority = builder.priority;
        intervalMillis = builder.intervalMillis;
        minUpdateIntervalMillis = builder.minUpdateIntervalMillis;
        maxUpdateDelayMillis = builder.maxUpdateDelayMillis;
        maxUpdates = builder.maxUpdates;
        granularity = builder.granularity;
        waitForAccurateLocation = builder.waitForAccurateLocation;
    }

    public static final class Builder {

        private final int priority;
        private final long intervalMillis;
        /** Defaults to the interval. */
        private long minUpdateIntervalMillis;
        /** 0: no batching, each fix is delivered as it comes. */
        private long maxUpdateDelayMillis;
        /** Unlimited by default. */
        private int maxUpdates = Integer.MAX_VALUE;
        /** 0: as the app's location permission allows. */
        private int granularity;
        private boolean waitForAccurateLocation;

        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
            this.minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long maxUpdateDelayMillis) {
            this.maxUpdateDelayMillis = maxUpdateDelayMillis;
            return this;
        }

        /** The request ends by itself after this many deliveries. */
        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public Builder setGranularity(int granularity) {
            this.granularity = granularity;
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            this.waitForAccurateLocation = waitForAccurateLocation;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
