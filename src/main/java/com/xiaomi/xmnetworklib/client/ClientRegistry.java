/*
 * Keeps one OkHttp client builder per base URL with the custom interceptors added to it, plus a
 * single HTTP disk cache shared by all URLs. obtainBuilder is the entry point: it creates a
 * registry on first use, returns the existing builder when class names and header maps match,
 * merges in interceptors of new classes, or replaces the registry when header maps differ. Timeout
 * and cache size are static settings read in the constructor, so they count only if set before the
 * builder for a URL is first obtained, and the cache size only before the shared cache exists.
 */
package com.xiaomi.xmnetworklib.client;

import android.content.Context;

import com.xiaomi.xmnetworklib.client.interceptor.CacheConfig;
import com.xiaomi.xmnetworklib.client.interceptor.CommonParamsInterceptor;
import com.xiaomi.xmnetworklib.client.interceptor.HeaderInterceptor;
import com.xiaomi.xmnetworklib.util.CollectionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 管理每个业务方的httpClient、拦截器、httpCache
 */
public class ClientRegistry {

    /**
     * Created once by the first registry and attached to every builder; later cacheSize changes do
     * not resize it.
     */
    private static Cache httpCache;
    private static File cacheDir;
    /**
     * Base URL to registry; the constructor puts itself here, so constructing another one for a
     * URL replaces the earlier one.
     */
    private static HashMap<String, ClientRegistry> instances = new HashMap<>();
    /**
     * The most recently added HeaderInterceptor, whose map interceptorsMatch compares.
     */
    private HeaderInterceptor headerInterceptor;
    private HashSet<Interceptor> interceptors = new HashSet<>();
    /**
     * Simple class names of the custom interceptors; obtainBuilder's duplicate check uses them, so
     * a second interceptor of an already seen class is not added.
     */
    private HashSet<String> interceptorNames = new HashSet<>();
    /**
     * Zero means unset: the connect timeout falls back to 20 seconds and the cache size to 50 MB.
     */
    private static int timeoutSeconds;
    private static int cacheSize;
    private OkHttpClient.Builder builder;

    private ClientRegistry(Context context, String baseUrl, Set<Interceptor> customizedInterceptors){
        if(cacheDir == null && httpCache == null){
            cacheDir = new File(context.getCacheDir(), "xmnetworkCache");
            // With cacheSize 0 the limit is 50 * 1024 * 1024 = 52,428,800 bytes.
            httpCache = new Cache(cacheDir, cacheSize == 0 ? 50 * 1024 * 1024 : cacheSize);
        }

        builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(timeoutSeconds == 0 ? 20 : timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);

        // Built-in interceptors are added first, so custom ones run after the common headers and
        // the offline cache rule; the online cache interceptor sits on the network layer, where it
        // sees only responses fetched from the server.
        builder.addInterceptor(new CommonParamsInterceptor(context))
                .retryOnConnectionFailure(true)
                .addInterceptor(new CacheConfig.OfflineCacheInterceptor(context))//无网络缓存
                .addNetworkInterceptor(new CacheConfig.OnlineCacheInterceptor(context))//有网络缓存
                .cache(httpCache);//设置缓存

        if(!CollectionUtils.isEmpty(customizedInterceptors)){
            for (Interceptor interceptor : customizedInterceptors){
                builder.addInterceptor(interceptor);
                interceptors.add(interceptor);
                interceptorNames.add(interceptor.getClass().getSimpleName());
                if(interceptor instanceof HeaderInterceptor){
                    this.headerInterceptor = (HeaderInterceptor) interceptor;
                }
            }
        }
        instances.put(baseUrl, this);
    }

    /**
     * Returns the builder the caller builds an OkHttpClient from. With a registry present and
     * every given class name known, equal headers give back the existing builder and differing
     * headers build a fresh registry. If some class name is new, only those classes are appended
     * to the existing builder and recorded, keeping the earlier ones.
     */
    public static OkHttpClient.Builder obtainBuilder(Context context, String baseUrl, Set<Interceptor> customizedInterceptors){
        if(instances.containsKey(baseUrl)){
            ClientRegistry instance = instances.get(baseUrl);
            if(canReuse(instance, customizedInterceptors)){
                if(interceptorsMatch(instance, customizedInterceptors)){
                    return instance.builder;
                }else {
                    // Header maps differ, so a new registry replaces the old one in the map;
                    // interceptors merged into the old builder earlier are not carried over, only
                    // the built-ins and the given set.
                    instance = new ClientRegistry(context, baseUrl, customizedInterceptors);
                    return instance.builder;
                }
            }else{
                //再次检验是否变动
                if(!CollectionUtils.isEmpty(customizedInterceptors)){
                    // An interceptor whose class is already recorded is skipped even if its
                    // settings differ; an empty set given to a registry without custom
                    // interceptors also lands here and adds nothing.
                    for (Interceptor interceptor : customizedInterceptors){
                        if(!instance.interceptorNames.contains(interceptor.getClass().getSimpleName())){
                            instance.builder.addInterceptor(interceptor);
                            instance.interceptors.add(interceptor);
                            instance.interceptorNames.add(interceptor.getClass().getSimpleName());
                            if(interceptor instanceof HeaderInterceptor){
                                instance.headerInterceptor = (HeaderInterceptor) interceptor;
                            }
                        }
                    }
                }
                return instance.builder;
            }

        }else{
            return new ClientRegistry(context, baseUrl, customizedInterceptors).builder;
        }
    }

    /**
     * Read only by the constructor, so it affects registries created afterwards.
     */
    public static void setTimeout(int timeoutSeconds) {
        ClientRegistry.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Takes effect only if called before the first registry creates the shared cache.
     */
    public static void setCacheSize(int cacheSize) {
        ClientRegistry.cacheSize = cacheSize;
    }

    public static ClientRegistry getInstance(String baseUrl) {
        return instances.get(baseUrl);
    }

    /**
     * Returns the registry's own set rather than a copy, or a new empty set when no registry
     * exists for the URL.
     */
    public static HashSet<Interceptor> getInterceptors(String baseUrl) {
        ClientRegistry instance = instances.get(baseUrl);
        if (instance != null) {
            return instance.interceptors;
        }
        return new HashSet<>();
    }

    /**
     * Reusable when the set is null or every given class name is already recorded; a registry with
     * no recorded names is never reusable for a non-null set. Example: recorded
     * {HeaderInterceptor} and given {HeaderInterceptor plus a second class} fails on the second
     * class.
     */
    private static boolean canReuse(ClientRegistry instance, Set<Interceptor> interceptors) {
        if (interceptors == null){
            return true;
        }
        //null的检测
        if(instance == null){
            return false;
        }

        boolean reuseFlag = true;
        if (CollectionUtils.isEmpty(instance.interceptorNames)){
            return false;
        }

        for (Interceptor interceptor : interceptors){
            if (!instance.interceptorNames.contains(interceptor.getClass().getSimpleName())){
                reuseFlag = false;
                break;
            }
        }
        return reuseFlag;
    }

    /**
     * Only HeaderInterceptor entries are compared, by map equality, and null and empty maps are
     * treated alike. If both sides are empty, it returns true at once without checking the rest of
     * the set. A null set matches, as canReuse counts it reusable.
     */
    public static boolean interceptorsMatch(ClientRegistry instance, Set<Interceptor> interceptors){
        if (interceptors == null){
            return true;
        }
        for (Interceptor interceptor : interceptors){
            if(interceptor instanceof HeaderInterceptor){
                HeaderInterceptor newHeaders = (HeaderInterceptor)interceptor;
                if ( (instance.headerInterceptor == null || CollectionUtils.isEmpty(instance.headerInterceptor.getHeaders())) &&
                     CollectionUtils.isEmpty(newHeaders.getHeaders())){
                    return true;
                }

                if ( (instance.headerInterceptor == null || CollectionUtils.isEmpty(instance.headerInterceptor.getHeaders())) &&
                        !CollectionUtils.isEmpty(newHeaders.getHeaders())){
                    return false;
                }

                if (CollectionUtils.isEmpty(newHeaders.getHeaders()) && instance.headerInterceptor != null &&
                        !CollectionUtils.isEmpty(instance.headerInterceptor.getHeaders())){
                    return false;
                }

                // Both maps are non-empty here, so headerInterceptor is not null; equal maps move
                // on to the next entry.
                if (instance.headerInterceptor.getHeaders().equals(newHeaders.getHeaders())){
                    continue;
                }else{
                    return false;
                }
            }
        }
        return true;
    }

}
