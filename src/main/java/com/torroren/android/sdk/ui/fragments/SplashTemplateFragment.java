/*
 * Shows the splash screen. It sizes the logo to half the display width and applies the stored
 * customer logo and primary color. It then plays a 1200 ms fade-in of the logo together with a
 * circle that grows behind it, and when that ends it starts the main activity and finishes the
 * current one. init runs once the views are bound, and every onResume reapplies the branding and
 * restarts the animation. onPause sets leaveActivity, and openMain only opens the main activity
 * while that flag is false, so a splash that ends after the screen was left starts nothing.
 */
package com.torroren.android.sdk.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.branding.ColorInterface;
import com.torroren.android.sdk.branding.remoteconfig.AppCustomizationData;
import com.torroren.android.sdk.branding.remoteconfig.RCacDataBaseHelper;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.ui.Page;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.device.ShortcutCreator;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.android.sdk.utils.ui.BackgroundFaktory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Content of the splash screen.
 */
@EFragment(resName = "fragment_splash_screen")
public class SplashTemplateFragment extends Fragment {

	/**
	 * Logo size.
	 */
	protected int ivLogoSize;

	/**
	 * Logo
	 */
	@ViewById
	protected ImageView ivLogo;

	/**
	 * AV logo
	 */
	@ViewById
	protected ImageView ivAVLogo;

	/**
	 * Animated circle that grows behind the logo.
	 */
	@ViewById
	protected RelativeLayout rlAnimatedCircle;

	/**
	 * Background drawable instance.
	 */
	@Bean
	protected BackgroundFaktory backgroundFaktory;

	/**
	 * Main background.
	 */
	@ViewById
	protected RelativeLayout rlSplashBackground;

	/**
	 * Time for splash screen display.
	 */
	protected final static int SPLASH_DISPLAY_TIME = 1200;

	/**
	 * SDK shared preferences.
	 */
	@Pref
	protected SDKPreferences_ preferences;

	/**
	 * Changed on pause.
	 */
	protected boolean leaveActivity = false;

	/**
	 * Fade-in animation for the logo.
	 */
	protected ObjectAnimator logoAnimation;

	/**
	 * Animation for ripple and scale up.
	 */
	protected ValueAnimator widthAnimation;

	/**
	 * Instance of animation.
	 */
	protected AnimatorSet animatorSet;

	/**
	 * Init view.
	 */
	@AfterViews
	protected void init() {
		LogAV.d("SplashTemplateFragment, init()");
		ivLogo.setVisibility(View.INVISIBLE);

		// Half the display width in pixels, e.g. 1080 gives 540; the logo, the circle and the AV
		// logo sizes are all derived from this value.
		ivLogoSize = (int) (MetricsUtil.getDisplayXlength(getContext()) / 2);
		ivLogo.getLayoutParams().height = ivLogoSize;
		ivLogo.getLayoutParams().width = ivLogoSize;
		ivLogo.requestLayout();

		ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();
		if (CheckIfReal.getCheckIfReal().showSplashScreenAvLogo()) {
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_avlogo, null);
			// With a multiply of 0 the LightingColorFilter keeps each pixel's alpha but replaces
			// its color with the AV logo color, so the icon is drawn as a single-color shape.
			drawable.setColorFilter(new LightingColorFilter(0, colorInterface.getAvLogoColor()));
			ivAVLogo.setImageDrawable(drawable);
			// The AV logo is 70% of the logo size, e.g. 540 gives 378.
			ivAVLogo.getLayoutParams().height = (int) (ivLogoSize * 0.7);
			ivAVLogo.getLayoutParams().width = (int) (ivLogoSize * 0.7);
			ivAVLogo.requestLayout();
		}

		// The circle starts at logo size; startSplashScreenAnimation later drives its width and
		// height frame by frame.
		rlAnimatedCircle.getLayoutParams().width = ivLogoSize;
		rlAnimatedCircle.getLayoutParams().height = ivLogoSize;
		rlAnimatedCircle.requestLayout();

		// Clears the stored location permission denial each time the splash view is set up.
		preferences.edit().isLocationPermissionDenied().put(false).apply();
	}

	/**
	 * Start splash screen on resume.
	 */
	@Override
	public void onResume() {
		LogAV.d("SplashTemplateFragment, onResume()");
		super.onResume();
		// A pause during the splash set this, so the restarted animation could open nothing.
		leaveActivity = false;
		initSplashScreen();
		startSplashScreenAnimation();
	}

	/**
	 * Mark that the activity is being left.
	 */
	@Override
	public void onPause() {
		LogAV.d("SplashTemplateFragment, onPause()");
		super.onPause();
		leaveActivity = true;
	}

	/**
	 * Set color and customer logo.
	 */
	protected void initSplashScreen() {
		AppCustomizationData appCustomization = getAppCustomization();

		// When the database holds no customization, ivLogo keeps the image it already has and only
		// the color interface styling below is applied.
		if (appCustomization != null) {
			LogAV.d("SplashTemplateFragment, set Custom Image logo");
			try {
				ivLogo.setImageBitmap(appCustomization.mainLogoBitmap);
				// Set Color
				int color = Color.parseColor(appCustomization.primaryColor);
				// The preference and the home screen shortcut are only written when the parsed
				// color differs from the stored one, so repeated resumes with the same
				// customization add no further shortcuts. A color string that Color.parseColor
				// rejects throws, and the catch only logs it, leaving the logo set but the
				// preference unchanged.
				if (preferences.primaryColor().get() != color) {
					preferences.edit().primaryColor().put(color).apply();
					ShortcutCreator.addShortcut(getContext(), appCustomization.appName, appCustomization.mainLogoBitmap);
				}
			} catch (Exception e) {
				LogAV.e(e.getMessage());
			}
		}
		ColorInterface colorInterface = CheckIfReal.getCheckIfReal().getColorInterface();

		// The plain background color is set first; a splash background resource, when the color
		// interface provides one, replaces it below.
		rlSplashBackground.setBackgroundColor(colorInterface.getFragmentBackgroundMain());
		rlAnimatedCircle.setBackground(backgroundFaktory.getRoundedFragmentDrawable(
				getContext(),
				colorInterface.getTransparent(),
				colorInterface.getFragmentBackgroundCircleCenter(),
				colorInterface.getSplashLogoCircleStrokeStd()));

		if (colorInterface.getSplashScreenBackground() != null) {
			rlSplashBackground.setBackgroundResource(colorInterface.getSplashScreenBackground());
		}
	}

	/**
	 * Fetch customer logo and color from database.
	 *
	 * @return Customization data set.
	 */
	protected AppCustomizationData getAppCustomization() {
		AppCustomizationData appCustomization;

		RCacDataBaseHelper dataBaseHelper = new RCacDataBaseHelper(getContext());
		// Reads the most recent stored customization through the database helper; initSplashScreen
		// handles a null result.
		appCustomization = dataBaseHelper.getLastDataFromDB();
		if (appCustomization == null) {
			appCustomization = null;
		}
		return appCustomization;
	}

	/**
	 * Splash screen animation.
	 */
	protected void startSplashScreenAnimation() {
		ivLogo.setVisibility(View.VISIBLE);
		LogAV.d("SplashTemplateFragment, startSplashScreenAnimation()");

		// Circle size keyframes: with a 540 px logo on a 1080 px display the size goes 756, then
		// 594, then 1080. That is a slight shrink and then growth to the full display width,
		// spread over the set's 1200 ms.
		widthAnimation = ValueAnimator.ofInt(
				(int) (ivLogoSize * 1.4),
				(int) (ivLogoSize * 1.1),
				(int) MetricsUtil.getDisplayXlength(getContext()));
		// Each frame writes the animated value into both width and height so the circle stays
		// square, and setLayoutParams makes the layout pick up the change.
		widthAnimation.addUpdateListener(animation -> {
            try {
                int val = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlAnimatedCircle.getLayoutParams();
                layoutParams.width = val;
                layoutParams.height = val;
                rlAnimatedCircle.setLayoutParams(layoutParams);
            } catch(Exception e){
                LogAV.e(e.getMessage());
            }
        });

		// The logo's alpha steps through 0, 0.2, 0.8 and 1 over the same duration as the circle.
		logoAnimation = ObjectAnimator.ofFloat(ivLogo, "alpha", 0f, 0.2f, 0.8f, 1f);

		// A new set is built on every resume; setDuration applies the 1200 ms to both child
		// animators, which run in parallel.
		animatorSet = new AnimatorSet();
		animatorSet.setDuration(SPLASH_DISPLAY_TIME);
		animatorSet.playTogether(logoAnimation, widthAnimation);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// ignore
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Passing null opens the main activity with no page extra.
				openMain(null);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				// ignore
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				// ignore
			}
		});
		animatorSet.start();
	}

	/**
	 * Transition from splash screen to main process.
	 */
	@UiThread(delay = 100)
	protected void openMain(Page openPage) {

		LogAV.d("SplashTemplateFragment, openMain()");
		// Stops the set if it is still running when openMain is reached.
		if (animatorSet.isRunning()) {
			animatorSet.cancel();
		}

		// Skipped while paused; onResume clears the flag and replays the animation, which reaches
		// this method again.
		if (!leaveActivity) {
			Intent intent = new Intent(getActivity(), CheckIfReal.getCheckIfReal().getMainTemplateActivity());
			if (openPage != null) {
				// Page goes through an Intent extra overload, so it must be Serializable or
				// Parcelable.
				intent.putExtra("page", openPage);
			}
			startActivity(intent);

			// Finishing the host activity removes the splash from the back stack, so going back
			// from the main screen does not return here.
			getActivity().finish();
		}

	}

}
