/*
 * Immutable settings for YFRemoteConfig, made through the nested Builder; build copies the
 * builder's flag, so later changes to the builder leave built settings as they are.
 */
package com.zenratra.sdk.cconfig;

public class RemoteConfigSettings {
    private final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        autoUpdateModeEnabled = builder.autoUpdateModeEnabled;
    }

    /** Whether init takes the online parameter updates. */
    public boolean isAutoUpdateModeEnabled() {
        return autoUpdateModeEnabled;
    }

    public static class Builder {
        /**
         * Defaults to false, so settings built without the setter leave automatic updates off.
         */
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
