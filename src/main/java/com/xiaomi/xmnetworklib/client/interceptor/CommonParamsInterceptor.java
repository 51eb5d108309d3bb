/*
 * Adds client metadata headers to every request before it continues down the chain: the current
 * time in milliseconds, a fixed platform name, an empty version name, and the default locale's
 * country and language.
 */
package com.xiaomi.xmnetworklib.client.interceptor;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    private Context context;
    /**
     * A null context leaves the field null; an Activity is replaced by its application context.
     */
    public CommonParamsInterceptor(Context context){
        if(context == null){
            return;
        }
        if(context instanceof Activity){
            this.context = context.getApplicationContext();
        }else {
            this.context = context;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request oldRequest = chain.request();
        HttpUrl oldHttpUrl = oldRequest.url();
        String language = null;
        String country = null;
        Locale locale = Locale.getDefault();
        if (locale != null){
            country = locale.getCountry();
            language = locale.getLanguage();
        }

        // header() replaces any same-named header already on the request, and the URL is set back
        // unchanged; missing locale parts become empty strings because OkHttp rejects null header
        // values.
        Request modifiedRequest = oldRequest.newBuilder()
                .url(oldHttpUrl)
                .header("clientTime", String.valueOf(System.currentTimeMillis()))
                .header("platform", "Android")
                .header("VersionName", "")
                .header("X-Locale-Country", country == null ? "" : country)
                .header("X-Locale-Lang", language == null ? "" : new String(language.getBytes("UTF-8"),"UTF-8"))
                .build();

        return chain.proceed(modifiedRequest);
    }


}
