/*
 * Hands out one Retrofit setup per base URL and the service proxies built from it. forUrl
 * normalizes the URL and reuses one ApiClient per URL; each client keeps a Retrofit.Builder, and
 * the static instances map holds the last Retrofit built for that URL with the simple names of its
 * interceptors. addInterceptors and addHeaders go through retrofitFor, which reuses the cached
 * Retrofit when names and header maps match and otherwise takes an OkHttp builder from
 * ClientRegistry and rebuilds. createService makes proxies from whatever Retrofit is cached when
 * it is called, so proxies made earlier stay bound to the older Retrofit.
 */
package com.xiaomi.xmnetworklib.client;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.Retrofit;

import com.xiaomi.xmnetworklib.client.interceptor.HeaderInterceptor;
import com.xiaomi.xmnetworklib.util.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class ApiClient {

    private Retrofit.Builder builder;
    private String baseUrl;
    /**
     * Shared by all clients and keyed by normalized base URL; a rebuild triggered through any
     * client replaces the entry that getRetrofit returns everywhere.
     */
    private static ConcurrentHashMap<String, CachedClient> instances = new ConcurrentHashMap<>();
    /**
     * Service proxies keyed by the Retrofit's string form plus the interface's simple name.
     */
    private static ConcurrentHashMap<String, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * A plain HashMap holding one ApiClient per normalized URL; forUrl reads and writes it without
     * locking.
     */
    private static HashMap<String, ApiClient> clientMap = new HashMap<>();
    /**
     * Overwritten by every forUrl call and passed to ClientRegistry when OkHttp clients are built.
     */
    private static Context appContext;


    //根据url来初始化
    public static ApiClient forUrl (Context context, String url){

        // An Activity is swapped for its application context because the value is kept in a static
        // field.
        if(context instanceof Activity){
            appContext = context.getApplicationContext();
        }else {
            appContext = context;
        }

        //给URL加后缀
        if(TextUtils.isEmpty(url) || !url.endsWith("/")){
            // Retrofit requires a base URL ending in "/"; for example a URL ending in "v1" becomes
            // "v1/", so both spellings map to the same client.
            url = url + "/";
        }

        ApiClient client;
        if(clientMap.get(url) == null){
            Retrofit.Builder xmBuilder = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            client = new ApiClient(url, xmBuilder);
            clientMap.put(url, client);
        }else {
            client = clientMap.get(url);
        }
        return client;
    }

    /**
     * Builds the default Retrofit at once unless one is already cached for this URL, so
     * getRetrofit normally finds an entry.
     */
    private ApiClient(String baseUrl, Retrofit.Builder builder){
        this.baseUrl = baseUrl;
        this.builder = builder;
        if(!TextUtils.isEmpty(baseUrl) && !instances.containsKey(baseUrl)){
            retrofitFor(null);
        }
    }

    public ApiClient addInterceptors(Set<Interceptor> interceptors){
        retrofitFor(interceptors);
        return this;
    }

    public ApiClient addHeaders(Map<String,String> headers){
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(headers);
        HashSet<Interceptor> interceptors = new HashSet<>();
        interceptors.add(headerInterceptor);
        retrofitFor(interceptors);
        return this;
    }

    public Retrofit getRetrofit(){
        CachedClient client = instances.get(baseUrl);
        if(client == null){
            return createDefault();
        }
        return client.retrofit;
    }

    /**
     * Reuses the cached Retrofit only if one exists, every given interceptor's simple name was
     * recorded for it, and ClientRegistry finds the header maps equal; a null set passes both
     * checks. Anything else builds a new Retrofit that replaces the cache entry.
     */
    public Retrofit retrofitFor(Set<Interceptor> interceptors){
        boolean reuseFlag = true;
        CachedClient client = instances.get(baseUrl);
        if (client != null && matchesInterceptors(client.interceptorNames, interceptors) && ClientRegistry.interceptorsMatch(ClientRegistry.getInstance(baseUrl),interceptors)){
            reuseFlag = true;
        }else{
            reuseFlag = false;
        }
        return reuseFlag ? client.retrofit : createRetrofit(interceptors);
    }

    /**
     * Compares by class simple name only, so another instance of an already recorded class counts
     * as a match; a null set always matches and an empty recorded set never matches a non-null
     * one.
     */
    private boolean matchesInterceptors(Set<String> cachedInterceptors, Set<Interceptor> interceptors) {
        if (interceptors == null){
            return true;
        }
        boolean reuseFlag = true;
        if (CollectionUtils.isEmpty(cachedInterceptors)){
            return false;
        }

        for (Interceptor interceptor : interceptors){
            if (!cachedInterceptors.contains(interceptor.getClass().getSimpleName())){
                reuseFlag = false;
                break;
            }
        }
        return reuseFlag;
    }

    /**
     * Reached only when no entry is cached: retrofitFor builds and stores a Retrofit, then this
     * replaces that entry with one whose name set is null.
     */
    private Retrofit createDefault() {
        Retrofit retrofit = retrofitFor(null);
        CachedClient client = new CachedClient(null, retrofit);
        instances.put(baseUrl, client);
        return retrofit;
    }

    private Retrofit createRetrofit(Set<Interceptor> interceptors) {
        // The same Retrofit.Builder is used for every rebuild; setting the client replaces the
        // previous OkHttpClient before building.
        OkHttpClient okHttpClient = ClientRegistry.obtainBuilder(appContext, baseUrl, interceptors).build();
        builder.client(okHttpClient);
        Retrofit retrofit = builder.build();
        // Records the names of every interceptor the registry holds for this URL, not only the
        // ones passed in, because the registry may have merged earlier ones.
        CachedClient client = new CachedClient(toNameSet(ClientRegistry.getInterceptors(baseUrl)), retrofit);
        instances.put(baseUrl, client);
        return retrofit;
    }

    private HashSet toNameSet(Set<Interceptor> interceptors) {
        HashSet<String> interceptorNames = new HashSet<>();
        if(!CollectionUtils.isEmpty(interceptors)){
            for(Interceptor interceptor : interceptors){
                interceptorNames.add(interceptor.getClass().getSimpleName());
            }
        }
        return interceptorNames;
    }

    static class CachedClient {
        public CachedClient(Set<String> interceptorNames, Retrofit retrofit) {
            this.interceptorNames = interceptorNames;
            this.retrofit = retrofit;
        }

        private Set<String> interceptorNames;
        private Retrofit retrofit;
    }

    /**
     * Two interfaces with the same simple name share one slot under a given Retrofit; getRetrofit
     * is read again for each lookup, so the key follows whatever Retrofit is cached at that
     * moment.
     */
    public <T> T createService(Class<T> clazz){
        if(serviceCache.get(getRetrofit()+":"+clazz.getSimpleName()) != null){
            return (T)serviceCache.get(getRetrofit()+":"+clazz.getSimpleName());
        }

        T service = getRetrofit().create(clazz);

        serviceCache.put(getRetrofit()+":"+clazz.getSimpleName(), service);
        return service;
    }

}
