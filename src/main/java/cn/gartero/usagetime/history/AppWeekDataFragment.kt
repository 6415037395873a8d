/*
 * Shows one package's usage for one Monday-to-Sunday week, with a daily usage-time bar chart, a
 * daily notification-count bar chart, totals, daily averages and three lists ranked by time,
 * launches and notifications. initData reads the package name and an optional chosen time from the
 * arguments, moves curWeekCalendar to noon on that week's Monday and calls getWeekData. The arrow
 * listeners shift that calendar by seven days and call getWeekData again, which rebuilds all
 * shared state for the new week. getWeekData queries HistoryService once per day and fills the
 * charts, labels and adapters. Tapping a bar with a positive value opens that day in
 * HistoryActivity.
 */
package cn.gartero.usagetime.history

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.widget.NestedScrollView
import cn.gartero.usagetime.R
import cn.gartero.usagetime.adapter.CardUsagetimeAdapter
import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.usagetime.history.adapter.HistoryLaunchAdapter
import cn.gartero.usagetime.history.adapter.HistoryNotifyAdapter
import cn.gartero.usagetime.history.service.HistoryService
import cn.gartero.usagetime.model.UsageStatsModel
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

/**
 * 应用的单个详情
 */
class AppWeekDataFragment : BaseFragment() {

    companion object {
        const val TAG = "HistoryActivity -- AppWeekDataFragment"
    }

    private lateinit var curPackageName: String
    private lateinit var leftDateImg: ImageView
    private lateinit var rightDateImg: ImageView
    private lateinit var dateTv: TextView
    private lateinit var averageWeekTv: TextView
    private lateinit var weekTotalTimeTv: TextView
    private lateinit var weekChart: BarChart
    private lateinit var launchCountTv: TextView
    private lateinit var averageNotifyTv: TextView
    private lateinit var notifyChart: BarChart
    private lateinit var notifyTotalTv: TextView
    private lateinit var appUsagetimeRv: RecyclerView
    private lateinit var launchRv: RecyclerView
    private lateinit var notifyRv: RecyclerView
    /**
     * Anchor of the displayed week: after initData it sits at 12:00:00 on the week's Monday, and
     * the arrows only move it by whole weeks.
     */
    private var curWeekCalendar = Calendar.getInstance()
    /**
     * Seven formatted dates, Monday first, filled by getWeekData; index i is the x value of bar i
     * in both charts.
     */
    private var curWeekDateStr = arrayListOf<String>()
    /**
     * One aggregated model per package for the displayed week, keyed by package name.
     */
    private var curWeekUsageMap = hashMapOf<String, UsageStatsModel>()

    private var scrollContentView: NestedScrollView? = null
    private lateinit var dateLayout: FrameLayout

    private var curUsageList = arrayListOf<UsageStatsModel>()
    private var curLaunchList = arrayListOf<UsageStatsModel>()
    private var curNotifyList = arrayListOf<UsageStatsModel>()
    private var cardUsageTimeAdapter: CardUsagetimeAdapter? = null
    private var historyLaunchAdapter: HistoryLaunchAdapter? = null
    private var notifyAdapter: HistoryNotifyAdapter? = null

    /**
     * Set when more than six packages were found, so the lists show only the top six.
     */
    private var appShowNeedExpend = false
    private var appUsageExpend = false
    private var appLaunchExpend = false
    private var appNotifyExpend = false
    /**
     * Notification count per day of the displayed week, in the same order as curWeekDateStr.
     */
    private var curNotifyTimes = arrayListOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_week_data
    }

    /**
     * All three lists use vertical linear layouts, and both arrows get the history colour as a
     * tint. checkRightDateClickable later re-tints the right arrow.
     */
    override fun initView(contentView: View) {
        initChart(contentView)
        initNotifyChart(contentView)
        averageWeekTv = contentView.findViewById(R.id.averageWeekTv)
        weekTotalTimeTv = contentView.findViewById(R.id.weekTotalTimeTv)
        launchCountTv = contentView.findViewById(R.id.launchCountTv)
        leftDateImg = contentView.findViewById(R.id.leftDateImg)
        rightDateImg = contentView.findViewById(R.id.rightDateImg)
        dateTv = contentView.findViewById(R.id.dateTv)
        averageNotifyTv = contentView.findViewById(R.id.averageNotifyTv)
        notifyChart = contentView.findViewById(R.id.notifyChart)
        notifyTotalTv = contentView.findViewById(R.id.notifyTotalTv)
        appUsagetimeRv = contentView.findViewById(R.id.appUsagetimeRv)
        launchRv = contentView.findViewById(R.id.launchRv)
        notifyRv = contentView.findViewById(R.id.notifyRv)
        for (list in arrayOf(appUsagetimeRv, launchRv, notifyRv)) {
            list.layoutManager = LinearLayoutManager(context)
        }

        leftDateImg.setColorFilter(resources.getColor(R.color.historyMainColor), PorterDuff.Mode.SRC_ATOP)
        rightDateImg.setColorFilter(resources.getColor(R.color.historyMainColor), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Sets up a fixed usage-time chart: no zoom, drag, legend, description or right axis. Taps go
     * to the shared listener.
     */
    private fun initChart(contentView: View) {
        weekChart = contentView.findViewById(R.id.weekChart)
        var description = weekChart.description
        description.isEnabled = false
        weekChart.setScaleEnabled(false)
        weekChart.setDrawBarShadow(false)
        weekChart.setDrawGridBackground(false)
        val legend = weekChart.legend
        legend.isEnabled = false
        weekChart.setDragEnabled(false)

        weekChart.setOnChartValueSelectedListener(chartValueSelectedListener)

        val xAxis = weekChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Each bar is labelled with the last two characters of its day's date string. If the index
        // is outside curWeekDateStr, for example before any data is loaded, the exception is
        // logged and the label is empty.
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return try {
                    val dataStr = curWeekDateStr[value.toInt()]
                    val startIndex = dataStr.length - 2
                    dataStr.substring(startIndex)
                } catch (e: Exception) {
                    MyLogger.e(e)
                    ""
                }
            }
        }
        xAxis.textColor = resources.getColor(R.color.textColor)
        xAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        xAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val leftAxis = weekChart.axisLeft
        leftAxis.axisMinimum = 0f
        // The float value is truncated to Long milliseconds and formatted by
        // PackageUtils.getAppUsageTime, which also formats the usage totals.
        leftAxis.valueFormatter = IAxisValueFormatter { value, _ -> PackageUtils.getAppUsageTime(value.toLong()) }

        leftAxis.textColor = resources.getColor(R.color.textColor)
        leftAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        leftAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val rightAxis = weekChart.axisRight
        rightAxis.isEnabled = false
    }

    /**
     * Shared by both charts, since bar x values in each chart index the same curWeekDateStr.
     */
    private val chartValueSelectedListener = object : OnChartValueSelectedListener {
        override fun onNothingSelected() {
            MyLogger.i(TAG, "onNothingSelected")
        }

        override fun onValueSelected(e: Entry?, h: Highlight?) {
            MyLogger.i(TAG, "onValueSelected")
            if (h == null || e == null) return
            MyLogger.i(TAG, "onValueSelected:Entry:$e, highlight:$h")
            // A day with zero usage, or zero notifications in the notify chart, has nothing to
            // drill into, so the tap is ignored.
            if (e.y.toInt() <= 0) return
            activity?.let { al ->
                if (al is HistoryActivity && e is BarEntry) {
                    val dateStr = curWeekDateStr[e.x.toInt()]
                    al.gotoDayDataFrag(dateStr)
                    // Both highlights are cleared so that, on coming back to this fragment,
                    // neither chart still shows a selected bar.
                    weekChart.highlightValue(null)
                    notifyChart.highlightValue(null)
                }
            }
        }
    }

    /**
     * Same setup as initChart, but the left axis counts notifications instead of time.
     */
    private fun initNotifyChart(contentView: View) {
        notifyChart = contentView.findViewById(R.id.notifyChart)
        var description = notifyChart.description
        description.isEnabled = false
        notifyChart.setScaleEnabled(false)
        notifyChart.setDrawBarShadow(false)
        notifyChart.setDrawGridBackground(false)
        val legend = notifyChart.legend
        legend.isEnabled = false
        notifyChart.setDragEnabled(false)

        notifyChart.setOnChartValueSelectedListener(chartValueSelectedListener)

        val xAxis = notifyChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return try {
                    val dataStr = curWeekDateStr[value.toInt()]
                    val startIndex = dataStr.length - 2
                    dataStr.substring(startIndex)
                } catch (e: Exception) {
                    MyLogger.e(e)
                    ""
                }
            }
        }
        xAxis.textColor = resources.getColor(R.color.textColor)
        xAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        xAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val leftAxis = notifyChart.axisLeft
        leftAxis.axisMinimum = 0f
        // The value is truncated to a whole count; for example 3.0 is shown as "3次".
        leftAxis.valueFormatter = IAxisValueFormatter { value, _ -> "${value.toLong()}次" }

        leftAxis.textColor = resources.getColor(R.color.textColor)
        leftAxis.axisLineColor = resources.getColor(R.color.weekDataChartLineColor)
        leftAxis.gridColor = resources.getColor(R.color.weekDataChartLineColor)

        val rightAxis = notifyChart.axisRight
        rightAxis.isEnabled = false
    }

    override fun initListeners() {
        leftDateImg.setOnClickListener {
            // The calendar is already on a Monday, so stepping seven days lands on the previous or
            // next Monday at noon. The whole week is then reloaded.
            curWeekCalendar.add(Calendar.DATE, -7)
            getWeekData()
        }

        rightDateImg.setOnClickListener {
            curWeekCalendar.add(Calendar.DATE, 7)
            getWeekData()
        }
    }

    /**
     * Without arguments there is no package to show, so the host activity is closed.
     */
    override fun initData() {
        val args = arguments
        if (args != null) {
            this.curPackageName = args.get(AppWeekActivity.KEY_CUR_PACKAGE_NAME) as String

            val curChooseTime = args.get(AppWeekActivity.KEY_CUR_CHOOSE_TIME) as Long
            // A chosen time of zero or less means the week containing the current moment.
            if (curChooseTime > 0) {
                val date = Date(curChooseTime)
                curWeekCalendar.time = date
            } else {
                curWeekCalendar.time = Date()
            }
            // 设置日历的"切换时间"。 A week that starts on Monday keeps a Sunday in the week before.
            curWeekCalendar.firstDayOfWeek = Calendar.MONDAY
            curWeekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            // Counting passed days in getWeekData starts from noon on Monday. Before Monday noon
            // of the current week that count is zero, which closes the screen.
            curWeekCalendar.set(Calendar.HOUR_OF_DAY, 12)
            curWeekCalendar.set(Calendar.MINUTE, 0)
            curWeekCalendar.set(Calendar.SECOND, 0)
            getWeekData()
        } else {
            activity?.finish()
            showToast("发生错误，请稍后再试")
        }
    }

    /**
     * Rebuilds everything for the week at curWeekCalendar: date strings, per-day sums, per-package
     * totals, both charts, the labels and the three list adapters. It reads the views bound in
     * initView, so those must exist first.
     */
    private fun getWeekData() {
        // Disables the right arrow while the current week is shown, so no future week can be
        // reached.
        checkRightDateClickable()
        // 清空数据
        this.curWeekDateStr.clear()
        // The week's collections are emptied before reloading. Otherwise dates and daily counts
        // from the previous week would be appended after the new ones.
        this.curWeekUsageMap.clear()
        this.curUsageList.clear()
        this.curLaunchList.clear()
        this.curNotifyList.clear()
        this.curNotifyTimes.clear()
        appShowNeedExpend = false
        appUsageExpend = false
        appLaunchExpend = false

        // Total foreground time per day, Monday first, used for the usage chart and the weekly
        // sum.
        val weekDataList = arrayListOf<Long>()
        val tempCal = Calendar.getInstance()
        tempCal.time = curWeekCalendar.time
        // Launches are summed over the whole week, while time and notifications are summed per day
        // inside the loop.
        var sumLaunchCount = 0
        for (i in 0..6) {
            var sumTime:Long = 0
            val dateStr = UsageStateDAO.recordDateFormat.format(tempCal.time)
            MyLogger.d(TAG, "getWeekData:$dateStr")
            this.curWeekDateStr.add(dateStr)
            var sumNotifyCount = 0
            HistoryService.getAppUsage(dateStr, curPackageName).forEach { usageModel ->
                MyLogger.i(
                    TAG,
                    "appName:${PackageUtils.getAppName(usageModel.packageName)}, appUsageTime:${PackageUtils.getAppUsageTime(
                        usageModel.totalTimeInFor)}"
                )
                // Models with the package name UsageStatsModel.UNLOCK_TIME are excluded from every
                // sum and from the lists.
                if (usageModel.packageName == UsageStatsModel.UNLOCK_TIME) {
                    return@forEach
                }
                sumTime += usageModel.totalTimeInFor
                sumLaunchCount += usageModel.launchCount
                sumNotifyCount += usageModel.notificationCount

                // The first model seen for a package is stored itself, and later days add their
                // time, launches and notifications to it.
                if (this.curWeekUsageMap.containsKey(usageModel.packageName)) {
                    // This mutates the model returned for the first day it appeared, so its fields
                    // end up holding weekly totals.
                    this.curWeekUsageMap[usageModel.packageName]?.let {
                        it.totalTimeInFor += usageModel.totalTimeInFor
                        it.launchCount += usageModel.launchCount
                        it.notificationCount += usageModel.notificationCount
                    }
                } else {
                    this.curWeekUsageMap[usageModel.packageName] = usageModel
                }
            }
            // Each day adds exactly one entry to both weekDataList and curNotifyTimes, even with
            // no records. This keeps both charts at seven bars aligned with curWeekDateStr.
            weekDataList.add(sumTime)
            this.curNotifyTimes.add(sumNotifyCount)
            tempCal.add(Calendar.DATE, 1)
        }
        // 柱状图
        val values = arrayListOf<BarEntry>()
        // The x value is the day index 0 to 6, and the y value is the day's milliseconds as a
        // float.
        for ((index, timeInFor) in weekDataList.withIndex()) {
            values.add(BarEntry(index.toFloat(), timeInFor.toFloat()))
        }
        val dataSet = BarDataSet(values, "Data Set")
        dataSet.setDrawValues(false)
        dataSet.color = resources.getColor(R.color.historyMainColor)

        val dataSets = arrayListOf<IBarDataSet>()
        dataSets.add(dataSet)

        val data = BarData(dataSets)
        // Replacing the data and invalidating redraws the chart for the new week. isFitBars pads
        // the x range so the outer bars are not cut in half.
        weekChart.data = data
        weekChart.setPinchZoom(false)
        weekChart.isFitBars = true
        weekChart.invalidate()

        fillNotifyChart()

        val sumDay: Int
        val dateTxt: String
        // The Monday strings are compared, not the times. So any curWeekCalendar in this week
        // counts as the current week.
        if (getCurrentWeekMondayDateStr() == UsageStateDAO.recordDateFormat.format(curWeekCalendar.time)) {
            // 本周已经过去的天数，不足一天按一天计
            val dayMillis: Long = 24 * 60 * 60 * 1000
            // Days are counted from Monday noon, and a partial day counts as one. For example,
            // Wednesday 15:00 is 2 days 3 hours after, giving 2 plus 1, so 3 days. Monday 10:00 is
            // 2 hours before: division gives 0 and the remainder is negative, so sumDay is 0.
            val passedDays = (Date().time - curWeekCalendar.time.time) / dayMillis
            sumDay = (if ((Date().time - curWeekCalendar.time.time) % dayMillis > 0) passedDays + 1 else passedDays).toInt()
            dateTxt = "本周"
        } else {
            sumDay = 7
            dateTxt = "${UsageStateDAO.recordDateFormat.format(curWeekCalendar.time)} - ${curWeekDateStr[curWeekDateStr.size-1]}"
        }
        dateTv.text = dateTxt

        MyLogger.i(TAG, "getWeekData: sumDay:$sumDay")
        // sumDay is zero only in the current week before Monday noon. There is nothing to average,
        // so the screen closes instead of dividing by zero.
        if (sumDay == 0) {
            showToast("请稍后查看")
            activity?.finish()
            return
        }

        // 总数据
        val sumWeekUsageTime = weekDataList.sum()
        // Integer division. For example, 7 hours over 3 days gives 2 hours 20 minutes in
        // milliseconds, and 10 notifications over 3 days shows 3.
        averageWeekTv.text = "日均${PackageUtils.getAppUsageTime(sumWeekUsageTime / sumDay)}"
        weekTotalTimeTv.text = PackageUtils.getAppUsageTime(sumWeekUsageTime)
        launchCountTv.text = "总启动${sumLaunchCount}次"

        averageNotifyTv.text = "通知日均${this.curNotifyTimes.sum()/sumDay}次"
        notifyTotalTv.text = "${this.curNotifyTimes.sum()}次"

        // Each list is a separate copy of the aggregated models, sorted descending by its own
        // field. With more than six packages only the first six go to each adapter.
        if (this.curWeekUsageMap.values.size > 6) {
            // 折叠
            appShowNeedExpend = true

            curUsageList = ArrayList(this.curWeekUsageMap.values)
            curUsageList.sortByDescending { it.totalTimeInFor } // 反序
            // subList is a view of curUsageList, not a copy, so the adapter sees the top six of
            // the sorted list.
            cardUsageTimeAdapter = CardUsagetimeAdapter(context, curUsageList.subList(0, 6))

            curLaunchList = ArrayList(this.curWeekUsageMap.values)
            curLaunchList.sortByDescending { it.launchCount } // 反序
            historyLaunchAdapter = HistoryLaunchAdapter(context, curLaunchList.subList(0, 6))

            curNotifyList = ArrayList(this.curWeekUsageMap.values)
            curNotifyList.sortByDescending { it.notificationCount } // 反序
            notifyAdapter = HistoryNotifyAdapter(context, curNotifyList.subList(0, 6))
        } else {
            // 不折叠
            appShowNeedExpend = false

            curUsageList = ArrayList(this.curWeekUsageMap.values)
            curUsageList.sortByDescending { it.totalTimeInFor } // 反序
            cardUsageTimeAdapter = CardUsagetimeAdapter(context, curUsageList)

            curLaunchList = ArrayList(this.curWeekUsageMap.values)
            curLaunchList.sortByDescending { it.launchCount } // 反序
            historyLaunchAdapter = HistoryLaunchAdapter(context, curLaunchList)

            curNotifyList = ArrayList(this.curWeekUsageMap.values)
            curNotifyList.sortByDescending { it.notificationCount } // 反序
            notifyAdapter = HistoryNotifyAdapter(context, curNotifyList)
        }
        // New adapters are set on every reload, so the lists always match the week in
        // curWeekDateStr.
        appUsagetimeRv.adapter = cardUsageTimeAdapter
        launchRv.adapter = historyLaunchAdapter
        notifyRv.adapter = notifyAdapter

    }

    /**
     * Formats this week's Monday using the same steps initData applies to curWeekCalendar, so the
     * two strings match when the displayed week is the current one.
     */
    private fun getCurrentWeekMondayDateStr(): String {
        val today = Date()
        val cal = Calendar.getInstance()
        cal.time = today
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // 定位到本周周一
        cal.set(Calendar.HOUR_OF_DAY, 12)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        return UsageStateDAO.recordDateFormat.format(cal.time)
    }

    /**
     * Compares Monday date strings. When the displayed week is the current one, the right arrow is
     * made unclickable and greyed. Otherwise it is clickable again and gets the history colour
     * back.
     */
    private fun checkRightDateClickable() {
        val todayMonday = getCurrentWeekMondayDateStr()
        val curCalMonday = UsageStateDAO.recordDateFormat.format(curWeekCalendar.time)
        if (todayMonday == curCalMonday) {
            rightDateImg.isClickable = false
            rightDateImg.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        } else {
            rightDateImg.isClickable = true
            rightDateImg.setColorFilter(resources.getColor(R.color.historyMainColor), PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun showDateLayout(show: Boolean) {
        if (show) {
            if (dateLayout.visibility != View.VISIBLE) {
                dateLayout.visibility = View.VISIBLE
            }
        }
        if (show == false) {
            if (dateLayout.visibility != View.INVISIBLE) {
                dateLayout.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Builds the notification chart from curNotifyTimes, so getWeekData must fill that list before
     * calling it. Bar i is day i, as in the usage chart.
     */
    private fun fillNotifyChart() {
        val values = arrayListOf<BarEntry>()
        for ((index, notifyTime) in curNotifyTimes.withIndex()) {
            values.add(BarEntry(index.toFloat(), notifyTime.toFloat()))
        }
        val dataSet = BarDataSet(values, "Data Set")
        dataSet.setDrawValues(false)
        // The notification bars use a fixed colour rather than a resource colour.
        dataSet.color = Color.parseColor("#fc476d")

        val dataSets = arrayListOf<IBarDataSet>()
        dataSets.add(dataSet)

        val data = BarData(dataSets)
        notifyChart.data = data
        notifyChart.setPinchZoom(false)
        notifyChart.isFitBars = true
        notifyChart.invalidate()
    }

}
