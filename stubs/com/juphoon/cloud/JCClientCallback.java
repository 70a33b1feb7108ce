package com.juphoon.cloud;

/**
 * Stand-in for the JC SDK's client callback (com.juphoon.cloud, not served): sign-in results.
 */
public interface JCClientCallback {
    void onLogin(boolean result, int reason);

    void onLogout(int reason);
}
