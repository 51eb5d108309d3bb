/*
 * Returns the fixed release base URL for API requests.
 */
package com.mi.crazygame.config;

public class ApiUrls {

    private final static String releaseUrl = "https://api.arcade.example/v2/";

    public static String getBaseUrl() {
        return releaseUrl;
    }
}
