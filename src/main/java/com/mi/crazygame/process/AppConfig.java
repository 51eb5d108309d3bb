/*
 * Holds a channel string that stays empty until setChannel replaces it.
 */
package com.mi.crazygame.process;

public class AppConfig {

    private static String channel = "";

    public static void setChannel(String ch) {
        channel = ch;
    }

}
