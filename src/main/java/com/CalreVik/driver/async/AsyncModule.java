/*
 * Guice module binding Subscribable to SubscribableImpl, so injected Subscribable fields receive
 * that implementation.
 */
package com.CalreVik.driver.async;

import com.google.inject.AbstractModule;

public class AsyncModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Subscribable.class).to(SubscribableImpl.class);
    }
}
