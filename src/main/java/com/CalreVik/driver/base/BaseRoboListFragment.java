/*
 * List-fragment base that implements Subscribable by forwarding every call to an injected
 * Subscribable, tying its subscriptions to its own lifetime. In onDestroy, after the superclass
 * has run, it unsubscribes all of them, so no callbacks arrive once the fragment is destroyed.
 */
package com.CalreVik.driver.base;

import com.CalreVik.driver.RoboListFragment;
import com.CalreVik.driver.async.Subscribable;
import com.google.inject.Inject;

import rx.Subscription;

public abstract class BaseRoboListFragment extends RoboListFragment implements Subscribable {
    @Inject
    private Subscribable subscribable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeFromAll();
    }

    @Override
    public void subscribe(Subscription subscription) {
        subscribable.subscribe(subscription);
    }

    @Override
    public void unsubscribe(Subscription subscription) {
        subscribable.unsubscribe(subscription);
    }

    @Override
    public void unsubscribeFromAll() {
        subscribable.unsubscribeFromAll();
    }

    @Override
    public void subscribe(String tag, Subscription subscription) {
        subscribable.subscribe(tag, subscription);
    }

    @Override
    public void unsubscribe(String tag) {
        subscribable.unsubscribe(tag);
    }
}
