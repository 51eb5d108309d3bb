/*
 * setUp and tearDown are used as a pair around each test. setUp starts a MockWebServer, points
 * XMHttpService at its root and installs an HTTP statistics uploader that sends through that
 * service. tearDown shuts the server, stops StatManager's work thread and closes the statistics
 * database. It then clears the singletons and static fields, so nothing from one test is reused by
 * the next setUp.
 */
package com.mi.crazygame.home;

import android.app.Application;
import android.os.HandlerThread;

import com.xiaomi.statistic.StatisticManager;
import com.xiaomi.statistic.sdk.StatConfig;
import com.xiaomi.statistic.sdk.StatManager;
import com.xiaomi.statistic.sdk.storage.StatDatabaseHelper;
import com.xiaomi.statistic.upload.HttpStatUploader;
import com.xiaomi.xmnetworklib.XMHttpService;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * What the Application sets up for the home screens (HTTP, statistics uploader), against a local
 * server that answers 404 (no update, statistics not taken); teardown drops the statistics state
 * so no queued event reaches a later test class.
 */
final class HomeTestEnv {
    private HomeTestEnv() {
    }

    static MockWebServer setUp(Application app) throws IOException {
        MockWebServer server = new MockWebServer();
        // Every request gets 404 whatever its path, so no test depends on the order or number of
        // requests that reach this server.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        XMHttpService.getInstance(app).init(app, server.url("/").toString());
        StatManager.getInstance(app).setConfig(new StatConfig.StatConfigBuilder()
                .setUploader(new HttpStatUploader(app, XMHttpService.getInstance(app))).build());
        return server;
    }

    static void tearDown(Application app, MockWebServer server) throws IOException {
        server.shutdown();
        HandlerThread workThread = ReflectionHelpers.getField(StatManager.getInstance(app), "workThread");
        // quitSafely delivers messages already due and drops those scheduled later, so delayed
        // uploads from this test never run.
        workThread.quitSafely();
        StatDatabaseHelper.getInstance(app).close();
        // Clears the static instances and StatisticManager's cached fields and request JSON, so no
        // state from this test remains in them.
        ReflectionHelpers.setStaticField(StatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(StatDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(StatisticManager.class, "pendingEvents", null);
        ReflectionHelpers.setStaticField(StatisticManager.class, "deviceId", null);
        StatisticManager.requestJson = null;
    }
}
