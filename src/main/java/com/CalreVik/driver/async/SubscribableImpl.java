package com.CalreVik.driver.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.f_2;
import rx.o.b_2;

class SubscribableImpl implements Subscribable {

    private b_2 compositeSubscription = new b_2();

    /**
     * ConcurrentHashMap throws NullPointerException on a null tag or null subscription.
     */
    private Map<String, f_2> subscriptions = new ConcurrentHashMap<>(32);

    @Override
    public void subscribe(f_2 subscription) {
        compositeSubscription.a(subscription);
    }

    @Override
    public void unsubscribe(f_2 subscription) {
        compositeSubscription.b(subscription);
    }

    @Override
    public void unsubscribeFromAll() {
        compositeSubscription.a();
    }

    @Override
    public void subscribe(String tag, f_2 subscription) {
        // Reusing a tag replaces the map entry; the earlier subscription stays in the chain.
        subscriptions.put(tag, subscription);
        // Tagged subscriptions also join the untagged chain, so unsubscribeFromAll reaches them.
        subscribe(subscription);
    }

    @Override
    public void unsubscribe(String tag) {
        f_2 subscription = subscriptions.remove(tag);
        if (subscription != null) {
            unsubscribe(subscription);
        }
    }
}
