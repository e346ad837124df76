// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerView
// (a standalone jar no registry serves). A player is a renderer, so this is a text View:
// initialize(key, listener) calls back onInitializationSuccess (on the main thread, after the
// call returns, as the real view does) with a player that shows the video id it is handed by
// cueVideo as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                setText("YouTube video: " + id);
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }
}
