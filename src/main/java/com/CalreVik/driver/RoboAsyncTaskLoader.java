/*
 * Subclass loaders get their @Inject members filled from the context's RoboGuice injector as soon
 * as this base constructor runs.
 */
package com.CalreVik.driver;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import roboguice.RoboGuice;

public abstract class RoboAsyncTaskLoader<D> extends AsyncTaskLoader<D>{

    public RoboAsyncTaskLoader(Context context) {
        super(context);
        // Runs before the subclass's own field initializers, which can therefore overwrite
        // injected fields.
        RoboGuice.injectMembers(context, this);
    }
}
