/*
 * Inflates fragment_group without attaching it to the container, because the fragment manager adds
 * the returned view itself; it keeps no state.
 */
package com.velsarix.voicesend.view.sonview.groupsend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsarix.voicesend.R;

/**
 * HomeFragment's group-message tab.
 */
public class GroupFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }
}
