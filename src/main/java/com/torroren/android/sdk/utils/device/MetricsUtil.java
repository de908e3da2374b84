/*
 * Keeps camera frame, preview and viewport geometry in static fields shared by every caller, plus
 * helpers that query the display size and navigation bar height. The preview lengths must be set
 * before the viewport setters, because each viewport setter divides by the current preview length
 * and stores a fraction. While a preview length is still 0, that float division gives an infinite
 * or NaN value instead of throwing. The frame getters swap width and height for some rotations.
 * setSoftButtonsBarYlength fills the public softButtonsBarYlength field from the activity's
 * display.
 */
package com.torroren.android.sdk.utils.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torroren.android.sdk.branding.CheckIfReal;

public class MetricsUtil
{
	public static int cameraLensOrientation;
	public static float softButtonsBarYlength;
	public static double fmAreaCenterX;
	public static double fmAreaCenterY;
	private static float frameWidth, frameHeight, previewYpos, previewXpos;
	private static float actionBarYlength, previewXlength, previewYlength;
	private static float displayYlength, displayXlength;
	
	private static double viewPortXpos;
	private static double viewPortYpos;
	/**
	 * Viewport lengths default to 1.0 and positions to 0, so until set the viewport is the whole
	 * preview.
	 */
	private static double viewPortYlength = 1.0;
	private static double viewportXlength = 1.0;	
	
	public static void setFrameWidth(int frameWidth)
	{
		MetricsUtil.frameWidth = frameWidth;
	}
	
	public static void setFrameHeight(int frameHeight)
	{
		MetricsUtil.frameHeight = frameHeight;
	}
	
	public static void setPreviewXpos(float previewXpos)
	{
		MetricsUtil.previewXpos = previewXpos;
	}
	
	public static void setPreviewYpos(float previewYpos)
	{
		MetricsUtil.previewYpos = previewYpos;
	}

	public static void setPreviewXlength(float previewXlength)
	{
		MetricsUtil.previewXlength = previewXlength;
	}
	
	public static void setPreviewYlength(float previewYlength)
	{
		MetricsUtil.previewYlength = previewYlength;
	}
	
	public static void setViewPortXpos(double xPos)
	{
		// Stored as a fraction of the preview width, e.g. xPos 120 with previewXlength 480 stores
		// 0.25.
		viewPortXpos = xPos/previewXlength;
	}
	
	public static void setViewPortYpos(double yPos)
	{
		viewPortYpos = yPos/previewYlength;
	}
	
	public static void setViewPortXlength(double xLength)
	{
		// Same scaling as the position setters, e.g. xLength 240 over a 480 preview stores 0.5.
		viewportXlength = xLength/previewXlength;
	}
	
	public static void setViewPortYlength(double yLength)
	{
		viewPortYlength = yLength/previewYlength;
	}
	
	public static void setActionBarYlength(float actionBarYlength)
	{
		MetricsUtil.actionBarYlength = actionBarYlength;
	}
	
	public static float getFrameWidth()
	{
		return frameWidth;
	}
	
	public static float getFrameXlength(int phoneRotation)
	{
		float frameXlength;
		
		// Only 90 and 180 swap the axes; 0, 270 and any other value keep the width. For a 1280x720
		// frame, rotation 90 gives 720.
		if(phoneRotation == 90 || phoneRotation == 180)
		{
			frameXlength = frameHeight;
		}
		else
		{
			frameXlength = frameWidth;
		}
		return frameXlength;
	}
	
	public static float getFrameHeight()
	{
		return frameHeight;
	}
	
	public static float getFrameYlength(int phoneRotation)
	{
		float frameYlength;
		
		// Mirrors getFrameXlength: for a 1280x720 frame, rotation 180 gives 1280 and rotation 0
		// gives 720.
		if(phoneRotation == 90 || phoneRotation == 180)
		{
			frameYlength = frameWidth;
		}
		else
		{
			frameYlength = frameHeight;
		}
		return frameYlength;
	}
	
	public static float getPreviewXlength()
	{
		return previewXlength;
	}
	
	public static float getPreviewYlength()
	{
		return previewYlength;
	}
	
	public static float getPreviewXpos()
	{
		return previewXpos;
	}
	
	public static float getPreviewYpos()
	{
		return previewYpos;
	}
	
	public static double getViewPortYpos()
	{
		return viewPortYpos;
	}
	
	public static double getViewportXlength()
	{
		return viewportXlength;
	}
	
	public static double getViewPortYlength()
	{
		return viewPortYlength;
	}
	
	public static double getViewPortXpos()
	{
		return viewPortXpos;
	}
	
	public static float getDisplayXlength(Context context)
	{
		// The default display is queried again on each call, so the result follows the current
		// rotation; the static copy is only overwritten here.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    displayXlength = size.x;
		return displayXlength;
	}
	
	public static float getDisplayYlength(Context context)
	{
		// Same query as getDisplayXlength, taking the height.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    displayYlength = size.y;
		return displayYlength;
	}
	
	public static float getActionBarYlength()
	{
		return actionBarYlength;
	}
	
	public static float getNavigationBarSize()
    {
        Resources resources = CheckIfReal.getApplicationContext().getResources();
        // Looks up the platform's "navigation_bar_height" dimension by name. An id of 0 means it
        // is absent and 0 is returned. Otherwise the configured pixel size is returned, whether or
        // not a bar is shown.
        int softMenuNavigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (softMenuNavigationBarId > 0)
        {
            return resources.getDimensionPixelSize(softMenuNavigationBarId);
        }
        return 0;
    }
	
	/**
	 * Every action taken here is useless, for devices running with API less than 17.
	 * @param activity activity on which apply this method
	 */
	@SuppressLint("NewApi")
	public static void setSoftButtonsBarYlength(Activity activity)
	{
		// getRealMetrics exists from API 17. Below that the field keeps its earlier value, which
		// starts at 0.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			int usableHeight = 0;
			int realHeight = 0;
			DisplayMetrics metrics = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			usableHeight = metrics.heightPixels;

			// The same metrics object is reused, which is why the usable height is copied out
			// before this call overwrites it.
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			realHeight = metrics.heightPixels;

			// The difference is the height taken by the system bars, e.g. real 1920 and usable
			// 1794 give 126; a non-positive difference is stored as 0.
			if (realHeight > usableHeight)
				softButtonsBarYlength = realHeight - usableHeight;
			else
				softButtonsBarYlength = 0;

		}
	}
	
}
