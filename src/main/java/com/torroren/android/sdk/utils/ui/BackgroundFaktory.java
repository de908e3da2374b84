/*
 * Styles widgets and builds drawables from the colors passed in, plus a few colors read from the
 * branding ColorInterface. Some methods return new drawables: layered circle backgrounds and a
 * bordered shape. The others change the passed view in place, filtering or tinting the drawable it
 * already holds. Border widths and radii scale with MetricsUtil.getDisplayXlength, so they grow
 * with the display's X length. The class has no fields, so calls share no state.
 */
package com.torroren.android.sdk.utils.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.core.widget.CompoundButtonCompat;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.annotations.EBean;

/**
 * Declared as a singleton bean; the generated BackgroundFaktory_ supplies the one instance.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BackgroundFaktory {
    /**
     * Stacks three layers: a plain background fill, then a filled circle, then a transparent
     * circle that only draws a border. Both circles get the display X length as their size. The
     * border width is that length / 80, e.g. 1080 gives 13 px.
     */
    public Drawable getRoundedFragmentDrawable(Context context, int bgColor, int circleColor, int circleBorderColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(circleColor);
        shape.setSize((int) MetricsUtil.getDisplayXlength(context), (int) MetricsUtil.getDisplayXlength(context));

        GradientDrawable shapeOffset = new GradientDrawable();
        shapeOffset.setShape(GradientDrawable.OVAL);
        shapeOffset.setColor(CheckIfReal.getCheckIfReal().getColorInterface().getTransparent());
        shapeOffset.setStroke((int) (MetricsUtil.getDisplayXlength(context) / 80), circleBorderColor);
        shapeOffset.setSize((int) MetricsUtil.getDisplayXlength(context), (int) MetricsUtil.getDisplayXlength(context));

        Drawable[] layers = {
                background,
                shape,
                shapeOffset
        };
        return new LayerDrawable(layers);
    }

    /**
     * Same three layers as the fragment variant, but the circles take the given height. The border
     * still scales with the display length.
     */
    public Drawable getRoundedDrawerDrawable(Context context, int bgColor, int circleColor, int circleBorderColor, int height) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(circleColor);
        shape.setSize(height, height);

        GradientDrawable shapeOffset = new GradientDrawable();
        shapeOffset.setShape(GradientDrawable.OVAL);
        shapeOffset.setColor(CheckIfReal.getCheckIfReal().getColorInterface().getTransparent());
        shapeOffset.setStroke((int) (MetricsUtil.getDisplayXlength(context) / 80), circleBorderColor);
        shapeOffset.setSize(height, height);

        Drawable[] layers = {
                background,
                shape,
                shapeOffset
        };
        return new LayerDrawable(layers);
    }

    public void setButtonPrimaryColor(Button button, int primaryColor, int secondaryColor) {
        // MULTIPLY scales each channel, so white areas of the background take primaryColor exactly
        // and darker areas stay darker.
        button.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        button.setTextColor(secondaryColor);
    }

    public void clearButtonColorFilter(Button button) {
        // Removes the filter set by either of the two button color setters.
        button.getBackground().clearColorFilter();
    }

    public void setButtonSecondaryColor(Button button, int buttonSecondaryColor, int buttonSecondaryTextColor) {
        button.getBackground().setColorFilter(buttonSecondaryColor, PorterDuff.Mode.MULTIPLY);
        button.setTextColor(buttonSecondaryTextColor);
    }

    public void setTextInputLayoutColor(TextInputLayout mField, int buttonSecondaryColor, int buttonSecondaryTextColor) {
        // Entries match in order and the first match wins; with no match the list falls back to
        // the first color.
        // The layout is never checked, so the pressed entry comes first or it is never reached.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_checked}
        };
        // Paired by index with states: pressed gets the secondary color, and every other state
        // gets the text color.
        int[] colors = new int[]{
                buttonSecondaryColor, // on
                buttonSecondaryTextColor // off
        };
        mField.setDefaultHintTextColor(new ColorStateList(states, colors));
        // The box stroke takes one color whatever the state.
        mField.setBoxStrokeColor(buttonSecondaryColor);
    }

    public void setCheckBoxColor(CheckBox cb, int checkedColor, int uncheckedColor) {
        // An empty state set matches every state, so it must stay last as the catch-all.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        };
        int[] colors = new int[]{
                checkedColor,
                uncheckedColor
        };
        // CompoundButtonCompat applies the tint on API levels where CheckBox has no
        // setButtonTintList.
        CompoundButtonCompat.setButtonTintList(cb, new ColorStateList(states, colors));
    }

    public void setSwitchButtonColor(Switch switchButton) {
        ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        };
        int[] colors = new int[]{
                colorInterface.getCbCheckedColor(),
                colorInterface.getCbUnCheckedColor()
        };
        // Drawable.setTintList exists from API 21. Below that, the thumb is swapped for flat color
        // drawables and the track keeps its look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchButton.getTrackDrawable().setTintList(new ColorStateList(states, colors));
            switchButton.getThumbDrawable().setTintList(new ColorStateList(states, colors));
        } else{
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable takes the first matching entry, so a checked switch shows the
            // checked color even when disabled. The empty entry catches enabled unchecked.
            drawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(colorInterface.getCbCheckedColor()));
            drawable.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(colorInterface.getCbUnCheckedColor()));
            drawable.addState(new int[] {}, new ColorDrawable(colorInterface.getCbUnCheckedColor()));

            switchButton.setThumbDrawable(drawable);
        }
    }

    /**
     * Static, so it can be used without the bean. Radius and stroke are both display length / 200,
     * e.g. 1080 gives 5 px. No fill color is set.
     */
    static public GradientDrawable getBackgroundBorder(Context context, int color) {
        GradientDrawable backgroundBroderColor = new GradientDrawable();
        backgroundBroderColor.setCornerRadius((int) (MetricsUtil.getDisplayXlength(context) / 200));
        backgroundBroderColor.setStroke((int) (MetricsUtil.getDisplayXlength(context) / 200), color);
        return backgroundBroderColor;
    }

    public void setProgressBarColor(ProgressBar progressBar, int progressEndColor, int progressBackgroundColor) {
        progressBar.setBackgroundColor(progressBackgroundColor);
        // The multiplier has zero RGB, so each pixel's RGB becomes progressEndColor's RGB and the
        // pixel keeps its own alpha.
        progressBar.getProgressDrawable().setColorFilter(new LightingColorFilter(0xFF000000, progressEndColor));
    }

    public void setDividerBackground(ListView listView, int primaryColor) {
        // setDivider resets the divider height from the drawable's intrinsic height. A
        // ColorDrawable reports -1, so the height must be set afterwards.
        listView.setDivider(new ColorDrawable(primaryColor));
        listView.setDividerHeight(1);
    }

    public void setFloatingButtonPrimaryColor(FloatingActionButton floatingActionButton, int primaryTintColor) {
        // valueOf gives one color for every state.
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(primaryTintColor));
    }
}
