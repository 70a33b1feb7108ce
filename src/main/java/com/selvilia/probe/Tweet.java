/*
 * post builds a Tweet holding a fixed message and drops it; nothing else happens.
 */
package com.selvilia.probe;

public class Tweet {
    private String message;

    public Tweet(String message) {
        this.message = message;
    }

    public static void post() {
        new Tweet("tweet!");
    }
}
