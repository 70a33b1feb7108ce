/*
 * Base WebViewClient that times each page load from start to finish and queues it as a
 * WebViewEvent. Subclasses that override these callbacks must call super to keep the timing.
 */
package com.briraren.apm.android.instrument.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.Harvester;

/**
 * The WebViewClient that the app's WebViews extend: times each page load and, while the agent
 * runs with WebView collection on, adds it to the harvest.
 */
public class BrirarenWebViewClient extends WebViewClient {
    private long pageStartMs;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageStartMs = System.currentTimeMillis();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A zero start means a finish with no matching start, which is skipped. A load started at
        // 10000 and finished at 10350 is recorded with 350.
        if (pageStartMs > 0 && BrirarenAPM.isStarted() && AgentConfiguration.getInstance().isWebViewCapture()) {
            Harvester.add(new WebViewEvent(url, pageStartMs, System.currentTimeMillis() - pageStartMs));
        }
        // Reset on every finish, so a repeated finish for the same load is not recorded twice.
        pageStartMs = 0;
        super.onPageFinished(view, url);
    }
}
