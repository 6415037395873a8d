/*
 * Shares a bitmap to QQ by first writing it as a JPEG file under a configured directory, then
 * passing that local path to the Tencent SDK's image share. The Tencent object is created on the
 * first share and reused afterwards. An empty bitmap, a write failure or an SDK error each show
 * the same failure toast; success and cancel do nothing.
 */
package cn.gartero.usagetime.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.wxhlib.logger.MyLogger;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * @Description: 与QQ相关工具类
 **/
public class QQUtils {

    private static QQUtils instance;
    private Tencent mTencent;

    private QQUtils() {

    }

    public static QQUtils getInstance() {
        if (instance == null) {
            synchronized (QQUtils.class) {
                instance = new QQUtils();
            }
        }
        return instance;
    }


    /**
     *  分享图片到QQ
     * @param activity
     * @param bitmap
     */
    public void shareImgToQQ(final Activity activity, Bitmap bitmap) {
        // A null or zero-sized bitmap stops here, before any file is written.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 ) {
            Toast.makeText(activity, "分享失败，请稍后再再试", Toast.LENGTH_LONG).show();
            return;
        }
        String imgPath = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes at quality 100 into memory, then streams the bytes to the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            InputStream input = new ByteArrayInputStream(baos.toByteArray());
            // The file name is the current time in milliseconds with no extension, so two shares
            // in the same millisecond use the same path.
            imgPath = Configs.qqShareImagePath + "/" + (new Date()).getTime();
            File file = new File(imgPath);
            FileUtils.writeFile(file, input);
        } catch (Exception e) {
            MyLogger.e(e);
            Toast.makeText(activity, "分享失败，请稍后再再试", Toast.LENGTH_LONG).show();
            return;
        }


        if (mTencent == null) {
            // Created with the first activity passed and kept for later shares.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }
        final Bundle params = new Bundle();
        // The SDK reads the image from this local path, so the file must exist when the share
        // starts.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        mTencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                //分享成功
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(activity, "分享失败，请稍后再再试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                //分享取消
            }

        });
    }

}
