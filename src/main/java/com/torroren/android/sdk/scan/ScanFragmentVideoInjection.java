/*
 * Replaces the live camera feed of the tilt scan screen with a looping video that a MediaPlayer
 * draws onto a TextureView, and hands each rendered frame to the scanning core as a BGR bitmap.
 * initVideoInjection must run first: it adds the TextureView and the control bar, then wires the
 * bar's buttons. The player itself is only built once the TextureView's surface becomes available.
 * Picking a preset resets the player and prepares the new source asynchronously, and the prepared
 * callback arms the play button. While the camera delegate's framesToCore flag is set, every
 * texture update counts a frame, grabs the bitmap and posts it to the core.
 */
package com.torroren.android.sdk.scan;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.core.AVCoreWrapper;
import com.torroren.android.sdk.utils.Converter;
import com.torroren.android.sdk.utils.device.MetricsUtil;
import com.torroren.android.sdk.utils.log.LogAV;
import com.torroren.core.Core;

import java.io.IOException;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(resName = "fragment_scan_tilt")
public class ScanFragmentVideoInjection extends ScanFragmentTilt {
    /**
     * File names offered by the preset dialog; the picked index selects one, which is appended to
     * a fixed base address to form the player's data source.
     */
    private static final String[] VIDEO_PATHS= {"standard_dm.mp4", "standard_qr.mp4",
    "testcard_3_1.mp4", "testcard_3_10.mp4", "testcard_3_2.mp4", "testcard_3_3.mp4",
    "testcard_3_4.mp4", "testcard_3_5.mp4", "testcard_3_6.mp4", "testcard_3_7.mp4",
    "unregistered_dtag.mp4", "unregistered_qtag.mp4", "unsupported.mp4", "ReadFail.mp4"};

    private TextureView mTextureView ;
    /**
     * Null means no control bar is attached; onPause checks this before removing it.
     */
    private RelativeLayout videoInjectionBar = null;

    protected RelativeLayout rlPlayer;
    protected AppCompatButton btnPlayPause;
    protected AppCompatButton btnReplay;
    protected AppCompatButton btnPresetLinks;
    protected AppCompatButton btnLink;
    protected MediaPlayer mMediaPlayer;
    protected TextView tvReadCount;
    /**
     * An empty string means nothing is chosen; play and replay then only show a toast.
     */
    String selectedVideo = "";
    /**
     * Wraps the TextureView's SurfaceTexture so the player can render into it.
     */
    Surface surface;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Kept so the single-choice callback can dismiss the dialog it belongs to.
     */
    AlertDialog alertDialog;

    /**
     * Set from getDuration, which is in milliseconds, while frameCount counts texture updates;
     * both feed the "count/total" read counter.
     */
    int frameTotalCount = 0;
    int frameCount = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the choice on resume means a video must be picked again before play or replay
        // act.
        selectedVideo = "";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoInjectionBar != null) {
            // Remove video player overlay
            rlActive.removeView(videoInjectionBar);
            videoInjectionBar = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @UiThread
    public void initVideoInjection(){
        // Created here because the error listener and resetMediaPlayer report through it.
        cameraListener = createCameraListener();

        mTextureView = new TextureView(getContext());
        // The listener is attached before the view is added, so onSurfaceTextureAvailable, which
        // builds the player, fires once the view is laid out.
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        flCameraPreview.addView(mTextureView);

        // Inflated without a parent so the bottom-aligned params below decide its placement.
        videoInjectionBar = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.video_injection_bar, null, false);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlActive.addView(videoInjectionBar, relativeParams);
        // setViews finds the bar's views through the activity, so it must run after the bar is
        // added to rlActive.
        setViews();
    }

    /**
     * Set once the player has prepared the selected video; play starts nothing before that.
     */
    protected boolean videoPrepared = false;

    View.OnClickListener btnReplayOnClickListener = view -> {
        if (selectedVideo.isEmpty()) {
            Toast.makeText(getContext(), "Please enter a video!", Toast.LENGTH_LONG).show();
        } else {
            resetMediaPlayer();
        }
    };

    View.OnClickListener btnPlayPauseOnClickListener = view -> {
        if (selectedVideo.isEmpty()){
            Toast.makeText(getContext(), "Please enter a video!", Toast.LENGTH_LONG).show();
        }
        else {
            // A click pauses a playing video; otherwise it starts only if preparation has
            // finished, and does nothing before that.
            if (mMediaPlayer.isPlaying()) {
                btnPlayPause.setBackgroundResource(R.drawable.ic_play_arrow);
                mMediaPlayer.pause();
            } else if (videoPrepared) {
                btnPlayPause.setBackgroundResource(R.drawable.ic_pause);
                mMediaPlayer.start();

                // The counter restarts at zero on every start, including a resume after pause.
                frameTotalCount = mMediaPlayer.getDuration();
                frameCount = 0;
            }
        }
    };

    View.OnClickListener btnPresetLinksOnClickListener = view -> {
        alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Select Video")
                .setSingleChoiceItems(VIDEO_PATHS, -1, (dialogInterface, i) -> {
                    alertDialog.dismiss();

                    selectedVideo = "https://demo-videos.example/videos_mp4/" + VIDEO_PATHS[i]; // Set the selected video
                    // Resetting right away prepares the newly chosen source.
                    resetMediaPlayer();
                });

        alertDialog = alertDialogBuilder.show();
    };

    View.OnClickListener btnLinkOnClickListener = view -> {
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Enter Video");

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        alertDialogBuilder.setView(input);

        // OK only stores the text; the player loads it on the next replay, since play alone never
        // resets the source.
        alertDialogBuilder.setPositiveButton("OK", (dialogInterface, i) ->
                selectedVideo = input.getText().toString()
        );
        alertDialogBuilder.setNegativeButton("Cancel", (dialogInterface, i) ->
                dialogInterface.cancel()
        );

        alertDialogBuilder.show();
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            LogAV.d("ScanTemplateFragmentOverride, onSurfaceTextureAvailable: " + width + ", " + height);
            surface = new Surface(surfaceTexture);

            // A fresh player is built for each surface that becomes available.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.setOnPreparedListener(mpOnPreparedListener);
            // A video that fails to load while it prepares is reported like one that fails at once.
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                cameraListener.cameraProblem("MediaPlayer error " + what + ", " + extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });
            mMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            LogAV.d("ScanTemplateFragmentOverride, onSurfaceTextureSizeChanged: " + width + ", " + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false keeps the SurfaceTexture from being released by the TextureView when
            // it is destroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            LogAV.d("Frames to Core");
            // Frames reach the core only while the delegate's flag is set; other updates are just
            // logged.
            if (cameraDelegate.framesToCore) {
                // Pre-increment, so the first forwarded frame shows as 1.
                tvReadCount.setText(++frameCount + "/" + frameTotalCount);
                Bitmap bitmap = getBitmap();
                postFrameToCore(bitmap);
            }
        }
    };

    protected void setViews() {
        rlPlayer = getActivity().findViewById(R.id.rlPlayer);
        btnReplay = getActivity().findViewById(R.id.btnReplay);
        btnPlayPause = getActivity().findViewById(R.id.btnPlayPause);
        tvReadCount = getActivity().findViewById(R.id.tvReadCount);
        btnPresetLinks = getActivity().findViewById(R.id.btnPresetLinks);
        btnLink = getActivity().findViewById(R.id.btnLink);

        // Each button is a square one tenth of the display's x length, e.g. 1080 gives 108.
        int itemSize = (int) (MetricsUtil.getDisplayXlength(getContext()) / 10.0f);

        btnReplay.getLayoutParams().width = itemSize;
        btnReplay.getLayoutParams().height = itemSize;
        btnPlayPause.getLayoutParams().width = itemSize;
        btnPlayPause.getLayoutParams().height = itemSize;
        btnPresetLinks.getLayoutParams().width = itemSize;
        btnPresetLinks.getLayoutParams().height = itemSize;
        btnLink.getLayoutParams().width = itemSize;
        btnLink.getLayoutParams().height = itemSize;

        // The icon starts as play because no video is running yet.
        btnPlayPause.setBackgroundResource(R.drawable.ic_play_arrow);

        btnReplay.setOnClickListener(btnReplayOnClickListener);
        btnPlayPause.setOnClickListener(btnPlayPauseOnClickListener);
        btnPresetLinks.setOnClickListener(btnPresetLinksOnClickListener);
        btnLink.setOnClickListener(btnLinkOnClickListener);
    }

    private MediaPlayer.OnPreparedListener mpOnPreparedListener = mp -> {
        // Looping keeps frames arriving for the scanner; the flag lets play start.
        mp.setLooping(true);
        videoPrepared = true;
    };

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = (mp, width, height) -> {
        // Adjust the preview frame size
        android.widget.FrameLayout.LayoutParams imageLayoutParams = getPreviewLayoutParams(mp.getVideoHeight(), mp.getVideoWidth());
        // Adjust the texture view
        mTextureView.setLayoutParams(imageLayoutParams);
    };

    /**
     * reset returns the player to idle so setDataSource is allowed again. prepareAsync loads a URL
     * off the UI thread. Playback is not started, only armed, and success or failure is reported
     * through the camera listener.
     */
    protected void resetMediaPlayer() {
        mMediaPlayer.reset();
        // Cleared so a play click before the new source is prepared does not start it.
        videoPrepared = false;
        try {
            mMediaPlayer.setDataSource(selectedVideo);
            mMediaPlayer.prepareAsync();
            btnPlayPause.setBackgroundResource(R.drawable.ic_play_arrow);
            // Reported once preparation is queued, before it completes; failures during
            // preparation arrive through the error listener.
            cameraListener.cameraStarted();
        } catch (IOException e) {
            e.printStackTrace();
            cameraListener.cameraProblem(e.getMessage());
        }
    }

    private android.widget.FrameLayout.LayoutParams getPreviewLayoutParams(final float height, final float width) {
        android.widget.FrameLayout.LayoutParams params;

        // For a 1920x1080 video the ratio is 1.778; against a narrower display ratio, such as a
        // portrait screen, the first branch is taken.
        float aspectRatio = width / height;
        final float displayAspectRatio = MetricsUtil.getDisplayXlength(getContext()) / MetricsUtil.getDisplayYlength(getContext());
        if (aspectRatio >= displayAspectRatio) {
            // The preview fills the display height and overflows the width: with a display y
            // length of 1920, height is 1920 and width 1920 * 1.778 = 3413.
            float previewHeight = (int) (MetricsUtil.getDisplayYlength(getContext()) * getZoomFactor());
            float previewWidth = previewHeight * aspectRatio;
            params = new android.widget.FrameLayout.LayoutParams((int) previewWidth, (int) previewHeight);

            // The preview size is stored in MetricsUtil so other code can map coordinates to the
            // scaled preview.
            MetricsUtil.setPreviewXlength(previewWidth);
            MetricsUtil.setPreviewYlength(previewHeight);
        } else {
            // Here the video is narrower than the display, so the preview fills the width and the
            // height grows to width / aspectRatio.
            float previewWidth = (int) (MetricsUtil.getDisplayXlength(getContext()) * getZoomFactor());
            float previewHeight = previewWidth / aspectRatio;
            params = new android.widget.FrameLayout.LayoutParams((int) previewWidth, (int) previewHeight);

            MetricsUtil.setPreviewXlength(previewWidth);
            MetricsUtil.setPreviewYlength(previewHeight);
        }

        return params;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void postFrameToCore(Bitmap bitmap) {
        // Built lazily once: origin 0,0 and size 1.0 by 1.0, so the core gets the full frame.
        if (viewport == null) {
            viewport = new Core.Viewport();
            viewport.height = 1.0d;
            viewport.width = 1.0d;
            viewport.x = 0.0d;
            viewport.y = 0.0d;
        }
        // The bitmap is converted to BGR bytes, and the core's pending events are run right after
        // each frame is posted.
        AVCoreWrapper.postFrame(Core.FrameEncoding.BGR3UC1, Converter.getImageBGRPixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), viewport, true);
        AVCoreWrapper.runEvents();
    }

    public Bitmap getBitmap() {
        // Returns a bitmap of the TextureView's current content, so each call copies the displayed
        // frame.
        return mTextureView.getBitmap();
    }

    private double getZoomFactor() {
        // A fixed factor of 1.0 keeps the preview at exactly the display length on its filling
        // side.
        return 1.0d;
    }

    /**
     * Null until the first frame is posted, then reused for every later frame.
     */
    Core.Viewport viewport;
}
