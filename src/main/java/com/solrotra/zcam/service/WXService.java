/*
 * A singleton that calls the OAuth and user-info endpoints at api.weixin.qq.com through Retrofit,
 * with Gson parsing the JSON. One Retrofit instance, built once with 30-second timeouts, serves
 * all three methods. Each method makes the request synchronously on the calling thread and returns
 * the parsed body. It returns null if the request throws an IOException or the response is not
 * successful. Because the calls block, Android callers must run them off the main thread.
 */
package com.solrotra.zcam.service;

import android.util.Log;

import com.solrotra.zcam.dto.WXAccessToken;
import com.solrotra.zcam.dto.WXUserInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class WXService {
    public static final String TAG = "WXService";
    private String url = "https://api.weixin.qq.com";

    /**
     * Holder idiom: the JVM builds INSTANCE the first time getInstance reads it, and class
     * initialisation guarantees only one instance is ever created.
     */
    private static class SingletonHolder {
        private static final WXService INSTANCE = new WXService();
    }

    private Retrofit retrofit = null;

    public static final WXService getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * The query names and paths here must match the server's API exactly; Retrofit appends each
     * path to the base URL.
     */
    private interface IWeixinService {
        @GET("sns/oauth2/access_token")
        Call<WXAccessToken> accesstoken(@Query("appid") String appid,
                                        @Query("secret") String secret,
                                        @Query("code") String code,
                                        @Query("grant_type") String grantType);

        @GET("sns/oauth2/refresh_token")
        Call<WXAccessToken> refreshtoken(@Query("appid") String appid,
                                         @Query("grant_type") String grantType,
                                         @Query("refresh_token") String refreshToken);

        @GET("sns/userinfo")
        Call<WXUserInfo> userinfo(@Query("access_token") String accessToken,
                                  @Query("openid") String openid);
    }

    private WXService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public WXAccessToken accesstoken(String appid, String appSecret, String code, String grantType) {
        // create builds a new proxy on each call, while the shared Retrofit instance and its HTTP
        // client are reused.
        IWeixinService service = retrofit.create(IWeixinService.class);
        Call<WXAccessToken> call = service.accesstoken(appid, appSecret, code, grantType);

        WXAccessToken accesstoken = null;
        try {
            // execute blocks until the response arrives or a timeout hits. body() is null for a
            // non-2xx response, so a null return can mean either an HTTP error or an IOException.
            accesstoken = call.execute().body();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return accesstoken;
    }

    /**
     * Unlike accesstoken, this request sends no secret, only the app id, grant type and refresh
     * token.
     */
    public WXAccessToken refreshtoken(String appid, String grantType, String refreshToken) {
        IWeixinService service = retrofit.create(IWeixinService.class);
        Call<WXAccessToken> call = service.refreshtoken(appid, grantType, refreshToken);

        WXAccessToken accesstoken = null;
        try {
            accesstoken = call.execute().body();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return accesstoken;
    }

    /**
     * Needs the access token and openid from an earlier accesstoken or refreshtoken result.
     */
    public WXUserInfo userinfo(String accessToken, String openid) {
        IWeixinService service = retrofit.create(IWeixinService.class);
        Call<WXUserInfo> call = service.userinfo(accessToken, openid);

        WXUserInfo userinfo= null;
        try {
            userinfo = call.execute().body();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return userinfo;
    }

}
