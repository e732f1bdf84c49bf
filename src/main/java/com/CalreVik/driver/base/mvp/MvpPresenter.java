package com.CalreVik.driver.base.mvp;

import android.os.Bundle;

/**
 * Base presenter in the MVP pattern. Allows us to maintain decoupled view interface
 */
public interface MvpPresenter<V extends MvpView> {
    /**
     * BaseMvpActivity calls each of these after its own super call returns.
     */
    void onViewCreate(Bundle savedInstanceState, Bundle intentExtras, V view);

    void onViewDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
