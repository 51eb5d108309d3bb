/*
 * Keys a HashMap by urls lowercased through UrlUtils.normalize, so getByUrl finds a value whatever
 * the letter case of the url; putByUrl returns null whenever it skips a pair.
 */
package com.lanmera.cache.url;

import android.text.TextUtils;

import java.util.HashMap;

/** Mapping based on a normalized URL.*/
public class UrlMap<T> {

    private final HashMap<String, T> map = new HashMap<>();

    /** Maps the [value] to the lowercased [url]; an empty [url] or a null [value] is ignored. */
    public T putByUrl(String url, T value) {
        return TextUtils.isEmpty(url) || value == null? null : map.put(UrlUtils.normalize(url), value);
    }

    public T getByUrl(String url) {
        return map.get(UrlUtils.normalize(url));
    }
}
