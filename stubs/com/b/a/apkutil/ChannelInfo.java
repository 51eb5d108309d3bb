// Stand-in for the APK channel library's channel record (not served by any registry).
package com.b.a.apkutil;

import java.util.Map;

public final class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }

    /** The values stored beside "channel" in the same JSON. */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
