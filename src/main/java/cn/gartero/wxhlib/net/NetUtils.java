/*
 * Sends form posts, a multipart upload and a page fetch through OkHttp, and turns the replies into
 * return values or callbacks. The blocking post, the encrypting post and the upload expect a JSON
 * reply whose errorCode must be zero. On success they return the data field as a String, or parse
 * it with fastjson into the requested class. The queued calls read the body on OkHttp's callback
 * thread and hand results to the callback through WxhHandler.post. The encrypting post first runs
 * encryptData, which needs a stored public key and adds two encrypted fields to the caller's map.
 * All calls share the one OkHttpClient held by the instance.
 */
package cn.gartero.wxhlib.net;

import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.logger.NetException;
import cn.gartero.wxhlib.security.RSAUtilsForServer;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.WxhHandler;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络工具类
 */
public class NetUtils implements NetConstants {
    private static final String TAG = "NetUtils";
    // 使用系统默认的证书和主机名校验
    private OkHttpClient client = new OkHttpClient();

    /**
     * 加密
     */
    private void encryptData(String data, HashMap<String, String> params) throws Exception {
        // Needs a public key already stored under KEY_CUR_PUB_KEY. Without one the request is
        // never built.
        String pubKey = PreferenceUtils.getStringValue(KEY_CUR_PUB_KEY, null);
        if (StringUtils.isEmpty(pubKey)) {
            throw new Exception("pubKey is null");
        }
        // encryptMsg is indexed for two results. Element 0 goes under DATA and element 1 under TSK
        // in the caller's map, replacing any values already there. That same map later becomes the
        // form body.
        String[] encryptData = RSAUtilsForServer.getInstance().encryptMsg(data, pubKey);
        params.put(DATA, encryptData[0]);
        params.put(TSK, encryptData[1]);
    }

    public void getAppInfoFromWandoujia(String pkgName, CallBack<String> unPackAppCB) {
        // The base address comes from the system property usagetime.appstore.url, with the
        // built-in address as the fallback. The package name is appended as-is, so com.example.app
        // gives the base followed by com.example.app. HttpUrl.parse returns null for an unparsable
        // result, which makes newBuilder throw here.
        HttpUrl formBody = HttpUrl.parse(System.getProperty("usagetime.appstore.url", "https://www.wandoujia.com/apps/") + pkgName).newBuilder()
                .build();

        // removeHeader followed by addHeader replaces any User-Agent on the builder with the fixed
        // desktop-browser string.
        Request request = new Request.Builder()
                .url(formBody)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_0) AppleWebKit/535.11 (KHTML, like Gecko) Chrome/17.0.963.56 Safari/535.11")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.e(e);
                // A transport failure is reported as onFail(-1, null), the same as a non-2xx
                // status.
                WxhHandler.post(() -> unPackAppCB.onFail(-1, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on OkHttp's callback thread, before posting. Only the
                // success check and the callback run through WxhHandler, and the page text is
                // passed on unparsed.
                String string = response.body().string();
                WxhHandler.post(() -> {
                    try {
                        if (response.isSuccessful()) {
                            MyLogger.i("response success");
                            unPackAppCB.onSuccess(string);
                        } else {
                            unPackAppCB.onFail(-1, null);
                        }
                    } catch (Exception e) {
                        // An exception thrown by onSuccess itself lands here too, so a caller can
                        // see onSuccess followed by onFail.
                        unPackAppCB.onFail(-1, null);
                        MyLogger.e(e);
                    }
                });
            }
        });
    }

    //同步post
    public <T> T post(String url, HashMap<String, String> param, Class<T> clazz) throws NetException, IOException, JSONException {
        // Blocks the calling thread until the reply arrives. param must be non-null, and its
        // entries go into a URL-encoded form in the map's iteration order.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Set<String> strings = param.keySet();
        for (String string : strings) {
            formBodyBuilder.add(string, param.get(string));
        }
        Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
        // In debug builds the whole form, encrypted fields included, is logged as a query-like
        // string. With a=1 and b=2 it logs url?a=1&b=2& in map order, trailing ampersand included.
        if (WxhLib.isDebug) {
            StringBuilder log = new StringBuilder(url + "?");

            for (String string : strings) {
                log.append(string);
                log.append("=");
                log.append(param.get(string));
                log.append("&");
            }
            MyLogger.i(TAG, "post ===== " + log);
        }
        // execute runs on the calling thread, so network failures reach the caller as IOException,
        // not as NetException.
        Response response = client.newCall(request).execute();
        // Any non-2xx status becomes NetException(REQUEST_ERROR), whatever the body says.
        if (response.isSuccessful()) {
            String resString = response.body().string();
            if (WxhLib.isDebug) {
                MyLogger.i(TAG, "res ===== " + url + ":" + resString);
            }
            JSONObject jsonObject = new JSONObject(resString);
            // opt returns null when errorCode is absent, so the unboxing cast throws
            // NullPointerException. A non-Integer value throws ClassCastException instead. In this
            // overload both reach the caller unchecked.
            int errorCode = (int) jsonObject.opt("errorCode");
            String errorMsg = null;
            // A missing errorMsg casts to null without error. Only a non-string value raises
            // ClassCastException, which is logged and leaves errorMsg null.
            try {
                errorMsg = (String) jsonObject.opt("errorMsg");
            } catch (ClassCastException e) {
                MyLogger.w(TAG, "res ===== no errorMsg");
            }
            // For example, {"errorCode":3,"errorMsg":"bad"} throws NetException(3, "bad") before
            // data is looked at.
            if (errorCode != 0) {
                throw new NetException(errorCode, errorMsg);
            }
            if (clazz != null) {
                // Matching class names selects the String branch, where optString gives data as
                // text, or an empty string if it is absent. Otherwise data must be a JSON object,
                // because optJSONObject returns null for anything else and toString then throws
                // NullPointerException. With {"errorCode":0,"data":{"id":7}} and a class with an
                // id property, fastjson returns an instance with id 7.
                if (clazz.getName().equals(String.class.getName())) {
                    return (T) jsonObject.optString("data");
                } else {
                    return JSON.parseObject(jsonObject.optJSONObject("data").toString(), clazz);
                }
            } else {
                // With a null clazz only the errorCode check matters, and nothing is returned.
                return null;
            }
        } else {
            throw new NetException(REQUEST_ERROR, "response.isSuccessful is false");
        }
    }

    //异步post(无加密)
    public void post(String url, HashMap<String, String> param, CallBack<String> callBack) {
        // Unlike the other form posts, this one accepts a null param and then sends an empty form.
        // The reply is handed over as raw text with no errorCode check, and no onStart or onFinish
        // is posted.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Set<String> strings = null;
        if (param != null) {
            strings = param.keySet();
            for (String string : strings) {
                formBodyBuilder.add(string, param.get(string));
            }
        }

        Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
        if (WxhLib.isDebug) {
            StringBuilder log = new StringBuilder(url + "?");
            if (param != null && strings != null) {
                for (String string : strings) {
                    log.append(string);
                    log.append("=");
                    log.append(param.get(string));
                    log.append("&");
                }
            }
            MyLogger.i(TAG, "post ===== " + log);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (WxhLib.isDebug) {
                    MyLogger.i(TAG, "res ===== " + url + " fail");
                    e.printStackTrace();
                }
                // Every transport failure, connection failures included, becomes REQUEST_ERROR
                // here; only the encrypting post and upload separate out NET_ERROR.
                WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read before posting, so the callback receives a finished
                        // String. An error while reading is caught below and reported as
                        // REQUEST_ERROR.
                        final String resultString = response.body().string();
                        if (WxhLib.isDebug) {
                            MyLogger.i(TAG, "res ===== " + url + ":" + resultString);
                        }

                        WxhHandler.post(() -> callBack.onSuccess(resultString));
                    } else {
                        WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, "response.isSuccessful is false"));
                    }
                } catch (Exception e) {
                    MyLogger.e(e);
                    WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, e.getMessage()));
                }
            }
        });
    }

    //异步post
    public <T> void post(String url, HashMap<String, String> param, String data, CallBack<T> callBack, Class<T> clazz) {
        // With empty data the params go out unencrypted. Otherwise encryptData writes the
        // encrypted fields into param, so param must be non-null and mutable, and the caller's map
        // is changed.
        try {
            if (!StringUtils.isEmpty(data)) {
                encryptData(data, param);
            }
        } catch (Exception e) {
            // Fails before onStart is posted. onFail and onFinish run directly on the calling
            // thread, not through WxhHandler.
            callBack.onFail(ENCRYPT_ERROR, "发生错误");
            callBack.onFinish();
            return;
        }

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        Set<String> strings = param.keySet();
        for (String string : strings) {
            formBodyBuilder.add(string, param.get(string));
        }
        Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
        if (WxhLib.isDebug) {
            StringBuilder log = new StringBuilder(url + "?");
            for (String string : strings) {
                log.append(string);
                log.append("=");
                log.append(param.get(string));
                log.append("&");
            }
            MyLogger.i(TAG, "post ===== " + log);
        }
        // onStart is posted before the call is queued. Each path below then posts one onFail or
        // onSuccess, followed by onFinish.
        WxhHandler.post(callBack::onStart);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (WxhLib.isDebug) {
                    MyLogger.i(TAG, "res ===== " + url + " fail");
                    e.printStackTrace();
                }
                // Error codes used by this class: NET_ERROR when the connection could not be made,
                // REQUEST_ERROR for other transport, HTTP or parse failures, and ENCRYPT_ERROR for
                // encryption failure.
                if (e instanceof ConnectException) {
                    WxhHandler.post(() -> {
                        callBack.onFail(NET_ERROR, e.getMessage());
                    });
                } else {
                    WxhHandler.post(() -> {
                        callBack.onFail(REQUEST_ERROR, e.getMessage());
                    });
                }
                // Posting onFinish after the failure callback queues it behind that callback.
                WxhHandler.post(callBack::onFinish);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        String resultString = response.body().string();
                        if (WxhLib.isDebug) {
                            MyLogger.i(TAG, "res ===== " + url + ":" + resultString);
                        }
                        JSONObject jsonObject = new JSONObject(resultString);
                        // Same as the synchronous overload, except a missing or non-integer
                        // errorCode is caught below and reported as onFail(REQUEST_ERROR, ...).
                        int errorCode = (int) jsonObject.opt("errorCode");
                        String errorMsg = null;
                        try {
                            errorMsg = (String) jsonObject.opt("errorMsg");
                        } catch (ClassCastException e) {
                            MyLogger.w(TAG, "res ===== no errorMsg");
                        }
                        // A non-zero errorCode is passed to onFail exactly as the server sent it,
                        // so callers can receive codes other than this class's own constants.
                        if (errorCode != 0) {
                            // errorMsg is reassigned above, so the lambda cannot capture it; this
                            // effectively final copy can be captured.
                            String finalErrorMsg = errorMsg;
                            WxhHandler.post(() -> callBack.onFail(errorCode, finalErrorMsg));
                        } else {
                            if (clazz != null) {
                                if (clazz.getName().equals(String.class.getName())) {
                                    String object = jsonObject.optString("data");
                                    WxhHandler.post(() -> callBack.onSuccess((T) object));
                                } else {
                                    // Parsing happens on the callback thread. A missing or
                                    // non-object data field throws here and becomes
                                    // onFail(REQUEST_ERROR, ...).
                                    T object = JSON.parseObject(jsonObject.optJSONObject("data").toString(), clazz);
                                    WxhHandler.post(() -> callBack.onSuccess(object));
                                }
                            } else {
                                WxhHandler.post(() -> callBack.onSuccess(null));
                            }
                        }
                    } else {
                        WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, "response.isSuccessful is false"));
                    }
                } catch (Exception e) {
                    MyLogger.e(e);
                    WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, e.getMessage()));
                } finally {
                    // The finally block queues onFinish after whichever result was posted,
                    // including the non-2xx and exception paths.
                    WxhHandler.post(callBack::onFinish);
                }
            }
        });
    }

    public <T> void upload(String url, HashMap<String, String> param, String fileName, String imgName, String filePath, CallBack<T> callBack, Class<T> clazz) {
        // The file part is typed multipart/form-data and sent under the field name imgName, with
        // fileName as its file name. Nothing here checks that filePath exists.
        MediaType MEDIA_OBJECT_STREAM = MediaType.parse("multipart/form-data");
        RequestBody fileBody = RequestBody.create(MEDIA_OBJECT_STREAM, new File(filePath));

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart(
                imgName,
                fileName,
                fileBody);
        Set<String> strings = param.keySet();
        for (String string : strings) {
            String value = param.get(string);
            // Values that StringUtils.isEmpty rejects are left out of the form, though the debug
            // log below still lists them.
            if (!StringUtils.isEmpty(value)) {
                multipartBuilder.addFormDataPart(string, value);
            }
        }
        Request request = new Request.Builder().url(url).post(multipartBuilder.build()).build();
        if (WxhLib.isDebug) {
            StringBuilder log = new StringBuilder(url + "?");
            for (String string : strings) {
                log.append(string);
                log.append("=");
                log.append(param.get(string));
                log.append("&");
            }
            MyLogger.i(TAG, "post ===== " + log);
        }
        // There is no encryption step, so onStart is the first callback. The reply handling below
        // matches the encrypting post, including the errorCode check and the data parsing.
        WxhHandler.post(callBack::onStart);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (WxhLib.isDebug) {
                    MyLogger.i(TAG, "res ===== " + url + " fail");
                    e.printStackTrace();
                }
                // A ConnectException, where no connection was made, maps to NET_ERROR; any other
                // IOException maps to REQUEST_ERROR.
                if (e instanceof ConnectException) {
                    WxhHandler.post(() -> {
                        callBack.onFail(NET_ERROR, e.getMessage());
                    });
                } else {
                    WxhHandler.post(() -> {
                        callBack.onFail(REQUEST_ERROR, e.getMessage());
                    });
                }
                WxhHandler.post(callBack::onFinish);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        String resultString = response.body().string();
                        if (WxhLib.isDebug) {
                            MyLogger.i(TAG, "res ===== " + url + ":" + resultString);
                        }
                        JSONObject jsonObject = new JSONObject(resultString);
                        // As in the encrypting post, a missing or non-Integer errorCode throws
                        // here and is reported through the catch as REQUEST_ERROR.
                        int errorCode = (int) jsonObject.opt("errorCode");
                        String errorMsg = null;
                        try {
                            errorMsg = (String) jsonObject.opt("errorMsg");
                        } catch (ClassCastException e) {
                            MyLogger.w(TAG, "res ===== no errorMsg");
                        }
                        if (errorCode != 0) {
                            String finalErrorMsg = errorMsg;
                            WxhHandler.post(() -> callBack.onFail(errorCode, finalErrorMsg));
                        } else {
                            if (clazz != null) {
                                if (clazz.getName().equals(String.class.getName())) {
                                    String object = jsonObject.optString("data");
                                    WxhHandler.post(() -> callBack.onSuccess((T) object));
                                } else {
                                    T object = JSON.parseObject(jsonObject.optJSONObject("data").toString(), clazz);
                                    WxhHandler.post(() -> callBack.onSuccess(object));
                                }
                            } else {
                                WxhHandler.post(() -> callBack.onSuccess(null));
                            }
                        }
                    } else {
                        WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, "response.isSuccessful is false"));
                    }
                } catch (Exception e) {
                    MyLogger.e(e);
                    WxhHandler.post(() -> callBack.onFail(REQUEST_ERROR, e.getMessage()));
                } finally {
                    // onFinish is queued after the result, so it follows onFail or onSuccess on
                    // every response path.
                    WxhHandler.post(callBack::onFinish);
                }
            }
        });
    }
}
