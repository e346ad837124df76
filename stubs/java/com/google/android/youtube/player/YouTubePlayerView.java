// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerView
// (a standalone jar no registry serves). A player is a renderer, so this is a text View:
// initialize(key, listener) calls back onInitializationSuccess (on the main thread, after the
// call returns, as the real view does) with a player that keeps the video id it is handed by
// cueVideo, reports it through getVideoId() and shows it as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    private String videoId;
    private YouTubePlayer.PlayerStyle playerStyle = YouTubePlayer.PlayerStyle.DEFAULT;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                videoId = id;
                setText("YouTube video: " + id);
            }

            @Override
            public void setPlayerStyle(PlayerStyle style) {
                playerStyle = style;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /** The id of the video last handed to the player, or null. */
    public String getVideoId() {
        return videoId;
    }

    public YouTubePlayer.PlayerStyle getPlayerStyle() {
        return playerStyle;
    }
}
