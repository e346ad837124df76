/*
 * Full-screen player for one YouTube video whose id arrives in the intent extra "code". onCreate
 * hides the title and status bars, stores the id in the static code field, and starts initializing
 * the player view with the API key string. On success the video is cued rather than played. On a
 * recoverable failure the library's error dialog is shown with request code 1, and
 * onActivityResult retries initialization when that code comes back.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayerView;

public class Video_player extends com.google.android.youtube.player.YouTubeBaseActivity implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView playerView;
    String apiKey;
    /**
     * Static, so the id is shared by all instances and kept after the activity ends; each onCreate
     * overwrites it, with null if the extra is missing.
     */
    public static  String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the window is set up
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        apiKey = getString(R.string.api_key);
        setContentView(R.layout.video_player);

        Intent Gintent=getIntent();
        code=Gintent.getStringExtra("code");

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        // Initialization reports back through onInitializationSuccess or onInitializationFailure
        // on this activity.
        playerView.initialize(apiKey,this);
    }

    private com.google.android.youtube.player.YouTubePlayer.Provider getPlayerView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored)
    {
        // When the player state is restored, as after a rotation, the video is already set, so it
        // is cued only on a fresh start.
        if (!wasRestored)
        {
            // cueVideo loads the video and waits for the user to press play instead of starting
            // playback.
            player.cueVideo(code);
            player.setPlayerStyle(com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);
        }

    }

    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult errorReason) {

        if (errorReason.isUserRecoverableError()) {
            // Request code 1 must match the check in onActivityResult so the retry runs after the
            // user deals with the problem.
            errorReason.getErrorDialog(this, 1).show();
        }else
        {
            // Other errors only show a toast with the reason, and the player stays uninitialized.
            String errorMessage = String.format("Error: %s", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result for request code 1 triggers a new initialization, whether or not the user
        // resolved the error.
        if (requestCode == 1) {

            getPlayerView().initialize(apiKey, this);
        }
    }

    private com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener initListener =
            new com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                }

                @Override
                public void onPaused() {
                }

                @Override
                public void onStopped() {
                }

                @Override
                public void onBuffering(boolean isBuffering) {
                }

                @Override
                public void onSeekTo(int newPositionMillis) {
                }
            };

    private com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener recoveryListener =
            new com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String videoId) {
                }

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoEnded() {
                }

                @Override
                public void onError(com.google.android.youtube.player.YouTubePlayer.ErrorReason reason) {
                }
            };
}
