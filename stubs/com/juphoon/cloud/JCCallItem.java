package com.juphoon.cloud;

/**
 * Stand-in for the JC SDK's call item (com.juphoon.cloud, not served): one side of a one-to-one
 * call of {@link JCCall}, with its direction, state and media flags.
 */
public class JCCallItem {
    final JCCall owner;
    final String userId;
    final String displayName;
    final int direction;
    boolean video;
    int state = JCCall.STATE_PENDING;
    boolean active = true;
    boolean mute;
    long talkingBeginTime;
    JCCallItem peer;

    JCCallItem(JCCall owner, String userId, String displayName, int direction, boolean video) {
        this.owner = owner;
        this.userId = userId;
        this.displayName = displayName;
        this.direction = direction;
        this.video = video;
    }

    /** The other side's user id. */
    public String getUserId() {
        return userId;
    }

    /** The other side's display name. */
    public String getDisplayName() {
        return displayName;
    }

    public int getDirection() {
        return direction;
    }

    public int getState() {
        return state;
    }

    public boolean getVideo() {
        return video;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getMute() {
        return mute;
    }

    /**
     * Always false in this stub, which has no hold; the JC SDK reports whether this side has put
     * the call on hold.
     */
    public boolean getHold() {
        return false;
    }

    /**
     * Always false in this stub; the JC SDK reports whether the other side has put the call on
     * hold.
     */
    public boolean getHeld() {
        return false;
    }

    /** Seconds since the epoch when both sides began talking, 0 before. */
    public long getTalkingBeginTime() {
        return talkingBeginTime;
    }

    public boolean getUploadVideoStreamSelf() {
        return video;
    }

    public boolean getUploadVideoStreamOther() {
        return video && state == JCCall.STATE_TALKING;
    }

    /** The render id of the other side's video. */
    public String getRenderId() {
        return userId;
    }

    /** Network quality from -3 (none) to 2 (very good): calls in this process are very good. */
    public int getNetStatus() {
        return 2;
    }
}
