package com.juphoon.cloud;

import android.view.SurfaceView;

/**
 * Stand-in for the JC SDK's media device (com.juphoon.cloud, a vendor jar that no registry
 * serves): the camera, the speaker and the video views. No device is driven; the views are empty
 * surfaces and the states are kept as set.
 */
public class JCMediaDevice {
    private final JCClient client;
    private boolean speakerOn;
    private boolean frontCamera = true;

    private JCMediaDevice(JCClient client) {
        this.client = client;
    }

    public static JCMediaDevice create(JCClient client) {
        return new JCMediaDevice(client);
    }

    /** The view of the own camera. */
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        return new JCMediaDeviceVideoCanvas(new SurfaceView(client.context));
    }

    /** The view of the video with this render id. */
    public JCMediaDeviceVideoCanvas startVideo(String renderId, int renderType) {
        return new JCMediaDeviceVideoCanvas(new SurfaceView(client.context));
    }

    public boolean stopVideo(JCMediaDeviceVideoCanvas canvas) {
        return canvas != null;
    }

    public boolean switchCamera() {
        frontCamera = !frontCamera;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerOn = enable;
        return true;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }
}
