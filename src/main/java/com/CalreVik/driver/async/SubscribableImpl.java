/*
 * Holds Rx subscriptions in one CompositeSubscription so they can be ended together, plus a tag
 * map for removing a single one by name. Tagged subscriptions go into both the map and the
 * composite; untagged ones go only into the composite.
 */
package com.CalreVik.driver.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

class SubscribableImpl implements Subscribable {

    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * A repeated tag replaces the map entry, but the earlier subscription stays in the composite
     * until cleared.
     */
    private Map<String, Subscription> subscriptions = new ConcurrentHashMap<>(32);

    @Override
    public void subscribe(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    public void unsubscribe(Subscription subscription) {
        compositeSubscription.remove(subscription);
    }

    @Override
    public void unsubscribeFromAll() {
        // The tag map is not emptied here, so stale tags remain until unsubscribed by tag.
        compositeSubscription.clear();
    }

    @Override
    public void subscribe(String tag, Subscription subscription) {
        subscriptions.put(tag, subscription);
        subscribe(subscription);
    }

    @Override
    public void unsubscribe(String tag) {
        Subscription subscription = subscriptions.remove(tag);
        if (subscription != null) {
            unsubscribe(subscription);
        }
    }
}
