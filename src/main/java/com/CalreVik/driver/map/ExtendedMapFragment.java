package com.CalreVik.driver.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CalreVik.driver.R;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.h;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map fragment that styles the map once it is ready, tells the host, and flips a full-map flag on
 * every tap.
 */
public class ExtendedMapFragment extends h {

    private c_2 map;

    /**
     * Starts false and is inverted on each map tap.
     */
    private Boolean isSeeFullMap = false;

    private MapFragmentCallback callback;
    private MapCLickListener mapCLickListener;

    public ExtendedMapFragment(MapCLickListener mapCLickListener) {
        this.mapCLickListener = mapCLickListener;
    }

    /**
     * Returns null until onMapReady has run.
     */
    public c_2 getGoogleMap() {
        return map;
    }

    /**
     * No-arg form for framework recreation. mapCLickListener stays null, so taps only flip the
     * flag.
     */
    public ExtendedMapFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement MapFragmentCallback, or attaching fails with
            // ClassCastException.
            callback = (MapFragmentCallback) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement HeadInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(new com.google.android.gms.maps.e_2() {
            @Override
            public void onMapReady(c_2 googleMap) {
                map = googleMap;
                // Apply the custom map style and UI settings
                map.a(new com.google.android.gms.maps.model.e_2(getResources()
                        .getString(R.string.style_json)));
                map.b().d(false);
                map.b().a(true);
                map.b().c(true);
                map.b().b(false);
                // Runs after the style and settings are applied, so the host gets a configured map
                // from getGoogleMap.
                callback.onMapLoaded();
                map.a(new c_2.a_2() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        isSeeFullMap = !isSeeFullMap;
                        if (mapCLickListener != null) {
                            mapCLickListener.onMapClick(isSeeFullMap);
                        }
                    }
                });

            }
        });
    }

    public interface MapCLickListener {
        void onMapClick(boolean isSeeFullMap);

    }
}
