package com.CalreVik.driver.http;

import com.squareup.okhttp.OkHttpClient;

/**
 * Supplies the OkHttpClient used by HttpClientWrapper.
 */
public interface HttpClientProvider {
    /**
     * HttpClientWrapper configures the returned client in place, so return the same instance every
     * time.
     */
    OkHttpClient getClient();
}
