package com.CalreVik.driver.api2;

import com.CalreVik.driver.api.ApiConnector;
import com.CalreVik.driver.gcm.PushRegistrar;
import com.CalreVik.driver.http.HttpClientProvider;
import com.CalreVik.driver.http.InterceptedHttpClientProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class NetworkModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Api.class).to(ApiImpl.class);
        bind(HttpClientProvider.class).to(InterceptedHttpClientProvider.class);
        bind(PushRegistrar.ServerRegistrar.class).to(ApiConnector.ServerRegistrar.class);
    }

    /** The old-style calls' client, which adds the driver's token to every request. */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(ApiConnector.TokenInterceptor tokenInterceptor) {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(tokenInterceptor);
        return client;
    }

    /**
     * The socket the legacy accepted-orders tab holds. Nothing connects it or sends on it, so it
     * stays a closed client on the backend's host.
     */
    @Provides
    WebSocketClient provideWebSocketClient() {
        return new WebSocketClient(URI.create(ApiConstants.API_URL.replaceFirst("^http", "ws"))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
    }
}
