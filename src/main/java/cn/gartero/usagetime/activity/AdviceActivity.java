/*
 * Feedback form. submitAdvice validates the advice and contact fields, then saves an "advice"
 * object with LeanCloud carrying both texts, the version info and the current uid if there is one.
 * The save callback hides the loading indicator, then either closes the screen with a success
 * toast or shows an error message.
 */
package cn.gartero.usagetime.activity;

import android.widget.EditText;
import android.widget.TextView;

import cn.gartero.usagetime.LeanCloudDB;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

public class AdviceActivity extends BaseActivity {

    private EditText adviceEt;
    private EditText telEt;
    private TextView submitTv;

    private void submitAdvice() {
        // Both fields are trimmed and must be at least 5 characters long, e.g. "good" (4
        // characters) is rejected. Checks stop at the first failure, so only one toast shows and
        // nothing is sent.
        String tx = adviceEt.getText().toString().trim();
        if (StringUtils.isEmpty(tx)) {
            showToast(getString(R.string.advice_input_empty));
            return;
        } else if (tx.length() < 5) {
            showToast(getString(R.string.advice_input_short));
            return;
        }
        String tel = telEt.getText().toString().trim();
        if (StringUtils.isEmpty(tel)) {
            showToast(getString(R.string.advice_tel_empty));
            return;
        } else if (tel.length() < 5) {
            showToast(getString(R.string.advice_tel_invalid));
            return;
        }
        // Loading is shown only after every check passes. hideLoading in the callback runs on both
        // success and failure.
        showLoading();

        AVObject avObject = new AVObject("advice");
        avObject.put(LeanCloudDB.Advice.content, tx);
        avObject.put(LeanCloudDB.Advice.tel, tel);
        avObject.put(LeanCloudDB.Common.VersionCode, PackageUtils.getVersionCode());
        avObject.put(LeanCloudDB.Common.InternalVersionCode, PackageUtils.getInternalVersionCode(context));
        avObject.put(LeanCloudDB.Common.VersionName, PackageUtils.getVersionName(context));

        // The uid is optional, so feedback from a device with no saved user is still accepted.
        if (UsageTimeApplication.curUser != null) {
            avObject.put(LeanCloudDB.Common.Uid, UsageTimeApplication.curUser.getUid());
        }
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                hideLoading();
                MyLogger.e(e);
                if (e == null) {
                    showToast(getResources().getString(R.string.submitSuccess));
                    finish();
                } else {
                    showToast(getResources().getString(R.string.errorMsg));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_advice;
    }

    @Override
    protected void initView() {
        adviceEt = findViewById(R.id.adviceEt);
        telEt = findViewById(R.id.telEt);
        submitTv = findViewById(R.id.submit);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initListeners() {
        submitTv.setOnClickListener((view) -> submitAdvice());
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.feedback);
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }
}
