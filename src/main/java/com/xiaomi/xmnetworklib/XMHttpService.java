package com.xiaomi.xmnetworklib;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.xiaomi.xmnetworklib.client.ApiClient;
import com.xiaomi.xmnetworklib.client.ClientRegistry;
import com.xiaomi.xmnetworklib.client.interceptor.CacheConfig;
import com.xiaomi.xmnetworklib.client.interceptor.HeaderInterceptor;
import com.xiaomi.xmnetworklib.model.HttpResult;
import com.xiaomi.xmnetworklib.observer.OutsideBaseObserver;
import com.xiaomi.xmnetworklib.observer.XMBaseObserver;
import com.xiaomi.xmnetworklib.service.BaseApiService;
import com.xiaomi.xmnetworklib.util.CollectionUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * One instance is cached per LifecycleOwner or Context key in mServiceMap, while the base URL,
 * headers, interceptors and the application-wide subscription set are static. Calling init on any
 * instance therefore changes them for every instance.
 */
public class XMHttpService {

    private static Context sApplicationContext;
    /**
     * The keys are owners or contexts, and entries are removed on destroy, either by the lifecycle
     * observer or by clearRequest.
     */
    private static ConcurrentHashMap<Object, XMHttpService> mServiceMap = new ConcurrentHashMap<>();
    private CompositeDisposable mCompositeSubscription = new CompositeDisposable();
    /**
     * This set is shared by all instances and holds requests made with life set to false.
     */
    private static CompositeDisposable mAppSubscription = new CompositeDisposable();
    private static String mBaseUrl;
    /**
     * The static map is sent with every short-overload request; init merges into it instead of
     * replacing it.
     */
    private static Map<String, String> mCustomHeaders = new HashMap<>();
    private static Set<Interceptor> mInterceptors = new HashSet<>();
    private LifecycleOwner mOwner;

    private static String TAG = "XMHttpService";

    /**
     * 用于绑定Application的生命周期
     */
    private static ActivityLifecycleCallback mActivityCallback;

    /**
     * The observer below runs on the owner's ON_DESTROY event and releases this instance's
     * requests.
     */
    private XMHttpService(LifecycleOwner owner) {
        mOwner = owner;
        mOwner.getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
            void onDestroy() {
                // The entry is removed only after its requests are cancelled, so a concurrent
                // getInstance during teardown still finds an instance.
                XMHttpService httpClient = mServiceMap.get(mOwner);
                if (httpClient != null) {
                    httpClient.cancelAllRequest();
                    mServiceMap.remove(mOwner);
                }

                // sApplicationContext must hold an Application here, or the cast throws; getInstance
                // stores the application of the context it is given. A count of one is treated as
                // meaning the owner being destroyed is the last recorded activity, and only then is
                // the static subscription set cleared; it takes later requests again.
                if (getActivitiesByApplication((Application)sApplicationContext).size()==1 && !mAppSubscription.isDisposed()) {
                    mAppSubscription.clear();// 关闭全局订阅
                }
            }
        });
    }

    private XMHttpService(Context context) {
        setupApplicationCallback(context);
    }

    /**
     * 获取XMHttpService实例
     *
     * @param owner
     * @return
     */
    public static XMHttpService getInstance(LifecycleOwner owner) {
        // The owner is both the key and the lifecycle source. The ON_DESTROY observer removes the
        // entry, so a later call for the same owner builds a new instance.
        XMHttpService httpClient = mServiceMap.get(owner);

        if (httpClient == null) {
            httpClient = new XMHttpService(owner);
            mServiceMap.put(owner, httpClient);
        }

        return httpClient;
    }

    /**
     * get the instance of XMHttpSevice use context other than LifecycleOwner.This
     * instance lives and dies with Application rather than the instance of
     * {@link LifecycleOwner getInstance(LifecycleOwner owner)}.
     * <p>
     * Notice:You'd better call {@link init} first to initialize the
     * basic parameters.
     *
     * @param context
     * @return
     */
    public static XMHttpService getInstance(Context context) {
        // Each call overwrites the shared context that every ApiClient.forUrl call in this class
        // uses with the application of the given context, which also gets the activity callback.
        sApplicationContext = context.getApplicationContext();
        XMHttpService httpClient = mServiceMap.get(context);

        if (httpClient == null) {
            httpClient = new XMHttpService(sApplicationContext);
            mServiceMap.put(context, httpClient);
        }

        return httpClient;
    }

    /**
     * initialize the Application Context
     *
     * @param applicationContext Context of Application
     * @return XMHttpService Instance
     */
    public XMHttpService init(Context applicationContext, String baseUrl) {
        return init(applicationContext, baseUrl, null);
    }

    /**
     * Callbacks are registered at most once across all instances, and only for an Application.
     * Passing an Activity context registers nothing.
     */
    private void setupApplicationCallback(Context context) {

        Application application = context instanceof Application ? (Application) context : null;

        if (mActivityCallback == null && application != null) {//在Application中初始化
            mActivityCallback = new ActivityLifecycleCallback();
            application.registerActivityLifecycleCallbacks(mActivityCallback);
        }
    }

    //将预设参数传入XMHttpService类中
    public XMHttpService init(Context applicationContext, String baseUrl, Map<String, String> headers) {

        // The base URL is replaced, but headers are merged into the existing map. A null or empty
        // map leaves the current headers as they are.
        sApplicationContext = applicationContext;

        mBaseUrl = baseUrl;


        if (!CollectionUtils.isEmpty(headers)) {
            mCustomHeaders.putAll(headers);
        }

        setupApplicationCallback(sApplicationContext);

        return this;
    }

    public XMHttpService init(Context applicationContext, String baseUrl, Map<String, String> headers, Set interceptors) {

        sApplicationContext = applicationContext;

        mBaseUrl = baseUrl;

        if (!CollectionUtils.isEmpty(headers)) {
            mCustomHeaders.putAll(headers);
        }

        // Interceptors only accumulate, because nothing here removes them. Adding the same
        // instance again has no effect, since they are kept in a Set.
        if (!CollectionUtils.isEmpty(interceptors)) {
            mInterceptors.addAll(interceptors);
        }

        setupApplicationCallback(sApplicationContext);
        return this;
    }


    public void addInterceptors(Set interceptors) {
        if (!CollectionUtils.isEmpty(interceptors)) {
            mInterceptors.addAll(interceptors);
        }
    }

    /**
     * append headers to head in every request
     *
     * @param headers
     * @return
     */
    public XMHttpService appendHeader(Map<String, String> headers) {

        // headers must not be null, because putAll on a null map throws NullPointerException. The
        // merged map feeds later requests. Only the first HeaderInterceptor registered for
        // mBaseUrl is updated, so clients already built also pick up the change.
        mCustomHeaders.putAll(headers);

        Set<Interceptor> interceptors = ClientRegistry.getInterceptors(mBaseUrl);

        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof HeaderInterceptor) {
                ((HeaderInterceptor) interceptor).addHeaders(headers);
                break;
            }
        }

        return this;
    }

    /**
     * set the connection timeout of all the request
     * 设置链接超时时间
     *
     * @param connectionTimeout
     * @return
     */
    public XMHttpService setConnectTimeout(int connectionTimeout) {

        ClientRegistry.setTimeout(connectionTimeout);

        return this;
    }

    /**
     * 设置缓存大小
     * @param size
     * @return
     */
    public XMHttpService setCacheMaxSize(int size){
        ClientRegistry.setCacheSize(size);
        return this;
    }

    /**
     * remove the  header before in {@link appendHeader} by the key of above headers
     *
     * @param keys the keys of headers which are about to be removed.
     * @return
     */
    public XMHttpService removeHeader(Set<String> keys) {

        if (mCustomHeaders == null || CollectionUtils.isEmpty(keys)) {
            return this;
        }

        for (String key : keys) {
            if (mCustomHeaders.keySet().contains(key)) {
                mCustomHeaders.remove(key);
            }
        }

        // This mirrors appendHeader and removes the keys from the first HeaderInterceptor only.
        Set<Interceptor> interceptors = ClientRegistry.getInterceptors(mBaseUrl);

        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof HeaderInterceptor) {
                ((HeaderInterceptor) interceptor).removeHeaders(keys);
                break;
            }
        }
        return this;
    }

    /**
     * encapsulate the get method
     *
     * @param url
     * @param observer
     */
    public void requestGet(String url, XMBaseObserver observer) {
        requestGet(url, null, observer);
    }

    /**
     * encapsulate the get method
     *
     * @param url
     * @param parameters
     * @param observer
     */
    public void requestGet(String url, Map<String, String> parameters,
                           XMBaseObserver observer) {
        // The short overloads fill in the static base URL and custom headers, so init must have
        // set them first.
        requestGet(mBaseUrl, mCustomHeaders, url, parameters, observer);
    }

    /**
     * encapsulate the get method
     *
     * @param url
     * @param parameters
     * @param observer
     * @param life
     */
    public void requestGet(String url, Map<String, String> parameters,
                           XMBaseObserver observer, boolean life) {
        requestGet(mBaseUrl, mCustomHeaders, url, parameters, observer, life);
    }

    /**
     * encapsulate the get method
     *
     * @param url
     * @param parameters
     * @param observer
     * @param life       bind the activity life if true, or bind to the life of Application
     * @param main       execute in main thread if true, or in io thread.
     */
    public void requestGet(String url, Map<String, String> parameters,
                           XMBaseObserver observer, boolean life, boolean main) {
        requestGet(mBaseUrl, mCustomHeaders, url, parameters, observer, life, main);
    }


    /**
     * encapsulate the get method
     *
     * @param baseUrl
     * @param headers    headers of request.
     * @param url
     * @param parameters
     * @param observer
     */
    public void requestGet(String baseUrl, Map headers, String url, Map<String, String> parameters, XMBaseObserver observer) {
        // Defaults to binding the request to this instance's life.
        requestGet(baseUrl, headers, url, parameters, observer, true);
    }

    /**
     * encapsulate the get method. use default value for main
     *
     * @param baseUrl
     * @param headers        headers of request.
     * @param url
     * @param parameters
     * @param observer
     * @param life
     */
    public void requestGet(String baseUrl, Map headers, String url, Map<String, String> parameters,
                           XMBaseObserver observer, boolean life) {
        // True life puts the request in this instance's subscriptions, false puts it in the static
        // set. The main flag defaults to true.
        requestGet(baseUrl, headers, url, parameters, observer, life, true);
    }

    /**
     * encapsulate the get method.
     *
     * @param baseUrl
     * @param headers        headers of request.
     * @param url
     * @param parameters
     * @param observer
     * @param life           bind the activity life if true, or bind to the life of Application
     * @param main           execute in main thread if true, or in io thread.
     */
    public void requestGet(String baseUrl, Map headers, String url, Map<String, String> parameters,
                           XMBaseObserver observer, boolean life, boolean main) {

        // A null service means the request is dropped without calling the observer.
        BaseApiService apiService = getService(baseUrl, headers, url, parameters);

        if (apiService == null) {
            return;
        }

        // Null or empty parameters select the overload without a parameter map.
        Observable<ResponseBody> observable = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executeGet(url) : apiService.executeGet(url, parameters);
        request(observable, observer, life, main);
    }

    /**
     * encapsulate the get method synchronously
     *
     * @param url
     * @return
     */
    public HttpResult requestGetSync(String url) {
        return requestGetSync(url, null);
    }

    /**
     * send the sync get request and parse the response to the specific type
     *
     * @param url   request url
     * @param clazz the specific class type
     * @param <T>
     * @return
     */
    public <T> HttpResult<T> requestGetSync(String url, Class<T> clazz) {
        return requestGetSync(url, null, clazz);
    }

    /**
     * send the sync get request.  the code of {@link HttpResult },which is returned,is 700 here when the service can't be created.
     *
     * @param url        url
     * @param parameters parameters of request
     * @param clazz      the specific class type
     * @param <T>
     * @return
     */
    public <T> HttpResult<T> requestGetSync(String url, Map<String, String> parameters, Class<T> clazz) {
        return requestGetSync(mBaseUrl, mCustomHeaders, url, parameters, clazz);

    }

    /**
     * encapsulate the post method
     *
     * @param url
     * @param observer
     */
    public void requestPost(String url, XMBaseObserver observer) {
        requestPost(url, null, observer);
    }

    /**
     * encapsulate the post method
     *
     * @param url
     * @param parameters
     * @param observer
     */
    public void requestPost(String url, Map parameters, XMBaseObserver observer) {
        requestPost(mBaseUrl, mCustomHeaders, url, parameters, observer);
    }

    public void requestPost(String url, Map parameters, XMBaseObserver observer,
                            boolean life) {
        requestPost(mBaseUrl, mCustomHeaders, url, parameters, observer, life);
    }

    /**
     * encapsulate the post method
     *
     * @param url
     * @param parameters
     * @param observer
     * @param life       bind the activity life if true, or bind to the life of Application
     * @param main       execute in main thread if true, or in io thread.
     */
    public void requestPost(String url, Map parameters, XMBaseObserver observer,
                            boolean life, boolean main) {
        requestPost(mBaseUrl, mCustomHeaders, url, parameters, observer, life, main);
    }

    /**
     * encapsulate the post method synchronously
     *
     * @param url
     * @return
     */
    public HttpResult requestPostSync(String url) {
        return requestPostSync(url, null);
    }

    /**
     * send the sync post request and parse the response to the specific type
     *
     * @param url
     * @param clazz the specific class type
     */
    public <T> HttpResult<T> requestPostSync(String url, Class<T> clazz) {

        return requestPostSync(url, null, clazz);
    }

    /**
     * send the sync post request and parse the response to the specific type
     *
     * @param url
     * @param parameters
     * @param clazz      the specific class type
     * @return
     */
    public <T> HttpResult<T> requestPostSync(String url, Map parameters, Class<T> clazz) {

        return requestPostSync(mBaseUrl, mCustomHeaders, url, parameters, clazz);
    }

    /**
     * Uses the static base URL and context only; the custom headers and interceptors of this class
     * are not added.
     */
    public Retrofit getRetrofit() {
        return ApiClient.forUrl(sApplicationContext, mBaseUrl).getRetrofit();
    }

    public <T> T getService(Class<T> tClass) {
        return ApiClient.forUrl(sApplicationContext, mBaseUrl).createService(tClass);
    }

    /**
     * create an api of a specified baseUrl
     *
     * @param baseUrl
     * @param tClass
     * @param <T>
     * @return
     */
    public <T> T getService(String baseUrl, Class<T> tClass) {
        // Also skips the custom headers and interceptors that getService(baseUrl, headers, url,
        // parameters) adds.
        return ApiClient.forUrl(sApplicationContext, baseUrl).createService(tClass);
    }

    /**
     * encapsulate the get method whose response body is returned as it is
     *
     * @param baseUrl
     * @param url
     * @param observer
     */
    public void requestGetOutside(String baseUrl, String url, OutsideBaseObserver observer){
        // The short outside overloads pass null headers, so the static custom headers are not sent
        // here.
        requestGetOutside(baseUrl,null,url,null,observer);
    }

    public void requestGetOutside(String baseUrl, String url, Map<String,String> parameters, OutsideBaseObserver observer){
        requestGetOutside(baseUrl,null,url,parameters,observer);
    }

    public void requestGetOutside(String baseUrl,Map headers, String url, Map<String, String> parameters, OutsideBaseObserver observer) {

        BaseApiService apiService = getService(baseUrl, headers, url, parameters);

        if (apiService == null) {
            return;
        }

        Observable<ResponseBody> observable = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executeGetOutside(url) : apiService.executeGetOutside(url, parameters);
        // Outside requests always bind to this instance's life and use the main-thread flag.
        requestOutside(observable, observer, true, true);
    }

    /**
     * 请求外部post接口
     * @param baseUrl
     * @param url
     * @param observer
     */
    public void requestPostOutside(String baseUrl, String url,  OutsideBaseObserver observer){
        requestPostOutside(baseUrl,null,url,null,observer);
    }

    public void requestPostOutside(String baseUrl, String url, Map<String,String> parameters,  OutsideBaseObserver observer){
        requestPostOutside(baseUrl,null,url,parameters,observer);
    }

    public void requestPostOutside(String baseUrl, Map headers , String url, Map<String,String> parameters,  OutsideBaseObserver observer){
        BaseApiService apiService = getService(baseUrl, headers, url, parameters);

        if (apiService == null) {
            return;
        }

        Observable<ResponseBody> observable = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executePostOutside(url) : apiService.executePostOutside(url, parameters);

        requestOutside(observable, observer, true, true);
    }


    /**
     * encapsulate the outside get method synchronously
     *
     * @param baseUrl
     * @param url
     * @return
     */
    public HttpResult requestGetOutsideSync(String baseUrl, String url) {
        return requestGetOutsideSync(baseUrl, url, null);
    }

    /**
     * encapsulate the outside get method synchronously
     *
     * @param baseUrl
     * @param url
     * @param parameters
     * @return
     */
    public HttpResult requestGetOutsideSync(String baseUrl, String url, Map<String, String> parameters) {

        return requestGetOutsideSync(baseUrl, null, url, parameters);
    }

    public <T> HttpResult<T> requestGetOutsideSync(String baseUrl, String url, Map<String, String> parameters, Class<T> clazz) {

        return requestGetOutsideSync(baseUrl, null, url, parameters, clazz);
    }

    public HttpResult requestGetOutsideSync(String baseUrl, Map headers, String url, Map<String, String> parameters) {

        return requestGetOutsideSync(baseUrl, headers, url, parameters, null);
    }

    public <T> HttpResult<T> requestGetOutsideSync(String baseUrl, Map headers, String url, Map<String, String> parameters, Class<T> clazz) {

        BaseApiService apiService = getService(baseUrl, headers, url, parameters);

        // Here a service that can't be built gives null. The non-outside sync methods give a
        // result with code 700 instead.
        if (apiService == null) {
            return null;
        }

        Call<ResponseBody> call = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executeGetOutsideSync(url) : apiService.executeGetOutsideSync(url, parameters);

        // After an IOException, this fresh HttpResult is returned with no code or message set.
        HttpResult result = new HttpResult();
        try {
            result = parseToHttpResult(call.execute(), clazz);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return result;

    }

    /**
     * An empty baseUrl or any exception while building gives null instead of throwing. Every
     * caller must check for null.
     */
    private BaseApiService getService(String baseUrl, Map headers, String url, Map<String, String> parameters) {

        if (TextUtils.isEmpty(baseUrl)) {
            Log.e(TAG, "baseUrl shouldn't be null!");
            return null;
        }

        BaseApiService apiService = null;
        try {
            // Every service built here gets the whole static interceptor set, added on each call.
            apiService = ApiClient.forUrl(sApplicationContext, baseUrl)
                    .addHeaders(headers)
                    .addInterceptors(mInterceptors)
                    .createService(BaseApiService.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }

        return apiService;
    }

    /**
     * encapsulate the outside post method synchronously
     *
     * @param baseUrl
     * @param url
     * @return
     */
    public HttpResult requestPostOutsideSync(String baseUrl, String url) {
        return requestPostOutsideSync(baseUrl, url, null);
    }

    /**
     * encapsulate the outside post method synchronously
     *
     * @param baseUrl
     * @param url
     * @param parameters
     * @return
     */
    public HttpResult requestPostOutsideSync(String baseUrl, String url, Map<String, String> parameters) {

        return requestPostOutsideSync(baseUrl, null, url, parameters);
    }

    public <T> HttpResult<T> requestPostOutsideSync(String baseUrl, String url, Map<String, String> parameters, Class clazz) {

        return requestPostOutsideSync(baseUrl, null, url, parameters, clazz);
    }

    public <T> HttpResult<T> requestPostOutsideSync(String baseUrl, Map headers, String url, Map<String, String> parameters) {

        return requestPostOutsideSync(baseUrl, headers, url, parameters, null);
    }

    public <T> HttpResult<T> requestPostOutsideSync(String baseUrl, Map headers, String url, Map<String, String> parameters, Class<T> clazz) {
        BaseApiService apiService = getService(baseUrl, headers, url, parameters);

        if (apiService == null) {
            return null;
        }

        Call<ResponseBody> call = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executePostOutsideSync(url) : apiService.executePostOutsideSync(url, parameters);

        HttpResult result = new HttpResult();
        try {
            result = parseToHttpResult(call.execute(), clazz);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return result;

    }




    /**
     * The result codes work like this. 400 means there was no response. When the body or its
     * source is missing, the raw response's code and message are used if present, and 400
     * otherwise. Whenever a body source exists, the code is 200.
     */
    private <T> HttpResult parseToHttpResult(Response response, Class<T> clazz) {


        HttpResult result = new HttpResult();


        if (response == null) {
            result.setCode(400);
            result.setMsg("NetworkError!Response is empty!!");
            return result;
        }

        ResponseBody responseBody = (ResponseBody) response.body();

        if (responseBody == null || responseBody.source() == null) {
            Log.e(TAG, "Responsebody is empty!!");
            okhttp3.Response rawResponse = response.raw();
            if (rawResponse != null) {
                result.setCode(rawResponse.code());
                result.setMsg(rawResponse.message());
            } else {
                result.setCode(400);
                result.setMsg("NetworkError!Responsebody is empty!!");
            }
            return result;
        }

        Buffer buffer = responseBody.source().buffer();
        // UTF-8 is the fallback charset; it is replaced below only when a content type is present.
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();


        long contentLength = responseBody.contentLength();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }

        result.setCode(200);

        // A zero contentLength leaves the result at code 200 with no data.
        if (contentLength != 0) {
            // Reading from the clone consumes only the copy, so the original buffer inside the
            // response body keeps its bytes.
            Buffer bufferClone = buffer.clone();
            String str = bufferClone.readString(charset);
            // If Gson fails, the raw string is stored instead, so data is either a T or a String;
            // callers must check which.
            if (clazz != null) {
                try {

                    Gson gson = new Gson();
                    T t = gson.fromJson(str, clazz);
                    result.setData(t);

                } catch (Exception e) {
                    result.setData(str);
                }
            } else {
                result.setData(str);
            }
        }
        return result;
    }

    /**
     * encapsulate the get method synchronously
     *
     * @param baseUrl
     * @param headers    headers of request.
     * @param url
     * @param parameters
     * @param clazz      the specific class type
     * @return {@link HttpResult}
     */
    public <T> HttpResult<T> requestGetSync(String baseUrl, Map headers, String url, Map<String, String> parameters, Class<T> clazz) {
        BaseApiService apiService = getService(baseUrl, headers, url, parameters);

        // Code 700 is the marker for a service that could not be built; the async variants just
        // return instead.
        if (apiService == null) {
            HttpResult<T> result = new HttpResult<>();
            result.setCode(700);
            result.setMsg("service is empty!!!");
            return result;
        }

        Call<HttpResult> call = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executeGetSync(url) : apiService.executeGetSync(url,
                parameters);

        return executeCall(call, clazz);
    }

    /**
     * encapsulate the post method
     *
     * @param baseUrl
     * @param headers    headers of request.
     * @param url
     * @param parameters
     * @param observer
     */
    public void requestPost(String baseUrl, Map headers, String url, Map<String, String> parameters,
                            XMBaseObserver observer) {
        // Defaults to binding the request to this instance's life, with the main flag set to true.
        requestPost(baseUrl, headers, url, parameters, observer, true);
    }

    /**
     * encapsulate the post method
     *
     * @param baseUrl
     * @param headers    headers of request.
     * @param url
     * @param parameters
     * @param observer
     * @param life       bind the activity life if true, or bind to the life of Application
     */
    public void requestPost(String baseUrl, Map headers, String url, Map<String, String> parameters,
                            XMBaseObserver observer, boolean life) {
        requestPost(baseUrl, headers, url, parameters, observer, life, true);

    }

    /**
     * encapsulate the post method
     *
     * @param baseUrl
     * @param headers    headers of request.
     * @param url
     * @param parameters
     * @param observer
     * @param life       bind the activity life if true, or bind to the life of Application
     * @param main       execute in main thread if true, or in io thread.
     */
    public void requestPost(String baseUrl, Map headers, String url, Map<String, String> parameters, XMBaseObserver observer,
                            boolean life, boolean main) {
        BaseApiService apiService = getService(baseUrl, headers, url, parameters);
        if (apiService == null) {
            return;
        }

        Observable<HttpResult> observable = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executePost(url) : apiService.executePost(url,
                parameters);
        request(observable, observer, life, main);
    }

    /**
     * 此方法将处理返回值作为HttpResult返回
     *
     * @param baseUrl
     * @param headers    headers of request.
     * @param url
     * @param parameters
     * @param clazz      the specific class type
     * @return {@link HttpResult}
     */
    public <T> HttpResult<T> requestPostSync(String baseUrl, Map headers, String url, Map<String, String> parameters, Class<T> clazz) {
        BaseApiService apiService = getService(baseUrl, headers, url, parameters);
        if (apiService == null) {
            HttpResult<T> result = new HttpResult<>();
            result.setCode(700);
            result.setMsg("service is empty!!!");
            return result;
        }

        Call<HttpResult> call = CollectionUtils
                .isEmpty(parameters) ? apiService
                .executePostSync(url)
                : apiService.executePostSync(url, parameters);

        return executeCall(call, clazz);
    }

    /**
     * There are four outcomes. The first branch returns the raw call's code and message with no
     * data. A body whose code is not 200 is returned untouched, without parsing. A null clazz
     * returns the body as deserialized. Any exception thrown in this block becomes code 404 with a
     * fixed message.
     */
    private <T> HttpResult<T> executeCall(Call<HttpResult> call, Class<T> clazz) {


        HttpResult<T> result = null;
        try {

            Response<HttpResult> apiResponse = call.execute();

            if (!apiResponse.isSuccessful()) {
                result = new HttpResult<>();
                result.setCode(apiResponse.code());
                result.setMsg(apiResponse.message());
                return result;
            }

            HttpResult responseResult = apiResponse.body();

            if (responseResult != null) {
                if (200 != responseResult.getCode()) {
                    return responseResult;
                }

                if (clazz == null) {
                    return responseResult;
                }

                T t = parseResult((HttpResult<T>) responseResult, clazz);
                if (t != null) {
                    responseResult.setData(t);
                } else {
                    // When parseResult gives null, the data stays as it came, and the message is
                    // overwritten by the call's message.
                    responseResult.setMsg(apiResponse.message());
                }
                result = responseResult;
            } else {
                result = new HttpResult<>();
                result.setCode(apiResponse.code());
                result.setMsg(apiResponse.message());
            }
        } catch (Exception e) {
            result = new HttpResult<>();
            result.setCode(404);
            result.setMsg("NETWORK ERROR!!!");
        }

        return result;
    }

    /**
     * parse the result Object which is the field data in the {@link HttpResult }.
     *
     * @param httpResult
     * @param clazz      the specific class type
     * @param <T>
     * @return
     */
    private <T> T parseResult(HttpResult<T> httpResult, Class<T> clazz) {

        // Only data of the type checked here is converted; any other data type, empty data or a
        // parse failure all give null.
        if (httpResult != null && httpResult.getData() instanceof LinkedTreeMap) {

            Gson gson = new Gson();
            LinkedTreeMap dataMap = (LinkedTreeMap) httpResult.getData();

            if (CollectionUtils.isEmpty(dataMap)) {
                return null;
            }

            try {
                String jsonString = gson.toJson(dataMap);
                return gson.fromJson(jsonString, clazz);
            } catch (Exception e) {
                Log.e(TAG, "parse result to " + clazz + " type error!" + e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * send the request of observable.
     *
     * @param observable
     * @param observer
     */
    public void request(Observable observable, XMBaseObserver observer) {
        request(observable, observer, true);
    }

    public void request(Observable observable, XMBaseObserver observer, boolean life) {
        request(observable, observer, life, true);
    }

    /**
     * Null is returned both on IOException and when the data can't be parsed, so callers can't
     * tell the two apart.
     */
    public <T> T requestSync(Call<HttpResult<T>> call, Class<T> clazz) {

        try {
            Response<HttpResult<T>> apiResponse = call.execute();

            HttpResult<T> httpResult = apiResponse.body();

            T t = parseResult(httpResult, clazz);

            return t;

        } catch (IOException e) {

        }

        return null;
    }

    /**
     * 绑定请求至Activity
     *
     * @param observable
     * @param observer
     * @param life       bind the activity life if true, or bind to the life of Application
     * @param main       execute in main thread if true, or in io thread.
     */
    public void request(Observable observable, XMBaseObserver observer,
                        boolean life, boolean main) {
        // The life flag picks which set holds the observer. The instance set is cleared when its
        // owner is destroyed. The static set is cleared only when the last recorded activity goes.
        Observable newObservable = observable
                .subscribeOn(Schedulers.io());
        if (main) {
            newObservable = newObservable
                    .observeOn(AndroidSchedulers.mainThread());
        }
        newObservable.subscribe(observer);

        if (life) {
            mCompositeSubscription.add(observer);
        } else {
            mAppSubscription.add(observer);
        }

    }

    /**
     * 绑定请求至Activity
     *
     * @param observable
     * @param observer
     * @param life       bind the activity life if true, or bind to the life of Application
     * @param main       execute in main thread if true, or in io thread.
     */
    public void requestOutside(Observable observable, OutsideBaseObserver observer,
                        boolean life, boolean main) {
        // Same scheduling and binding rules as request, but for observers that take the body as it
        // is.
        Observable newObservable = observable
                .subscribeOn(Schedulers.io());
        if (main) {
            newObservable = newObservable
                    .observeOn(AndroidSchedulers.mainThread());
        }
        newObservable.subscribe(observer);

        if (life) {
            mCompositeSubscription.add(observer);
        } else {
            mAppSubscription.add(observer);
        }

    }


    /**
     * These are static and go to CacheConfig, so they affect every client, not just this instance.
     */
    public static void setNetCacheTimeLength(int timeLength){
        CacheConfig.setOnlineMaxAge(timeLength);
    }

    public static void setNoNetCacheTimeLength(int timeLength){
        CacheConfig.setOfflineMaxAge(timeLength);
    }



    /**
     * release the disposable
     * 清空订阅
     */
    private void cancelAllRequest() {
        if (!mCompositeSubscription.isDisposed()) {
            mCompositeSubscription.dispose();
        }
    }

    /**
     * clear current activity request.
     * 清空Activity的订阅
     *
     * @param activity
     */
    private void clearRequest(Activity activity) {
        // This finds an instance only if its key is this exact activity, through either
        // getInstance overload.
        XMHttpService httpClient = mServiceMap.get(activity);
        if (httpClient != null) {
            httpClient.cancelAllRequest();
            mServiceMap.remove(activity);
        }

        // This uses the same last-activity rule as the ON_DESTROY observer, but takes the
        // Application from the activity.
        if (getActivitiesByApplication(activity.getApplication()).size()==1 && !mAppSubscription.isDisposed()) {
            mAppSubscription.clear();// 关闭全局订阅
        }


    }

    /**
     * 通过反射获取当前所有的Activity
     *
     * @return
     */
    private static List<Activity> getActivitiesByApplication(Application application) {

        // This reads private framework fields by reflection. If any lookup or cast fails, it
        // returns an empty list, as the callers call size() on the result.
        List<Activity> topActivities = new ArrayList<>();

        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);

            Object mLoadedApk = mLoadedApkField.get(application);

            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);

            Object mActivityThread = mActivityThreadField.get(mLoadedApk);

            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);

            Object mActivities = mActivitiesField.get(mActivityThread);

            if (mActivities instanceof Map) {
                Map activities = (Map) mActivities;
                for (Object activityRecord : activities.entrySet()) {

                    Object value = ((Map.Entry) activityRecord).getValue();
                    Field activityField = value.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);

                    Object activity = activityField.get(value);

                    // A record whose activity field is null adds a null entry, which still counts
                    // toward the size checked by callers.
                    topActivities.add((Activity) activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            topActivities.clear();
        }

        return topActivities;
    }


    /**
     * Only onActivityDestroyed does any work; the other callbacks are empty.
     */
    class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {


        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Every destroyed activity reaches clearRequest; the callback stays registered for
            // the Application's life.
            clearRequest(activity);

        }
    }
}
