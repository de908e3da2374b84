package com.torroren.android.sdk.ui.activities;

import android.os.Bundle;

import com.torroren.android.sdk.R;

public final class TutorialStartTemplateActivity_ extends TutorialStartTemplateActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tutorial_start);
    init();
  }
}
