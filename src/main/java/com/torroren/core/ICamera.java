package com.torroren.core;

/**
 * What the engine asks of the camera.
 */
public interface ICamera {
    void setExposure(double exposureValue);
}
