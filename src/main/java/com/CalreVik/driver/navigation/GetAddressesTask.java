/*
 * Reverse-geocodes one coordinate on a background thread with the Android Geocoder, asking for at
 * most one address. If the first lookup yields null, it retries once with the coordinates rounded
 * to six decimals. onSuccess then reports exactly one of three outcomes to every listener: an
 * error when the result is null, a converted Place when there is an address, or a not-found call
 * when the list is empty. The nested Runner keeps the last task it started and asks it to cancel
 * before it starts the next one, so the latest request is meant to win.
 */
package com.CalreVik.driver.navigation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.utils.AddressToPlaceConverter;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.util.RoboAsyncTask;

/**
 * Task to get an address from lat lng coordinates.
 */
public class GetAddressesTask extends RoboAsyncTask<List<Address>> {

    /**
     * Field-injected and used only in onSuccess, to turn the first Address into a Place.
     */
    @Inject
    private AddressToPlaceConverter addressToPlaceConverter;
    private Geocoder geocoder;
    private LatLng location;
    private List<CurrentPlaceListener> currentPlaceListeners;

    /**
     * 
     * @param context
     * @param location
     *            LatLng Requesting Location for the address
     * @param currentPlaceListeners
     *            Object to notify on a successful task execution.
     */
    public GetAddressesTask(Context context, LatLng location, List<CurrentPlaceListener> currentPlaceListeners) {
        super(context);
        geocoder = new Geocoder(context);

        this.location = location;
        this.currentPlaceListeners = currentPlaceListeners;
    }

    /**
     * Any geocoder exception becomes null. call() reads null as a failed lookup and retries, while
     * a non-null empty list means the geocoder answered but found nothing.
     */
    private List<Address> findAddress(double latitude, double longitude) {

        List<Address> foundAddresses = null;
        try {
            foundAddresses = geocoder.getFromLocation(latitude, longitude, 1); // Get max 1 Address
                                                                               // object.
        } catch (Exception e) {
            // Return null on any exception.
        }

        return foundAddresses;
    }

    /* (non-Javadoc)
     * @see roboguice.util.RoboAsyncTask#call()
     */
    @Override
    public List<Address> call() throws Exception {

        List<Address> addresses = null;
        addresses = findAddress(location.latitude, location.longitude);
        if (addresses == null) {
            // Locale.US forces a dot as the decimal separator, which Double.valueOf needs; a
            // comma-decimal locale would make the parse throw. For example, 12.3456789 is
            // formatted as "12.345679" and parsed back as 12.345679.
            DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
            Double v1 = Double.valueOf(df.format(location.latitude));
            Double v2 = Double.valueOf(df.format(location.longitude));
            addresses = findAddress(v1, v2);
        }

        // This can still be null if the retry failed too, and onSuccess treats that as an error.
        return addresses;

    }

    @Override
    protected void onSuccess(List<Address> addresses) throws Exception {

        // The null branch is checked first, so the size checks below never see null.
        if (addresses == null) {
            for (CurrentPlaceListener listener : currentPlaceListeners) {
                listener.onPlaceError();
            }
        }
        else if (addresses.size() > 0) {
            for (CurrentPlaceListener listener : currentPlaceListeners) {
                // The conversion runs once per listener, so each listener receives the result of
                // its own addressToPlace call.
                Place place2 = addressToPlaceConverter.addressToPlace(addresses.get(0));
                listener.onNewPlace(place2);
            }
        }
        else if (addresses.size() == 0) {
            Log.d("AddressException: GetAddressTask: onSuccess: ", "No Address found");
            for (CurrentPlaceListener listener : currentPlaceListeners) {
                listener.onNoLocationFound();
            }

        }
    }

    /**
     * Class to run the task.
     */
    public static class Runner {

        /**
         * This is the most recently started task. It is never reset to null, so after the first
         * run every call asks the previous task to cancel, whether or not it has finished.
         */
        private GetAddressesTask oldTask;
        private Context context;

        @Inject
        public Runner(Context context) {
            this.context = context;
        }

        /**
         * Runs the task.
         * 
         * @param location
         * @param listener
         */
        public void runTask(LatLng location, CurrentPlaceListener listener) {
            // Wraps the single listener in a new list so that both overloads share one code path.
            List<CurrentPlaceListener> listeners = new ArrayList<CurrentPlaceListener>();
            listeners.add(listener);
            runTask(location, listeners);
        }

        /**
         * Runs the task.
         * 
         * @param location
         * @param listeners
         */
        public void runTask(LatLng location, List<CurrentPlaceListener> listeners) {

            if (oldTask != null) {
                Log.d("AddressException: ", "Old task is still running");
                oldTask.cancel(true);
            }
            Log.d("AddressException: GetAddressTask: runTask: ", "Finding location description");
            oldTask = new GetAddressesTask(context, location, listeners);
            oldTask.execute();
        }

    }

}
