/*
 * Guice module that binds the Places interface to GooglePlacesImpl.
 */
package com.CalreVik.driver.places;

import com.google.inject.AbstractModule;

public class PlacesModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Places.class).to(GooglePlacesImpl.class);
    }
}
