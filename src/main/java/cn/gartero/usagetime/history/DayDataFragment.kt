/*
 * Shows one day's per-app usage as three lists: foreground time, launch count and notification
 * count. Arrow buttons step the shown day backward or forward. initListeners sets the day to now
 * and calls loadData. loadData refreshes the date header and the right-arrow state, then runs
 * GetUsageData through UTTaskUtils with HistoryService. A non-empty result goes to showUsageTime;
 * an empty one falls back to getUsageFromSys, which reads UsageStateService on an Rx io thread.
 * showUsageTime keeps three sorted full lists that the "more" toggles use to expand or collapse
 * each adapter past six rows, and curDateTimeInMills is shared by the arrows, the loaders and the
 * row click listeners.
 */
package cn.gartero.usagetime.history

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.gartero.usagetime.R
import cn.gartero.usagetime.adapter.CardUsagetimeAdapter
import cn.gartero.usagetime.business.appinfo.AppInfoActivity
import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.usagetime.history.adapter.HistoryLaunchAdapter
import cn.gartero.usagetime.history.adapter.HistoryNotifyAdapter
import cn.gartero.usagetime.history.service.HistoryService
import cn.gartero.usagetime.model.UsageStatsModel
import cn.gartero.usagetime.service.UsageStateService
import cn.gartero.usagetime.utils.DateFormatUtils
import cn.gartero.usagetime.utils.PackageUtils
import cn.gartero.wxhlib.logger.MyLogger
import cn.gartero.wxhlib.utils.UTTaskUtils
import cn.gartero.wxhlib.view.BaseFragment

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

class DayDataFragment : BaseFragment() {
    /**
     * The day on display as epoch millis, not always midnight: initListeners stores the current
     * instant, while showUsageData clears hour, minute and second. Volatile because
     * getUsageFromSys reads it inside a lambda on an io thread.
     */
    @Volatile private var curDateTimeInMills = 0L
    /**
     * Each of these three flags is true while its list shows every row; showUsageTime resets all
     * three to false whenever it rebuilds with more than six apps.
     */
    private var appUsageExpend = false
    private var appLaunchExpend = false
    private var appNotifyExpend = false
    /**
     * True only when the filtered list has more than six apps. The toggle handlers return early
     * otherwise, because their subList(6, ...) calls need at least six rows.
     */
    private var appShowNeedExpend = false

    /**
     * Full sorted lists from the last showUsageTime. The adapters get copies of the first six, and
     * the expand handlers append the rest from these lists.
     */
    private var curUsageList = ArrayList<UsageStatsModel>()
    private var curLaunchList = ArrayList<UsageStatsModel>()
    private var curNotifyList = ArrayList<UsageStatsModel>()

    private lateinit var cardUsageTimeAdapter: CardUsagetimeAdapter
    private lateinit var historyLaunchAdapter: HistoryLaunchAdapter
    private lateinit var notifyAdapter: HistoryNotifyAdapter
    private lateinit var appUsageTimeRv: RecyclerView
    private lateinit var launchRv: RecyclerView
    private lateinit var notifyRv: RecyclerView
    private lateinit var leftDateImg: ImageView
    private lateinit var rightDateImg: ImageView
    private lateinit var dateTv: TextView
    private lateinit var usageTotalTv: TextView
    private lateinit var launchTotalTv: TextView
    private lateinit var notifyTotalTv: TextView
    private lateinit var sysLabelTv: TextView
    private lateinit var emptyTv: TextView
    private lateinit var scrollContentView: NestedScrollView
    private lateinit var usageTimeMoreTv: TextView
    private lateinit var launchMoreTv: TextView
    private lateinit var notifyMoreTv: TextView

    /**
     * Builds a new adapter on every call, replacing the previous one. A row click opens
     * AppInfoActivity for that package, with curDateTimeInMills formatted by recordDateFormat at
     * click time rather than at fill time.
     */
    private fun fillLaunchRvData(original: List<UsageStatsModel>) {
        historyLaunchAdapter = HistoryLaunchAdapter(context, original)
        launchRv.adapter = historyLaunchAdapter
        historyLaunchAdapter.setAdapterListener { item ->
            AppInfoActivity.startAppInfo(context, item.packageName, UsageStateDAO.recordDateFormat.format(curDateTimeInMills))
        }
    }

    /**
     * Same pattern as fillLaunchRvData, for the notification-count list.
     */
    private fun fillNotifyRvData(original: List<UsageStatsModel>) {
        notifyAdapter = HistoryNotifyAdapter(context, original)
        notifyRv.adapter = notifyAdapter
        notifyAdapter.setAdapterListener { item ->
            AppInfoActivity.startAppInfo(context, item.packageName, UsageStateDAO.recordDateFormat.format(curDateTimeInMills))
        }
    }

    /**
     * Same pattern, for the foreground-time list.
     */
    private fun fillRvData(original: List<UsageStatsModel>) {
        cardUsageTimeAdapter = CardUsagetimeAdapter(context, original)
        appUsageTimeRv.adapter = cardUsageTimeAdapter
        cardUsageTimeAdapter.setAdapterListener { item ->
            AppInfoActivity.startAppInfo(context, item.packageName, UsageStateDAO.recordDateFormat.format(curDateTimeInMills))
        }
    }

    /**
     * Fallback used when the history store returned nothing for the day. It emits a single list,
     * hides the loading indicator on either outcome, and on error logs the throwable and shows a
     * toast.
     */
    private fun getUsageFromSys() {
        showLoading()
        Flowable.create<List<UsageStatsModel>>({
            // curDateTimeInMills is read when the io thread runs this lambda, so it sees whatever
            // day is current at that moment.
            emitter-> emitter.onNext(UsageStateService.getUsageStateModelList(Date(curDateTimeInMills)))
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                result -> run {
                    hideLoading()
                    showUsageTime(result, true)
                }
            }, { t ->
                hideLoading()
                MyLogger.e(t)
                showToast("发生错误，请稍后再试E1")})
    }

    /**
     * Compares formatted day strings rather than millis, so any instant within today counts as
     * today. For example, 09:00 today and now both format the same, so the right arrow is disabled
     * and tinted gray.
     */
    private fun loadData() {
        val todayStr = UsageStateDAO.recordDateFormat.format(Date())
        val curStr = UsageStateDAO.recordDateFormat.format(Date(curDateTimeInMills))
        val color: Int
        if (todayStr == curStr) {
            rightDateImg.isClickable = false
            color = Color.GRAY
        } else {
            rightDateImg.isClickable = true
            color = resources.getColor(R.color.historyMainColor)
        }
        rightDateImg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        // The header uses ChineseDateFormat2, but the history query key below comes from
        // formatRecordDate.
        dateTv.text = DateFormatUtils.ChineseDateFormat2.format(curDateTimeInMills)
        val dateStr = DateFormatUtils.formatRecordDate(curDateTimeInMills)
        // Runs the history lookup under GetUsageDataTag; GetUsageData decides between
        // showUsageTime and the system fallback.
        UTTaskUtils.runViewTask(GetUsageDataTag, GetUsageData(dateStr, this))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_day_data
    }

    /**
     * Each list's layout manager refuses vertical scrolling, so the lists do not scroll on their
     * own and only the enclosing NestedScrollView moves.
     */
    override fun initView(contentView: View) {
        appUsageTimeRv = contentView.findViewById(R.id.appUsagetimeRv)
        appUsageTimeRv.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        launchRv = contentView.findViewById(R.id.launchRv)
        launchRv.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        notifyRv = contentView.findViewById(R.id.notifyRv)
        notifyRv.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        leftDateImg = contentView.findViewById(R.id.leftDateImg)
        rightDateImg = contentView.findViewById(R.id.rightDateImg)
        dateTv = contentView.findViewById(R.id.dateTv)
        usageTotalTv = contentView.findViewById(R.id.usageTotalTv)
        launchTotalTv = contentView.findViewById(R.id.launchTotalTv)
        sysLabelTv = contentView.findViewById(R.id.sysLabelTv)
        emptyTv = contentView.findViewById(R.id.emptyTv)
        scrollContentView = contentView.findViewById(R.id.scrollContentView)
        usageTimeMoreTv = contentView.findViewById(R.id.usagetimeMoreTv)
        launchMoreTv = contentView.findViewById(R.id.launchMoreTv)
        notifyMoreTv = contentView.findViewById(R.id.notifyMoreTv)
        notifyTotalTv = contentView.findViewById(R.id.notifyTotalTv)
        // Both arrows start in the theme color; loadData later re-tints the right arrow gray when
        // today is shown.
        leftDateImg.setColorFilter(resources.getColor(R.color.historyMainColor), PorterDuff.Mode.SRC_ATOP)
        rightDateImg.setColorFilter(resources.getColor(R.color.historyMainColor), PorterDuff.Mode.SRC_ATOP)
    }

    override fun initData() {
        // Calendar.add moves back one calendar day and keeps the time of day, crossing month and
        // year boundaries as needed; for example, midnight on the first of a month becomes
        // midnight on the last day of the previous month.
        leftDateImg.setOnClickListener {
            val cal = Calendar.getInstance()
            cal.time = Date(curDateTimeInMills)
            cal.add(Calendar.DAY_OF_MONTH, -1)
            curDateTimeInMills = cal.timeInMillis
            loadData()
        }
        // Moves forward one day. loadData turns off this arrow's clickability while today is
        // shown.
        rightDateImg.setOnClickListener {
            val cal = Calendar.getInstance()
            cal.time = Date(curDateTimeInMills)
            cal.add(Calendar.DAY_OF_MONTH, 1)
            curDateTimeInMills = cal.timeInMillis
            loadData()
        }
        // Toggles the time list between six rows and all rows. Example with 10 apps: collapsing
        // clears positions 6–9 and notifies four removals, while expanding appends
        // curUsageList[6..9] and notifies four insertions at position 6.
        usageTimeMoreTv.setOnClickListener {
            if (!appShowNeedExpend) {
                return@setOnClickListener
            }
            // Collapse: itemCount is read before clearing, so the removed-range count matches the
            // rows dropped from the list that getUsageStatsModels returns.
            if (appUsageExpend) {
                usageTimeMoreTv.text = "查看全部"
                appUsageExpend = false
                val length = cardUsageTimeAdapter.itemCount
                cardUsageTimeAdapter.getUsageStatsModels().subList(6, length).clear()
                cardUsageTimeAdapter.notifyItemRangeRemoved(6, length-6)
            } else {
                usageTimeMoreTv.text = "收起"
                appUsageExpend = true
                cardUsageTimeAdapter.getUsageStatsModels().addAll(curUsageList.subList(6, curUsageList.size))
                cardUsageTimeAdapter.notifyItemRangeInserted(6, curUsageList.size-6)
            }
        }
        // Same toggle for the launch list, with its own flag so each list expands independently.
        // The shared appShowNeedExpend works because all three lists come from the same filtered
        // list and have the same size.
        launchMoreTv.setOnClickListener {
            if (!appShowNeedExpend) {
                return@setOnClickListener
            }
            if (appLaunchExpend) {
                launchMoreTv.text = "查看全部"
                appLaunchExpend = false
                val length = historyLaunchAdapter.itemCount
                historyLaunchAdapter.getUsageStatsModels().subList(6, length).clear()
                historyLaunchAdapter.notifyItemRangeRemoved(6, length-6)
            } else {
                launchMoreTv.text = "收起"
                appLaunchExpend = true
                historyLaunchAdapter.getUsageStatsModels().addAll(curLaunchList.subList(6, curLaunchList.size))
                historyLaunchAdapter.notifyItemRangeInserted(6, curLaunchList.size-6)
            }
        }
        // Same toggle for the notification list.
        notifyMoreTv.setOnClickListener {
            if (!appShowNeedExpend) {
                return@setOnClickListener
            }
            if (appNotifyExpend) {
                notifyMoreTv.text = "查看全部"
                appNotifyExpend = false
                val length = notifyAdapter.itemCount
                notifyAdapter.getUsageStatsModels().subList(6, length).clear()
                notifyAdapter.notifyItemRangeRemoved(6, length-6)
            } else {
                notifyMoreTv.text = "收起"
                appNotifyExpend = true
                notifyAdapter.getUsageStatsModels().addAll(curNotifyList.subList(6, curNotifyList.size))
                notifyAdapter.notifyItemRangeInserted(6, curNotifyList.size-6)
            }
        }
    }

    /**
     * The first load shows the current day.
     */
    override fun initListeners() {
        curDateTimeInMills = Date().time
        loadData()
    }

    /**
     * Public entry point that jumps to a day given in recordDateFormat. It zeroes hour, minute and
     * second, leaving milliseconds from the current clock, then reloads.
     */
    fun showUsageData(dateStr: String) {
        val date = UsageStateDAO.recordDateFormat.parse(dateStr)
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        curDateTimeInMills = cal.timeInMillis
        loadData()
    }

    /**
     * Emptiness is checked before unlock records are filtered out. An input holding only the
     * UNLOCK_TIME entry therefore shows the content area with empty lists. On empty input, the
     * lists and totals keep their previous values.
     */
    fun showUsageTime(usageStatsModels: List<UsageStatsModel>, isFromSys: Boolean) {
        if (usageStatsModels.isEmpty()) {
            emptyTv.visibility = View.VISIBLE
            scrollContentView.visibility = View.GONE
        } else {
            // 过滤掉解锁时间记录
            val filterList = usageStatsModels.filter { p -> p.packageName!=UsageStatsModel.UNLOCK_TIME }
            emptyTv.visibility = View.GONE
            scrollContentView.visibility = View.VISIBLE
            // Three separate copies are made so each can be sorted on its own. compareValues(p2,
            // p1) gives descending order: largest time, launches or notifications first.
            curUsageList = ArrayList(filterList)
            curUsageList.sortWith(Comparator<UsageStatsModel> { p1, p2 -> compareValues(p2.totalTimeInFor, p1.totalTimeInFor) })
            curLaunchList = ArrayList(filterList)
            curLaunchList.sortWith(Comparator<UsageStatsModel> { p1, p2 -> compareValues(p2.launchCount, p1.launchCount) })
            curNotifyList = ArrayList(filterList)
            curNotifyList.sortWith(Comparator<UsageStatsModel> { p1, p2 -> compareValues(p2.notificationCount, p1.notificationCount) })

            // The six-row threshold must match the subList(6, ...) offsets in the toggle handlers.
            // Example: 9 apps show 6 rows per list, and expanding adds 3.
            if (curUsageList.size > 6) {
                appShowNeedExpend = true
                usageTimeMoreTv.visibility = View.VISIBLE
                launchMoreTv.visibility = View.VISIBLE
                notifyMoreTv.visibility = View.VISIBLE
                // New ArrayList copies, so the toggles can grow and shrink the adapter's list
                // without changing curUsageList and its siblings.
                fillRvData(ArrayList(curUsageList.subList(0, 6)))
                fillLaunchRvData(ArrayList(curLaunchList.subList(0, 6)))
                fillNotifyRvData(ArrayList(curNotifyList.subList(0, 6)))
                usageTimeMoreTv.text = "查看全部"
                appUsageExpend = false
                launchMoreTv.text = "查看全部"
                appLaunchExpend = false
                notifyMoreTv.text = "查看全部"
                appNotifyExpend = false
            } else {
                appShowNeedExpend = false
                usageTimeMoreTv.visibility = View.INVISIBLE
                launchMoreTv.visibility = View.INVISIBLE
                notifyMoreTv.visibility = View.INVISIBLE
                fillRvData(ArrayList(curUsageList))
                fillLaunchRvData(ArrayList(curLaunchList))
                fillNotifyRvData(ArrayList(curNotifyList))
            }
            // The time total sums usageStatsModels, which includes any unlock record, as doubles
            // truncated to a long. The launch total uses filterList, and the notification total
            // uses curNotifyList, which holds the same entries as filterList.
            usageTotalTv.text = PackageUtils.getAppUsageTime(usageStatsModels.sumByDouble { it.totalTimeInFor.toDouble() }.toLong()).toString()
            launchTotalTv.text = "${filterList.sumBy { it.launchCount }}次"
            notifyTotalTv.text = "${curNotifyList.sumBy { it.notificationCount }}次"
        }
    }

    /**
     * Pairs a HistoryService lookup for dateStr with the fragment that receives the result through
     * UTTaskUtils.ViewTask.
     */
    class GetUsageData(private val dateStr: String, dayDataFragment: DayDataFragment) :
            UTTaskUtils.ViewTask<DayDataFragment, List<UsageStatsModel>>(dayDataFragment) {
        override fun doInBackground(vararg params: Any): List<UsageStatsModel> {
            return HistoryService.getUsage(dateStr)
        }

        /**
         * Nothing happens when the fragment reference arrives as null. A null or empty result
         * triggers getUsageFromSys, which shows its own loading indicator.
         */
        override fun onPostExecute(dayDataFragment: DayDataFragment?, result: List<UsageStatsModel>?) {
            super.onPostExecute(dayDataFragment, result)
            if (dayDataFragment != null) {
                if (result != null && result.isNotEmpty()) {
                    dayDataFragment.showUsageTime(result, false)
                } else {
                    dayDataFragment.getUsageFromSys()
                }
            }
        }
    }

    /**
     * GetUsageDataTag labels every history lookup started by loadData.
     */
    companion object {
        const val GetUsageDataTag = "GetUsageDataTag"
        const val TAG = "DayDataFragment"
    }
}
