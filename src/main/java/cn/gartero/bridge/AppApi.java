/*
 * Adds client identity fields to each request map and sends it through the injected NetUtils to
 * one base URL. The post and upload overloads first add AppConstants.uuid under "papa" when
 * StringUtils.isEmpty says it is non-empty, and always add AppConstants.channelId under "money".
 * The non-deprecated overloads then call putToken to add request_time and token, and send to URL +
 * api. The caller's HashMap is changed in place, so any values it already held under those keys
 * are overwritten. netUtils must be injected before any request method runs.
 */
package cn.gartero.bridge;

import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.logger.NetException;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.net.NetUtils;
import cn.gartero.wxhlib.utils.MD5Utils;
import cn.gartero.wxhlib.utils.StringUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;

public abstract class AppApi {
    public static final int USER_NO_REGISTER                                   = 1000;//客户端未注册

    private static final String IP = "203.0.113.10";
    private static final String DEBUG_IP = "172.16.184.48";
    private static final String RELEASE_IP = "203.0.113.10";
    private static final String TAG = "AppApi";
    /**
     * Read from the usagetime.api.url system property once, when the class is initialised. The api
     * argument is appended to it with no separator, so with the default value api must begin with
     * "/".
     */
    private static final String URL = System.getProperty("usagetime.api.url", "https://203.0.113.10:443/usagetime_server");
    private static final String REQUEST_TIME = "request_time";
    private static final String TOKEN = "token";
    private static final String CHANNEL = "money";

    /**
     * Also read once at class initialisation. Configs builds its page URLs from it, so the
     * property must be set before AppApi loads.
     */
    public static final String WEB_URL = System.getProperty("usagetime.web.url", "https://203.0.113.10/usagetime_server/pages/");

    /**
     * Left null until AppApi_MembersInjector or DaggerAppComponent assigns it; until then every
     * request method fails with NullPointerException.
     */
    @Inject
    public NetUtils netUtils;

    /**
     * Produces a dotted year.month.day string that starts the token input, so the token depends on
     * the local calendar day as well as the millisecond time.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    /**
     * Overwrites any request_time or token key already in params. The token is
     * MD5Utils.encrypt16bit applied twice: first to date + uuid (or "usagetime" when uuid is
     * empty) + requestTime, then to that result + "cn.gartero.usagetime". request_time holds the
     * same millisecond value used in the hash.
     */
    private void putToken(Map<String, String> params){
        long beginTime = System.currentTimeMillis();

        long requestTime = new Date().getTime();
        params.put(REQUEST_TIME, requestTime + "");
        String tokenPre = dateFormat.format(new Date()) + (StringUtils.isEmpty(AppConstants.uuid) ? "usagetime" : AppConstants.uuid) + requestTime;
        String tokenMid = MD5Utils.encrypt16bit(tokenPre);
        String tokenSuf = tokenMid + "cn.gartero.usagetime";
        String token32 = MD5Utils.encrypt16bit(tokenSuf);
        params.put(TOKEN, token32);

        // beginTime is used only here, to log how many milliseconds the two hashes took.
        MyLogger.i(TAG,"put token time:"+(System.currentTimeMillis()-beginTime));
    }

    /**
     * Blocks until NetUtils returns a result of type clazz, and lets its NetException, IOException
     * or JSONException reach the caller.
     */
    public <T> T post(String api, HashMap<String, String> params, Class<T> clazz) throws NetException, IOException, JSONException {
        if(!StringUtils.isEmpty(AppConstants.uuid))
            params.put("papa", AppConstants.uuid);//uuid用来从客户端唯一标志登录用户
        // channelId is put as-is even when it is null, since HashMap accepts null values.
        params.put(CHANNEL,AppConstants.channelId);
        // The token is added last, so request_time is stamped just before the map is handed to
        // NetUtils.
        putToken(params);
        return netUtils.post(URL + api, params, clazz);
    }

    /**
     * Starts from a new empty map, so only papa and money are sent; no request_time or token is
     * added, and errorText is passed on to NetUtils.
     */
    @Deprecated
    public <T> void post(String api, String errorText, CallBack<T> callback, Class<T> clazz) {
        HashMap<String, String> params = new HashMap<>();
        if(!StringUtils.isEmpty(AppConstants.uuid))
            params.put("papa", AppConstants.uuid);//uuid用来从客户端唯一标志登录用户
        params.put(CHANNEL,AppConstants.channelId);
        netUtils.post(URL + api, params, errorText, callback, clazz);
    }

    /**
     * Asynchronous version of the token-adding post; null is passed as errorText, so the result or
     * failure reaches only the callback.
     */
    public <T> void post(String api, HashMap<String, String> params, CallBack<T> callback, Class<T> clazz) {
        if(!StringUtils.isEmpty(AppConstants.uuid))
            params.put("papa", AppConstants.uuid);//uuid用来从客户端唯一标志登录用户
        params.put(CHANNEL,AppConstants.channelId);
        putToken(params);
        netUtils.post(URL + api, params, null, callback, clazz);
    }

    /**
     * Works like the overload above, but sends no request_time or token and forwards the caller's
     * errorText.
     */
    @Deprecated
    public <T> void post(String api, HashMap<String, String> params, String errorText, CallBack<T> callback, Class<T> clazz) {
        if(!StringUtils.isEmpty(AppConstants.uuid))
            params.put("papa", AppConstants.uuid);//uuid用来从客户端唯一标志登录用户
        params.put(CHANNEL,AppConstants.channelId);
        netUtils.post(URL + api, params, errorText, callback, clazz);
    }

    /**
     * api is used as the complete address; no base URL, uuid, channel or token is added, and the
     * callback receives the raw String.
     */
    public void postOri(String api, HashMap<String, String> params, CallBack<String> callback) {
        netUtils.post(api, params, callback);
    }

    /**
     * Prepares the map the same way as the token-adding post overloads, then passes path, key and
     * type unchanged to NetUtils.upload.
     */
    public <T> void upload(String api,HashMap<String,String> params,String path,String key,String type,CallBack<T> callback,Class<T> clazz){
        if(!StringUtils.isEmpty(AppConstants.uuid))
            params.put("papa", AppConstants.uuid);//uuid用来从客户端唯一标志登录用户
        params.put(CHANNEL,AppConstants.channelId);
        putToken(params);
        netUtils.upload(URL + api,params,path,key,type,callback,clazz);
    }
}
