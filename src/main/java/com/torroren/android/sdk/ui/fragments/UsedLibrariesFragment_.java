package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.android.sdk.R;

public final class UsedLibrariesFragment_ extends UsedLibrariesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_used_libraries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlTopBar = view.findViewById(R.id.rlTopBar);
        tvTopBarTitle = view.findViewById(R.id.tvTopBarTitle);
        lvUsedLibraries = view.findViewById(R.id.lvUsedLibraries);
        init();
    }

}
