/*
 * Runs the app's launcher activity in a single Robolectric test and follows the chain of
 * activities it starts. Each activity is built and set up, the paused main looper is advanced
 * three seconds, and the activity and its nested fragments are printed. The next intent the
 * application started is then taken. When no further intent is waiting, the last activity that was
 * not finishing is drawn into a bitmap and written as a PNG.
 */
package com.torroren.android.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torroren.android.AppTestRunner;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's host (README): starts the app of the manifest as a launcher would, follows
 * every activity it starts until one waits for the user, prints the screens, and saves the last one
 * as target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only activities of this package that declare MAIN with LAUNCHER match, and only the
        // first match is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // setClassName makes the intent explicit, which gives it the component the loop reads its
        // class name from.
        Intent next = launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        Activity shown = null;
        while (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Let the screen run a while, as a user would watch it, before looking what it started.
            for (int second = 0; second < 3; second++) {
                // In PAUSED looper mode the clock does not move on its own. Each call advances it
                // one second and runs whatever has become due.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            System.out.println("activity: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            if (activity instanceof FragmentActivity) {
                printFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
            }
            // A finishing activity, such as one that only forwards to another, is passed over.
            // shown keeps the last one still running.
            shown = activity.isFinishing() ? shown : activity;
            // Null means the last activity started nothing, which ends the loop.
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("waiting for the user on: " + shown.getClass().getName());
        save(shown.getWindow().getDecorView(), "target/start-screen.png");
    }

    /**
     * Recurses into each fragment's child manager, adding two spaces of indent per level.
     */
    private static void printFragments(List<Fragment> fragments, String indent) {
        for (Fragment fragment : fragments) {
            System.out.println(indent + "fragment: " + fragment.getClass().getName());
            printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
        }
    }

    private static void save(View root, String file) throws Exception {
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw() paint
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
