/*
 * Collects network facts for the device: SIM operator codes, the first non-loopback IPv4 address,
 * a coarse connection label and whether any network is active. The network methods share one
 * route, application context to ConnectivityManager to the active NetworkInfo, and treat any
 * missing step as no network. Every method is static and keeps no state.
 */
package com.xiaomi.d.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {


    // 采集双SIM卡双待信息
    public static String getSimOperators(Context context) {
        // A null context or a missing telephony service yields plain "unknown", never the two-slot
        // form.
        if (context == null) {
            return "unknown";
        }
        StringBuilder sb = new StringBuilder();

        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "unknown";
        }
        Object obj1;
        Object obj2;
        try {
            //转换为双sim卡参数获取
            // Looked up by reflection because it is not part of the standard TelephonyManager API.
            // Any failure, including its absence, takes the single-SIM path below.
            Method getSimOperatorGemini =
                    TelephonyManager.class.getMethod("getSimOperatorGemini", new Class[]{Integer.TYPE});
            obj1 = getSimOperatorGemini.invoke(tm, new Object[]{0});
            obj2 = getSimOperatorGemini.invoke(tm, new Object[]{1});
        } catch (Exception e) {
            // Single-SIM path: returns the operator code as is, or "unknown" when it is null or
            // empty.
            String simOperator = tm.getSimOperator();
            if (TextUtils.isEmpty(simOperator)) {
                return "unknown";
            } else {
                return simOperator;
            }
        }

        // Builds "slot0,slot1", writing "unknown" for empty text, e.g. operators "46000" and ""
        // give "46000,unknown".
        if (TextUtils.isEmpty(obj1.toString())) {
            sb.append("unknown").append(",");
        } else {
            sb.append(obj1.toString()).append(",");
        }

        if (TextUtils.isEmpty(obj2.toString())) {
            sb.append("unknown");
        } else {
            sb.append(obj2.toString());
        }

        return sb.toString();
    }

    /*
       * 获取本机ip地址，并过滤ipv6地址。
       * */
    public static String getLocalIpAddress() {
        // Walks interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback, as dotted text; null if none exists or the interface list
        // cannot be read.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the active, connected network to a coarse label: Wi-Fi, Ethernet and WiMAX all report
     * "wifi"; mobile subtypes become "2g", "3g", "4g" or "mobile"; no network, a disconnected one
     * or any other transport gives "none".
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                return "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    // Subtypes not listed above are judged by name, so a subtype reported as
                    // "TD-SCDMA", "WCDMA" or "CDMA2000" in any letter case counts as 3g, and
                    // everything else as "mobile".
                    default:
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3g";
                        } else {
                            return "mobile";
                        }
                }
            } else {
                return "none";
            }
        }
        return "none";
    }

    /**
     * True whenever an active network exists; unlike getNetworkTypeName it does not check
     * isConnected, so a network still connecting also counts.
     */
    public static boolean isNetworkAvailable(Context context) {
        return getActiveNetworkType(context) != -1;
    }

    /**
     * Same lookup as DeviceInfo.getNetworkType: -1 for a null context, a missing service or no
     * active network, else the type constant.
     */
    private static int getActiveNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        context = context.getApplicationContext();
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return -1;
        }
        NetworkInfo aNet = conn.getActiveNetworkInfo();
        if (aNet == null) {
            return -1;
        }
        return aNet.getType();
    }

    /**
     * Null when the context or the connectivity service is missing or no network is active, so
     * callers must null-check.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

}
