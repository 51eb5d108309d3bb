/*
 * String helpers for network data: an emptiness check and Base64 encoding.
 */
package com.xiaomi.d.network;

import android.text.TextUtils;
import android.util.Base64;

public class DataHelper {

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /** The encoding of the statistics upload's "data" form field. */
    public static String encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so the encoded value stays on one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
