/*
 * Hands out the one OkHttpClient injected at construction; as a Guice singleton, every user of
 * this provider shares that client and the settings applied to it.
 */
package com.CalreVik.driver.http;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;

/**
 * Provides the injected OkHttpClient.
 */
@Singleton
public class InterceptedHttpClientProvider implements HttpClientProvider {
    OkHttpClient httpClient;

    @Inject
    public InterceptedHttpClientProvider(final OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public OkHttpClient getClient() {
        return this.httpClient;
    }
}
