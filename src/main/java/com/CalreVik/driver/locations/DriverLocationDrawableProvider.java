/*
 * Supplies the marker for the driver's own position: a fixed car_icon drawable, and a resource ID
 * that follows the application's cab type category once a context has been set.
 */
package com.CalreVik.driver.locations;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.cabs.CarIconsForTypeProvider;
import com.CalreVik.driver.navigation.MyLocationDrawableProvider;
import com.google.inject.Inject;

import roboguice.inject.InjectResource;

public class DriverLocationDrawableProvider implements MyLocationDrawableProvider {

    @InjectResource(R.drawable.car_icon)
    private Drawable drawable;

    @Inject
    private CarIconsForTypeProvider newCarIconsForTypeProvider;


    Context context;


    @Override
    public Drawable getMyLocationDrawable() {
        // Always the injected car_icon, whatever the cab type.
        return drawable;
    }

    @Override
    public int getMyLocationDrawableID() {
        // Before setContext is called this falls back to car_icon; after it, the cast expects the
        // application object to be an IncarApp.
        if(context!=null){
            String carType = ((IncarApp) context.getApplicationContext()).getCabType().getCategory();
            return newCarIconsForTypeProvider.getIconDrawableResIdForType(carType);
        }else
            return R.drawable.car_icon;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
