package com.sellano.bensbargains.communication;

import com.jakewharton.retrofit.Ok3Client;
import com.sellano.bensbargains.utils.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit.RestAdapter;

/**
 * Holds the one ApiService of the app. The server's base URL is read from the system property
 * ben.api.url when the instance is created, and defaults to the local server.
 */
public class BenApi {

    private static final String BASE_URL_PROPERTY = "ben.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8089";

    private static BenApi instance;

    private final ApiService service;

    public static BenApi getInstance() {
        if (instance == null) {
            instance = new BenApi();
        }
        return instance;
    }

    private BenApi() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .setClient(new Ok3Client(createService().build()))
                .setRequestInterceptor(new ApiRequestInterceptor())
                .setErrorHandler(new CommunicationErrorHandler())
                .build();
        service = restAdapter.create(ApiService.class);
    }

    public ApiService getService() {
        return service;
    }

    /**
     * A new client builder with the app's connect and read timeouts.
     */
    public OkHttpClient.Builder createService() {
        return new OkHttpClient.Builder()
                .connectTimeout(Constants.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(Constants.TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
