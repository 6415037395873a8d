/*
 * Runs a sign-in screen that uses a phone number and an SMS code. The send button checks the
 * number, raises a stored send counter, requests a code through AVSMS when Configs.MS is set (or
 * skips the request otherwise), and starts a TimerTask thread. That thread posts countdown
 * messages to PhoneLoginHandler, which relabels the button and later re-enables it. The login
 * button needs an earlier send click, a number and a six-digit code, and verifies the code when
 * Configs.MS is set. It then asks UsageTimeApi whether the number is registered, and either stores
 * the returned user or opens UserInfoActivity to register a new one.
 */
package cn.gartero.usagetime.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import cn.gartero.bridge.AppApi;
import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.message.LoginEvent;
import cn.gartero.usagetime.utils.PhoneFormatCheckUtils;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.RequestMobileCodeCallback;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class PhoneLoginActivity extends BaseActivity {

    private EditText phoneEt;
    private EditText codeEt;
    TextView        sendCodeTv;
    private TextView loginTv;
    /**
     * Holds the running countdown thread so that a new send can interrupt it before starting a
     * fresh one.
     */
    TimerTask timerTask;
    /**
     * Built in initView with the no-argument Handler constructor, so it binds to that thread's
     * looper and TimerTask's messages are applied there rather than on the timer thread.
     */
    private PhoneLoginHandler loginHandler;

    /**
     * Set on any send click, even one whose number then fails the check; the login click refuses
     * to run until it is true.
     */
    private boolean hasClickSendCodeTv;


    /**
     * Message codes shared by TimerTask, which sends them, and PhoneLoginHandler, which switches
     * on them.
     */
    public static final int MSG_UPDATE_TIME = 1;
    public static final int MSG_END_TIME    = 2;
    @Override
    protected String showTitleBar() {
        return "登录";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.actvity_phone_login;
    }


    @Override
    protected void initView() {
        phoneEt = findViewById(R.id.phoneEt);
        codeEt = findViewById(R.id.codeEt);
        sendCodeTv = findViewById(R.id.sendCodeTv);
        loginTv = findViewById(R.id.loginTv);

        loginHandler = new PhoneLoginHandler(this);
    }

    @Override
    protected void initListeners() {
        sendCodeTv.setOnClickListener(v -> {
            hasClickSendCodeTv = true;
            String phoneNum = phoneEt.getText().toString().trim();
            // The length check alone lets an empty string through only if it is 11 characters,
            // which it cannot be; the format check then applies isChinaPhoneLegal's rules.
            if(phoneNum.length() == 11 && !StringUtils.isEmpty(phoneNum) && PhoneFormatCheckUtils.isChinaPhoneLegal(phoneNum)){
                final int sendNum = PreferenceUtils.getIntValue(Configs.getTodaySendMsgNumKey(), 0);
                // With a stored count of 0 through 3 the send goes ahead, so four sends pass and
                // the fifth is refused, but only while Configs.MS is true.
                if(sendNum > 3 && Configs.MS) {
                    showToast("检测非法操作，请联系我们");
                }else{
                    phoneEt.clearFocus();
                    showSoftInputFromWindow(codeEt);
                    // The counter rises before the SMS request is made, so a request that later
                    // fails still counts toward the limit.
                    PreferenceUtils.putInt(Configs.getTodaySendMsgNumKey(), sendNum + 1);

                    if(Configs.MS) {
                        AVSMSOption option = new AVSMSOption();
                        option.setTemplateName("usagetime_register_ode");
                        option.setSignatureName("usageTime_sign");

                        AVSMS.requestSMSCodeInBackground(phoneNum, option, new RequestMobileCodeCallback() {
                            @Override
                            public void done(AVException e) {
                                if(e==null){
                                    showToast("验证码已发送，请注意查收");
                                    // The button stays unclickable until PhoneLoginHandler
                                    // receives MSG_END_TIME.
                                    sendCodeTv.setClickable(false);
                                    // Interrupting the old thread makes its sleep throw, so it
                                    // posts MSG_END_TIME and exits; the new thread then restarts
                                    // the count from 60.
                                    if (timerTask != null){
                                        timerTask.interrupt();
                                        timerTask = null;
                                    }
                                    timerTask = new TimerTask();
                                    timerTask.start();
                                }else{
                                    showToast("验证码发送失败，请稍后再试");
                                }
                            }
                        });

                    }else {
                        // Without Configs.MS no code is requested, yet the screen acts as if one
                        // was sent and runs the same countdown.
                        showToast("验证码已发送，请注意查收");
                        sendCodeTv.setClickable(false);
                        if (timerTask != null) {
                            timerTask.interrupt();
                            timerTask = null;
                        }
                        timerTask = new TimerTask();
                        timerTask.start();
                    }
                }
            }else{
                showToast("请输入合法手机号码");
            }
        });
        
        loginTv.setOnClickListener(v -> {
            
                if(!hasClickSendCodeTv){
                    showToast("非法操作");
                    return;
                }

                final String phoneNum = phoneEt.getText().toString().trim();
                // Unlike the send button, this only checks the length, not isChinaPhoneLegal, so
                // any 11 characters pass here.
                if(phoneNum.length() != 11 || StringUtils.isEmpty(phoneNum)){
                    showToast("请输入合法手机号码");
                    return;
                }
                String code = codeEt.getText().toString().trim();
                // A code such as "12345" (five characters) is rejected here before any network
                // call.
                if(code.length() != 6 || StringUtils.isEmpty(code)){
                    showToast("请输入合法验证码");
                    return;
                }

                if(Configs.MS) {
                    showProgress();
                    AVSMS.verifySMSCodeInBackground(code, phoneNum, new AVMobilePhoneVerifyCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // isRegister runs only after AVSMS accepts the code. Its onFail is
                                // used both for "not registered" and for other errors.
                                UsageTimeApi.getInstance().isRegister(UsageTimeApplication.getUUID(), phoneNum, new CallBack<UserModel>() {
                                    @Override
                                    public void onFail(int code, String msg) {
                                        hideProgress();
                                        // Codes other than USER_NO_REGISTER only hide the progress
                                        // view in this branch, leaving the user on the screen.
                                        if (code == AppApi.USER_NO_REGISTER) {
                                            Intent intent = new Intent(PhoneLoginActivity.this, UserInfoActivity.class);
                                            intent.putExtra(UserInfoActivity.KEY_IS_REGISTER, true);
                                            UserModel user = new UserModel();
                                            // The new UserModel carries the application's current
                                            // UUID and the verified number, so UserInfoActivity
                                            // starts from what is already known.
                                            user.setUid(UsageTimeApplication.getUUID());
                                            user.setTel(phoneNum);
                                            intent.putExtra(UserInfoActivity.KEY_TITLE, "完善资料");
                                            intent.putExtra(UserInfoActivity.KEY_USER_INFO, user);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(UserModel userModel) {
                                        hideProgress();
                                        showToast("登录成功");
                                        // The UUID is replaced with the server's uid before
                                        // setCurUser and the LoginEvent, so subscribers that react
                                        // to the event read the logged-in identity.
                                        UsageTimeApplication.setUUID(userModel.getUid());
                                        UsageTimeApplication.setCurUser(userModel);
                                        EventBus.getDefault().post(new LoginEvent());
                                        finish();
                                    }

                                });

                            } else {
                                hideProgress();
                                showToast("验证码错误，请稍后再试");
                            }

                        }
                    });
                }else{
                    // Without Configs.MS the code typed is never verified; the registration lookup
                    // starts at once and shows no progress view.
                    UsageTimeApi.getInstance().isRegister(UsageTimeApplication.getUUID(), phoneNum, new CallBack<UserModel>() {
                        @Override
                        public void onFail(int code, String msg) {
                            if (code == AppApi.USER_NO_REGISTER) {
                                Intent intent = new Intent(PhoneLoginActivity.this, UserInfoActivity.class);
                                intent.putExtra(UserInfoActivity.KEY_IS_REGISTER, true);
                                UserModel user = new UserModel();
                                user.setUid(UsageTimeApplication.getUUID());
                                user.setTel(phoneNum);
                                intent.putExtra(UserInfoActivity.KEY_TITLE, "完善资料");
                                intent.putExtra(UserInfoActivity.KEY_USER_INFO, user);
                                startActivity(intent);
                                finish();
                            }else {
                                // Unlike the verified branch, other failure codes here show an
                                // error toast.
                                showToast("访问错误，请稍候再试");
                            }
                        }

                        @Override
                        public void onSuccess(UserModel userModel) {
                            showToast("登录成功");
                            UsageTimeApplication.setUUID(userModel.getUid());
                            UsageTimeApplication.setCurUser(userModel);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        }

                    });

                }
            
        });

    }

    @Override
    protected void initContent() {

    }


    @Override
    protected boolean showRightTxt() {
        return false;
    }

    /**
     * Used by PhoneLoginHandler to re-enable the button when the countdown ends.
     */
    public TextView getSendCodeTv() {
        return sendCodeTv;
    }

    /**
     * The null check guards against calls made before initView has assigned the view.
     */
    public void setSendCodeTvTxt(String txt) {
        if(sendCodeTv != null) {
            sendCodeTv.setText(txt);
        }
    }


    // Counts down once per second, posting each remaining second and finally the end message to the handler.
    class TimerTask extends Thread {
        /**
         * Starting at 60, the loop posts 60, 59 … 0, which is 61 updates about one second apart,
         * before the end message.
         */
        private int time = 60;

        @Override
        public void run() {
            super.run();
            try {
                while (time >= 0) {
                    // Each message carries the remaining seconds as an Integer in obj, which the
                    // handler shows as, for example, "42s".
                    loginHandler.sendMessage(loginHandler.obtainMessage(MSG_UPDATE_TIME, time));
                    Thread.sleep(1000l);
                    time--;
                }
                loginHandler.sendMessage(loginHandler.obtainMessage(MSG_END_TIME, 0));
            } catch (Exception e) {
                // An interrupt or any other exception still posts MSG_END_TIME, so the button is
                // reset whenever the thread stops early.
                loginHandler.sendMessage(loginHandler.obtainMessage(MSG_END_TIME, 0));
                MyLogger.e(e);
            }
        }

    }

    class PhoneLoginHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while timer messages are still queued;
         * once it is gone, messages are dropped.
         */
        private WeakReference<PhoneLoginActivity> weakReference;

        public PhoneLoginHandler(PhoneLoginActivity activity) {
            this.weakReference = new WeakReference<PhoneLoginActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            PhoneLoginActivity phoneVerifyActivity = weakReference.get();
            if (phoneVerifyActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_END_TIME:
                    // Restores the original label and clickability, so the user can request
                    // another code.
                    phoneVerifyActivity.setSendCodeTvTxt("发送验证码");
                    phoneVerifyActivity.getSendCodeTv().setClickable(true);
                    break;
                case MSG_UPDATE_TIME:
                    phoneVerifyActivity.setSendCodeTvTxt(msg.obj + "s");
                    break;
            }
        }

    }

}
