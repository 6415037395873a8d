package cn.gartero.usagetime.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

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
    TimerTask timerTask;
    private PhoneLoginHandler loginHandler;

    private boolean hasClickSendCodeTv;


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
        phoneEt =  (EditText) findViewById(R.id.phoneEt);
        codeEt = (EditText) findViewById(R.id.codeEt);
        sendCodeTv =  (TextView)findViewById(R.id.sendCodeTv);
        loginTv = (TextView) findViewById(R.id.loginTv);

        loginHandler = new PhoneLoginHandler(this);
    }

    @Override
    protected void initListeners() {
        final PhoneLoginActivity activity = this;
        sendCodeTv.setOnClickListener(v -> {
            activity.hasClickSendCodeTv = true;
            String phoneNum = activity.phoneEt.getText().toString().trim();
            if(phoneNum.length() == 11 && !StringUtils.isEmpty(phoneNum) && PhoneFormatCheckUtils.isChinaPhoneLegal(phoneNum)){
                final int sendNum = PreferenceUtils.getIntValue(Configs.getTodaySendMsgNumKey(), 0);
                if(sendNum > 3 && Configs.MS) {
                    activity.showToast("检测非法操作，请联系我们");
                }else{
                    phoneEt.clearFocus();
                    showSoftInputFromWindow(codeEt);
                    PreferenceUtils.putInt(Configs.getTodaySendMsgNumKey(), sendNum + 1);

                    if(Configs.MS) {
                        AVSMSOption option = new AVSMSOption();
                        option.setTemplateName("usagetime_register_ode");
                        option.setSignatureName("usageTime_sign");

                        AVSMS.requestSMSCodeInBackground(phoneNum, option, new RequestMobileCodeCallback() {
                            @Override
                            public void done(AVException e) {
                                if(e==null){
                                    activity.showToast("验证码已发送，请注意查收");
                                    activity.sendCodeTv.setClickable(false);
                                    if (timerTask != null){
                                        timerTask.interrupt();
                                        timerTask = null;
                                    }
                                    timerTask = new TimerTask();
                                    timerTask.start();
                                }else{
                                    activity.showToast("验证码发送失败，请稍后再试");
                                }
                            }
                        });

                    }else {
                        activity.showToast("验证码已发送，请注意查收");
                        activity.sendCodeTv.setClickable(false);
                        if (timerTask != null) {
                            timerTask.interrupt();
                            timerTask = null;
                        }
                        timerTask = new TimerTask();
                        timerTask.start();
                    }
                }
            }else{
                activity.showToast("请输入合法手机号码");
            }
        });
        
        loginTv.setOnClickListener(v -> {
            
                if(!hasClickSendCodeTv){
                    activity.showToast("非法操作");
                    return;
                }

                final String phoneNum = activity.phoneEt.getText().toString().trim();
                if(phoneNum.length() != 11 || StringUtils.isEmpty(phoneNum)){
                    activity.showToast("请输入合法手机号码");
                    return;
                }
                String code = activity.codeEt.getText().toString().trim();
                if(code.length() != 6 || StringUtils.isEmpty(code)){
                    activity.showToast("请输入合法验证码");
                    return;
                }

                if(Configs.MS) {
                    activity.showProgress();
                    AVSMS.verifySMSCodeInBackground(code, phoneNum, new AVMobilePhoneVerifyCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                UsageTimeApi.getInstance().isRegister(UsageTimeApplication.getUUID(), phoneNum, new CallBack<UserModel>() {
                                    @Override
                                    public void onFail(int code, String msg) {
                                        activity.hideProgress();
                                        if (code == 1000) {
                                            Intent intent = new Intent(activity, UserInfoActivity.class);
                                            intent.putExtra("key_is_regsiter", true);
                                            UserModel user = new UserModel();
                                            user.setUid(UsageTimeApplication.getUUID());
                                            user.setTel(phoneNum);
                                            intent.putExtra("key_title", "完善资料");
                                            intent.putExtra("key_user_info", user);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(UserModel userModel) {
                                        activity.hideProgress();
                                        activity.showToast("登录成功");
                                        UsageTimeApplication.setUUID(userModel.getUid());
                                        UsageTimeApplication.setCurUser(userModel);
                                        EventBus.getDefault().post(new LoginEvent());
                                        activity.finish();
                                    }

                                });

                            } else {
                                activity.hideProgress();
                                activity.showToast("验证码错误，请稍后再试");
                            }

                        }
                    });
                }else{
                    UsageTimeApi.getInstance().isRegister(UsageTimeApplication.getUUID(), phoneNum, new CallBack<UserModel>() {
                        @Override
                        public void onFail(int code, String msg) {
                            if (code == 1000) {
                                Intent intent = new Intent(activity, UserInfoActivity.class);
                                intent.putExtra("key_is_regsiter", true);
                                UserModel user = new UserModel();
                                user.setUid(UsageTimeApplication.getUUID());
                                user.setTel(phoneNum);
                                intent.putExtra("key_title", "完善资料");
                                intent.putExtra("key_user_info", user);
                                activity.startActivity(intent);
                                activity.finish();
                            }else {
                                activity.showToast("访问错误，请稍候再试");
                            }
                        }

                        @Override
                        public void onSuccess(UserModel userModel) {
                            activity.showToast("登录成功");
                            UsageTimeApplication.setUUID(userModel.getUid());
                            UsageTimeApplication.setCurUser(userModel);
                            EventBus.getDefault().post(new LoginEvent());
                            activity.finish();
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

    public TextView getSendCodeTv() {
        return sendCodeTv;
    }

    public void setSendCodeTvTxt(String txt) {
        if(sendCodeTv != null) {
            sendCodeTv.setText(txt);
        }
    }


    // Counts down once per second, posting each remaining second and finally the end message to the handler.
    class TimerTask extends Thread {
        private int time = 60;

        @Override
        public void run() {
            super.run();
            try {
                while (time >= 0) {
                    loginHandler.sendMessage(loginHandler.obtainMessage(MSG_UPDATE_TIME, time));
                    Thread.sleep(1000l);
                    time--;
                }
                loginHandler.sendMessage(loginHandler.obtainMessage(MSG_END_TIME, 0));
            } catch (Exception e) {
                loginHandler.sendMessage(loginHandler.obtainMessage(MSG_END_TIME, 0));
                MyLogger.e(e);
            }
        }

    }

    class PhoneLoginHandler extends Handler {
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
