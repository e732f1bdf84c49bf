/*
 * Activity base that builds its presenter in onCreate through the subclass's createPresenter and
 * then forwards lifecycle events to it. The presenter receives the saved state, the intent extras
 * and this activity cast to V, so a subclass must also implement V. Destroy, save and restore
 * reach the presenter after the superclass call.
 */
package com.CalreVik.driver.base.mvp;

import android.os.Bundle;

import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;

public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseNavigatedActivity implements MvpView {

    private P presenter;

    protected abstract P createPresenter();

    /**
     * Returns null until onCreate has called createPresenter.
     */
    protected P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The cast to V is unchecked, so a subclass that does not implement V fails only when the
        // presenter uses the view.
        presenter.onViewCreate(savedInstanceState, getIntent().getExtras(), (V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onViewDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        super.onRestoreInstanceState(instanceState);
        presenter.onRestoreInstanceState(instanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }
}
