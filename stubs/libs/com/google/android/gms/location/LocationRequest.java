// Stand-in for com.google.android.gms.location (Google Play services location; needs Google Play services, which this host lacks), written for this project: only the members the app calls.
// What a stream of location updates asks for: accuracy, intervals and how many updates.
package com.google.android.gms.location;

public final class LocationRequest {

    final int priority;
    final long intervalMillis;
    final long minUpdateIntervalMillis;
    final long maxUpdateDelayMillis;
    final int maxUpdates;

    private LocationRequest(Builder builder) {
        priority = builder.priority;
        intervalMillis = builder.intervalMillis;
        minUpdateIntervalMillis = builder.minUpdateIntervalMillis;
        maxUpdateDelayMillis = builder.maxUpdateDelayMillis;
        maxUpdates = builder.maxUpdates;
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

        /** Accepted; the GPS provider reports precise fixes only, so it is met by the provider itself. */
        public Builder setGranularity(int granularity) {
            return this;
        }

        /** Accepted; the GPS provider's fixes are its accurate ones, so this too is met already. */
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
