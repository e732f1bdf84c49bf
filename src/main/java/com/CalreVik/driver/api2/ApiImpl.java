/*
 * Builds every backend client once from a single Retrofit adapter and hands them out through Api's
 * getters. The constructor makes one OkHttp client with five-minute read and connect timeouts,
 * wraps it in a RestAdapter aimed at ApiConstants.API_URL, and attaches an interceptor that adds
 * the driver's SSO token to each request. Most clients are plain Retrofit proxies; orders and chat
 * go through wrapper classes built on the same adapter.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Guice keeps one instance, so the endpoint and clients are fixed at first injection; later
 * changes to API_URL do not reach them.
 */
@Singleton
class ApiImpl implements Api {
    private OrdersApi ordersApi;
    private CabsApi cabsApi;
    private CompaniesApi companiesApi;
    private LanguagesApi languagesApi;
    private InfobipApi infobipApi;

    private ChatApi chatApi;
    private DriverAssigmentApi mDriverAssigmentApi;

    @Inject
    public ApiImpl(DriverOrderManager driverOrdersManager, Gson gson, LoginPreferences loginPreferences) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(5, TimeUnit.MINUTES);
        okHttpClient.setConnectTimeout(5, TimeUnit.MINUTES);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ApiConstants.API_URL)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new TokenRequestInterceptor(loginPreferences))
                .build();

        // Orders get the shared adapter plus DriverOrderManager and Gson, unlike the other
        // clients, which come straight from restAdapter.create.
        this.ordersApi = new OrdersApiImpl(restAdapter, driverOrdersManager, gson);
        this.companiesApi = restAdapter.create(CompaniesApi.class);
        this.languagesApi = restAdapter.create(LanguagesApi.class);
        this.cabsApi = restAdapter.create(CabsApi.class);
        this.infobipApi = restAdapter.create(InfobipApi.class);
        this.mDriverAssigmentApi = restAdapter.create(DriverAssigmentApi.class);
        this.chatApi = new ChatApiImpl(restAdapter);

    }


    @Override
    public CabsApi getCabsApi() {
        return cabsApi;
    }

    @Override
    public ChatApi getChatApi() {
        return chatApi;
    }

    @Override
    public CompaniesApi getCompaniesApi() {
        return companiesApi;
    }

    @Override
    public DriverAssigmentApi getDriverAssigmentApi() {return mDriverAssigmentApi;}

    @Override
    public LanguagesApi getLanguagesApi() {
        return languagesApi;
    }

    @Override
    public OrdersApi getOrdersApi() {
        return ordersApi;
    }


    @Override
    public InfobipApi getOtpSendApi() {
        return infobipApi;
    }


    /**
     * Class for add token in retrofit requests
     */
    private static class TokenRequestInterceptor implements RequestInterceptor {

        private static final String TOKEN_HEADER = "Authorization";
        private final LoginPreferences loginPreferences;

        public TokenRequestInterceptor(LoginPreferences loginPreferences) {
            this.loginPreferences = loginPreferences;
        }

        @Override
        public void intercept(RequestFacade request) {
            if (loginPreferences.getSsoToken() != null)
                request.addHeader(TOKEN_HEADER, loginPreferences.getSsoToken());
        }
    }
}
