/*
 * Runs a lock-screen settings page where the user picks a lock duration and a visual style, then
 * starts a full-screen floating view that takes over the device for that duration. The per-screen
 * fields lockTime, lockUIIndex and lockUIModel are loaded from preferences in initContent and
 * rewritten by the picker dialogs in initListeners, which also save each choice back to
 * preferences. Tapping the start button goes through checkFloatPermission; on Android M and later,
 * a missing overlay permission sends the user to system settings, and onActivityResult re-checks
 * it on return. showFloatView gathers the saved background and encouragement phrases, fills the
 * chosen LockUIModel and hands it to LockFloatView with the duration.
 */
package cn.gartero.usagetime.lock

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import cn.gartero.usagetime.Configs
import cn.gartero.usagetime.R
import cn.gartero.usagetime.model.MainBgModel
import cn.gartero.usagetime.utils.FontUtils
import cn.gartero.usagetime.view.dialog.ItemsPickerDialog
import cn.gartero.wxhlib.utils.PreferenceUtils
import cn.gartero.wxhlib.utils.StringUtils
import cn.gartero.wxhlib.view.BaseActivity
import cn.gartero.wxhlib.view.CommonDialog
import com.alibaba.fastjson.JSON
import com.umeng.analytics.MobclickAgent

/*
* 锁机
* */
class LockActivity : BaseActivity() {
    /**
     * Points at an entry of the shared companion list lockUIModels, so setting bgImgPath in
     * showFloatView changes that shared entry itself; lateinit, so it must be set in initContent
     * before the start dialog is confirmed.
     */
    private lateinit var lockUIModel: LockUIModel

    /**
     * Lock duration in minutes; stays -1 until initContent reads the saved value, which defaults
     * to 5.
     */
    private var lockTime = -1

    private lateinit var lockTv: TextView
    private lateinit var lockTimeTv: TextView
    private lateinit var lockBgLayout: FrameLayout
    private lateinit var lockUILayout: FrameLayout
    private lateinit var lockUIDescTv: TextView
    private lateinit var lockDescLayout: FrameLayout
    private lateinit var descCountTv: TextView
    private lateinit var lockTimeLayout: FrameLayout
    private lateinit var lockRecordLayout: View
    /**
     * Indexes lockUIModels and lockUIItems together, which works only because both lists hold
     * their entries in the same order.
     */
    private var lockUIIndex = 0

    /**
     * Below Android M no runtime overlay check is done and the confirm dialog opens directly; on M
     * and later the permission is requested through system settings and the outcome arrives in
     * onActivityResult.
     */
    private fun checkFloatPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                CommonDialog.showDialog(context, "允许在应用上层展示？", "锁机功能需要允许我们在应用上层展示", object :
                    CommonDialog.Listener {
                    override fun onCancelClick() {
                        showToast("无法开启锁机功能，请赋予相应权限")
                    }

                    @RequiresApi(Build.VERSION_CODES.M)
                    override fun onConfirmClick() {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + packageName)
                        )
                        startActivityForResult(intent, Configs.FLOAT_PERMISSION_REQUEST_CODE)
                    }
                })
            } else {
                showFloatView()
            }
        } else {
            showFloatView()
        }
    }

    /**
     * Created on the first confirmed start and reused by later starts from the same activity
     * instance.
     */
    private lateinit var lockFloatView: LockFloatView
    /**
     * Asks for a final confirmation, then resolves the background source and phrase list from
     * preferences before starting the lock; nothing is started if the user cancels.
     */
    private fun showFloatView() {
        CommonDialog.showDialog(
            context,
            "开始锁机",
            "开始锁机后将无法退出且无法使用其他APP，确认开始吗",
            object : CommonDialog.Listener {
                override fun onCancelClick() {
                    showToast("已取消")
                }

                override fun onConfirmClick() {
                    // The isInitialized check keeps one LockFloatView per activity instead of
                    // building a new one on each start.
                    if (!this@LockActivity::lockFloatView.isInitialized) {
                        lockFloatView = LockFloatView(context)
                    }
                    val bgJson = PreferenceUtils.getStringValue(
                        Configs.KEY_LOCK_BG,
                        ""
                    )
                    var mainBgModel: MainBgModel
                    // With no saved background JSON, a model with id -1 is used, which the branch
                    // below turns into the "default" path.
                    if (StringUtils.isEmpty(bgJson)) {
                        //初始化为默认背景
                        mainBgModel = MainBgModel(
                            -1,
                            true
                        )
                    } else {
                        mainBgModel = JSON.parseObject(bgJson, MainBgModel::class.java)
                    }
                    // The id picks the source: -1 gives the literal "default", -2 reads a
                    // separately stored local file path, and any other id uses the model's
                    // bgSrcUrl.
                    if (mainBgModel.id == -1) {
                        lockUIModel.bgImgPath = "default"
                    } else if (mainBgModel.id == -2) {
                        val pathPref = PreferenceUtils.getStringValue(
                            Configs.KEY_LOCK_BG_LOCAL_PATH,
                            ""
                        )
                        if (StringUtils.isEmpty(pathPref)) {
                            showToast("自定义背景发生错误，请更换图片")
                            // This return leaves onConfirmClick, so the lock never starts and no
                            // analytics event is sent when the custom path is missing.
                            return
                        }
                        lockUIModel.bgImgPath = pathPref
                    } else {
                        lockUIModel.bgImgPath = mainBgModel.bgSrcUrl
                    }

                    val descJson = PreferenceUtils.getStringValue(
                        Configs.KEY_LOCK_DESC,
                        ""
                    )
                    val descs: List<String>
                    // An empty preference falls back to LockDescManagerActivity.defaultDescs;
                    // otherwise the stored JSON array is parsed as strings.
                    descs = if (StringUtils.isEmpty(descJson)) {
                        LockDescManagerActivity.defaultDescs
                    } else {
                        JSON.parseArray(descJson, String::class.java)
                    }
                    lockFloatView.initFloatView(lockUIModel, descs)
                    // The duration is minutes times 60 as a Long, e.g. the default 5 minutes
                    // becomes 300.
                    lockFloatView.startLock(lockTime * 60.toLong(), this@LockActivity)

                    MobclickAgent.onEvent(context, Configs.EVENT_START_LOCK)
                }
            })
    }

    /**
     * The background entry is shown only when the selected item is "自定义"; the description text
     * always mirrors the current model's uiName.
     */
    private fun updateCustomLockUILayout() {
        if ("自定义" == lockUIItems[lockUIIndex]) {
            lockBgLayout.visibility = View.VISIBLE
        } else {
            lockBgLayout.visibility = View.GONE
        }
        lockUIDescTv.setText(lockUIModel.uiName)
    }

    override fun initView() {
        setTitleBarColor(R.color.lockColor)
        MobclickAgent.onEvent(context, Configs.EVENT_LOCK_ACTIVITY)
        lockTv = findViewById(R.id.lockTv)
        lockTimeLayout = findViewById(R.id.lockTimeLayout)
        lockRecordLayout = findViewById(R.id.lockRecordLayout)
        lockTimeTv = findViewById(R.id.lockTimeTv)
        lockBgLayout = findViewById(R.id.lockBgLayout)
        lockUILayout = findViewById(R.id.lockUILayout)
        lockUIDescTv = findViewById(R.id.lockUIDescTv)
        lockDescLayout = findViewById(R.id.lockDescLayout)
        descCountTv = findViewById(R.id.descCountTv)
        backImg = findViewById(R.id.back)
    }

    override fun initContent() {
        lockTime = PreferenceUtils.getIntValue(Configs.KEY_LOCK_TIME, 5)
        // Shows the number followed by the minute unit, e.g. "5分钟" for the default.
        lockTimeTv.text = java.lang.String.valueOf(lockTime) + "分钟"
        lockUIIndex = PreferenceUtils.getIntValue(Configs.KEY_LOCK_UI_INDEX, 0)
        // The saved index is used as is to pick the style model, so it must stay within the two
        // entries defined in the companion.
        lockUIModel = lockUIModels[lockUIIndex]
        updateCustomLockUILayout()
    }

    companion object {

        /**
         * Built once per process; entry 0 is the plain style and entry 1 the custom style with a
         * typeface from FontUtils.
         */
        val lockUIModels = prepareUIData()
        private fun prepareUIData() : List<LockUIModel> {
            val lockUIModels: MutableList<LockUIModel> = ArrayList()
            lockUIModels.add(
                LockUIModel(
                    "默认",
                    R.layout.view_lock_float,
                    false,
                    null,
                    17,
                    null,
                    R.color.lockFloat1TipColor,
                    17
                )
            )
            lockUIModels.add(
                LockUIModel(
                    "自定义",
                    R.layout.view_lock_float2,
                    true,
                    FontUtils.getInstance().miuiTypeFace,
                    3,
                    null,
                    R.color.lockFloat2TipColor,
                    3
                )
            )
            return lockUIModels
        }


        /**
         * Display labels for the style picker, in the same order as lockUIModels so a picker index
         * selects the matching model.
         */
        val lockUIItems = prepareUIItems()
        private fun prepareUIItems() : List<String>{
            val lockUIItems: MutableList<String> = ArrayList()
            lockUIItems.add("默认")
            lockUIItems.add("自定义")
            return lockUIItems
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lock
    }

    override fun showRightTxt(): Boolean {
        return false
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.lockColor)
    }

    override fun onClick(v: View?) {
    }

    /**
     * Only handles the overlay-permission request code on M and later; if permission is now
     * granted it goes straight to the start confirmation, otherwise it shows a failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Configs.FLOAT_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                showToast("设置成功")
                showFloatView()
            } else {
                showToast("设置失败，暂时无法开启应用超强锁机")
            }
        }
    }

    override fun showTitleBar(): String {
        return "超强锁机"
    }

    override fun initListeners() {
        backImg.setOnClickListener {
            finish()
        }
        lockTv.setOnClickListener {
            checkFloatPermission()
        }

        lockTimeLayout.setOnClickListener {
            val items: MutableList<String> = ArrayList()
            // Builds labels for 1 to 120 minutes, so picker index i always means i + 1 minutes.
            for (i in 1..120) {
                items.add(i.toString() + "分钟")
            }
            var pickItem = 0
            // Preselects the current duration, e.g. 30 minutes selects index 29; a non-positive
            // lockTime falls back to the first entry.
            if (lockTime > 0) {
                pickItem = lockTime - 1
            }

            val pickDialog = ItemsPickerDialog(context, items, pickItem)
            pickDialog.setCancelable(true)
            pickDialog.setCanceledOnTouchOutside(true)
            pickDialog.setPickerListener(object : ItemsPickerDialog.ItemPickerListener {
                override fun onCancel() {}
                override fun onPickItem(index: Int, bean: String?) {}
                override fun onConfirm(index: Int, bean: String?) {
                    // Converts the picker index back to minutes, e.g. index 0 gives 1 minute, then
                    // saves it and refreshes the label.
                    val lockMinutes = index + 1 //index+1
                    PreferenceUtils.putInt(Configs.KEY_LOCK_TIME, lockMinutes)
                    lockTime = lockMinutes
                    lockTimeTv.text = java.lang.String.valueOf(lockTime) + "分钟"
                }
            })
            pickDialog.show()
        }
        lockRecordLayout.setOnClickListener {
            val intent = Intent(context, LockRecordActivity::class.java)
            startActivity(intent)
        }
        lockBgLayout.setOnClickListener {
            val intent = Intent(context, LockMainBgActivity::class.java)
            startActivity(intent)
        }
        lockUILayout.setOnClickListener {
            val pickDialog = ItemsPickerDialog(
                context,
                lockUIItems,
                lockUIIndex
            )
            pickDialog.setCancelable(true)
            pickDialog.setCanceledOnTouchOutside(true)
            pickDialog.setPickerListener(object : ItemsPickerDialog.ItemPickerListener {
                override fun onCancel() {}
                override fun onPickItem(index: Int, bean: String?) {}
                override fun onConfirm(index: Int, bean: String?) {
                    // Updates the index, the model reference and the stored preference together so
                    // the screen and later launches agree on the chosen style.
                    lockUIIndex = index
                    lockUIModel = lockUIModels[lockUIIndex]
                    PreferenceUtils.putInt(Configs.KEY_LOCK_UI_INDEX, index)
                    updateCustomLockUILayout()
                }
            })
            pickDialog.show()
        }
        lockDescLayout.setOnClickListener {
            val intent = Intent(context, LockDescManagerActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Recounts the phrases on every resume so the count reflects edits made in
     * LockDescManagerActivity after returning from it; it uses the same fallback to defaultDescs
     * as showFloatView.
     */
    override fun onResume() {
        super.onResume()
        val descJson = PreferenceUtils.getStringValue(Configs.KEY_LOCK_DESC, "")
        val descs: List<String>
        descs = if (StringUtils.isEmpty(descJson)) {
            LockDescManagerActivity.defaultDescs
        } else {
            JSON.parseArray(descJson, String::class.java)
        }
        descCountTv.text = "当前已有" + descs.size + "条鼓励语"
    }
}
