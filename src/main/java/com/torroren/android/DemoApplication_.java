package com.torroren.android;

public final class DemoApplication_ extends DemoApplication {

    @Override
    public void onCreate() {
        // The bean is set before super.onCreate, which hands the start on to it.
        checkIfRealApp = CheckIfRealApp_.getInstance_(this);
        super.onCreate();
    }
}
