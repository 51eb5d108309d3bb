/*
 * Immutable value holding a license's display text, URL and key; equality, hash and string form
 * are all built from those three fields.
 */
package com.xiaomi.passport.ui.internal;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class URLLicense {

    private final String readableText;
    private final String url;
    private final String key;


    public final String getReadableText() {
        return readableText;
    }

    public final String getUrl() {
        return url;
    }

    public final String getKey() {
        return key;
    }

    public URLLicense(String readableText, String url, String key) {
        this.readableText = readableText;
        this.url = url;
        this.key = key;
    }

    /**
     * Defaults-mask constructor: when bit 4 is set, key becomes readableText and the key argument
     * is ignored; for example, mask 4 with ("Terms", u, null) gives key "Terms", while mask 0
     * keeps the key passed in.
     */
    public URLLicense(String readableText, String url, String key, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        this(readableText, url, (defaultsMask & 4) != 0 ? readableText : key);
    }


    @Override
    public boolean equals(Object other) {
        // Fields are compared with the null-safe Intrinsics.areEqual, so two licenses with null in
        // the same fields are equal.
        if (this != other) {
            if (other instanceof URLLicense) {
                URLLicense license = (URLLicense) other;
                if (Intrinsics.areEqual(this.readableText, license.readableText)
                        && Intrinsics.areEqual(this.url, license.url)
                        && Intrinsics.areEqual(this.key, license.key)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }


    @Override
    public int hashCode() {
        String text = this.readableText;
        // Combines as (h(readableText) * 31 + h(url)) * 31 + h(key), with null counting as 0; a
        // license with all three fields null hashes to 0.
        int result = (text != null ? text.hashCode() : 0) * 31;
        String field = this.url;
        int combined = ((field != null ? field.hashCode() : 0) + result) * 31;
        field = this.key;
        return combined + (field != null ? field.hashCode() : 0);
    }


    @Override
    public String toString() {
        return "URLLicense(readableText=" + this.readableText + ", url=" + this.url + ", key=" + this.key + ")";
    }

}
