package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the KSYun player view (the SDK, a renderer with native decoders, is not served).
 * It draws no picture: it "plays" the file it is given. prepareAsync fetches the data source and
 * reads the length and the picture size from its MP4 header (mvhd, tkhd); the player is then
 * prepared, its position advances with the clock while it plays, seeks and pauses move and hold
 * it, and it completes at the file's length. A source that can't be read or has no MP4 header
 * reports an I/O error (-1004). Zoom and move act on the view itself.
 */
public class KSYTextureView extends TextureView implements IMediaPlayer {
    public static final int MEDIA_ERROR_IO = -1004;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private String dataSource;
    private boolean autoPlay = true;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long playingSince;
    private int videoWidth;
    private int videoHeight;
    private int generation;
    private float scaleRatio = 1f;
    private final Runnable complete = () -> {
        position = duration;
        playing = false;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    };

    public KSYTextureView(Context context) {
        super(context);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void shouldAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepareAsync() {
        final int started = ++generation;
        final String source = dataSource;
        new Thread(() -> {
            long[] header = null;
            try {
                header = readHeader(fetch(source));
            } catch (IOException e) {
                header = null;
            }
            final long[] found = header;
            main.post(() -> {
                if (started != generation) {
                    return;
                }
                if (found == null) {
                    if (errorListener != null) {
                        errorListener.onError(this, MEDIA_ERROR_IO, 0);
                    }
                    return;
                }
                duration = found[0];
                videoWidth = (int) found[1];
                videoHeight = (int) found[2];
                position = 0;
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(this);
                }
                if (autoPlay) {
                    start();
                }
            });
        }, "ksy-prepare").start();
    }

    private static byte[] fetch(String source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** {duration ms, width, height} from the file's mvhd and tkhd boxes, or null. */
    private static long[] readHeader(byte[] file) {
        int mvhd = find(file, "mvhd");
        if (mvhd < 0 || mvhd + 24 > file.length) {
            return null;
        }
        long timescale = readInt(file, mvhd + 16);
        long length = readInt(file, mvhd + 20);
        if (timescale <= 0) {
            return null;
        }
        long[] header = {length * 1000 / timescale, 0, 0};
        int tkhd = find(file, "tkhd");
        if (tkhd >= 0 && tkhd + 88 <= file.length) {
            header[1] = readInt(file, tkhd + 80) >>> 16;
            header[2] = readInt(file, tkhd + 84) >>> 16;
        }
        return header;
    }

    private static int find(byte[] file, String box) {
        byte[] name = box.getBytes();
        for (int i = 0; i + 4 <= file.length; i++) {
            if (file[i] == name[0] && file[i + 1] == name[1] && file[i + 2] == name[2] && file[i + 3] == name[3]) {
                return i;
            }
        }
        return -1;
    }

    private static long readInt(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8) | (b[at + 3] & 0xffL);
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        main.postDelayed(complete, duration - position);
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            main.removeCallbacks(complete);
        }
    }

    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
    }

    public void reset() {
        pause();
        generation++;
        prepared = false;
        dataSource = null;
        duration = 0;
        position = 0;
    }

    public void release() {
        reset();
        preparedListener = null;
        completionListener = null;
        errorListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - playingSince) : position;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Ignores both volumes in this stub; the KSYun player sets the playback volume of each
     * channel.
     */
    public void setVolume(float left, float right) {
    }

    /**
     * Ignores the mode in this stub; the KSYun player uses it to fit the picture to the view.
     */
    public void setVideoScalingMode(int mode) {
    }

    public void setVideoScaleRatio(float ratio, float focusX, float focusY) {
        scaleRatio = ratio;
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(ratio);
        setScaleY(ratio);
    }

    public float getVideoScaleRatio() {
        return scaleRatio;
    }

    public void moveVideo(float deltaX, float deltaY) {
        setTranslationX(getTranslationX() + deltaX);
        setTranslationY(getTranslationY() + deltaY);
    }
}
