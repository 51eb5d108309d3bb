/*
 * Holds a mutable map of extra headers and appends them to every request passing through.
 * ClientRegistry compares these maps by equality to decide whether a client can be reused, so
 * changing the map in place also changes that outcome.
 */
package com.xiaomi.xmnetworklib.client.interceptor;

import com.xiaomi.xmnetworklib.util.CollectionUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private Map<String,String> headers;

    public HeaderInterceptor(){}
    public HeaderInterceptor(Map<String,String> headers){
        this.headers = headers;
    }

    /**
     * Merges into the held map, which may be the caller's own map; when none is held, the given
     * map itself is adopted rather than copied.
     */
    public void addHeaders(Map<String,String> addedHeaders){
        if (this.headers != null){
            this.headers.putAll(addedHeaders);
        }else {
            this.headers = addedHeaders;
        }
    }

    /**
     * Does nothing for a null held map or an empty key set.
     */
    public void removeHeaders(Set<String> headerKeys){
        if(headers == null || CollectionUtils.isEmpty(headerKeys)){
            return;
        }
        for (String key : headerKeys){
            if(headers.keySet().contains(key)){
                headers.remove(key);
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (!CollectionUtils.isEmpty(headers)){
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries){
                // addHeader keeps any same-named headers already on the request, and a null value
                // is sent as an empty string.
                builder.addHeader(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
