package com.CalreVik.driver.base.mvp;

/**
 * BaseMvpActivity implements this interface and passes itself to its presenter as the view.
 */
public interface MvpView {

    // if base view methods required can be added here.

}
