/*
 * Empty fragment base with the public no-argument constructor that fragments need.
 */
package com.sellano.bensbargains.ui.fragments;

import androidx.fragment.app.Fragment;

public class BaseLoadingFragment extends Fragment {

    public BaseLoadingFragment() {
        // Required empty public constructor
    }
}
