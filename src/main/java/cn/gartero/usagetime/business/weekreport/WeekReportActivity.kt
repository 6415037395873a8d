/*
 * Shows a one-week usage report: a bar chart of each day's foreground time, the top three apps by
 * time and by notifications, the week's total and daily average, and the change against the week
 * before. start puts a timestamp and a list flag into the intent. initContent rounds that
 * timestamp down to Monday at midnight and calls getWeekData, which reads seven days of this week
 * and seven days of the previous week on an io thread into the shared thread-safe lists and map.
 * Once that work emits, updateUI runs on the main thread and draws the chart, lists and summary
 * from those collections. The chart's x-axis formatter also reads curWeekDateStr, so day labels
 * appear only once getWeekData has filled it.
 */
package cn.gartero.usagetime.business.weekreport

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.gartero.usagetime.R
import cn.gartero.usagetime.adapter.CardUsagetimeAdapter
import cn.gartero.usagetime.base.BaseTitleBarActivity
import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.usagetime.history.AppWeekActivity
import cn.gartero.usagetime.history.HistoryActivity
import cn.gartero.usagetime.history.adapter.HistoryNotifyAdapter
import cn.gartero.usagetime.history.service.HistoryService
import cn.gartero.usagetime.model.UsageStatsModel
import cn.gartero.usagetime.utils.DateFormatUtils
import cn.gartero.usagetime.utils.PackageUtils
import cn.gartero.wxhlib.logger.MyLogger
import cn.gartero.wxhlib.utils.OnSingleClickListener
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_week_report.*
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

//周报界面
//周一开始至周日结束
class WeekReportActivity : BaseTitleBarActivity() {

    companion object {
        /**
         * timeInMills can be any moment in the week, since initContent rounds it to that week's
         * Monday. showList controls whether the link to the report list is shown.
         */
        fun start(context: Context, timeInMills: Long, showList: Boolean = false) {
            val intent = Intent(context, WeekReportActivity::class.java)
            intent.putExtra(KEY_TIME, timeInMills)
            intent.putExtra(KEY_SHOW_LIST, showList)
            context.startActivity(intent)
        }

        private const val KEY_SHOW_LIST = "key_show_list"
        private const val KEY_TIME = "key_time"
        private const val TAG = "WeekReportActivity"
    }

    /**
     * Assigned in fillUsageRvData each time updateUI runs; it must not be read before that.
     */
    private lateinit var cardUsageTimeAdapter: CardUsagetimeAdapter

    //当前统计周的Calendar，为所在周的周一
    private var curWeekCalendar: Calendar = Calendar.getInstance()
    //本周7天每日使用总时长
    private val totalTimes = CopyOnWriteArrayList<Long>()
    /**
     * Daily totals for the seven days of the previous week, kept in the same Monday-first order as
     * totalTimes. They are only summed for the week-on-week comparison.
     */
    private val lastTotalTimes = CopyOnWriteArrayList<Long>()
    //本周7天的有序日期字符串，最先记录的是周一
    private var curWeekDateStr = CopyOnWriteArrayList<String>()
    /**
     * Keyed by package name. It holds this week's summed foreground time and notifications for
     * each app and feeds the top-three lists.
     */
    private var curWeekUsageMap = ConcurrentHashMap<String, UsageStatsModel>()
    /**
     * Unlock count for each day, Monday first, taken from that day's UNLOCK_TIME record's
     * launchCount; 0 when the day has no such record.
     */
    private var curUnLocks = CopyOnWriteArrayList<Int>()
    /**
     * Sum of notificationCount over each day's app records, Monday first, excluding the
     * UNLOCK_TIME record.
     */
    private var curNotifyTimes = CopyOnWriteArrayList<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_week_report
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.historyMainColor)
    }

    override fun initContent() {
        // -1 marks a missing extra; any negative value is treated as an error and closes the
        // screen before loading starts.
        val time = intent.getLongExtra(KEY_TIME, -1)

        if (time < 0) {
            showToast("发生错误，请稍后再试")
            finish()
            return
        }

        // The report list entry appears only when start was called with showList = true.
        if (intent.getBooleanExtra(KEY_SHOW_LIST, false)) {
            reportListTv.visibility = View.VISIBLE
            reportListTv.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View?) {
                    val intent = Intent(context, WeekReportListActivity::class.java)
                    context.startActivity(intent)
                }
            })
        } else {
            reportListTv.visibility = View.GONE
        }

        curWeekCalendar.timeInMillis = time
        // Moves to the Monday of the Calendar's current week and then to midnight; where the week
        // starts on Sunday, a Sunday gives the next Monday, which goes back 7 days. Every day key,
        // the date range and the week passed to other screens come from this value.
        curWeekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // 设置为所在周的周一
        curWeekCalendar.set(Calendar.HOUR_OF_DAY,0)//设置小时为0
        curWeekCalendar.set(Calendar.MINUTE,0)//设置分钟为0
        curWeekCalendar.set(Calendar.SECOND,0)//设置秒为0
        // A time on Monday after midnight leaves the Calendar unchanged, because Monday 00:00 is
        // not later than it.
        if (curWeekCalendar.timeInMillis > time) curWeekCalendar.add(Calendar.DAY_OF_MONTH, -7)

        MyLogger.i(TAG, "当前周周一时间为：${DateFormatUtils.getInstance().formatDate(curWeekCalendar.timeInMillis)}")

        getWeekData()
    }

    override fun initView() {
        super.initView()
        initWeekChart()
        detailLayout.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                // Passes the Monday-midnight start of the week, not the original extra.
                HistoryActivity.startWeekData(this@WeekReportActivity, curWeekCalendar.timeInMillis)
            }
        })
    }

    /**
     * 获取周数据
     */
    private fun getWeekData() {
        // The progress indicator stays up until either the success consumer or the error consumer
        // hides it.
        showProgress()
        // Does all storage reads off the main thread and emits a single true when all seven days
        // are collected; any exception thrown inside goes to the error consumer.
        Flowable.create(FlowableOnSubscribe<Boolean> { emitter ->
            val curDateCalendar = Calendar.getInstance()
            // Works on a copy so that curWeekCalendar keeps pointing at Monday while the loop
            // advances day by day.
            curDateCalendar.time = curWeekCalendar.time
            val lastWeekDateCalendar = Calendar.getInstance()
            lastWeekDateCalendar.time = curWeekCalendar.time
            // Starts at the previous week's Monday, so step i of the loop compares the same
            // weekday in both weeks.
            lastWeekDateCalendar.add(Calendar.DATE,-7)

            // i runs from 0 (Monday) to 6 (Sunday). Each pass appends exactly one entry to
            // curWeekDateStr, totalTimes, curUnLocks, curNotifyTimes and lastTotalTimes, so the
            // same index refers to the same day in every list.
            for (i in 0..6) {
                var unLock = 0
                var notifyTime = 0
                // This date key is used for the storage lookup and, later, for the chart's x-axis
                // labels.
                val curDateStr = UsageStateDAO.recordDateFormat.format(curDateCalendar.time)
                MyLogger.d(TAG, "cur getWeekData:$curDateStr")
                curWeekDateStr.add(curDateStr)

                val usageStatsList = HistoryService.getUsage(curDateStr)
                var curDateTime = 0L
                usageStatsList.forEach {
                    MyLogger.i(TAG,"appName:${PackageUtils.getAppName(it.packageName)}, appUsageTime:${PackageUtils.getAppUsageTime(it.totalTimeInFor)}")
                    // The UNLOCK_TIME record is not an app. It provides only the unlock count and
                    // is left out of the day's time, the notification sum and the app map; if a
                    // day has several such records, the last one wins.
                    if (it.packageName == UsageStatsModel.UNLOCK_TIME) {
                        unLock = it.launchCount
                    } else {
                        curDateTime += it.totalTimeInFor
                        notifyTime += it.notificationCount

                        // Merges a package across the seven days. Time and notifications are added
                        // up; the other fields come from the first day the package appears.
                        if(curWeekUsageMap.containsKey(it.packageName)){
                            curWeekUsageMap[it.packageName]?.let { week ->
                                week.totalTimeInFor += it.totalTimeInFor
                                week.notificationCount += it.notificationCount
                            }
                        }else{
                            // The first day's model object itself is stored here, so on later days
                            // the time and notification counts are added into that same object.
                            curWeekUsageMap[it.packageName] = it
                        }
                    }
                }
                // Chart bar for this weekday, in milliseconds.
                totalTimes.add(curDateTime)
                curUnLocks.add(unLock)
                curNotifyTimes.add(notifyTime)
                // Advances to the next day; this must come after the date key above has been
                // formatted.
                curDateCalendar.add(Calendar.DATE,1)

                //上周日期
                val lastDateStr = UsageStateDAO.recordDateFormat.format(lastWeekDateCalendar.time)
                MyLogger.d(TAG, "last getWeekData:$lastDateStr")
                val lastWeekUsageList = HistoryService.getUsage(lastDateStr)
                // Adds up totalTimeInFor over every record returned for that day of the previous
                // week, in an Int that is then widened to Long.
                var lastWeekDateTime = 0
                lastWeekUsageList.forEach {
                    lastWeekDateTime += it.totalTimeInFor.toInt()
                }
                lastTotalTimes.add(lastWeekDateTime.toLong())
                lastWeekDateCalendar.add(Calendar.DATE,1)
            }
            // Only one value is emitted, so the BackpressureStrategy setting makes no difference
            // here.
            emitter.onNext(true)
        }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                // Runs on the main thread, after all of the shared collections have been filled.
                override fun accept(t: Boolean) {
                    hideProgress()
                    updateUI()
                }
            }, object : Consumer<Throwable> {
                // If reading fails, the screen is closed instead of showing partial data.
                override fun accept(t: Throwable) {
                    hideProgress()
                    showToast("分析数据失败，请稍后再试")
                    MyLogger.e(t)
                    finish()
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun updateUI() {
        // All three fill methods, and the summary below, read the collections that getWeekData
        // filled.
        fillWeekChart()
        fillUsageRvData()
        fillNotifyRvData()

        //对比上一周
        val curWeekTotalTime = totalTimes.sum()
        val lastWeekTotalTime = lastTotalTimes.sum()
        // For example, last week 10 h and this week 8 h gives (10 − 8) / 10 × 100 = 20, shown as
        // down 20%. toInt truncates the decimals. This branch needs lastWeekTotalTime > 0, so the
        // division is never by zero.
        if(curWeekTotalTime < lastWeekTotalTime){
            //下降了
            val changeNum = ((lastWeekTotalTime.toFloat() - curWeekTotalTime.toFloat()) / lastWeekTotalTime.toFloat()) * 100
            changeTv.text = "较前一周下降${changeNum.toInt()}%"
            changeTv.setTextColor(Color.parseColor("#58ED56"))
            iconData.setImageResource(R.drawable.icon_data_down)
        }else{
            // Equal totals with data in the previous week reach this point and show a 0% rise. The
            // no-comparison text appears only when the previous week totals 0.
            if (lastWeekTotalTime > 0) {
                //上涨了
                val changeNum = ((curWeekTotalTime.toFloat() - lastWeekTotalTime.toFloat()) / lastWeekTotalTime.toFloat()) * 100
                changeTv.text = "较前一周上涨${changeNum.toInt()}%"
                changeTv.setTextColor(Color.parseColor("#ED5658"))
                iconData.setImageResource(R.drawable.icon_data_up)
            }else{
                changeTv.text = "暂无比较数据"
                changeTv.setTextColor(Color.parseColor("#58ED56"))
                iconData.setImageResource(R.drawable.icon_data_down)
            }
        }

        //设置日期范围、总计时间
        val curWeekEndCalendar: Calendar = Calendar.getInstance()
        curWeekEndCalendar.timeInMillis = curWeekCalendar.timeInMillis
        // Monday plus 6 days gives the Sunday that ends the range shown.
        curWeekEndCalendar.add(Calendar.DATE, 6)

        // The let call just returns the StringBuilder, which becomes the text "Monday -- Sunday".
        reportRangeTv.text = false.let {
            StringBuilder().apply {
                append(DateFormatUtils.ChineseDateFormat3.format(curWeekCalendar.time))
                append(" -- ")
                append(DateFormatUtils.ChineseDateFormat3.format(curWeekEndCalendar.time))
            }
        }

        usageTotalTv.text = PackageUtils.getAppUsageTime(curWeekTotalTime)

        //一周的毫秒数
        ringBar.progress = (curWeekTotalTime.toFloat() / 6.048E8f * 100).toInt()

        // Always divides by 7, even for days with no data. Long division drops the remainder in
        // milliseconds.
        averageTimeTv.text = "${PackageUtils.getAppUsageTime(curWeekTotalTime/7)}"

    }

    /**
     * 填充通知数据统计
     */
    private fun fillNotifyRvData() {
        val totalList = curWeekUsageMap.values.toList()
        // The notification section is hidden completely when no app received any notification this
        // week.
        if(!totalList.any { it.notificationCount > 0 }){
            topNotifyAppLayout.visibility = View.GONE
            return
        }
        topNotifyAppLayout.visibility = View.VISIBLE
        val sortedList = totalList.sortedByDescending {
            it.notificationCount
        }
        // Keeps only the top three by notification count; the order of ties comes from the map's
        // value order.
        val notifyAdapter = if(sortedList.size > 3){
            HistoryNotifyAdapter(context, sortedList.subList(0,3))
        }else{
            HistoryNotifyAdapter(context, sortedList)
        }
        // Vertical scrolling is turned off for this list, which holds at most three rows.
        appNotifyRv.layoutManager = object : LinearLayoutManager(context,RecyclerView.VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        appNotifyRv.adapter = notifyAdapter
        notifyAdapter.setAdapterListener(object : HistoryNotifyAdapter.AdapterListener{
            override fun onItemClick(model: UsageStatsModel) {
                // Opens the app's own weekly view for the same Monday.
                AppWeekActivity.start(context, model.packageName, curWeekCalendar.timeInMillis)
            }
        })
    }

    /**
     * 填充App数据统计
     */
    private fun fillUsageRvData() {
        // Unlike the notification list, this has no empty check; an empty map gives an adapter
        // with no rows.
        val totalList = curWeekUsageMap.values.toList()
        val sortedList = totalList.sortedByDescending {
            it.totalTimeInFor
        }
        // Keeps the three apps with the longest foreground time this week.
        cardUsageTimeAdapter = if(sortedList.size > 3){
            CardUsagetimeAdapter(context, sortedList.subList(0,3))
        }else{
            CardUsagetimeAdapter(context, sortedList)
        }
        appUsagetimeRv.layoutManager = object : LinearLayoutManager(context,RecyclerView.VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        appUsagetimeRv.adapter = cardUsageTimeAdapter
        cardUsageTimeAdapter.setAdapterListener(object : CardUsagetimeAdapter.AdapterListener{

            override fun onItemClick(model: UsageStatsModel) {
                AppWeekActivity.start(context, model.packageName, curWeekCalendar.timeInMillis)
            }
        })
    }

    private fun fillWeekChart(){
        //具体数据
        val values = ArrayList<BarEntry>()
        // x runs from 0 to 6 to match the indexes of curWeekDateStr used by the axis formatter; y
        // is in milliseconds and is formatted by the left-axis formatter.
        for ((index,value) in totalTimes.withIndex()) {
            values.add(BarEntry(index.toFloat(), value.toFloat()))
        }

        val dataSet = BarDataSet(values, "Data Set")
        dataSet.setDrawValues(false)
        dataSet.color = resources.getColor(R.color.historyMainColor)

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(dataSet)
        val data = BarData(dataSets)
        weekChart.data = data
        weekChart.setPinchZoom(false)
        //宽高自适应
        weekChart.setFitBars(true)
        // Redraws the chart with the new data.
        weekChart.invalidate()
    }

    /**
     * 初始化周图
     */
    private fun initWeekChart() {
        // no description text
        weekChart.description.isEnabled = false
        // 禁用缩放
        weekChart.setScaleEnabled(false)
        weekChart.setDrawBarShadow(false)
        weekChart.setDrawGridBackground(false)
        //不显示图例
        weekChart.legend.isEnabled = false
        weekChart.setDragEnabled(false)//不可拖动

        //单击选择监听器
        weekChart.setOnChartValueSelectedListener(chartValueSelectedListener)

        //设置X轴
        val xAxis: XAxis = weekChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return try {
                    // value.toInt() picks that day's key. An index outside the list, for example
                    // before the data has loaded, falls into the catch and gives an empty label.
                    val dateStr = curWeekDateStr[value.toInt()]
                    // The label is the last two characters of that day's date key.
                    dateStr.substring(dateStr.length - 2)
                } catch (e: Exception) {
                    MyLogger.e(e)
                    ""
                }

            }
        }
        xAxis.setTextColor(resources.getColor(R.color.textColor))
        xAxis.setAxisLineColor(resources.getColor(R.color.weekDataChartLineColor))
        xAxis.setGridColor(resources.getColor(R.color.weekDataChartLineColor))

        // 设置y轴
        val leftAxis = weekChart.axisLeft
        // Bars start from zero, and each axis value in milliseconds is shown as a usage duration.
        leftAxis.axisMinimum = 0f
        leftAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return PackageUtils.getAppUsageTime(value.toLong())
            }
        }
        leftAxis.setTextColor(resources.getColor(R.color.textColor))
        leftAxis.setAxisLineColor(resources.getColor(R.color.weekDataChartLineColor))
        leftAxis.setGridColor(resources.getColor(R.color.weekDataChartLineColor))
        val rightAxis: YAxis = weekChart.axisRight
        // Only the left axis carries labels.
        rightAxis.isEnabled = false
    }

    /**
     * 图表数据选择监听器，选中有数据的柱后取消高亮
     */
    private val chartValueSelectedListener : OnChartValueSelectedListener = object : OnChartValueSelectedListener {
        override fun onValueSelected(e: Entry?, h: Highlight?) {
            MyLogger.i(TAG,"onValueSelected")
            if(h == null || e == null)
                return

            MyLogger.i(TAG, "onValueSelected:Entry:${e},"+
                    " highlight:${h}")

            // e.y is truncated, so a bar below 1 ms counts as empty and keeps its highlight. A bar
            // with data has its highlight cleared straight away, so selecting it leaves nothing
            // highlighted.
            if (e.y.toInt() <= 0) {
                return
            } else {
                //有数据的情况
                weekChart.highlightValue(null)
            }

        }

        override fun onNothingSelected() {
            MyLogger.i(TAG,"onNothingSelected")
        }
    }

}
