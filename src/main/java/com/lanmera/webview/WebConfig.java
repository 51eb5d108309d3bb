/*
 * Mutable holder for the app and device values that JsBridge.getAppParameter sends to pages, plus
 * a bridge reference and the name of the injected script object. Fields are package-private:
 * channel, host and jsObjectName have no setter, so only code in this package sets them, as
 * WebViewUtils.setJsObjectName does for the name.
 */
package com.lanmera.webview;

public class WebConfig {


    String appId;
    String packageName;
    String dChannel;
    String deviceId;
    String bag;
    String version;
    String channel;
    String abTestId;
    String network;
    String systemVersion;
    String host;
    JsBridge bridge;
    String jsObjectName;


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDChannel(String dChannel) {
        this.dChannel = dChannel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBag(String bag) {
        this.bag = bag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBridge(JsBridge bridge) {
        this.bridge = bridge;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setAbTestId(String abTestId) {
        this.abTestId = abTestId;
    }
}
