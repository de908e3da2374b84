package com.torroren.android.sdk.ui.activities;

import android.os.Bundle;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;

public final class StartTemplateActivity_ extends StartTemplateActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate, so preferences is already set when onResume routes.
    preferences = new SDKPreferences_(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);
  }
}
