package com.CalreVik.driver;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import roboguice.RoboGuice;

/**
 * An androidx ListFragment whose @Inject members RoboGuice fills from the activity's injector.
 */
public class RoboListFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }
}
