package com.CalreVik.driver.api2;

import com.google.inject.AbstractModule;

public class NetworkModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Api.class).to(ApiImpl.class);
    }
}
