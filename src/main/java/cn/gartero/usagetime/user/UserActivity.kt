/*
 * Shows the signed-in user's avatar and name, or a welcome text that opens a login dialog, and
 * wires each settings row to an activity, dialog, web page or upgrade check. initView registers
 * the activity on the default EventBus, initContent draws the header from
 * UsageTimeApplication.curUser, and initListeners attaches the row click handlers. WeChat login
 * authorizes through WeChatUtils, sends the returned model to UsageTimeApi.loginWeChat, then
 * stores the server's user in the application and preferences. After that it redraws the header
 * and posts LoginEvent, whose subscriber here redraws it again; onDestroy undoes the EventBus
 * registration.
 */
package cn.gartero.usagetime.user

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.gartero.usagetime.Configs
import cn.gartero.usagetime.R
import cn.gartero.usagetime.UsageTimeApplication
import cn.gartero.usagetime.activity.AboutActivity
import cn.gartero.usagetime.activity.CardManagerActivity
import cn.gartero.usagetime.activity.CloseAdActivity
import cn.gartero.usagetime.activity.FilterAppActivity
import cn.gartero.usagetime.api.UsageTimeApi
import cn.gartero.usagetime.business.weekreport.WeekReportActivity
import cn.gartero.usagetime.model.UserModel
import cn.gartero.usagetime.model.api.response.LoginWeChatRes
import cn.gartero.usagetime.model.message.LoginEvent
import cn.gartero.usagetime.user.dialog.LevelDialog
import cn.gartero.usagetime.utils.PackageUtils
import cn.gartero.usagetime.utils.WeChatUtils
import cn.gartero.usagetime.view.dialog.LoginDialog
import cn.gartero.usagetime.view.dialog.TimeStyleChooseDialog
import cn.gartero.usagetime.web.UsageTimeWebActivity
import cn.gartero.wxhlib.GlideApp
import cn.gartero.wxhlib.WxhLib
import cn.gartero.wxhlib.net.CallBack
import cn.gartero.wxhlib.utils.OnSingleClickListener
import cn.gartero.wxhlib.utils.PreferenceUtils
import cn.gartero.wxhlib.utils.StatusBarUtil
import cn.gartero.wxhlib.utils.StringUtils
import cn.gartero.wxhlib.view.BaseActivity
import cn.gartero.wxhlib.view.CommonDialog

import com.bumptech.glide.request.RequestOptions
import com.tencent.bugly.beta.Beta

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 我的
 */
class UserActivity : BaseActivity() {

    /**
     * Each login option is refused only when its flag in curConfigs equals 0; if curConfigs is
     * null the safe call gives null, which is not 0, so the option stays enabled.
     */
    private fun showLoginDialog() {
        val dialog = LoginDialog(context)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setListener(object : LoginDialog.Listener {
            override fun onPhoneClick() {
                if (UsageTimeApplication.curConfigs?.phoneRegisterEnable == 0) {
                    showToast("服务升级中，暂不支持手机登录")
                } else {
                    val intent = Intent(context, PhoneLoginActivity::class.java)
                    context.startActivity(intent)
                }
            }

            override fun onWeChatClick() {
                if (UsageTimeApplication.curConfigs?.weChatRegisterEnable == 0) {
                    showToast("服务升级中，暂不支持微信登录")
                } else {
                    val weChatUtils = WeChatUtils.getInstance()
                    // The intent passed here is this activity's own launch intent.
                    weChatUtils.weChatLogin(intent, object : WeChatUtils.WeChatListener {
                        override fun onLoginStart() {
                            showToast("即将调起微信")
                            showProgress("授权中...")
                        }

                        override fun onLoginFail() {
                            showToast("授权失败")
                            hideProgress()
                        }

                        override fun onLoginSuccess(userModel: UserModel) {
                            showToast("授权成功")
                            // The authorization progress is hidden before the login progress is
                            // shown, so only one progress indicator is up at a time.
                            hideProgress()
                            showProgress("登录中...")
                            // The local version code is written into the model before it is sent
                            // with the login request.
                            userModel.version = PackageUtils.getVersionCode()
                            UsageTimeApi.getInstance().loginWeChat(userModel, object : CallBack<LoginWeChatRes>() {
                                override fun onFail(errorCode: Int, errorMsg: String) {
                                    hideProgress()
                                    showToast("登录失败，请稍后再试")
                                }

                                override fun onSuccess(loginWeChatRes: LoginWeChatRes) {
                                    showToast("登录成功")
                                    hideProgress()
                                    val curUser = loginWeChatRes.userModel
                                    // The first-login flag, UUID and current user must be stored
                                    // before initContent, because initContent reads
                                    // UsageTimeApplication.curUser to choose the signed-in layout.
                                    PreferenceUtils.putBoolean(Configs.KEY_FIRST_LOGIN, loginWeChatRes.isFirstLogin)
                                    UsageTimeApplication.setUUID(curUser.uid)
                                    UsageTimeApplication.setCurUser(curUser)
                                    initContent()
                                    // This activity also subscribes to LoginEvent, so after this
                                    // post initContent runs a second time and draws the same
                                    // header.
                                    EventBus.getDefault().post(LoginEvent())
                                }
                            })
                        }
                    })
                }
            }

            // Nothing happens on cancel; the dialog is cancelable, so it can also be dismissed by
            // back or an outside touch.
            override fun onCancelClick() {

            }
        })
        dialog.show()
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        StatusBarUtil.setLightMode(this)
    }

    override fun initContent() {
        // Picks the header layout from whether a user is stored; the click listener set on
        // userInfoLayout is replaced on every call, so after login a tap opens settings and no
        // longer opens the login dialog.
        if (UsageTimeApplication.curUser != null) {
            GlideApp.with(context)
                    .load(UsageTimeApplication.curUser.avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.icon_no_avatar)
                    .error(R.drawable.icon_no_avatar)
                    .into(findViewById<ImageView>(R.id.avatarImg))

            val nameTv = findViewById<TextView>(R.id.nameTv)
            nameTv.text = UsageTimeApplication.curUser.name

            val userInfoLayout = findViewById<RelativeLayout>(R.id.userInfoLayout)
            userInfoLayout.setOnClickListener {
                val intent = Intent(context, UserSettingActivity::class.java)
                startActivity(intent)
            }
        } else {
            val nameTv = findViewById<TextView>(R.id.nameTv)
            nameTv.text = "欢迎使用屏幕时间助手"
            // No placeholder or error image is set here because the source is already the local
            // default avatar.
            GlideApp.with(context)
                    .load(R.drawable.icon_no_avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .into(findViewById<ImageView>(R.id.avatarImg))

            val userInfoLayout = findViewById<RelativeLayout>(R.id.userInfoLayout)
            userInfoLayout.setOnClickListener {
                showLoginDialog()
            }
        }
    }

    override fun initListeners() {
        val ignoreLayout = findViewById<LinearLayout>(R.id.ignoreLayout)
        ignoreLayout.setOnClickListener {
            val intent = Intent(context, FilterAppActivity::class.java)
            startActivity(intent)
        }

        val timeStyleLayout = findViewById<LinearLayout>(R.id.timeStyleLayout)
        timeStyleLayout.setOnClickListener {
            val dialog = TimeStyleChooseDialog(context)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }

        val cardSettingLayout = findViewById<LinearLayout>(R.id.cardSettingLayout)
        cardSettingLayout.setOnClickListener {
            val intent = Intent(context, CardManagerActivity::class.java)
            startActivity(intent)
        }

        val closeAdLayout = findViewById<LinearLayout>(R.id.closeAdLayout)
        closeAdLayout.setOnClickListener {
            val intent = Intent(context, CloseAdActivity::class.java)
            startActivity(intent)
        }

        val adviceLayout = findViewById<RelativeLayout>(R.id.adviceLayout)
        adviceLayout.setOnClickListener {
            // The feedback URL gets user parameters only when a user exists and has a non-empty
            // openId; otherwise the bare URL is opened.
            var url = "https://support.qq.com/product/PRODUCT_ID"
            if (UsageTimeApplication.curUser != null && !StringUtils.isEmpty(UsageTimeApplication.curUser.openId)) {
                // Each value is Uri.encode'd so characters such as & or spaces cannot break the
                // query; a name "A&B" is sent as "A%26B".
                val openid = Uri.encode(UsageTimeApplication.curUser.openId)
                val name = Uri.encode(UsageTimeApplication.curUser.name)
                val avatar = Uri.encode(UsageTimeApplication.curUser.avatar)
                url = "$url?nickname=$name&avatar=$avatar&openid=$openid"
            }
            // Unlike the protocol pages below, this call passes an extra fourth argument, 1.
            UsageTimeWebActivity.startWeb(this, url, "产品社区", 1)
        }

        val joinQLayout = findViewById<RelativeLayout>(R.id.joinQLayout)
        joinQLayout.setOnClickListener {
            // QQ is launched only after the user confirms the dialog; cancelling does nothing.
            CommonDialog.showDialog(this, "提示", "应用将启动\"QQ\"并加入官方内测群", object : CommonDialog.Listener {
                override fun onCancelClick() {
                }

                override fun onConfirmClick() {
                    WxhLib.joinQQGroup(this@UserActivity)
                }
            })
        }

        val checkUpdateLayout = findViewById<RelativeLayout>(R.id.checkUpdateLayout)
        checkUpdateLayout.setOnClickListener {
            // Starts Bugly's upgrade check each time the row is tapped.
            Beta.checkUpgrade(true, false)
        }

        val userProtocolLayout = findViewById<RelativeLayout>(R.id.userProtocolLayout)
        userProtocolLayout.setOnClickListener {
            UsageTimeWebActivity.startWeb(context, Configs.UserProtocolUrl, "用户协议")
        }

        val privacyProtocolLayout = findViewById<RelativeLayout>(R.id.privacyProtocolLayout)
        privacyProtocolLayout.setOnClickListener {
            UsageTimeWebActivity.startWeb(context, Configs.PrivacyProtocolUrl, "隐私政策")
        }

        val aboutLayout = findViewById<RelativeLayout>(R.id.aboutLayout)
        aboutLayout.setOnClickListener {
            val intent = Intent(context, AboutActivity::class.java)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.levelLayout).setOnClickListener {
            val dialog = LevelDialog(this)
            dialog.show()
        }

      // Opens the week report with the current time in epoch milliseconds as its reference time.
      findViewById<LinearLayout>(R.id.weekReportLayout).setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View?) {
                WeekReportActivity.start(context,Date().time,true)
            }
        })

    }

    /**
     * No right-hand text is shown in the title bar.
     */
    override fun showRightTxt(): Boolean {
        return false
    }

    /**
     * The title bar gets an empty title string.
     */
    override fun showTitleBar(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user
    }

    /**
     * A white status bar, paired with the light mode set in initView so the status bar icons stay
     * readable on white.
     */
    override fun getStatusBarColor(): Int {
        return Color.parseColor("#ffffff")
    }

    /**
     * Unregistering pairs with the register call in initView; without it the bus would keep this
     * destroyed activity and still call receiveLoginEvent on it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Uses EventBus's default thread mode, so the handler runs on the thread that posted the
     * event; any LoginEvent, including the one posted above, redraws the header.
     */
    @Subscribe
    fun receiveLoginEvent(loginEvent: LoginEvent) {
        initContent()
    }
}
