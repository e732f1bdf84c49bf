/*
 * Sends each OkHttp request through the client taken from the injected provider and turns any
 * status outside 200–299 into a thrown exception, so callers only ever get successful responses
 * back.
 */
package com.CalreVik.driver.http;

import android.util.Log;

import com.CalreVik.driver.api.ErrorCodeReturnedExceptionExtractor;
import com.google.inject.Inject;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientWrapper {

    private final static String TAG = "HttpClientWrapper";

    private HttpClientProvider httpClientProvider;
    private ErrorCodeReturnedExceptionExtractor errorCodeReturnedExceptionExtractor;

    @Inject
    public HttpClientWrapper(final HttpClientProvider httpClientProvider,
                             final ErrorCodeReturnedExceptionExtractor errorCodeReturnedExceptionExtractor) {
        this.httpClientProvider = httpClientProvider;
        this.errorCodeReturnedExceptionExtractor = errorCodeReturnedExceptionExtractor;

        // The null checks allow building without a client; the 70-second timeouts reach later
        // calls only if the provider keeps returning this same client object.
        if(httpClientProvider != null && httpClientProvider.getClient() != null) {
            httpClientProvider.getClient().setReadTimeout(70, TimeUnit.SECONDS);
            httpClientProvider.getClient().setWriteTimeout(70, TimeUnit.SECONDS);
        }
    }

    public final Response execute(Request request) throws IOException {

        // Rebuilt and set on the client before every call; list order is preference order, and
        // OkHttp requires HTTP_1_1 to be in the list.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.SPDY_3);
        protocols.add(Protocol.HTTP_2);
        protocols.add(Protocol.HTTP_1_1);

        httpClientProvider.getClient().setProtocols(protocols);

        Log.i(TAG, "######URL Request: ##### " + request.url());
        Response response = httpClientProvider.getClient().newCall(request).execute();

        int statusCode = response.code();
        // Example: a 204 is returned as is, while 199, 300 or 404 is logged and the extractor's
        // result is thrown instead.
        if (statusCode < 200 || statusCode >= 300) {
            Log.e(HttpClientWrapper.class.getName(), "Error code returned " + statusCode);
            throw errorCodeReturnedExceptionExtractor.parse(response);
        }

        return response;
    }
}
