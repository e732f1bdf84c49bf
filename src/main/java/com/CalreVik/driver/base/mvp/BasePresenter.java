package com.CalreVik.driver.base.mvp;

import android.os.Bundle;

import com.CalreVik.driver.async.Subscribable;
import com.google.inject.Inject;

import java.lang.ref.WeakReference;

import rx.Subscription;

/**
 * Holds the view weakly and owns an injected subscription chain that is released when the view is
 * destroyed.
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V>, Subscribable {

    @Inject
    private Subscribable subscribable;

    /**
     * Held weakly so the presenter cannot keep a destroyed Activity alive.
     */
    private WeakReference<V> view;

    /**
     * Returns null before onViewCreate, after onViewDestroy, or once the view is collected;
     * callers must null-check.
     */
    public V getView() {
        return view != null ? view.get() : null;
    }

    /**
     * Called when owning activity is ready
     *
     * @param savedInstanceState the save state bundle if the state needs to be restored
     * @param intentExtras       any extras passed in on component creation.
     * @param view               the view being presented
     */
    @Override
    public void onViewCreate(Bundle savedInstanceState, Bundle intentExtras, V view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Called when the owning view is destroyed.
     */
    @Override
    public void onViewDestroy() {
        // The null check lets this method run more than once without failing.
        if (view != null) {
            view.clear();
            view = null;
        }
        // Every subscription is released here, including tagged ones, because tagged entries also
        // join the chain.
        unsubscribeFromAll();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle instanceState) {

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
