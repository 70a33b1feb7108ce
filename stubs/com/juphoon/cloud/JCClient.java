package com.juphoon.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Juphoon Cloud JC SDK's client (com.juphoon.cloud, a vendor jar that no
 * registry serves): sign-in to the call service. The service is this process: a signed-in client
 * can be called by the other signed-in clients of the process under its user id. Results come
 * back on the main looper, as the SDK's callbacks do.
 */
public class JCClient {
    public static final int REASON_NONE = 0;
    public static final int REASON_AUTH = 1;

    /** The signed-in clients of this process by user id: the call service's directory. */
    static final Map<String, JCClient> online = new HashMap<>();

    public String displayName;
    final Context context;
    JCCall call;
    private final JCClientCallback callback;
    private String userId;

    private JCClient(Context context, JCClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static JCClient create(Context context, JCClientCallback callback) {
        return new JCClient(context.getApplicationContext(), callback);
    }

    /** Starts the sign-in; false when it can't be started. The result goes to onLogin. */
    public boolean login(final String userId, String password) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }
        // Any non-empty password signs in here; the JC SDK checks the credentials with its server.
        final boolean ok = password != null && !password.isEmpty();
        if (ok) {
            if (this.userId != null) {
                online.remove(this.userId);
            }
            this.userId = userId;
            online.put(userId, this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLogin(ok, ok ? REASON_NONE : REASON_AUTH);
            }
        });
        return true;
    }

    /** Signs out; an ongoing call ends first. */
    public boolean logout() {
        if (userId == null) {
            return false;
        }
        if (call != null) {
            call.termAll();
        }
        online.remove(userId);
        userId = null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLogout(REASON_NONE);
            }
        });
        return true;
    }

    /** Runs a result on the main looper, where the SDK's callbacks arrive. */
    void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    /** The signed-in user id, null when signed out. */
    public String getUserId() {
        return userId;
    }
}
