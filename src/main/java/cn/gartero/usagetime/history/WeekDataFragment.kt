/*
 * Shows one Monday-to-Sunday week of usage history: total and daily-average app time, unlock and
 * notification counts, three bar charts and three ranked app lists. initData snaps curWeekCalendar
 * to Monday 00:00 of the requested week and calls getWeekData. getWeekData reads each of the seven
 * days from HistoryService, merges the per-package records into curWeekUsageMap, then fills the
 * charts, labels and lists; it touches the views, so initView must run before it. The arrow
 * listeners move curWeekCalendar by seven days and call getWeekData again, which first clears all
 * per-week state. Tapping a non-empty bar asks HistoryActivity to open that day, tapping a list
 * row opens AppWeekActivity for that package and week, and the "查看全部"/"收起" labels grow or shrink
 * each list past its first six rows.
 */
package cn.gartero.usagetime.history

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.gartero.usagetime.R
import cn.gartero.usagetime.adapter.CardUsagetimeAdapter
import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.usagetime.history.adapter.HistoryLaunchAdapter
import cn.gartero.usagetime.history.adapter.HistoryNotifyAdapter
import cn.gartero.usagetime.history.service.HistoryService
import cn.gartero.usagetime.model.UsageStatsModel
import cn.gartero.usagetime.utils.DateFormatUtils
import cn.gartero.usagetime.utils.PackageUtils
import cn.gartero.wxhlib.logger.MyLogger
import cn.gartero.wxhlib.view.BaseFragment

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.util.Calendar
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class WeekDataFragment : BaseFragment() {
    companion object {
        const val TAG = "HistoryActivity -- WeekDataFragment"

        private const val KEY_WEEK_TIME_IN_MILLIS = "key_week_time_in_mills"

        /**
         * A value of 0 gives a fragment without arguments, which initData treats as the current
         * week. Any other instant is stored as is and later snapped back to the Monday of its
         * week, so any moment inside the wanted week can be passed.
         */
        fun newInstance(weekTimeInMills:Long): WeekDataFragment {
            if (weekTimeInMills == 0L) return WeekDataFragment()

            val fragment = WeekDataFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_WEEK_TIME_IN_MILLIS, weekTimeInMills)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_week_data
    }

    /**
     * After initData this holds Monday 00:00 of the shown week. The arrows move it, getWeekData
     * reads from it, and every row click passes its millis to AppWeekActivity.
     */
    private val curWeekCalendar = Calendar.getInstance()
    /**
     * Seven formatted dates, Monday first, rebuilt by getWeekData. The index equals a bar's x
     * position in all three charts, so the axis formatters and the bar-selection handler look up a
     * day's date by that index.
     */
    private val curWeekDateStr = CopyOnWriteArrayList<String>()
    /**
     * Keyed by package name, with one entry per package seen on any day of the week; the unlock
     * record never enters it. Its values feed all three ranked lists.
     */
    private val curWeekUsageMap = HashMap<String, UsageStatsModel>()
    /**
     * The three full sorted lists for the week. Adapters hold only copies, and the expand handlers
     * read rows from index 6 onward from these lists.
     */
    private var curUsageList = ArrayList<UsageStatsModel>()
    private var curLaunchList = ArrayList<UsageStatsModel>()
    private var curNotifyList = ArrayList<UsageStatsModel>()
    //存放星期一 到 星期天的解锁次数、通知次数
    private val curUnLocks = CopyOnWriteArrayList<Int>()
    private val curNotifyTimes = CopyOnWriteArrayList<Int>()

    /**
     * True only when the week has more than six packages; the three flags below record whether
     * each list currently shows all rows. getWeekData resets all four flags, because it rebuilds
     * every adapter in the collapsed state.
     */
    private var appShowNeedExpend = false
    private var appUsageExpend = false
    private var appLaunchExpend = false
    private var appNotifyExpend = false

    private lateinit var averageWeekTv: TextView
    private lateinit var weekTotalTimeTv: TextView
    private lateinit var appUsagetimeRv: RecyclerView
    private lateinit var usagetimeMoreTv: TextView
    private lateinit var launchRv: RecyclerView
    private lateinit var launchCountTv: TextView
    private lateinit var launchMoreTv: TextView
    private lateinit var historyLaunchAdapter: HistoryLaunchAdapter
    private lateinit var leftDateImg: ImageView
    private lateinit var rightDateImg: ImageView
    private lateinit var dateTv:TextView
    private lateinit var averageUnLockTv:TextView
    private lateinit var unLockChart: BarChart
    private lateinit var unLockTotalTv:TextView
    private lateinit var averageNotifyTv:TextView
    private lateinit var notifyChart: BarChart
    private lateinit var notifyTotalTv:TextView
    private lateinit var notifyRv: RecyclerView
    private lateinit var notifyMoreTv:TextView
    private lateinit var notifyAdapter: HistoryNotifyAdapter
    private lateinit var cardUsageTimeAdapter: CardUsagetimeAdapter
    private lateinit var weekChart: BarChart
    private lateinit var dateLayout: FrameLayout
    private lateinit var scrollContentView: NestedScrollView

    /**
     * The charts are set up first; each of their init methods finds its own chart view.
     */
    override fun initView(inflate: View) {
        initChart(inflate)
        initUnlockChart(inflate)
        initNotifyChart(inflate)
        averageWeekTv = inflate.findViewById(R.id.averageWeekTv)
        weekTotalTimeTv = inflate.findViewById(R.id.weekTotalTimeTv)
        appUsagetimeRv = inflate.findViewById(R.id.appUsagetimeRv)
        // This layout manager refuses vertical scrolling, so the list never scrolls its own
        // content. The launch and notification lists below use the same setup.
        appUsagetimeRv.layoutManager = object : LinearLayoutManager(context,VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        usagetimeMoreTv = inflate.findViewById(R.id.usagetimeMoreTv)
        launchRv = inflate.findViewById(R.id.launchRv)
        launchRv.layoutManager = object : LinearLayoutManager(context,VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        launchCountTv = inflate.findViewById(R.id.launchCountTv)
        launchMoreTv = inflate.findViewById(R.id.launchMoreTv)
        leftDateImg = inflate.findViewById(R.id.leftDateImg)
        rightDateImg = inflate.findViewById(R.id.rightDateImg)
        dateTv = inflate.findViewById(R.id.dateTv)
        averageUnLockTv = inflate.findViewById(R.id.averageUnLockTv)
        unLockChart = inflate.findViewById(R.id.unLockChart)
        unLockTotalTv = inflate.findViewById(R.id.unLockTotalTv)
        averageNotifyTv = inflate.findViewById(R.id.averageNotifyTv)
        notifyChart = inflate.findViewById(R.id.notifyChart)
        notifyTotalTv = inflate.findViewById(R.id.notifyTotalTv)
        notifyRv = inflate.findViewById(R.id.notifyRv)
        notifyRv.layoutManager = object : LinearLayoutManager(context,VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        notifyMoreTv = inflate.findViewById(R.id.notifyMoreTv)


        // Both arrows start in the main color. checkRightDateClickable later turns the right arrow
        // gray while the current week is shown.
        leftDateImg.setColorFilter(resources.getColor(R.color.historyMainColor),PorterDuff.Mode.SRC_ATOP)
        rightDateImg.setColorFilter(resources.getColor(R.color.historyMainColor),PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Without arguments, the week containing the present moment is used. With arguments, the week
     * of the stored time is used.
     */
    override fun initData() {
        val arguments = arguments
        if (arguments != null) {
            curWeekCalendar.timeInMillis = arguments.getLong(KEY_WEEK_TIME_IN_MILLIS)
        }else{
            curWeekCalendar.time = Date()
        }

        //设置周一 00:00:00时刻
        curWeekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        curWeekCalendar.set(Calendar.HOUR_OF_DAY, 0)
        curWeekCalendar.set(Calendar.MINUTE, 0)
        curWeekCalendar.set(Calendar.SECOND, 0)
        // Only a Monday later than now is moved back. A Monday at or before now is kept as it is.
        if (curWeekCalendar.timeInMillis > Date().time) {
            curWeekCalendar.add(Calendar.DAY_OF_MONTH, -7)
        }
        val dateFormatUtils = DateFormatUtils.getInstance()
        MyLogger.i(TAG, "当前周周一时间为：" + dateFormatUtils.formatDate(curWeekCalendar.timeInMillis))

        getWeekData()
    }

    /**
     * Compares formatted dates rather than millis, so only the calendar day matters. When the
     * current week is shown, the right arrow is made unclickable and gray, so the user cannot page
     * into a week that has not started.
     */
    private fun checkRightDateClickable(){
        //当前周为本周时，禁止点击右箭头
        if (getCurrentWeekMondayDateStr() == UsageStateDAO.recordDateFormat.format(curWeekCalendar.time)){
            rightDateImg.isClickable = false
            rightDateImg.setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_ATOP)
        }else{
            rightDateImg.isClickable = true
            rightDateImg.setColorFilter(resources.getColor(R.color.historyMainColor),PorterDuff.Mode.SRC_ATOP)
        }
    }

    //得到本周周一日期
    private fun getCurrentWeekMondayDateStr():String{
        //获取当前周周一
        val calendar = Calendar.getInstance()
        // Repeats the Monday snapping of initData on a fresh Calendar set to now. The result
        // equals the formatted curWeekCalendar exactly when the shown week is the current one.
        calendar.time = Date()
        calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY,0)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.SECOND,0)
        if (calendar.timeInMillis > Date().time) {
            calendar.add(Calendar.DAY_OF_MONTH, -7)
        }
        return UsageStateDAO.recordDateFormat.format(calendar.time)
    }

    /**
     * Every list, map, flag and "more" label is reset before refilling, so switching weeks never
     * mixes data from two weeks.
     */
    private fun getWeekData() {
        checkRightDateClickable()

        curWeekDateStr.clear()
        curWeekUsageMap.clear()
        curUsageList.clear()
        curLaunchList.clear()
        curNotifyList.clear()
        curUnLocks.clear()
        curNotifyTimes.clear()
        appShowNeedExpend = false
        appUsageExpend = false
        appLaunchExpend = false
        appNotifyExpend = false
        usagetimeMoreTv.text = "查看全部"
        launchMoreTv.text = "查看全部"
        notifyMoreTv.text = "查看全部"


        var totalTimeToLongThisWeek = 0L    //一周应用的总使用时间
        var totalLaunchCountThisWeek = 0    //一周应用的总启动次数
        val dataList = ArrayList<Long>() //存放星期一 到 星期天的数据Long

        // tempCalendar walks from Monday to Sunday, so curWeekCalendar itself stays on Monday.
        val tempCalendar = Calendar.getInstance()
        tempCalendar.time = curWeekCalendar.time
        // The loop runs seven times, and each pass appends exactly one value to curWeekDateStr,
        // dataList, curUnLocks and curNotifyTimes. This keeps all four lists aligned by day index
        // 0 to 6.
        for (week in 0..6) {

            //获取每天使用时间
            val weekDayStr = UsageStateDAO.recordDateFormat.format(tempCalendar.time)
            MyLogger.d(TAG, "getWeekData:$weekDayStr")
            curWeekDateStr.add(weekDayStr)
            var totalLaunchCountThisDay = 0
            var totalNotificationCountThisDay = 0
            var totalUnLockTimes = 0
            // Returns the stored records for that formatted date: one per package, plus the unlock
            // record when present.
            val usageStatsList = HistoryService.getUsage(weekDayStr)
            var totalTimeThisDay = 0L //一天应用使用总时间
            usageStatsList.forEach {
                MyLogger.i(TAG,"appName:${PackageUtils.getAppName(it.packageName)}, appUsageTime:${PackageUtils.getAppUsageTime(it.totalTimeInFor)}")

                // The UNLOCK_TIME record carries the day's unlock count in launchCount. If a day
                // holds more than one such record, the last one read wins, and a day without one
                // counts 0.
                if (it.packageName == UsageStatsModel.UNLOCK_TIME) totalUnLockTimes = it.launchCount

                //解锁次数记录不计入应用统计
                if (it.packageName == UsageStatsModel.UNLOCK_TIME) {
                    return@forEach
                }

                totalTimeThisDay += it.totalTimeInFor
                totalLaunchCountThisDay += it.launchCount
                totalNotificationCountThisDay += it.notificationCount
                // The first day's model for a package is kept in the map and changed in place: the
                // later days add their time, launches and notifications to it.
                if (curWeekUsageMap.containsKey(it.packageName)) {
                    curWeekUsageMap[it.packageName]?.let { week ->
                        week.totalTimeInFor += it.totalTimeInFor
                        week.launchCount += it.launchCount
                        week.notificationCount += it.notificationCount
                    }
                } else {
                    curWeekUsageMap[it.packageName] = it
                }
            }


            // Weekly totals are the sums of the seven daily totals, which leave out the unlock
            // record.
            totalLaunchCountThisWeek += totalLaunchCountThisDay

            totalTimeToLongThisWeek += totalTimeThisDay


            val totalTimesThisDay = totalTimeThisDay
            dataList.add(totalTimesThisDay)

            curUnLocks.add(totalUnLockTimes)

            curNotifyTimes.add(totalNotificationCountThisDay)

            // Adding one to DAY_OF_WEEK moves forward one day and carries into the next month or
            // year as needed.
            tempCalendar.add(Calendar.DAY_OF_WEEK, 1)
        }

        // One bar per day, with x from 0 to 6 and y equal to that day's total foreground time as a
        // float. The left-axis formatter set in initChart turns this y back into a duration label.
        val entries = ArrayList<BarEntry>()
        dataList.forEachIndexed { index, value ->
            entries.add(BarEntry(index.toFloat(), value.toFloat()))
        }
        val dataSet = BarDataSet(entries, "Data Set")
        dataSet.setDrawValues(false)
        dataSet.color = resources.getColor(R.color.historyMainColor)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(dataSet)
        val data = BarData(dataSets)
        weekChart.data = data
        weekChart.setPinchZoom(false)
        weekChart.setFitBars(true)
        weekChart.invalidate()

        // Both charts read curUnLocks and curNotifyTimes, which the loop above has just filled, so
        // they must be drawn after it.
        fillUnlockChart()

        fillNotifyChart()

        var sumDay:Int
        val dateStr:String

        //当前周为本周时，dateTv显示 “本周”，否则显示起止日期
        if (getCurrentWeekMondayDateStr() == UsageStateDAO.recordDateFormat.format(curWeekCalendar.time)) {
            //计算本周到今天为止的天数
            sumDay = (((Date().time - curWeekCalendar.time.time) / (24 * 3600 * 1000)).toInt())
            if ((Date().time - curWeekCalendar.time.time) % (24 * 3600 * 1000) > 0) {
                sumDay++
            }

            dateStr = "本周"
        } else {
            sumDay = 7
            // The range label runs from the Monday's formatted date to the last collected date,
            // the Sunday.
            dateStr =
                UsageStateDAO.recordDateFormat.format(curWeekCalendar.time) + " - " + curWeekDateStr[curWeekDateStr.size - 1]

        }
        dateTv.text = dateStr
        MyLogger.i(TAG,"getWeekData: sumDay:$sumDay")
        // Guards the integer divisions below. On this path, the totals, averages and lists are not
        // updated.
        if (sumDay <= 0){
            showToast("发生错误，请稍后再试E3")
            return
        }

        // All averages use integer division. For example, 46 unlocks over 3 days show 15.
        averageWeekTv.text =
            "日均" + PackageUtils.getAppUsageTime(totalTimeToLongThisWeek / sumDay)
        weekTotalTimeTv.text = PackageUtils.getAppUsageTime(totalTimeToLongThisWeek)


        launchCountTv.text = "总启动${totalLaunchCountThisWeek}次"

        averageUnLockTv.text = "解锁日均${curUnLocks.sum()/sumDay}次"

        unLockTotalTv.text = "${curUnLocks.sum()}次"

        averageNotifyTv.text = "通知日均${curNotifyTimes.sum()/sumDay}次"

        notifyTotalTv.text = "${curNotifyTimes.sum()}次"

        //如果应用使用情况统计不足6个，使应用使用情况RV和应用启动次数的RV显示所有应用
        if (curWeekUsageMap.values.size > 6) {
            appShowNeedExpend = true
            usagetimeMoreTv.visibility = View.VISIBLE
            launchMoreTv.visibility = View.VISIBLE
            notifyMoreTv.visibility = View.VISIBLE

            curUsageList = ArrayList(curWeekUsageMap.values)
            //对curUsageList进行排序
            curUsageList.sortByDescending { it.totalTimeInFor }
            // Copying the top six into a new ArrayList keeps the adapter's list separate from
            // curUsageList. The expand handler later reads rows 6 onward from curUsageList, and
            // collapsing removes rows only from the adapter's copy.
            fillUsageRvData(ArrayList(curUsageList.subList(0, 6)))

            curLaunchList = ArrayList(curWeekUsageMap.values)
            curLaunchList.sortByDescending { it.launchCount }
            fillLaunchRvData(ArrayList(curLaunchList.subList(0, 6)))

            curNotifyList = ArrayList(curWeekUsageMap.values)
            curNotifyList.sortByDescending { it.notificationCount }
            fillNotifyRvData(ArrayList(curNotifyList.subList(0, 6)))

        } else {
            appShowNeedExpend = false
            usagetimeMoreTv.visibility = View.INVISIBLE
            launchMoreTv.visibility = View.INVISIBLE
            notifyMoreTv.visibility = View.INVISIBLE

            curUsageList = ArrayList(curWeekUsageMap.values)
            //对curUsageList进行排序
            curUsageList.sortByDescending { it.totalTimeInFor }
            fillUsageRvData(ArrayList(curUsageList))

            curLaunchList = ArrayList(curWeekUsageMap.values)
            curLaunchList.sortByDescending { it.launchCount }
            fillLaunchRvData(ArrayList(curLaunchList))

            curNotifyList = ArrayList(curWeekUsageMap.values)
            curNotifyList.sortByDescending { it.notificationCount }
            fillNotifyRvData(ArrayList(curNotifyList))

        }
    }

    /**
     * Each call builds a new adapter, which replaces the previous one and its listener. A row
     * click opens AppWeekActivity with the package name and the shown week's Monday millis.
     */
    private fun fillUsageRvData(usageStatsModelsList: ArrayList<UsageStatsModel>) {
        cardUsageTimeAdapter = CardUsagetimeAdapter(context, usageStatsModelsList)
        appUsagetimeRv.adapter = cardUsageTimeAdapter
        cardUsageTimeAdapter.setAdapterListener(object :CardUsagetimeAdapter.AdapterListener{
            override fun onItemClick(usageStatsModel: UsageStatsModel) {
                val packageName = usageStatsModel.packageName
                AppWeekActivity.start(context, packageName, curWeekCalendar.timeInMillis)
            }

        })
    }

    /**
     * Same pattern as fillUsageRvData, for the list ranked by launch count.
     */
    private fun fillLaunchRvData(usageStatsModelsList: ArrayList<UsageStatsModel>) {
        historyLaunchAdapter = HistoryLaunchAdapter(context, usageStatsModelsList)
        launchRv.adapter = historyLaunchAdapter
        historyLaunchAdapter.setAdapterListener(object :HistoryLaunchAdapter.AdapterListener{
            override fun onItemClick(usageStatsModel: UsageStatsModel) {
                val packageName = usageStatsModel.packageName
                AppWeekActivity.start(context, packageName, curWeekCalendar.timeInMillis)
            }

        })
    }

    /**
     * Same pattern as fillUsageRvData, for the list ranked by notification count.
     */
    private fun fillNotifyRvData(usageStatsModelsList: ArrayList<UsageStatsModel>) {
        notifyAdapter = HistoryNotifyAdapter(context, usageStatsModelsList)
        notifyRv.adapter = notifyAdapter
        notifyAdapter.setAdapterListener(object :HistoryNotifyAdapter.AdapterListener{
            override fun onItemClick(usageStatsModel: UsageStatsModel) {
                val packageName = usageStatsModel.packageName
                AppWeekActivity.start(context, packageName, curWeekCalendar.timeInMillis)
            }

        })
    }

    /**
     * One bar per day from curUnLocks, so it must run after getWeekData has filled that list.
     * Values are not drawn on the bars; the axis formatter set in initUnlockChart labels the
     * counts.
     */
    private fun fillUnlockChart(){
        val entries = ArrayList<BarEntry>()
        curUnLocks.forEachIndexed { index, value ->
            entries.add(BarEntry(index.toFloat(), value.toFloat()))
        }
        val dataSet = BarDataSet(entries, "Data Set")
        dataSet.setDrawValues(false)
        dataSet.color = Color.parseColor("#fcd647")
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(dataSet)
        unLockChart.data = BarData(dataSets)
        unLockChart.setPinchZoom(false)
        unLockChart.setFitBars(true)
        unLockChart.invalidate()
    }

    /**
     * Same as fillUnlockChart, but reads the daily notification counts from curNotifyTimes.
     */
    private fun fillNotifyChart(){
        val entries = ArrayList<BarEntry>()
        curNotifyTimes.forEachIndexed { index, value ->
            entries.add(BarEntry(index.toFloat(), value.toFloat()))
        }
        val dataSet = BarDataSet(entries, "Data Set")
        dataSet.setDrawValues(false)
        dataSet.color = Color.parseColor("#fc476d")
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(dataSet)
        notifyChart.data = BarData(dataSets)
        notifyChart.setPinchZoom(false)
        notifyChart.setFitBars(true)
        notifyChart.invalidate()
    }

    override fun initListeners() {
        usagetimeMoreTv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //如果是少于6个应用显示所有应用，那就不需要显示 “查看全部” 和 “收起” 按钮
                if (!appShowNeedExpend) return

                // Collapse: clearing the subList view from index 6 to the end removes those rows
                // from the adapter's list in place. For example, with 10 rows, positions 6 to 9
                // are removed and that range of 4 is then reported to the adapter.
                if (appUsageExpend) {   //点击 “收起”，显示最多6个
                    usagetimeMoreTv.text = "查看全部"
                    appUsageExpend = false
                    val itemsCount = cardUsageTimeAdapter.itemCount
                    val usageStatsModelList =
                        cardUsageTimeAdapter.usageStatsModels.subList(6, itemsCount)
                    usageStatsModelList.clear()
                    cardUsageTimeAdapter.notifyItemRangeRemoved(6, itemsCount - 6)
                } else {  //点击 “查看全部”，显示所有应用统计
                    usagetimeMoreTv.text = "收起"
                    appUsageExpend = true
                    cardUsageTimeAdapter.usageStatsModels.addAll(
                        curUsageList.subList(
                            6,
                            curUsageList.size
                        )
                    )
                    cardUsageTimeAdapter.notifyItemRangeInserted(6, curUsageList.size - 6)
                }
            }

        })

        // Same collapse and expand steps as the usage list, driven by appLaunchExpend and
        // curLaunchList on the launch adapter.
        launchMoreTv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //如果是少于6个应用显示所有应用，那就不需要显示 “查看全部” 和 “收起” 按钮
                if (!appShowNeedExpend) {
                    return
                }
                if (appLaunchExpend) {
                    //点击 “收起”，显示最多6个
                    launchMoreTv.text = "查看全部"
                    appLaunchExpend = false
                    val itemCount = historyLaunchAdapter.itemCount
                    val usageStatsModelList =
                        historyLaunchAdapter.usageStatsModels.subList(6, itemCount)
                    usageStatsModelList.clear()
                    historyLaunchAdapter.notifyItemRangeRemoved(6, itemCount - 6)
                } else {  //点击 “查看全部”，显示所有应用统计
                    launchMoreTv.text = "收起"
                    appLaunchExpend = true
                    historyLaunchAdapter.usageStatsModels.addAll(
                        curLaunchList.subList(
                            6,
                            curLaunchList.size
                        )
                    )
                    historyLaunchAdapter.notifyItemRangeInserted(6, curLaunchList.size - 6)
                }
            }

        })

        // Same collapse and expand steps again, driven by appNotifyExpend and curNotifyList on the
        // notification adapter.
        notifyMoreTv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //如果是少于6个应用显示所有应用，那就不需要显示 “查看全部” 和 “收起” 按钮
                if (!appShowNeedExpend) {
                    return
                }
                if (appNotifyExpend) {
                    //点击 “收起”，显示最多6个
                    notifyMoreTv.text = "查看全部"
                    appNotifyExpend = false
                    val itemCount = notifyAdapter.itemCount
                    val usageStatsModelList =
                        notifyAdapter.usageStatsModels.subList(6, itemCount)
                    usageStatsModelList.clear()
                    notifyAdapter.notifyItemRangeRemoved(6, itemCount - 6)
                } else {  //点击 “查看全部”，显示所有应用统计
                    notifyMoreTv.text = "收起"
                    appNotifyExpend = true
                    notifyAdapter.usageStatsModels.addAll(
                        curNotifyList.subList(
                            6,
                            curNotifyList.size
                        )
                    )
                    notifyAdapter.notifyItemRangeInserted(6, curNotifyList.size - 6)
                }
            }

        })

        leftDateImg.setOnClickListener {
            //点击左箭头，切换到上一周
            curWeekCalendar.add(Calendar.DAY_OF_MONTH, -7)
            getWeekData()
        }

        rightDateImg.setOnClickListener {
            // Moves one week forward. While the current week is shown, checkRightDateClickable has
            // made this arrow unclickable.
            curWeekCalendar.add(Calendar.DAY_OF_MONTH, 7)
            getWeekData()
        }
    }

    /**
     * start
     * 图表相关
     */
    private fun initChart(inflate: View) {
        // The chart is static: description, legend, scaling, dragging, grid background and right
        // axis are all off. The only interaction is tapping a bar, which goes to
        // chartValueSelectedListener.
        weekChart = inflate.findViewById(R.id.weekChart)

        val description = weekChart.description
        description.isEnabled = false

        weekChart.isScaleEnabled = false
        weekChart.setDrawBarShadow(false)
        weekChart.setDrawGridBackground(false)

        val legend = weekChart.legend
        legend.isEnabled = false

        weekChart.isDragEnabled = false
        weekChart.setOnChartValueSelectedListener(chartValueSelectedListener)

        val xAxis = weekChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // A bar's x value indexes curWeekDateStr, and the label is the last two characters of that
        // day's formatted date. An index outside the list throws; the error is logged and the
        // label is left empty.
        xAxis.valueFormatter = object : IAxisValueFormatter{
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                try {
                    val s = curWeekDateStr[value.toInt()]
                    return s.substring(s.length - 2)
                }catch (e:Exception){
                    MyLogger.e(e)
                }
                return ""
            }
        }
        xAxis.textColor = resources.getColor(R.color.textColor)
        xAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        xAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val leftAxis = weekChart.axisLeft
        // The y axis starts at 0. Labels use the same PackageUtils.getAppUsageTime formatting as
        // the usage totals, so the axis reads as durations.
        leftAxis.axisMinimum = 0f
        leftAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            PackageUtils.getAppUsageTime(
                value.toLong()
            )
        }
        leftAxis.textColor = resources.getColor(R.color.textColor)
        leftAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        leftAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)


        val rightAxis = weekChart.axisRight
        rightAxis.isEnabled = false
    }

    /**
     * Same setup as initChart, except the left axis labels whole counts followed by 次.
     */
    private fun initUnlockChart(inflate: View) {
        unLockChart = inflate.findViewById(R.id.unLockChart)

        val description = unLockChart.description
        description.isEnabled = false

        unLockChart.isScaleEnabled = false
        unLockChart.setDrawBarShadow(false)
        unLockChart.setDrawGridBackground(false)

        val legend = unLockChart.legend
        legend.isEnabled = false

        unLockChart.isDragEnabled = false

        unLockChart.setOnChartValueSelectedListener(chartValueSelectedListener)

        val xAxis = unLockChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Same date-label lookup as the week chart, so unlock bars share the day labels.
        xAxis.valueFormatter = object : IAxisValueFormatter{
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                try {
                    val s = curWeekDateStr[value.toInt()]
                    return s.substring(s.length - 2)
                }catch (e:Exception){
                    MyLogger.e(e)
                }
                return ""
            }

        }
        xAxis.textColor = resources.getColor(R.color.textColor)
        xAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        xAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        //y坐标轴
        val leftAxis = unLockChart.axisLeft
        leftAxis.axisMinimum = 0f
        leftAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            "${value.toLong()}次"
        }
        leftAxis.textColor = resources.getColor(R.color.textColor)
        leftAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        leftAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)


        val rightAxis = unLockChart.axisRight
        rightAxis.isEnabled = false
    }

    /**
     * Same setup as initUnlockChart, applied to the notification chart.
     */
    private fun initNotifyChart(inflate: View) {
        notifyChart = inflate.findViewById(R.id.notifyChart)

        val description = notifyChart.description
        description.isEnabled = false

        notifyChart.isScaleEnabled = false
        notifyChart.setDrawBarShadow(false)
        notifyChart.setDrawGridBackground(false)

        val legend = notifyChart.legend
        legend.isEnabled = false

        notifyChart.isDragEnabled = false

        notifyChart.setOnChartValueSelectedListener(chartValueSelectedListener)

        val xAxis = notifyChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : IAxisValueFormatter{
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                try {
                    val s = curWeekDateStr[value.toInt()]
                    return s.substring(s.length - 2)
                }catch (e:Exception){
                    MyLogger.e(e)
                }
                return ""
            }

        }
        xAxis.textColor = resources.getColor(R.color.textColor)
        xAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        xAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val leftAxis = notifyChart.axisLeft
        leftAxis.axisMinimum = 0f
        leftAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            "${value.toLong()}次"
        }
        leftAxis.textColor = resources.getColor(R.color.textColor)
        leftAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        leftAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val rightAxis = notifyChart.axisRight
        rightAxis.isEnabled = false
    }

    /**
     * One listener is shared by all three charts. It ignores a missing selection and bars whose
     * value is 0 or less, since there is nothing to show for that day. Otherwise the bar's x picks
     * the date from curWeekDateStr and, only when the host is HistoryActivity, that activity is
     * asked to show the day. The highlights on all three charts are then cleared, so no bar stays
     * marked.
     */
    private val chartValueSelectedListener = object : OnChartValueSelectedListener {
        override fun onValueSelected(e: Entry?, h: Highlight?) {
            MyLogger.i(TAG,"onValueSelected")
            if (h == null || e == null)return
            MyLogger.i(TAG,"onValueSelected:Entry:${e}, highlight:${h}")
            if (e.y.toInt() <= 0) return
                if (activity is HistoryActivity && e is BarEntry) {
                    val dateStr = curWeekDateStr[e.x.toInt()]
                    (activity as HistoryActivity).gotoDayDataFrag(dateStr)
                    weekChart.highlightValue(null)
                    unLockChart.highlightValue(null)
                    notifyChart.highlightValue(null)
            }
        }

        override fun onNothingSelected() {
            MyLogger.i(TAG,"onNothingSelected")

        }
    }

    private fun showDateLayout(show:Boolean){
        if (show){
            if (dateLayout.visibility != View.VISIBLE) dateLayout.visibility = View.VISIBLE
        }
        if (!show){
            if (dateLayout.visibility != View.INVISIBLE) dateLayout.visibility = View.INVISIBLE
        }
    }
    /**
     * end
     * 图表相关
     */
}
