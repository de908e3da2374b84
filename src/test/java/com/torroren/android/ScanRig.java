package com.torroren.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.CoreDelegate;
import com.torroren.android.sdk.scan.camera.CameraDelegate;
import com.torroren.android.sdk.scan.camera.api1.Camera1Manager;
import com.torroren.android.sdk.scan.ScanFragmentTilt;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.core.IDelegate;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A device with a back camera and the engine's endpoint on loopback: the stored setting
 * coreSettings points the engine at engine, a MockWebServer on 127.0.0.1.
 */
public class ScanRig implements Closeable {

    public final MockWebServer engine = new MockWebServer();
    public MainTemplateActivity_ main;
    public final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    /** While set, the engine's endpoint refuses every request. */
    public volatile boolean refusing;
    /** The endpoint's answer to the engine. */
    public volatile String answer = "{}";

    public ScanRig() throws IOException {
        engine.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return refusing ? new MockResponse().setResponseCode(503) : new MockResponse().setBody(answer);
            }
        });
        engine.start(InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // The device has its push token already, so the engine's set-up does not wait for one.
        new SDKPreferences_(app).edit().coreSettings().put("{\"endpoints\":[\"" + engine.url("/api/") + "\"]}")
            .pushNotificationID().put("device-token").apply();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Every sound lasts a fifth of a second; the players the app makes are kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    public Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public ScanFragmentTilt scanPage() {
        return (ScanFragmentTilt) page();
    }

    /** Opens the main activity on the scan page, and the camera's surface. */
    public ScanRig open() {
        main = Robolectric.buildActivity(MainTemplateActivity_.class, new Intent()).setup().get();
        AppTest.idle();
        SurfaceView preview = (SurfaceView) scanPage().flCameraPreview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return this;
    }

    /** Waits until the engine is in the given state. */
    public void await(IDelegate.State state) throws InterruptedException {
        AppTest.waitFor(() -> {
            AppTest.settle(50);
            return CoreDelegate.currentCoreState == state;
        });
    }

    /** Scans a label of the given luma from the main activity's start. */
    public ScanRig scan(int luma) throws InterruptedException {
        open();
        await(IDelegate.State.FindingLabel);
        label(luma);
        return this;
    }

    /** Shows the camera frames of one luma until the engine has authenticated them. */
    public void label(int luma) throws InterruptedException {
        AppTest.waitFor(() -> {
            frame(luma);
            AppTest.settle(20);
            return CoreDelegate.currentCoreState == IDelegate.State.AuthenticationCompleted;
        });
    }

    /** Shows the camera one preview frame of one luma value. */
    public void frame(int luma) {
        int width = (int) MetricsUtil.getFrameWidth();
        int height = (int) MetricsUtil.getFrameHeight();
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) luma);
        scanPage().cameraDelegate.getCamera1FrameCallback().onPreviewFrame(frame, null);
        AppTest.idle();
    }

    /** The camera that the scan page opened. */
    public Camera camera() throws ReflectiveOperationException {
        Field handler = CameraDelegate.class.getDeclaredField("cameraHandler");
        handler.setAccessible(true);
        Field camera = Camera1Manager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(handler.get(scanPage().cameraDelegate));
    }

    @Override
    public void close() throws IOException {
        engine.shutdown();
    }
}
