package com.hospital.webrtcclient;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.briraren.apm.android.BrirarenAPM;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The application: the environment the app talks to, the URL builders over it, the shared
 * request queue and the signed-in user.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** 0 production, 1 test, 2 development, 3 private deployment. */
    public int environmentModel;
    /** The environment the user chose; restored on back and on log-out. */
    public int defaultEnvironment;
    /** Meetings whose "remind again" was used, each until its 60 s cooldown ends. */
    public ArrayList<Conference> conferenceBeans = new ArrayList<>();

    private RequestQueue requestQueue;
    private ContactEditForm userInfo = new ContactEditForm();
    private boolean refreshResult;
    private boolean screenCaptureEnabled;
    private String cachedSessionId;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences setting = getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        environmentModel = setting.getInt("EnvironmentModel", 0);
        defaultEnvironment = environmentModel;
        BrirarenAPM.setContext(this);
        BrirarenAPM.withApplicationToken(this, getString(R.string.apm_application_token))
                .usingCollectorAddress(getString(R.string.apm_collector_address))
                .withNativeHook(false)
                .start();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley on OkHttp's HttpURLConnection, as Android's is: the host JVM's one can't PATCH.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                private final OkUrlFactory urlFactory = new OkUrlFactory(new OkHttpClient());

                @Override
                protected HttpURLConnection createConnection(URL url) {
                    return urlFactory.open(url);
                }
            });
        }
        return requestQueue;
    }

    private String server(int arrayId) {
        String[] servers = getResources().getStringArray(arrayId);
        return servers[environmentModel < servers.length ? environmentModel : 0];
    }

    /** The portal base of the current environment plus the path template of resId. */
    public String buildPortalUrl(int resId) {
        return server(R.array.portal_servers) + getString(resId);
    }

    /** The web-page base of the current environment plus the path template of resId. */
    public String buildH5Url(int resId) {
        return server(R.array.h5_servers) + getString(resId);
    }

    public String buildWsUrl(int resId) {
        return server(R.array.ws_servers) + getString(resId);
    }

    /** The "@domain" suffix that a bare meeting number is given. */
    public String buildDefaultDomain() {
        return "@" + server(R.array.meeting_domains);
    }

    /** The release-notes page of one version. */
    public String buildVersionUrl(String version) {
        return String.format(buildH5Url(R.string.h5_version), version);
    }

    public ContactEditForm getUserInfo() {
        return userInfo;
    }

    public boolean getRefreshResult() {
        return refreshResult;
    }

    public void setRefreshResult(boolean refreshResult) {
        this.refreshResult = refreshResult;
    }

    /** Despite the name: the user signed in with an SMS code or its salt (not a password). */
    public boolean isScreenCaptureEnabled() {
        return screenCaptureEnabled;
    }

    public void setScreenCaptureEnabled(boolean screenCaptureEnabled) {
        this.screenCaptureEnabled = screenCaptureEnabled;
    }

    public String getCachedSessionId() {
        return cachedSessionId;
    }

    public void setCachedSessionId(String cachedSessionId) {
        this.cachedSessionId = cachedSessionId;
    }
}
