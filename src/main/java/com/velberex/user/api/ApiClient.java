package com.velberex.user.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit clients for the app's backend and for Google's web services. Each call passes its
 * own Authorization header. The base URLs can be pointed elsewhere with the system properties
 * velberex.api.url and velberex.google.url.
 */
public class ApiClient {

    public static final String BASE_URL = System.getProperty("velberex.api.url", "https://api.autoshop.example/");

    public static final String GOOGLE_URL = System.getProperty("velberex.google.url", "https://maps.googleapis.com/maps/api/");

    private static Retrofit mRetrofit;

    private static Retrofit mGoogleRetrofit;

    public static synchronized Retrofit getClient() {
        if (mRetrofit == null) mRetrofit = build(BASE_URL);
        return mRetrofit;
    }

    public static synchronized Retrofit getGoogleClient() {
        if (mGoogleRetrofit == null) mGoogleRetrofit = build(GOOGLE_URL);
        return mGoogleRetrofit;
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
