package com.cci.webrtcsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.UUID;

/**
 * Stand-in for the maker's WebRTC media SDK (conference connection and media; not served by any
 * registry). No media flows: connect() asks the meeting server ({@link Server}, in this build the
 * portal stand-in) for the meeting with that number and PIN, joins it as one participant or fails
 * with the SDK's error code. Of the local media calls only the microphone and camera mutes keep a
 * state (the microphone's reaches the meeting server); the camera, self-view and media-mode calls
 * have no device to act on. Results reach the app through the {@link Listener} handed to the
 * constructor, on the main thread.
 */
public class CCIWebRTCSdk {
    public static final int ERR_INVALID_CONFERENCE = 63001;
    public static final int ERR_INVALID_PIN = 63002;
    public static final int ERR_PIN_REQUIRED = 63003;
    public static final int ERR_HOST_OR_GUEST = 63004;
    public static final int ERR_UNKNOWN = 63007;

    /** What the SDK reports; MyApplication turns it into the app's local broadcasts. */
    public interface Listener {
        void onLoginSuccess();

        void onLoginFailure(int errorCode);

        /** The address of the meeting being joined and the name shown in it. */
        void onConferenceNumber(String vmr, String displayName);

        void onDisconnected();

        void onMessage(String from, String text);

        void onParticipantsChanged();
    }

    /** The meeting server the SDK talks to. */
    public interface Server {
        /**
         * Joins sdk's participant; returns its role ("chair" or "guest") or throws the error code.
         * The server reports later changes through {@link CCIWebRTCSdk#deliver}.
         */
        String join(String number, String pin, CCIWebRTCSdk sdk, String displayName) throws SdkException;

        void leave(String number, UUID uuid);

        Participant[] participants(String number);

        /** Changes one participant: key "mute", "rxPresentation", "spotlight" or "disconnect". */
        void change(String number, UUID uuid, String key, boolean on);

        void message(String number, UUID from, String text);
    }

    public static class SdkException extends Exception {
        public final int code;

        public SdkException(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    private static Server server;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UUID uuid = UUID.randomUUID();
    private String number;
    private String role;
    private boolean micMuted;
    private boolean videoMuted;
    private boolean registered = true;
    private Bitmap presentation;
    private GLSurfaceView videoView;
    private ImageView dataRenderView;

    public CCIWebRTCSdk(Listener listener) {
        this.listener = listener;
    }

    public static void setServer(Server meetingServer) {
        server = meetingServer;
    }

    /** Joins the meeting "number@domain" with the PIN ("#" or "" for none) under displayName. */
    public void connect(String vmr, String pin, String displayName) {
        final String meeting = vmr == null ? "" : vmr.split("@")[0];
        try {
            if (server == null) {
                throw new SdkException(ERR_UNKNOWN);
            }
            role = server.join(meeting, pin == null ? "" : pin, this, displayName);
            number = meeting;
            main.post(() -> {
                listener.onConferenceNumber(meeting, displayName);
                listener.onLoginSuccess();
            });
        } catch (final SdkException e) {
            main.post(() -> listener.onLoginFailure(e.code));
        }
    }

    public void disconnect() {
        if (number != null && server != null) {
            server.leave(number, uuid);
        }
        number = null;
        role = null;
        presentation = null;
    }

    public void disconnectMedia() {
    }

    /** Brings the media back after disconnectMedia: there is none. */
    public void escalateMedia() {
    }

    public boolean isCallActive() {
        return number != null;
    }

    public boolean isLoggedIn() {
        return registered;
    }

    public void unregister() {
        registered = false;
    }

    /** "chair" or "guest" while in a meeting, else null. */
    public String getRole() {
        return role;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Participant[] getParticipants() {
        return number == null || server == null ? new Participant[0] : server.participants(number);
    }

    /** Returns whether the switch took effect: always, as there is no device to refuse it. */
    public boolean muteSelfMicPhone(boolean mute) {
        micMuted = mute;
        if (number != null && server != null) {
            server.change(number, uuid, "mute", mute);
        }
        return true;
    }

    /** Returns whether the switch took effect: always, as there is no device to refuse it. */
    public boolean muteSelfVideo(boolean mute) {
        videoMuted = mute;
        return true;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public void closeSelfView(boolean close) {
    }

    /** Places the self view in percent of the video view. */
    public void moveSelfView(int left, int top, int width, int height) {
    }

    public void switchCamera() {
    }

    public void switchMediaMode(boolean audio) {
    }

    public void setVideoView(GLSurfaceView view) {
        videoView = view;
    }

    public void setDataRenderView(ImageView view) {
        dataRenderView = view;
        if (view != null && presentation != null) {
            view.setImageBitmap(presentation);
        }
    }

    public Bitmap getPresentation() {
        return presentation;
    }

    /** Shares the picture at path as the presentation. */
    public void postPresentation(String path) {
        presentation = BitmapFactory.decodeFile(path);
        setDataRenderView(dataRenderView);
    }

    public void stopSharePresentation() {
        presentation = null;
    }

    public void sendMessage(String text) {
        if (number != null && server != null) {
            server.message(number, uuid, text);
        }
    }

    public void muteParticipant(Participant p) {
        change(p, "mute", true);
    }

    public void unmuteParticipant(Participant p) {
        change(p, "mute", false);
    }

    public void allowRxPresentationParticipant(Participant p) {
        change(p, "rxPresentation", true);
    }

    public void denyRxPresentationParticipant(Participant p) {
        change(p, "rxPresentation", false);
    }

    public void setParticipantSpotlight(Participant p, boolean on) {
        change(p, "spotlight", on);
    }

    public void disconnectParticipant(Participant p) {
        change(p, "disconnect", true);
    }

    private void change(Participant p, String key, boolean on) {
        if (number != null && server != null) {
            server.change(number, p.uuid, key, on);
        }
    }

    /** Called by the meeting server when this participant's meeting changed or ended. */
    public void deliver(final String event, final String from, final String text) {
        main.post(() -> {
            if ("message".equals(event)) {
                listener.onMessage(from, text);
            } else if ("disconnected".equals(event)) {
                number = null;
                listener.onDisconnected();
            } else {
                listener.onParticipantsChanged();
            }
        });
    }
}
