/*
 * Gives BaseActivity subclasses default overrides: no-op view and listener setup, an empty title
 * text and a false right-text flag.
 */
package cn.gartero.usagetime.base

import cn.gartero.wxhlib.view.BaseActivity

/**
 * 集成公共titleBar的activity
 */
abstract class BaseTitleBarActivity : BaseActivity() {

    override fun initView() {

    }

    override fun initListeners() {

    }

    override fun showTitleBar(): String {
        return ""
    }

    override fun showRightTxt(): Boolean {
        return false
    }

}
