/*
 * Holds cache lifetimes and two OkHttp interceptors that together decide how the shared HTTP cache
 * is written and read. The online interceptor runs on the network layer and, when connected,
 * rewrites each response's Cache-Control so it can be cached, defaulting to a max-age of 600
 * seconds. The offline interceptor runs on the application layer and, when no network is reported,
 * forces the request to be answered from the cache. Both read the static lifetimes on every
 * request, so the setters affect later requests.
 */
package com.xiaomi.xmnetworklib.client.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.d.network.NetUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheConfig {

    /**
     * 设置联网时的最大缓存时间
     * @param onlineMaxAge
     */
    public static void setOnlineMaxAge(int onlineMaxAge) {
        // Value in seconds, written into max-age; 0 selects the 600-second default.
        CacheConfig.onlineMaxAge = onlineMaxAge;
    }

    /**
     * 设置没有网络时的最大缓存时间
     * @param offlineMaxAge
     */
    public static void setOfflineMaxAge(int offlineMaxAge) {
        // Value in seconds, written into max-stale; 0 selects the 1800-second default.
        CacheConfig.offlineMaxAge = offlineMaxAge;
    }

    private static int onlineMaxAge;
    private static int offlineMaxAge;
    /**
     * 联网时的缓存拦截器
     */
    public static class OnlineCacheInterceptor implements Interceptor {

        private static int defaultMaxAge = 600; //10分钟
        private static Context context;

        /**
         * The context field is static, so each new interceptor replaces the context used by all
         * instances; a null context is stored as null.
         */
        public OnlineCacheInterceptor(Context context){
            if (null != context){
                this.context = context.getApplicationContext();
            }else {
                this.context = context;
            }
        }

        /**
         * The headers are rewritten only when the request's cache control noCache() is false and the
         * network is connected. Otherwise the request passes through unchanged.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            //获取请求，为Okhttp3提供格式化的请求数据
            Request request = chain.request();

            //获取网络连接状态
            boolean isNetConnected = NetUtil.isNetworkAvailable(context);

            //请求头部信息，这里主要是获取那些选择缓存模式的flag
            CacheControl requestCacheControl = request.cacheControl();

            //获取响应，为Okhttp3提供格式化的响应数据
            //chain.proceed(request)这里真正去请求网络
            if (!requestCacheControl.noCache() && isNetConnected){

                // The network call runs first; headers are then rewritten on the response so the
                // cache stores it with the chosen lifetime.
                Response response = chain.proceed(request);

                CacheControl responseCacheControl = response.cacheControl();

                // An empty string means the server sent no cache directives, so the request's own
                // directives are used instead.
                if (TextUtils.isEmpty(responseCacheControl.toString())) {
                    responseCacheControl = requestCacheControl;
                }
                if (responseCacheControl != null && !TextUtils.isEmpty(responseCacheControl.toString())) {
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-control", responseCacheControl.toString())
                            .build();
                } else {
                    // Example: with onlineMaxAge 0 the header becomes "public, max-age=600"; with
                    // 120 it is "public, max-age=120". The ETag is the response object's hash
                    // code.
                    int cacheAge = 0;
                    if (onlineMaxAge == 0){
                        cacheAge = defaultMaxAge;
                    }else {
                        cacheAge = onlineMaxAge;
                    }

                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=" + cacheAge)
                            .header("ETag", response.hashCode() + "")
                            .build();
                }
            }else {
                return chain.proceed(request);
            }
        }
    }


    /**
     * 断网时的缓存拦截器
     */
    public static class OfflineCacheInterceptor implements Interceptor {

        //断网状态以半小时为过期时间内请求缓存信息
        private static int defaultMaxStale = 30 * 60;
        private static Context context;

        /**
         * Same static context as in the online interceptor: each construction replaces it for all
         * instances.
         */
        public OfflineCacheInterceptor(Context context){
            if (null != context){
                this.context = context.getApplicationContext();
            }else {
                this.context = context;
            }
        }

        /**
         * Only when offline and noCache() is false, the request is rebuilt with CacheControl.FORCE_CACHE before
         * proceeding.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            CacheControl requestCacheControl = request.cacheControl();
            boolean isNetConnected = NetUtil.isNetworkAvailable(context);
            // FORCE_CACHE makes OkHttp answer from the cache only, ignoring staleness; if nothing
            // is cached OkHttp returns a 504 response instead of going to the network.
            if (!requestCacheControl.noCache() && !isNetConnected) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
                Response response = chain.proceed(request);
                int cacheAge = 0;
                if (offlineMaxAge == 0){
                    cacheAge = defaultMaxStale;
                }else {
                    cacheAge = offlineMaxAge;
                }
                // The header is set on the response handed back up the chain; with offlineMaxAge 0
                // it reads "public, only-if-cached, max-stale=1800".
                return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + cacheAge)
                        .removeHeader("Pragma")
                        .build();
            }
            return chain.proceed(request);
        }
    }



}
