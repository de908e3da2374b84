package com.torroren.android.sdk.scan.camera;

/**
 * It takes care about capturing states of the camera. If it has started or if there was a problem.
 */
public interface ICameraListener {

    /**
     * Called when camera problem appeared.
     * @param description of problem.
     */
    void cameraProblem(String description);

    /**
     * Called when camera has started, and is ready!
     */
    void cameraStarted();
}
