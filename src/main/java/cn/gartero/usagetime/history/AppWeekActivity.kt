/*
 * Opens one app's weekly usage screen. start puts a package name and a chosen time into the
 * Intent. initContent copies both into the arguments of an AppWeekDataFragment, adds it to the
 * container and sets the header to the app's name. initContent and initListeners use the lateinit
 * views that initView looks up, so initView must have run before them.
 */
package cn.gartero.usagetime.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.gartero.usagetime.R
import cn.gartero.usagetime.utils.PackageUtils
import cn.gartero.wxhlib.view.BaseActivity

class AppWeekActivity : BaseActivity() {
    private lateinit var appHistoryTitle: TextView
    private lateinit var backImg: ImageView
    companion object {
        const val KEY_CUR_PACKAGE_NAME = "key_package_name";
        const val KEY_CUR_CHOOSE_TIME = "key_cur_choose_time";

        /**
         * A null context makes this call do nothing.
         */
        fun start(context: Context?, packageName: String, curChooseTimeInMills: Long) {
            context?.let {
                val intent = Intent(it, AppWeekActivity::class.java)
                intent.putExtra(KEY_CUR_PACKAGE_NAME, packageName)
                intent.putExtra(KEY_CUR_CHOOSE_TIME, curChooseTimeInMills)
                it.startActivity(intent)
            }
        }
    }

    override fun initView() {
        appHistoryTitle = findViewById(R.id.appHistoryTitle)
        backImg = findViewById(R.id.backImg)
    }

    override fun initContent() {
        // The !! throws if the extra is absent, so only a present but empty name reaches the toast
        // and finish.
        val packageName = intent.getStringExtra(KEY_CUR_PACKAGE_NAME)!!
        // -1 is the fallback when no time was passed, and it is forwarded to the fragment
        // unchanged.
        val curChooseTimeInMills = intent.getLongExtra(KEY_CUR_CHOOSE_TIME, -1)
        if (packageName.isEmpty()) {
            showToast("发生错误，请稍后再试")
            finish()
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        val mAppWeekDataFragment = AppWeekDataFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_CUR_PACKAGE_NAME, packageName)
                putLong(KEY_CUR_CHOOSE_TIME, curChooseTimeInMills)
            }
        }
        transaction.add(R.id.container, mAppWeekDataFragment)
        transaction.commitAllowingStateLoss()
        appHistoryTitle.text = PackageUtils.getAppName(packageName)
    }

    override fun initListeners() {
        backImg.setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int = R.layout.activity_app_history

    override fun showTitleBar(): String? = null

    override fun showRightTxt(): Boolean = false

    override fun getStatusBarColor(): Int {
        return this@AppWeekActivity.resources.getColor(R.color.historyMainColor)
    }

}
