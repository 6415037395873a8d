/*
 * Binds a phone number to the current user through an SMS code. Tapping send checks the number and
 * counts sends in a preference. It then requests a code with AVSMS and, on success, starts a
 * TimerTask thread that posts countdown messages to PhoneLoginHandler, which updates sendCodeTv.
 * Tapping login is refused unless send was tapped first. Otherwise it verifies the code with
 * AVSMS, then calls UsageTimeApi.bindPhone, stores the returned user in UsageTimeApplication, logs
 * out the AVUser and closes the screen.
 */
package cn.gartero.usagetime.user;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.UserModel;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;

import java.lang.ref.WeakReference;

public class BindPhoneActivity extends BaseActivity {
    private EditText phoneEt;
    private EditText codeEt;
    private boolean hasClickSendCodeTv;
    TextView sendCodeTv;
    private TextView loginTv;


    /**
     * MSG_UPDATE_TIME carries the remaining seconds in obj; MSG_END_TIME ends the countdown.
     */
    public static final int MSG_UPDATE_TIME = 1;
    public static final int MSG_END_TIME = 2;
    private PhoneLoginHandler loginHandler;

    /**
     * Built in initView on the UI thread, so its messages run there and can touch views; it
     * reaches the activity through a weak reference and drops messages once that is cleared.
     */
    class PhoneLoginHandler extends Handler {
        private WeakReference<BindPhoneActivity> weakReference;

        public PhoneLoginHandler(BindPhoneActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BindPhoneActivity activity = weakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    // obj is the Integer boxed by TimerTask, so 42 shows as "42s".
                    activity.setSendCodeTvTxt(msg.obj + "s");
                    break;
                case MSG_END_TIME:
                    // Restores the label and lets the user request another code.
                    activity.setSendCodeTvTxt("发送验证码");
                    activity.getSendCodeTv().setClickable(true);
                    break;
                default:
                    break;
            }
        }
    }

    //定时器
    TimerTask timerTask;

    /**
     * Posts time from 60 down to 0, one value per second, for 61 updates, then posts MSG_END_TIME.
     */
    class TimerTask extends Thread {
        private int time = 60;

        @Override
        public void run() {
            super.run();
            try {
                while (time >= 0) {
                    loginHandler.sendMessage(loginHandler.obtainMessage(MSG_UPDATE_TIME, time));
                    sleep(1000);
                    time--;
                }
                loginHandler.sendMessage(loginHandler.obtainMessage(MSG_END_TIME, 0));
            } catch (Exception e) {
                loginHandler.sendMessage(loginHandler.obtainMessage(MSG_END_TIME, 0));
                MyLogger.e(e);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.actvity_bind_phone;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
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
    protected void initContent() {

    }

    @Override
    protected void initListeners() {
        sendCodeTv.setOnClickListener(view -> {
            // Set on any tap, before the number is checked, so login only requires that send was
            // pressed once.
            hasClickSendCodeTv = true;
            String phone = phoneEt.getText().toString().trim();
            if (phone.length() == 11 && !StringUtils.isEmpty(phone) && PhoneFormatCheckUtils.isChinaPhoneLegal(phone)) {
                //请求发送验证码
                int times = PreferenceUtils.getIntValue(Configs.getTodaySendMsgNumKey(), 0);
                if (times <= 3) {
                    phoneEt.clearFocus();
                    showSoftInputFromWindow(codeEt);
                    // Incremented before the request returns, so failed sends count too.
                    PreferenceUtils.putInt(Configs.getTodaySendMsgNumKey(), times + 1);
                    AVSMSOption option = new AVSMSOption();
                    option.setTemplateName("usagetime_register_ode");
                    option.setSignatureName("usageTime_sign");
                    AVSMS.requestSMSCodeInBackground(phone, option, new RequestMobileCodeCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                showToast("验证码已发送，请注意查收");
                                //开始计时
                                sendCodeTv.setClickable(false);
                                // Stops any countdown already running, so two threads never post
                                // to the label at once.
                                if (timerTask != null) {
                                    timerTask.interrupt();
                                    timerTask = null;
                                }
                                timerTask = new TimerTask();
                                timerTask.start();
                            } else {
                                showToast("验证码发送失败，请稍后再试");
                            }
                        }
                    });
                } else {
                    showToast("检测非法操作，请联系我们");
                }
            } else {
                showToast("请输入合法手机号码");
            }
        });

        loginTv.setOnClickListener(view -> {
            if (!hasClickSendCodeTv) {//未点击过发送验证码
                showToast("非法操作");
                return;
            }
            String phone = phoneEt.getText().toString().trim();
            // Only the 11-character length is checked here; the format check ran when sending.
            if (phone.length() == 11 && !StringUtils.isEmpty(phone)) {
                String code = codeEt.getText().toString().trim();
                // The verification code must be exactly six characters.
                if (code.length() == 6 && !StringUtils.isEmpty(code)) {
                    //校验验证码
                    AVSMS.verifySMSCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                //执行绑定
                                UsageTimeApi.getInstance().bindPhone(phone, new CallBack<UserModel>() {
                                    @Override
                                    public void onSuccess(UserModel userModel) {
                                        showToast("绑定成功");
                                        // Stores the returned uid and user in the application,
                                        // then logs out the current AVUser and closes the screen.
                                        UsageTimeApplication.setUUID(userModel.getUid());
                                        UsageTimeApplication.setCurUser(userModel);
                                        AVUser.logOut();
                                        finish();
                                    }

                                    @Override
                                    public void onFail(int errorCode, String error) {
                                        showToast("绑定失败，请稍后再试");
                                    }
                                });
                            } else {
                                showToast("验证码错误");
                            }
                        }
                    });
                } else {
                    showToast("请输入合法验证码");
                }
            } else {
                showToast("请输入合法手机号码");
            }
        });


    }

    @Override
    protected String showTitleBar() {
        return "绑定手机";
    }

    public TextView getSendCodeTv() {
        return sendCodeTv;
    }

    public void setSendCodeTvTxt(String str) {
        // Null until initView runs; text set before then is ignored.
        if (sendCodeTv != null) {
            sendCodeTv.setText(str);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        if (timerTask != null) {
            timerTask.interrupt();
        }
    }

}
