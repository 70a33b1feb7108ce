package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the QQ SDK's entry point (the SDK is not served by any registry). There is no QQ
 * client here: a share of a local image completes when the image exists and fails otherwise.
 */
public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Calls back at once, while the SDK calls back only after the QQ app returns its result.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        if (image != null && new File(image).isFile()) {
            listener.onComplete(params);
        } else {
            listener.onError(new UiError(-1, "no image to share", String.valueOf(image)));
        }
    }
}
