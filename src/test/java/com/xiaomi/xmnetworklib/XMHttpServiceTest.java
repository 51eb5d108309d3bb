/*
 * Exercises XMHttpService end to end against a fresh MockWebServer per test. Each test enqueues
 * canned replies and makes an async call with a recording observer or a sync call. It then checks
 * the recorded request (method, path, query, form body, headers) and what reached the observer or
 * the returned HttpResult. Async answers are posted to the main looper, so await idles the
 * Robolectric looper until the observer marks itself done. Later tests cover the GET cache, header
 * edits, and disposal of pending requests when the activity or LifecycleOwner they were made with
 * is destroyed.
 */
package com.xiaomi.xmnetworklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.xiaomi.xmnetworklib.client.ApiClient;

import com.xiaomi.xmnetworklib.error.ErrorConverter;
import com.xiaomi.xmnetworklib.model.HttpResult;
import com.xiaomi.xmnetworklib.observer.OutsideBaseObserver;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Every job of XMHttpService against a MockWebServer on localhost, set up as the Application does
 * (getInstance(app).init(app, url)).
 */
@RunWith(RobolectricTestRunner.class)
public class XMHttpServiceTest {

    /** A typed answer, as AppUpdateHelper's observer wants its AppUpdateModel. */
    public static class Version {
        /**
         * The field names match the JSON keys in the canned data, so the typed tests can read the
         * parsed values from them directly.
         */
        public String versionLatest;
        public int force;
    }

    /** Records what reached it; typed subclasses name the data type. */
    static class Recorder<T> extends XMBaseObserver<T> {
        Object data;
        ErrorConverter.NetworkException error;
        /**
         * Either callback sets done, so await stops on a success and on an error alike.
         */
        boolean done;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ErrorConverter.NetworkException exception) {
            error = exception;
            done = true;
        }
    }

    /**
     * Java keeps a type argument written in a subclass's extends clause, while new
     * Recorder<Version>() would erase it; the typed tests rely on this subclass to get Version
     * objects instead of Maps.
     */
    static class VersionRecorder extends Recorder<Version> {
    }

    /**
     * Outside observers get the response body as a String, not a code/msg/data envelope, so a body
     * that is not JSON is still a success.
     */
    static class OutsideRecorder extends OutsideBaseObserver {
        String body;
        ErrorConverter.NetworkException error;
        boolean done;

        @Override
        public void onSuccess(String body) {
            this.body = body;
            done = true;
        }

        @Override
        public void onError(ErrorConverter.NetworkException exception) {
            error = exception;
            done = true;
        }
    }

    private MockWebServer server;
    private XMHttpService service;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The URL ends in /api/, so a relative path such as app/version/info resolves to
        // /api/app/version/info, which the path assertions check.
        baseUrl = server.url("/api/").toString();
        Application app = RuntimeEnvironment.getApplication();
        // As in a new process, the activity callback goes on this test's app.
        Field callback = XMHttpService.class.getDeclaredField("mActivityCallback");
        callback.setAccessible(true);
        // Field.set with a null target writes a static field, so this clears whatever callback an
        // earlier test's Application left behind.
        callback.set(null, null);
        service = XMHttpService.getInstance(app).init(app, baseUrl);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        // Outside tests enqueue bodies without this header because they take the text as it is.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Runs the main looper until the observer has its answer (results come on the main thread). */
    private static void await(Object observer) throws InterruptedException {
        // The wait is bounded by 500 rounds with a 10 ms sleep each, about five seconds. Each
        // round first runs the main-looper tasks posted from the network thread, then checks done.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any observer that is not a Recorder is cast to OutsideRecorder, so passing another
            // type throws ClassCastException.
            if (observer instanceof Recorder ? ((Recorder) observer).done : ((OutsideRecorder) observer).done) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer reached the observer");
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Arguments pair up as key, value. An odd count throws ArrayIndexOutOfBoundsException at
        // the last key, and a repeated key keeps the later value.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void asyncGetSendsQueryAndHandsDataToOnSuccess() throws Exception {
        server.enqueue(json("{\"code\":200,\"msg\":\"ok\",\"data\":{\"versionLatest\":\"1.2.0\",\"force\":1}}"));
        Recorder<Object> raw = new Recorder<>();
        service.requestGet("app/version/info", params("channel", "xm"), raw);
        await(raw);

        // takeRequest runs after await, so the request is already recorded. If none was sent, it
        // returns null after 5 seconds and the next line throws NullPointerException.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("/api/app/version/info?channel=xm", request.getPath());
        // Untyped observers (the login calls) get the data as Gson parsed it.
        assertTrue(raw.data instanceof Map);
        assertEquals("1.2.0", ((Map) raw.data).get("versionLatest"));
        assertNull(raw.error);
    }

    @Test
    public void typedObserverGetsDataAsItsClass() throws Exception {
        server.enqueue(json("{\"code\":200,\"data\":{\"versionLatest\":\"2.0\",\"force\":1}}"));
        server.enqueue(json("{\"code\":200,\"data\":{\"versionLatest\":\"3.0\",\"force\":0}}"));
        VersionRecorder get = new VersionRecorder();
        // A null params map is accepted, and the request then carries no query.
        service.requestGet("app/version/info", null, get);
        await(get);
        VersionRecorder post = new VersionRecorder();
        // Replies are served in enqueue order, so the GET gets 2.0 and the POST gets 3.0.
        service.requestPost("app/version/check", params("v", "1"), post);
        await(post);

        Version fromGet = (Version) get.data;
        assertEquals("2.0", fromGet.versionLatest);
        assertEquals(1, fromGet.force);
        assertEquals("3.0", ((Version) post.data).versionLatest);
    }

    @Test
    public void non200CodeGoesToOnErrorWithCodeAndMessage() throws Exception {
        // Both replies have HTTP 200, yet a code other than 200 still goes to onError. The second
        // reply has no data field at all, and its msg still becomes the error message.
        server.enqueue(json("{\"code\":4001,\"msg\":\"token expired\",\"data\":null}"));
        server.enqueue(json("{\"code\":-1,\"msg\":\"bad phone\"}"));
        Recorder<Object> get = new Recorder<>();
        service.requestGet("user/info", params("id", "1"), get);
        await(get);
        Recorder<Object> post = new Recorder<>();
        service.requestPost("register/push", params("regid", "r"), post);
        await(post);

        assertNull(get.data);
        assertEquals(4001, get.error.getCode());
        assertEquals("token expired", get.error.getErrorMessage());
        assertEquals(-1, post.error.getCode());
        assertEquals("bad phone", post.error.getErrorMessage());
    }

    @Test
    public void failedCallsGoToOnErrorThroughErrorConverter() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        server.enqueue(json("not json"));
        Recorder<Object> httpError = new Recorder<>();
        service.requestGet("a", params("k", "1"), httpError);
        await(httpError);
        Recorder<Object> badJson = new Recorder<>();
        service.requestPost("b", params("k", "2"), badJson);
        await(badJson);
        assertEquals(1003, httpError.error.getCode());
        assertTrue(httpError.error.getErrorMessage().contains("code:500"));
        assertEquals(1000, badJson.error.getCode());

        // Once the server is shut, the port refuses connections, so the next call gets no HTTP
        // status at all; that is the case expected to give 1002.
        server.shutdown();
        Recorder<Object> unreachable = new Recorder<>();
        service.requestGet("c", params("k", "3"), unreachable);
        await(unreachable);
        assertEquals(1002, unreachable.error.getCode());
        assertNull(unreachable.data);
    }

    @Test
    public void asyncPostSendsFormFields() throws Exception {
        server.enqueue(json("{\"code\":200,\"msg\":\"ok\",\"data\":\"done\"}"));
        Recorder<Object> observer = new Recorder<>();
        // The value r 1 checks form encoding: the space must arrive as %20, not +.
        service.requestPost("register/push", params("regid", "r 1", "userId", "42"), observer);
        await(observer);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/register/push", request.getPath());
        // startsWith lets a charset parameter follow the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("regid=r%201"));
        assertTrue(body, body.contains("userId=42"));
        // A data value that is a JSON string reaches onSuccess as a String.
        assertEquals("done", observer.data);
    }

    @Test
    public void syncPostAndGetReturnHttpResult() throws Exception {
        server.enqueue(json("{\"code\":200,\"msg\":\"saved\"}"));
        server.enqueue(json("{\"code\":200,\"msg\":\"ok\",\"data\":{\"versionLatest\":\"4.1\",\"force\":1}}"));
        server.enqueue(json("{\"code\":500,\"msg\":\"busy\",\"data\":{\"versionLatest\":\"x\"}}"));

        // The statistics upload.
        HttpResult stat = service.requestPostSync("track/data", params("data", "abc", "from", "android"), null);
        assertEquals(200, stat.getCode());
        assertEquals("saved", stat.getMsg());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/track/data", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("data=abc") && body.contains("from=android"));

        HttpResult<Version> typed = service.requestGetSync("app/version/info", params("q", "1"), Version.class);
        assertEquals("4.1", typed.getData().versionLatest);
        assertEquals("/api/app/version/info?q=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        // Another code comes back untouched, its data unparsed.
        HttpResult<Version> busy = service.requestPostSync("track/data", params("data", "x"), Version.class);
        assertEquals(500, busy.getCode());
        assertEquals("busy", busy.getMsg());
        // Going through Object lets the instanceof compile, since getData() is typed Version here.
        // The value is really a Map, so using it as a Version would throw ClassCastException.
        assertTrue(((Object) busy.getData()) instanceof Map);
    }

    @Test
    public void syncCallErrorsGiveHttpCodeOrNetworkError() throws Exception {
        // setStatus replaces the whole status line, so the reason phrase Down is what the sync
        // call reports as msg.
        server.enqueue(new MockResponse().setResponseCode(503).setStatus("HTTP/1.1 503 Down"));
        HttpResult down = service.requestPostSync("track/data", params("data", "a"), null);
        assertEquals(503, down.getCode());
        assertEquals("Down", down.getMsg());

        server.shutdown();
        // With no server to answer, the sync call still returns an HttpResult, not an exception,
        // carrying the code and message checked below.
        HttpResult unreachable = service.requestPostSync("track/data", params("data", "b"), null);
        assertEquals(404, unreachable.getCode());
        assertEquals("NETWORK ERROR!!!", unreachable.getMsg());
    }

    @Test
    public void outsideCallsHandBodyOnAsItIs() throws Exception {
        // The body has a code field of 7, yet outside calls don't treat it as an envelope, so it
        // still goes to onSuccess.
        String text = "{\"anything\":[1,2],\"code\":7}";
        server.enqueue(new MockResponse().setBody(text));
        server.enqueue(new MockResponse().setBody("plain reply"));
        server.enqueue(new MockResponse().setBody(text));

        OutsideRecorder get = new OutsideRecorder();
        // Outside calls take a base URL per call rather than the one given to init; using the same
        // server lets the path be checked.
        service.requestGetOutside(baseUrl, "ext/feed", params("page", "2"), get);
        await(get);
        assertEquals(text, get.body);
        assertEquals("/api/ext/feed?page=2", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        OutsideRecorder post = new OutsideRecorder();
        service.requestPostOutside(baseUrl, "ext/send", params("a", "b"), post);
        await(post);
        assertEquals("plain reply", post.body);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // A single field makes the whole form body predictable, so it is compared exactly rather
        // than with contains.
        assertEquals("a=b", request.getBody().readUtf8());

        // The sync outside variant puts the raw body text in data and reports code 200.
        HttpResult sync = service.requestGetOutsideSync(baseUrl, "ext/sync", params("x", "1"));
        assertEquals(200, sync.getCode());
        assertEquals(text, sync.getData());
    }

    @Test
    public void outsideHttpErrorGoesToOnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        OutsideRecorder get = new OutsideRecorder();
        // This overload has no params argument, and a 404 status still reaches onError, never
        // onSuccess with an empty body.
        service.requestGetOutside(baseUrl, "ext/missing", get);
        await(get);
        assertNull(get.body);
        assertEquals(1003, get.error.getCode());
    }

    @Test
    public void customAndCommonHeadersAreSentOrDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A second init with a header map adds X-App-Token to every later request, next to the
        // platform, clientTime and X-Locale-Lang headers the service adds itself.
        service.init(app, baseUrl, Collections.singletonMap("X-App-Token", "t1"));
        for (int i = 0; i < 3; i++) {
            server.enqueue(json("{\"code\":200}"));
        }
        Recorder<Object> first = new Recorder<>();
        service.requestGet("h/1", params("n", "1"), first);
        await(first);
        RecordedRequest one = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("t1", one.getHeader("X-App-Token"));
        assertEquals("Android", one.getHeader("platform"));
        assertNotNull(one.getHeader("clientTime"));
        assertNotNull(one.getHeader("X-Locale-Lang"));

        // appendHeader keeps headers already set, so the next request carries both X-App-Token and
        // X-User.
        service.appendHeader(params("X-User", "u9"));
        Recorder<Object> second = new Recorder<>();
        service.requestPost("h/2", params("n", "2"), second);
        await(second);
        RecordedRequest two = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("t1", two.getHeader("X-App-Token"));
        assertEquals("u9", two.getHeader("X-User"));

        // removeHeader drops only the named headers; the service's own headers such as platform
        // are still sent.
        service.removeHeader(new java.util.HashSet<>(java.util.Arrays.asList("X-App-Token", "X-User")));
        Recorder<Object> third = new Recorder<>();
        service.requestGet("h/3", params("n", "3"), third);
        await(third);
        RecordedRequest three = server.takeRequest(5, TimeUnit.SECONDS);
        assertNull(three.getHeader("X-App-Token"));
        assertNull(three.getHeader("X-User"));
        assertEquals("Android", three.getHeader("platform"));
    }

    @Test
    public void headersChangedBeforeAnyRequestAreSent() throws Exception {
        // Headers appended and then removed before the first request are applied as edited: X-User
        // is sent and X-Old is not.
        service.appendHeader(params("X-User", "u1", "X-Old", "o"));
        service.removeHeader(Collections.singleton("X-Old"));
        server.enqueue(json("{\"code\":200}"));
        Recorder<Object> first = new Recorder<>();
        service.requestGet("h/0", params("n", "0"), first);
        await(first);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("u1", request.getHeader("X-User"));
        assertNull(request.getHeader("X-Old"));
        // X-User is removed again so it cannot reach later tests if the service keeps its headers
        // between them.
        service.removeHeader(Collections.singleton("X-User"));
    }

    @Test
    public void getAnswersAreCachedAndServedWhileOffline() throws Exception {
        // The second reply is never served: the repeated GET with the same path and query is
        // answered from the cache, so the server records one request.
        server.enqueue(json("{\"code\":200,\"data\":\"fresh\"}"));
        server.enqueue(json("{\"code\":200,\"data\":\"second\"}"));
        Recorder<Object> first = new Recorder<>();
        service.requestGet("cached/list", params("p", "1"), first);
        await(first);
        Recorder<Object> again = new Recorder<>();
        service.requestGet("cached/list", params("p", "1"), again);
        await(again);
        assertEquals("fresh", again.data);
        assertEquals(1, server.getRequestCount());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the device look offline. With the server also shut down,
        // only a cached answer can reach the observer.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.shutdown();
        Recorder<Object> offline = new Recorder<>();
        service.requestGet("cached/list", params("p", "1"), offline);
        await(offline);
        assertEquals("fresh", offline.data);
        Recorder<Object> notCached = new Recorder<>();
        // A path never fetched has nothing cached, so the offline call fails, with 1003 here
        // rather than the 1002 of an unreachable server while online.
        service.requestGet("cached/other", params("p", "1"), notCached);
        await(notCached);
        assertEquals(1003, notCached.error.getCode());
    }

    @Test
    public void eachDestroyedActivityReleasesTheRequestsMadeWithIt() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // No replies are enqueued, so both GETs stay pending until their activity is destroyed;
        // isDisposed comes from the observer's base class.
        Recorder<Object> ofFirst = new Recorder<>();
        Recorder<Object> ofSecond = new Recorder<>();
        // Each request is made through getInstance with its own activity, which ties it to that
        // activity's lifetime.
        XMHttpService.getInstance(first.get()).requestGet("slow/1", null, ofFirst);
        XMHttpService.getInstance(second.get()).requestGet("slow/2", null, ofSecond);
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        assertTrue(ofFirst.isDisposed());
        assertTrue(ofSecond.isDisposed());
    }

    @Test
    public void ownerDestroyedAfterAnActivityContextReleasesItsRequests() {
        // An earlier getInstance with a plain Activity must not keep a later LifecycleOwner from
        // releasing its own requests.
        XMHttpService.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<FragmentActivity> owner = Robolectric.buildActivity(FragmentActivity.class).setup();
        Recorder<Object> pending = new Recorder<>();
        XMHttpService.getInstance((LifecycleOwner) owner.get()).requestGet("slow", null, pending);
        owner.pause().stop().destroy();
        assertTrue(pending.isDisposed());
    }

    @Test
    public void appBoundRequestRunsAfterTheLastActivityWent() throws Exception {
        // The only activity is destroyed before the call, and the request, made with the two
        // trailing flags false and true, must still run and deliver its answer.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        server.enqueue(json("{\"code\":200,\"data\":\"later\"}"));
        Recorder<Object> later = new Recorder<>();
        service.requestGet("later", null, later, false, true);
        await(later);
        assertEquals("later", later.data);
    }

    @Test
    public void nullInterceptorSetReusesTheCachedClient() {
        ApiClient client = ApiClient.forUrl(RuntimeEnvironment.getApplication(), baseUrl);
        // With a null interceptor set, addInterceptors gives back a client holding the same
        // Retrofit instance, so nothing new is built.
        assertSame(client.getRetrofit(), client.addInterceptors(null).getRetrofit());
    }
}
