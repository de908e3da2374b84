package com.torroren.android;

import android.content.Context;

import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.core.AVCoreWrapper_;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests. The application of the manifest has started the app before each test.
 * The app's singletons live in static fields, which outlive a test in Robolectric: each test ends
 * by stopping the engine and clearing them, so the next test starts the app anew.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    private static List<String> beanClasses;
    /**
     * AVCoreWrapper overrides Object.finalize to stop the engine: a singleton the process keeps
     * forever. The beans of ended tests are kept here too, so the garbage collector never runs
     * that finalize during a later test.
     */
    private static final List<Object> ENDED_BEANS = new java.util.ArrayList<>();

    /** -Dapp.log=true prints the app's log. */
    @org.junit.Before
    public void showLog() {
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SDKPreferences_ preferences() {
        return new SDKPreferences_(context());
    }

    /** Stores a remote app customisation, as a push message would. */
    protected void storeCustomisation(String appName, String primaryColor) {
        com.torroren.android.sdk.branding.remoteconfig.AppCustomizationData customisation =
            new com.torroren.android.sdk.branding.remoteconfig.AppCustomizationData();
        customisation.appName = appName;
        customisation.primaryColor = primaryColor;
        customisation.mainLogoBitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        customisation.actionBarLogoBitmap = customisation.mainLogoBitmap;
        new com.torroren.android.sdk.branding.remoteconfig.RCacDataBaseHelper(context()).insertIntoDB(customisation);
    }

    /** Runs what the main looper has queued, including delayed tasks that are due. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run for the given time in frames, so that animations play out. */
    protected static void settle(int milliseconds) {
        for (int time = 0; time < milliseconds; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** Runs the main looper until the app's background tasks (AndroidAnnotations' executor) have ended. */
    protected static void waitForBackgroundWork() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor executor =
            (java.util.concurrent.ThreadPoolExecutor) org.androidannotations.api.BackgroundExecutor.DEFAULT_EXECUTOR;
        waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        idle();
    }

    @After
    public void resetAppSingletons() throws Exception {
        AVCoreWrapper_.getInstance_(context()).finalize();
        // A reconnection timer of the scan page would otherwise start engines in later tests.
        com.torroren.android.sdk.scan.bracket.BracketView_.getInstance_(context()).stop();
        for (String name : beanClasses()) {
            Class<?> bean = Class.forName(name, false, getClass().getClassLoader());
            for (Field field : bean.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == bean) {
                    field.setAccessible(true);
                    ENDED_BEANS.add(field.get(null));
                    field.set(null, null);
                }
            }
        }
        setStatic("com.torroren.android.sdk.core.services.ServiceManager", "servicesAlreadyRunning", false);
        setStatic("com.torroren.android.sdk.core.CoreDelegate", "currentCoreState", null);
    }

    private void setStatic(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className, false, getClass().getClassLoader()).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The generated (_) classes of the app, found in the build output. */
    private static synchronized List<String> beanClasses() throws IOException {
        if (beanClasses == null) {
            Path classes = Paths.get("target/classes");
            try (Stream<Path> files = Files.walk(classes.resolve("com/torroren"))) {
                beanClasses = files.map(path -> classes.relativize(path).toString())
                    .filter(path -> path.endsWith("_.class"))
                    .map(path -> path.replace('/', '.').replace(".class", ""))
                    .collect(Collectors.toList());
            }
        }
        return beanClasses;
    }
}
