package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.android.sdk.R;

public final class TutorialMainTemplateFragment_ extends TutorialMainTemplateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpSlider = view.findViewById(R.id.vpSlider);
        cpiIndicator = view.findViewById(R.id.cpiIndicator);
        tvTopBarTitle = view.findViewById(R.id.tvTopBarTitle);
        rlTopBar = view.findViewById(R.id.rlTopBar);
        // Both run once the fields are bound, the template's init first.
        init();
        initOverride();
    }
}
