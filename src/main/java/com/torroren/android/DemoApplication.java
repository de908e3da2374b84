/*
 * Application entry point: after the platform's onCreate, it passes itself to the injected
 * branding singleton, which performs all app-level setup.
 */
package com.torroren.android;

import androidx.multidex.MultiDexApplication;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@EApplication
public class DemoApplication extends MultiDexApplication {

    @Bean
    CheckIfRealApp checkIfRealApp;

    @Override
    public void onCreate() {
        super.onCreate();
        checkIfRealApp.onCreate(this);
    }

}
