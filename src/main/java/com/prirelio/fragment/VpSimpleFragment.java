/*
 * Shows one centered text label whose text comes from the fragment's arguments, which newInstance
 * fills so the title is kept when the fragment is recreated.
 */
package com.prirelio.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class VpSimpleFragment extends Fragment {
    private String mTitle = "DefaultValue";
    public static final String BUNDLE_TITLE = "title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no arguments the default title stays; if the arguments lack the key, the title
        // becomes null.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            mTitle = bundle.getString(BUNDLE_TITLE);
        }
        TextView tv = new TextView(getActivity());
        tv.setText(mTitle);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Use this factory, since onCreateView reads the title back from these arguments.
     */
    public static VpSimpleFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);

        VpSimpleFragment fragment = new VpSimpleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
