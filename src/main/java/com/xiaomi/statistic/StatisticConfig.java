/*
 * Settings object built by Builder.build(), which copies the builder's fields into a new instance.
 * StatisticManager reads the app id, device id and platform through package-private getters and
 * uses its own defaults whenever a value here is null or empty.
 */
package com.xiaomi.statistic;

public class StatisticConfig {
    private String appId;
    private String deviceId;
    private String platform;

    public static class Builder {
        private String appId;
        private String deviceId;
        private String platform;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public StatisticConfig build() {
            return new StatisticConfig(this);
        }
    }

    private StatisticConfig(Builder builder) {
        appId = builder.appId;
        deviceId = builder.deviceId;
        platform = builder.platform;
    }

    String getAppId() {
        return appId;
    }

    String getDeviceId() {
        return deviceId;
    }

    String getPlatform() {
        return platform;
    }
}
