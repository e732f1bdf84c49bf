package com.CalreVik.driver;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import roboguice.RoboGuice;

/**
 * An androidx Fragment whose @Inject members RoboGuice fills from the activity's injector.
 */
public class RoboFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }
}
