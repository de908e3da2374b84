package com.torroren.android.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.android.sdk.R;

public final class WebViewTemplateFragment_ extends WebViewTemplateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlTopBar = view.findViewById(R.id.rlTopBar);
        tvTopBarTitle = view.findViewById(R.id.tvTopBarTitle);
        awvWebView = view.findViewById(R.id.awvWebView);
        pbWebView = view.findViewById(R.id.pbWebView);
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Web view callbacks may still arrive; they find the views gone.
        rlTopBar = null;
        tvTopBarTitle = null;
        awvWebView = null;
        pbWebView = null;
    }
}
