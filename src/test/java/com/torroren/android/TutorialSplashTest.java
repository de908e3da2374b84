/*
 * Checks the first-start tutorial, its right-to-left order, the copy of the tutorial opened from
 * the drawer, and the splash screen, each built under Robolectric. A tutorial page is found
 * through pageView, which jumps to it and picks the child laid out at the pager's scroll position,
 * because a ViewPager also keeps neighbouring pages as children. The splash test stores two
 * customisations and sets its preferences before it builds the activity, so the splash sees them
 * from its start.
 */
package com.torroren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.torroren.android.scan.TutorialStartFragmentOverride;
import com.torroren.android.sdk.R;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.ui.activities.MainTemplateActivity_;
import com.torroren.android.sdk.ui.activities.StartTemplateActivity_;
import com.torroren.android.sdk.ui.activities.TutorialStartTemplateActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class TutorialSplashTest extends AppTest {

    /**
     * Jumps to position without animation and idles so that layout runs; the visible page is the
     * child whose left edge equals scrollX, and the helper throws if no child sits there.
     */
    private static View pageView(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page at " + position);
    }

    @Test
    public void theLastTutorialPageEndsTheFirstStart() {
        TutorialStartTemplateActivity_ tutorial = Robolectric.buildActivity(TutorialStartTemplateActivity_.class).setup().get();
        idle();
        assertTrue(tutorial.getSupportFragmentManager().findFragmentById(R.id.tutorial_content) instanceof TutorialStartFragmentOverride);
        ViewPager pager = tutorial.findViewById(R.id.vpSlider);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page has no continue button in its layout, so the lookup returns null.
        assertNull(pageView(pager, 0).findViewById(R.id.btnContinue));
        assertTrue(pageView(pager, 0).findViewById(R.id.ivTutorial1) != null);

        // Continue on the last page clears the first-time flag, starts the start screen and
        // finishes the tutorial.
        View last = pageView(pager, 2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.btnContinue).getVisibility());
        last.findViewById(R.id.btnContinue).performClick();
        assertFalse(preferences().isFirstTime().get());
        assertEquals(StartTemplateActivity_.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    /**
     * Under an Arabic, right-to-left configuration the pager opens at index 2 and the order is
     * reversed: the first tutorial image is at index 2 and the continue button at index 0.
     */
    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void rightToLeftPagesRunTheOtherWay() {
        TutorialStartTemplateActivity_ tutorial = Robolectric.buildActivity(TutorialStartTemplateActivity_.class).setup().get();
        idle();
        assertTrue(tutorial.getResources().getBoolean(R.bool.is_right_to_left));
        ViewPager pager = tutorial.findViewById(R.id.vpSlider);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pageView(pager, 2).findViewById(R.id.ivTutorial1) != null);
        assertTrue(pageView(pager, 0).findViewById(R.id.btnContinue) != null);
    }

    /**
     * Opened as Page.TUTORIAL in the main template, the last page keeps its continue button in the
     * layout but makes it invisible rather than gone.
     */
    @Test
    public void theDrawerTutorialHasNoButton() {
        MainTemplateActivity_ main = Robolectric.buildActivity(MainTemplateActivity_.class, new Intent().putExtra("page", Page.TUTORIAL)).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.vpSlider);
        assertEquals(View.INVISIBLE, pageView(pager, 2).findViewById(R.id.btnContinue).getVisibility());
    }

    /**
     * Brand, the second customisation stored, is the one applied: its colour #123456 is read back
     * with full alpha as 0xFF123456, and its name is the id of the only pinned shortcut.
     */
    @Test
    public void theSplashAppliesAStoredCustomisationOnce() {
        storeCustomisation("Earlier", "#654321");
        storeCustomisation("Brand", "#123456");
        // The EULA date and the first-time flag are set before the splash is built, and with them
        // the splash is expected to lead to the main template.
        preferences().edit().eulaAcceptedDate().put(1L).isFirstTime().put(false).apply();

        ActivityController<StartTemplateActivity_> splash = Robolectric.buildActivity(StartTemplateActivity_.class).setup();
        StartTemplateActivity_ start = splash.get();
        // Sent to the background and back during the splash, it adds no second shortcut and goes on.
        splash.pause().resume();
        idle();
        ImageView logo = start.findViewById(R.id.ivLogo);
        assertEquals(8, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertEquals(0xFF123456, (int) preferences().primaryColor().get());
        ShortcutManager shortcuts = context().getSystemService(ShortcutManager.class);
        assertEquals("Brand", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals(1, shortcuts.getPinnedShortcuts().size());

        // After a further 1.5 seconds the splash starts the main template.
        settle(1500);
        assertEquals(MainTemplateActivity_.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
