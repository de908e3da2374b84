/*
 * Plays a feedback sound or tone and then vibrates, each gated by its own preference flag read at
 * call time. The preferences field is filled by the generated singleton subclass, not set here.
 * The full sound uses a fresh MediaPlayer that releases itself on completion. The beep uses one
 * shared ToneGenerator that is released on the main thread after the tone duration. Vibration
 * depends only on its own flag, so it runs even when sound is off.
 */
package com.torroren.android.sdk.utils.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.torroren.android.sdk.branding.CheckIfReal;
import com.torroren.android.sdk.config.SDKPreferences_;
import com.torroren.android.sdk.utils.log.LogAV;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Class for handling music and vibration
 */
@EBean(scope = EBean.Scope.Singleton)
public class MusicVibrationHandler
{
	MediaPlayer mp;
	ToneGenerator toneGenerator;
	@Pref
	protected SDKPreferences_ preferences;

	public void playSoundAndVibrate(Context appContext)
	{
		if (preferences.isSoundOn().get())
		{
			try
			{
				// MediaPlayer.create returns null when creation fails. start then throws, and the
				// exception is caught and logged instead of stopping the vibration.
				mp = MediaPlayer.create(appContext, CheckIfReal.getCheckIfReal().getSoundRessourceId());
				mp.start();

				mp.setOnCompletionListener((MediaPlayer player) -> player.release());
			}
			catch (Exception e)
			{
				LogAV.e("MusicVibrationHandler", e);
			}

		}
		vibrate(appContext);
	}

	public void playBeepSoundAndVibrate(Context appContext, int soundType, int delayTime)
	{
		if (preferences.isSoundOn().get())
		{
			try
			{
				// While a generator from an earlier beep is still alive, no tone is played, so
				// beeps requested within delayTime of each other are dropped; the vibration still
				// runs.
				if (toneGenerator == null)
				{
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
					toneGenerator.startTone(soundType, delayTime);
					// The release is posted to the main looper after delayTime milliseconds, the
					// same as the tone length. Clearing the field lets the next call create a new
					// generator.
					new Handler(Looper.getMainLooper()).postDelayed(() -> {
						if (toneGenerator != null)
						{
							LogAV.d("MusicVibrationHandler, ToneGenerator released");
							toneGenerator.release();
							toneGenerator = null;
						}
					}, delayTime);
				}
			}
			catch (Exception e)
			{
				LogAV.e("MusicVibrationHandler, " + "playBeepSoundAndVibrate", e);
			}
		}
		vibrate(appContext);
	}

	private void vibrate(Context appContext)
	{
		if (preferences.isVibrationOn().get())
		{
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			// The vibration length comes from CheckIfReal, not from a parameter.
			vibrator.vibrate(CheckIfReal.getCheckIfReal().getVibrationTime());
		}
	}
}
