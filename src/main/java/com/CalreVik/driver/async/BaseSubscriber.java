package com.CalreVik.driver.async;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber with empty callbacks, so subclasses override only what they need.
 * An error that nobody handles is logged.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "BaseSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);
    }

    @Override
    public void onNext(T t) {
    }
}
