package com.torroren.android.sdk.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory_;

public final class MainTemplateActivity_ extends MainTemplateActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The beans are set before super.onCreate, so the base class can use them from the start.
    preferences = new SDKPreferences_(this);
    backgroundFaktory = BackgroundFaktory_.getInstance_(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    dlMainMenu = (DrawerLayout) findViewById(R.id.dlMainMenu);
    lvDrawerMainMenu = (ListView) findViewById(R.id.lvDrawerMainMenu);
    rlLeftDrawerMain = (RelativeLayout) findViewById(R.id.rlLeftDrawerMain);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    init();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.av_main, menu);
    return super.onCreateOptionsMenu(menu);
  }
}
