/*
 * Stateless helpers that split urls into scheme, host and path, build lowercased scheme-and-host
 * keys, and read typed values from query strings. Text counts as a full url when "://" appears
 * after at least one character, and as a bare path when it starts with "/". schemeHostOf and
 * resolve rely on Router for the base url and for building full urls.
 */
package com.lanmera.cache.url;

import android.net.Uri;
import android.text.TextUtils;

import com.lanmera.router.Router;
import com.lanmera.router.core.base.RouteTarget;

import java.util.HashMap;
import java.util.Map;

/**  url toolkit class. */
public class UrlUtils {

    /** Lowercases [url]; a null or empty value is returned as is.*/

    public static String normalize(String url) {
        // toLowerCase() without a locale uses the device's default locale.
        return TextUtils.isEmpty(url) ? url : url.toLowerCase();
    }

    /** Combines [scheme] and [host] into a lowercased base url
   * 'scheme://host'. A null part becomes an empty string,
   * so two empty parts give "://".*/
    public static String joinSchemeHost(String scheme, String host) {
        return nullToEmpty(normalize(scheme)) + "://" + nullToEmpty(normalize(host));
    }

    /** Returns 'scheme://host' of [url], or the router's base url when [url] has no scheme.*/
    public static String schemeHostOf(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // index > 0 requires text before "://", so "://x" is treated as schemeless and gets the
        // router's base url.
        if (url.indexOf("://") > 0) {
            Uri uri = Uri.parse(url);
            // Not lowercased, unlike keyOf; a missing host is concatenated as the text "null".
            return  uri.getScheme()+ "://" + uri.getHost();
        }
        return Router.getBaseUrl();
    }

    /** If [url] contains "://", returns its path with a leading "/"
   * (eg "https://host.example/ad/landing-pages" gives "/ad/landing-pages");
   * a url that starts with "/" is returned unchanged.
   * Otherwise an empty string is returned.*/
    public static String pathOf(String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (url.startsWith("/")) {
            return url;
        } else if (url.indexOf("://") > 0) {
            Uri uri = Uri.parse(url);
            // If getPath gives null, ensureLeadingSlash passes it through and null is returned.
            return ensureLeadingSlash(uri.getPath());
        }
        return "";
    }

    /** Returns the lowercased 'scheme://host' of [uri], or null when [uri] is null.*/
    public static String keyOf(final Uri uri) {
        return uri == null? null : joinSchemeHost(uri.getScheme(), uri.getHost());
    }

    /** Adds "/" at the beginning of [path]; a null path or one
   * that already starts with "/" is returned unchanged.*/
    public static String ensureLeadingSlash(String path) {
        return (path == null || path.startsWith("/"))? path : "/" + path;
    }

    public static boolean isPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("/");
    }

    public static String resolve(String url) {
        return Router.buildUrl(url);
    }

    /** Parses "key=value&..." pairs; values are converted by {@link #parseTypedValue(String)}.*/
    public static Map<String, Object> parseQuery(String query) {
        if(TextUtils.isEmpty(query)) {
            // An empty query gives null, not an empty map.
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        String[] searchArray = query.split("&");
        if (searchArray==null || searchArray.length <= 0){
            return map;
        }
        for (String search : searchArray){
            int index = search.indexOf("=");
            // index > 0 drops pieces without "=" and pieces with an empty key such as "=v".
            if (index > 0){
                String key = search.substring(0, index);
                String value = null;
                // "a=" stores key "a" with a null value; a repeated key overwrites the earlier
                // value.
                if (index < search.length() - 1){
                    value = search.substring(index + 1);

                }
                // Example: "n=$I5&f=$Btrue&s=hi" gives {n=5, f=true, s="hi"}.
                map.put(key, parseTypedValue(value));
            }
        }
        return map;
    }

    /** Converts values prefixed with $I, $L, $F, $D or $B to the matching type; others stay strings.*/
    public static Object parseTypedValue(String value) {
        if(TextUtils.isEmpty(value)) {
            return null;
        }
        if(value.startsWith("$I")) {
            // A bad number after the prefix, "$I" alone included, throws NumberFormatException out
            // of this method and out of parseQuery.
            return Integer.valueOf(value.substring(2));
        }
        if(value.startsWith("$L")) {
            return Long.valueOf(value.substring(2));
        }
        if(value.startsWith("$F")) {
            return Float.valueOf(value.substring(2));
        }
        if(value.startsWith("$D")) {
            return Double.valueOf(value.substring(2));
        }
        if(value.startsWith("$B")) {
            // Boolean.valueOf never throws; anything but "true", ignoring case, gives false.
            return Boolean.valueOf(value.substring(2));
        }
        return value;
    }

    public static boolean isAvailable(RouteTarget routeTarget) {
        if (routeTarget == null) return false;
        return routeTarget.isValid();
    }

    /** Returns the scheme section of [url] (everything before "://").
   * An empty [url] gives an empty string; a [url] without "://"
   * gives null.*/
    public static String schemeOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int index = url.indexOf("://");
        return index > 0? url.substring(0, index) : null;
    }

    /** Use "" instead of the passed parameter if it's null.*/
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
