/*
 * Guice bindings that resolve injected LocationProvider and MyLocationDrawableProvider to this
 * package's implementations.
 */
package com.CalreVik.driver.locations;

import com.CalreVik.driver.navigation.MyLocationDrawableProvider;
import com.google.inject.AbstractModule;

public class LocationModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(LocationProvider.class).to(LocationProviderImpl.class);
		bind(MyLocationDrawableProvider.class).to(DriverLocationDrawableProvider.class);
	}
}
