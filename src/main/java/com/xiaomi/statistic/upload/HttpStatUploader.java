/*
 * Implements the uploader over HTTP: a batch is first turned into one request string by
 * StatisticManager.buildEventsRequest, while a single event sends its data string unchanged. Both
 * go through sendPayload, which takes the UTF-8 bytes, encodes them with DataHelper, posts them
 * synchronously to track/data with from=android, and turns the response code and message into a
 * StatResult. Exceptions are caught, and a null response or any caught exception becomes code
 * -2000, which StatResult treats as failure.
 */
package com.xiaomi.statistic.upload;

import android.app.Application;

import com.lanmera.util.DeviceUtils;
import com.xiaomi.d.network.DataHelper;
import com.xiaomi.statistic.StatisticManager;
import com.xiaomi.statistic.UserInfo;
import com.xiaomi.statistic.sdk.StatEvent;
import com.xiaomi.statistic.sdk.StatResult;
import com.xiaomi.statistic.sdk.StatUploader;
import com.xiaomi.xmnetworklib.XMHttpService;
import com.xiaomi.xmnetworklib.error.ErrorConverter.NetworkException;
import com.xiaomi.xmnetworklib.model.HttpResult;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpStatUploader implements StatUploader {

    private XMHttpService httpService;
    private Application app;

    public HttpStatUploader(Application app, XMHttpService httpService) {
        this.httpService = httpService;
        this.app = app;
    }

    @Override
    public StatResult uploadEvents(ArrayList<StatEvent> events) {
        String payload = StatisticManager.buildEventsRequest(app,events);
        return sendPayload(payload);
    }

    @Override
    public StatResult uploadEvent(StatEvent event) {
        return sendPayload(event.getData());
    }

    private StatResult sendPayload(String payload) {
        try {
            String data = DataHelper.encode(payload.getBytes("utf-8"));
            // Runs inside the try, so an exception in the side log also turns the upload into a
            // -2000 failure before the main request is sent.
            reportDebugLog(payload);
            Map<String, String> params = new HashMap<>(2);
            params.put("data", data);
            params.put("from", "android");
            // The synchronous call matters because StatSender uses the result at once to decide
            // whether to drop or save the batch.
            HttpResult httpResult = httpService.requestPostSync("track/data", params, null);
            if (httpResult != null) {
                return new StatResult(httpResult.getCode(), httpResult.getMsg());
            }
            return new StatResult(-2000, "response is null");
        } catch (Exception ex) {
            return new StatResult(-2000, ex.getMessage());
        }
    }

    /**
     * Only for a logged-in user, posts the raw payload as "log" with the user id as appId and the
     * device ID as imei; the callbacks ignore the outcome.
     */
    private void reportDebugLog(String log) {
        UserInfo userInfo = StatisticManager.getUserInfo();
        if (userInfo != null && userInfo.isLoggedIn()) {
            String deviceID = DeviceUtils.getDeviceId(app, 0);
            // A missing device ID is sent as an empty string, not left out.
            if (DataHelper.isEmpty(deviceID)) {
                deviceID = "";
            }
            String accountToken = userInfo.getAccountToken();
            Map<String, String> params = new HashMap<>();
            params.put("appId", userInfo.getUserId());
            params.put("imei", deviceID);
            params.put("log", log);
            XMHttpService.getInstance(app).requestPost(accountToken, null, "", params, new XMBaseObserver() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onError(NetworkException exception) {

                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        // Returning true lets merged batches and watchDog backups pass StatSender.validateConfig.
        return true;
    }
}
