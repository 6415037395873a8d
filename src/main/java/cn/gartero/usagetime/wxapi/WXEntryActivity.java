/*
 * Passes each WeChat intent, whether it arrives on first launch or on a reused instance, to the
 * shared WeChat API, which calls back onReq or onResp; the activity then closes at once without
 * showing anything.
 */
package cn.gartero.usagetime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.gartero.usagetime.utils.WeChatUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers its replies (sign-in, share) here; they go on to WeChatUtils.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatUtils.getInstance().getIwxapi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent.
        setIntent(intent);
        WeChatUtils.getInstance().getIwxapi().handleIntent(intent, this);
        finish();
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeChatUtils.getInstance().onResp(baseResp);
    }
}
