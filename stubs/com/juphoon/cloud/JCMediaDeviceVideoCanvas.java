package com.juphoon.cloud;

import android.view.SurfaceView;

/**
 * Stand-in for the JC SDK's video canvas (com.juphoon.cloud, not served): the view that shows
 * one video.
 */
public class JCMediaDeviceVideoCanvas {
    private final SurfaceView videoView;

    JCMediaDeviceVideoCanvas(SurfaceView videoView) {
        this.videoView = videoView;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }
}
