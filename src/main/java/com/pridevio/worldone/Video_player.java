package com.pridevio.worldone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayerView;

public class Video_player extends com.google.android.youtube.player.b_2 implements com.google.android.youtube.player.d.a {

    private YouTubePlayerView playerView;
    String apiKey;
    public static  String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        apiKey = getString(R.string.api_key);
        setContentView(R.layout.video_player);

        Intent Gintent=getIntent();
        code=Gintent.getStringExtra("code");

        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        playerView.a(apiKey,this);
    }

    private com.google.android.youtube.player.d.e getPlayerView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void b(com.google.android.youtube.player.d.e provider, com.google.android.youtube.player.d player, boolean wasRestored)
    {
        if (!wasRestored)
        {
            player.a(code);
            player.b(com.google.android.youtube.player.d.d_2.DEFAULT);
        }

    }

    @Override
    public void a(com.google.android.youtube.player.d.e provider, com.google.android.youtube.player.c_2 errorReason) {

        if (errorReason.d()) {
            errorReason.b(this, 1).show();
        }else
        {
            String errorMessage = String.format("Error", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1) {

            getPlayerView().a(apiKey, this);
        }
    }

    private com.google.android.youtube.player.d.b_2 initListener =
            new com.google.android.youtube.player.d.b_2() {
            };

    private com.google.android.youtube.player.d.c_2 recoveryListener =
            new com.google.android.youtube.player.d.c_2() {
            };
}
