/*
 * An immutable holder of login state, user id and account token. It can be made only through
 * Builder, because the constructor is private. Each builder setter returns the builder so calls
 * chain, and one builder can build several instances.
 */
package com.xiaomi.statistic;

/**
 * User details held by StatisticManager. Fields the builder never sets stay null, and loggedIn
 * stays false.
 */
public class UserInfo {
    private boolean loggedIn;
    private String userId;
    private String accountToken;

    public static class Builder {
        private boolean loggedIn;
        private String userId;
        private String accountToken;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
            return this;
        }

        public Builder setAccountToken(String accountToken) {
            this.accountToken = accountToken;
            return this;
        }

        /**
         * Values are copied at build time, so later builder calls do not change an instance
         * already built.
         */
        public UserInfo build() {
            return new UserInfo(this);
        }
    }

    /**
     * Reads the builder's fields directly. The instance has no setters, so its values stay as they
     * were at build time.
     */
    private UserInfo(Builder builder) {
        this.loggedIn = builder.loggedIn;
        this.userId = builder.userId;
        this.accountToken = builder.accountToken;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountToken() {
        return accountToken;
    }
}
