/*
 * Lazily created singleton that keeps at most one player view. attach reuses that view when asked
 * for the same Context, and otherwise releases it and builds a new one bound to the new Context.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;
import android.view.ViewGroup;

import com.ksyun.media.player.KSYTextureView;

/**
 * Holds the one player view that the record screens share: attach creates it for a screen (a
 * player still shown elsewhere is taken off its parent first), release frees it.
 */
public class PlayerHolder {
    private static PlayerHolder instance;
    private KSYTextureView player;

    /**
     * synchronized, so two threads cannot each create a holder.
     */
    public static synchronized PlayerHolder getInstance() {
        if (instance == null) {
            instance = new PlayerHolder();
        }
        return instance;
    }

    public void attach(Context context) {
        // For the same Context the view is only taken off its parent, ready for the caller to add
        // again; it is not released.
        if (player != null && player.getContext() == context) {
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            return;
        }
        // A view of another Context is released and detached first, so the singleton never holds
        // two.
        release();
        player = new KSYTextureView(context);
    }

    public KSYTextureView getPlayer() {
        return player;
    }

    public void release() {
        if (player != null) {
            player.release();
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            // Cleared, so getPlayer returns null until the next attach.
            player = null;
        }
    }
}
