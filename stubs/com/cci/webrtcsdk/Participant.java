package com.cci.webrtcsdk;

import java.util.UUID;

/**
 * Stand-in for a participant of the WebRTC SDK's conference (the maker's media SDK, not served by
 * any registry): the public fields the app reads.
 */
public class Participant {
    public UUID uuid;
    public String uri;
    public String displayName;
    /** "ALLOW" or "DENY": whether the participant receives the presentation. */
    public String rxPresentationPolicy = "ALLOW";
    public boolean isMuted;
    public boolean isPresenting;
    /** 0 = off, else the time the spotlight was set. */
    public double spotlight;
    /** "chair" or "guest". */
    public String role;
    /** Join time in seconds. */
    public long startTime;
}
