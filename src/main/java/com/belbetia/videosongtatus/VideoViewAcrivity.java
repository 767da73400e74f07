/*
 * The source is read from two static fields, Video_Show.videoFile and SelectedVideoHolder.video,
 * not from the intent, so both must be set before this screen starts. Playback starts at once in
 * onCreate, and the player is let go in onDestroy.
 */
package com.belbetia.videosongtatus;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.belbetia.videosongstatus.R;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import unnamed.HttpUtils;
import unnamed.SelectedVideoHolder;

/**
 * The player that Video_Show's play button opens. It plays the downloaded file when it exists,
 * else the selected video's URL.
 */
public class VideoViewAcrivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        videoView = (VideoView) findViewById(R.id.videoview);
        // A file that is set but not on disk also falls back to streaming.
        if (Video_Show.videoFile != null && Video_Show.videoFile.exists()) {
            videoView.setVideoURI(Uri.fromFile(Video_Show.videoFile));
        } else {
            // encodeUrl quotes characters such as spaces in the URL and leaves escapes already
            // there as they are.
            videoView.setVideoURI(Uri.parse(HttpUtils.encodeUrl(SelectedVideoHolder.video.videoUrl).toString()));
        }
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }
}
