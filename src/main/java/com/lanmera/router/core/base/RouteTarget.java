/*
 * Holds a route's URL in raw and normalized form plus a mutable extras map. The constructor
 * resolves a bare path through UrlUtils and seeds extras from the query string. Callers then add
 * more with putExtra, and IntentHandler copies the extras onto the Intent. isValid and toString
 * both read the normalized form.
 */
package com.lanmera.router.core.base;

import android.net.Uri;
import android.text.TextUtils;

import com.lanmera.cache.url.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/** The URL a route goes to; its query parameters are the first extras. */
public class RouteTarget {

    private final String url;
    private final String normalizedUrl;
    /**
     * Returned directly by getExtras, so callers share and can change it. putExtra overwrites a
     * query value with the same key.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public RouteTarget(String url) {
        this.url = url;
        // A bare path ("/home") is resolved against the router's base url.
        this.normalizedUrl = UrlUtils.isPath(url) ? UrlUtils.resolve(url) : url;
        // An empty normalized url skips query parsing and leaves extras empty.
        if (!TextUtils.isEmpty(normalizedUrl)) {
            Map<String, Object> query = UrlUtils.parseQuery(Uri.parse(normalizedUrl).getQuery());
            if (query != null) {
                extras.putAll(query);
            }
        }
    }

    public RouteTarget(Uri uri) {
        // A null Uri becomes a null url string instead of throwing here.
        this(uri == null ? null : uri.toString());
    }

    public String getUrl() {
        return url;
    }

    public String getNormalizedUrl() {
        return normalizedUrl;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public RouteTarget putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    /** A target is valid when its url has a scheme and a host. */
    public boolean isValid() {
        if (TextUtils.isEmpty(normalizedUrl)) {
            return false;
        }
        Uri uri = Uri.parse(normalizedUrl);
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    @Override
    public String toString() {
        // valueOf prints a null url as "null" in log lines instead of throwing.
        return String.valueOf(normalizedUrl);
    }
}
