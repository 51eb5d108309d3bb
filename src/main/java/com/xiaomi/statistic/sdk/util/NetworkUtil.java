/*
 * Reads the active network from ConnectivityManager and reduces it to simple codes. getNetworkType
 * returns the platform type or -1, isNetworkAvailable treats -1 as offline, and getNetworkClass
 * maps the connection to a coarse speed class. Each method goes through the application context
 * and treats a null context, null service or null active network as no network.
 */
package com.xiaomi.statistic.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    public static int getNetworkType(Context context) {
        if(context == null) {
            return -1;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null) {
                return -1;
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // -1 stands for no active network; any reported network, even one not yet
                // connected, counts as available because isConnected is not checked here.
                return activeNetworkInfo == null?-1:activeNetworkInfo.getType();
            }
        }
    }
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if(context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) !=  -1;
    }

    // 0 wifi/wimax/ethernet, 1 2G, 2 3G, 3 4G, 4 unknown mobile, 5 not connected or other
    public static int getNetworkClass(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 5;
        }
        // Wi-Fi, WiMAX and Ethernet all count as class 0 whatever their speed; the single |
        // evaluates every comparison but gives the same result as ||.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                |networkInfo.getType() == ConnectivityManager.TYPE_WIMAX
                |networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 0;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes are grouped by generation: LTE is 3, the UMTS, HSPA, EVDO and eHRPD family
            // is 2, and GPRS, EDGE, CDMA, 1xRTT and iDEN are 1.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 1;
                default:
                    // Subtypes without a case above fall back to the name, compared
                    // case-insensitively; e.g. a name of "wcdma" gives 2, while any other name
                    // gives 4.
                    String subtypeName = networkInfo.getSubtypeName();
                    if (subtypeName .equalsIgnoreCase("TD-SCDMA")
                            || subtypeName .equalsIgnoreCase("WCDMA")
                            || subtypeName .equalsIgnoreCase("CDMA2000")) {
                        return 2;
                    } else {
                        return 4;
                    }
            }
        }
        // Connected types other than Wi-Fi, WiMAX, Ethernet and mobile, such as Bluetooth, end up
        // as 5 alongside no connection.
        return 5;
    }
}
