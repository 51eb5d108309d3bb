// Stand-in for the APK channel library's reader (not served by any registry): the channel is JSON
// such as {"channel":"xiaomi"} stored in the APK Signing Block under ID 0x71777777.
package com.b.a.apkutil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ChannelReader {
    static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private ChannelReader() {
    }

    /** The channel stored in the APK, or null when the file holds none. */
    public static ChannelInfo get(File apkFile) {
        String text = FileEntryReader.readText(apkFile, CHANNEL_BLOCK_ID);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Map<String, String> extra = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!CHANNEL_KEY.equals(key)) {
                    extra.put(key, json.getString(key));
                }
            }
            return new ChannelInfo(json.getString(CHANNEL_KEY), extra);
        } catch (JSONException e) {
            return null;
        }
    }
}
