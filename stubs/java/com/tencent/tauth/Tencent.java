package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.share.QQShare;

import java.io.File;

/**
 * Stand-in for the QQ SDK (not served here). There is no QQ app to hand the share to: an image
 * share whose local file exists is taken as done, any other is an error.
 */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE
                && path != null && new File(path).isFile()) {
            Log.i("Tencent", appId + " shares " + path);
            listener.onComplete(null);
        } else {
            listener.onError(new UiError(-6, "no local image"));
        }
        return 0;
    }
}
