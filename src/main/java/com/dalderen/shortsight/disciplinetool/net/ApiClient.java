package com.dalderen.shortsight.disciplinetool.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the CommApis client on the app's server.
 */
public class ApiClient {
    /**
     * The server's base URL; it must end with "/". A run points it at another server by setting it
     * before create().
     */
    public static String baseUrl = "http://www.app.example/";

    public static CommApis create() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CommonInterceptor())
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new ResponseConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CommApis.class);
    }
}
