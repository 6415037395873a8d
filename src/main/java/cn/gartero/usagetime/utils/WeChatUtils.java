/*
 * Wraps the WeChat open SDK for sign-in and image sharing through one shared instance. regToWx
 * must run first, because it creates the IWXAPI used by shareImg and by the auth request.
 * weChatLogin stores the listener, builds a state string from the current time and sends an auth
 * request. The SDK's reply must be passed to onResp, which checks the state and turns the returned
 * code into an access token and then a user profile through two HTTP calls. The listener then gets
 * onLoginSuccess with a UserModel or onLoginFail.
 */
package cn.gartero.usagetime.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUtils {
    private static final String TAG = "WeChatUtils";
    public static final String APP_ID="YOUR_WECHAT_APP_ID";
    /**
     * The base URL can be overridden with the usagetime.wechat.url system property; otherwise the
     * default is used.
     */
    private static final String API_URL = System.getProperty("usagetime.wechat.url", "https://api.weixin.qq.com");
    /**
     * These are the values accepted by shareImg's shareTo parameter.
     */
    public static final int SHARE_TIMELINE=1;
    public static final int SHARE_SESSION=2;
    private IWXAPI iwxapi;
    private Context mContext;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static WeChatUtils instance;
    private WeChatListener chatListener;
    /**
     * Set by each weChatLogin call and compared with the state in the auth reply; a newer login
     * replaces it, so a reply to an earlier request no longer matches.
     */
    private String weChatLoginState;

    private WeChatUtils(){

    }
    public static WeChatUtils getInstance(){
        if(instance==null){
            synchronized (WeChatUtils.class){
                if(instance==null){
                    instance=new WeChatUtils();
                }
            }
        }
        return instance;
    }




    /**
     * First step of the token exchange: sends the code, the app id and the secret to the oauth2
     * access_token endpoint through postOri; a network failure or a reply lacking access_token or
     * openid ends in onLoginFail.
     */
    private void getAccessToken(String code) {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(API_URL + "/sns/oauth2/access_token?appid=");
        stringBuilder.append(APP_ID);
        stringBuilder.append("&secret=");
        stringBuilder.append("YOUR_WECHAT_APP_SECRET");
        stringBuilder.append("&code=");
        stringBuilder.append(code);
        stringBuilder.append("&grant_type=authorization_code");
        UsageTimeApi.getInstance().postOri(stringBuilder.toString(), null, new CallBack<String>() {
            @Override
            public void onFail(int errorCode, String msg) {
                if(chatListener!=null) {
                    chatListener.onLoginFail();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);

                    StringBuilder stringBuilder=new StringBuilder();
                    stringBuilder.append(API_URL + "/sns/userinfo?access_token=");
                    stringBuilder.append(jsonObject.getString("access_token"));
                    stringBuilder.append("&openid=");
                    stringBuilder.append(jsonObject.getString("openid"));
                    // Second step, run only after the first succeeds: uses the token and openid to
                    // fetch the profile.
                    UsageTimeApi.getInstance().postOri(stringBuilder.toString(), null, new CallBack<String>() {
                        @Override
                        public void onFail(int errorCode, String msg) {
                            if(chatListener!=null) {
                                chatListener.onLoginFail();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject=new JSONObject(result);

                                // getString and getInt throw when a key is absent, so a reply
                                // lacking any of these eight fields ends in onLoginFail, including
                                // country and unionid, which are not stored.
                                String openId=jsonObject.getString("openid");
                                String nickname=jsonObject.getString("nickname");
                                int genderInt=jsonObject.getInt("sex");
                                String city=jsonObject.getString("city");
                                String province=jsonObject.getString("province");
                                String country=jsonObject.getString("country");
                                String headimgurl=jsonObject.getString("headimgurl");
                                String unionid=jsonObject.getString("unionid");

                                UserModel userModel=new UserModel();
                                userModel.setUid(UsageTimeApplication.getUUID());
                                userModel.setOpenId(openId);
                                userModel.setName(nickname);
                                // The received sex value is shifted down by one, e.g. 1 becomes 0
                                // and 2 becomes 1.
                                userModel.setGender(genderInt-1);
                                userModel.setAvatar(headimgurl);
                                userModel.setCity(city);
                                userModel.setProvince(province);

                                if(chatListener!=null) {
                                    chatListener.onLoginSuccess(userModel);
                                }
                            } catch (JSONException e) {
                                MyLogger.e(e);
                                if(chatListener!=null) {
                                    chatListener.onLoginFail();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    MyLogger.e(e);
                    if(chatListener!=null) {
                        chatListener.onLoginFail();
                    }
                }
            }
        });
    }


    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    /**
     * Handles every SDK reply, both auth and share; denial, cancel and any unlisted error code all
     * call onLoginFail.
     */
    public void onResp(BaseResp baseResp) {
        MyLogger.i(TAG,"baseResp:"+baseResp.errCode);
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if(chatListener!=null){
                    chatListener.onLoginFail();
                }
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if(chatListener!=null){
                    chatListener.onLoginFail();
                }
                return;
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response carries a login code; a share's reply ends here.
                if (!(baseResp instanceof SendAuth.Resp)) {
                    return;
                }
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String code = resp.code;
                String state=resp.state;
                // A state that differs from the one sent by the latest weChatLogin drops the reply
                // silently, with no listener callback.
                if(weChatLoginState.equals(state)) {
                    getAccessToken(code);
                }
                return;
            default:
                if(chatListener!=null){
                    chatListener.onLoginFail();
                }
                return;
        }
    }

    public void regToWx(Context mContext) {
        iwxapi = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
        iwxapi.registerApp(APP_ID);
        this.mContext=mContext;
    }

    public void shareImg(int shareTo, Bitmap bitmap) {
        // A null or zero-sized bitmap shows a long toast and sends nothing.
        if(bitmap==null||bitmap.getWidth()==0||bitmap.getHeight()==0){
            Toast.makeText(WxhLib.mContext, "分享失败，请稍后再再试", Toast.LENGTH_LONG).show();
            return;
        }
        WXImageObject imageObject=new WXImageObject(bitmap);
        WXMediaMessage msg=new WXMediaMessage();
        msg.mediaObject=imageObject;

        SendMessageToWX.Req req=new SendMessageToWX.Req();
        req.message=msg;

        // Any shareTo other than the two constants leaves the request's scene unset.
        if(shareTo==SHARE_TIMELINE){
            req.scene= SendMessageToWX.Req.WXSceneTimeline;
        }else if(shareTo==SHARE_SESSION){
            req.scene= SendMessageToWX.Req.WXSceneSession;
        }
        iwxapi.sendReq(req);
    }

    /**
     * Asks for the snsapi_userinfo scope and carries the state so that onResp can match the reply
     * to this request.
     */
    private void sendAuthRequest(String state){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state=state;
        iwxapi.sendReq(req);
    }

    public void weChatLogin(Intent intent,WeChatListener chatListener){
        this.chatListener = chatListener;
        // The state is the current time in milliseconds followed by "usagetime", so each login
        // gets a new value.
        weChatLoginState=new Date().getTime()+"usagetime";

        if (this.chatListener != null) {
            this.chatListener.onLoginStart();
        }
        sendAuthRequest(weChatLoginState);
    }

    /**
     * onLoginFail carries no reason, so denial, cancel, network failure and parse failure all look
     * the same to the listener.
     */
    public interface WeChatListener {
        void onLoginStart();
        void onLoginSuccess(UserModel userModel);
        void onLoginFail();
    }
}
