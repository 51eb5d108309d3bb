/*
 * Declares the Retrofit calls in four families: asynchronous and synchronous, each for the own
 * server and for outside servers. Own-server GETs return the raw body, while POSTs come back as
 * HttpResult. Outside calls always return the raw body, for OutsideBaseObserver. The Sync variants
 * return a Call that the caller must execute.
 */
package com.xiaomi.xmnetworklib.service;

import com.xiaomi.xmnetworklib.model.HttpResult;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Retrofit interface behind every XMHttpService call. The path comes in whole and is resolved
 * against the base URL; GET parameters go in the query, POST parameters as form fields.
 */
public interface BaseApiService {

    @GET
    Observable<ResponseBody> executeGet(@Url String url);

    @GET
    Observable<ResponseBody> executeGet(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Observable<HttpResult> executePost(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<HttpResult> executePost(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The Sync versions return HttpResult even for GET, unlike the asynchronous GETs.
     */
    @GET
    Call<HttpResult> executeGetSync(@Url String url);

    @GET
    Call<HttpResult> executeGetSync(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Call<HttpResult> executePostSync(@Url String url);

    @FormUrlEncoded
    @POST
    Call<HttpResult> executePostSync(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<ResponseBody> executeGetOutside(@Url String url);

    @GET
    Observable<ResponseBody> executeGetOutside(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Observable<ResponseBody> executePostOutside(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> executePostOutside(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<ResponseBody> executeGetOutsideSync(@Url String url);

    @GET
    Call<ResponseBody> executeGetOutsideSync(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Call<ResponseBody> executePostOutsideSync(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> executePostOutsideSync(@Url String url, @FieldMap Map<String, String> params);
}
