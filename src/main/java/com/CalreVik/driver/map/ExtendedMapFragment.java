/*
 * Wraps the Google map fragment. When the map is ready it applies a style and UI settings from
 * resources, stores the map for getGoogleMap and tells the host activity through
 * MapFragmentCallback. Each tap on the map flips a full-map flag and reports the new value to the
 * listener given in the constructor, if any.
 */
package com.CalreVik.driver.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CalreVik.driver.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class ExtendedMapFragment extends SupportMapFragment {

    private GoogleMap map;

    /**
     * Starts false, so the first tap reports true, the second false, and so on.
     */
    private Boolean isSeeFullMap = false;

    private MapFragmentCallback callback;
    private MapCLickListener mapCLickListener;

    /**
     * The no-argument constructor leaves this listener null; taps then still flip the flag, but no
     * one is told.
     */
    public ExtendedMapFragment(MapCLickListener mapCLickListener) {
        this.mapCLickListener = mapCLickListener;
    }

    /**
     * Returns null until onMapReady has run.
     */
    public GoogleMap getGoogleMap() {
        return map;
    }

    public ExtendedMapFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement MapFragmentCallback; any other host makes attaching fail
            // with a ClassCastException.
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
        getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Apply the custom map style and UI settings
                map.setMapStyle(new com.google.android.gms.maps.model.MapStyleOptions(getResources()
                        .getString(R.string.style_json)));
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);
                // The host is told only after style and settings are applied, so it sees the
                // configured map.
                callback.onMapLoaded();
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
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
