package cn.gartero.usagetime.business.weekreport

import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.wxhlib.utils.PreferenceUtils
import com.alibaba.fastjson.JSON
import java.util.Calendar
import java.util.Date

private const val KEY_WEEK_REPORT_SHOW_LIST = "weekReportShowList"

fun getWeekReportList(): List<String> {
    var list = mutableListOf<String>()
    val json = PreferenceUtils.getStringValue(KEY_WEEK_REPORT_SHOW_LIST, "")
    if (!json.isNullOrBlank()) {
        list = JSON.parseArray(json, String::class.java)
    }
    // Duplicates are removed here because recording appends without checking.
    return list.distinct()
}

fun recordShowLastWeekReportGuideCardView() {
    var list = mutableListOf<String>()
    val json = PreferenceUtils.getStringValue(KEY_WEEK_REPORT_SHOW_LIST, "")
    if (!json.isNullOrBlank()) {
        list = JSON.parseArray(json, String::class.java)
    }
    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = Date().time
    // Moves to Monday of the current week as the default locale defines it (a Monday still ahead,
    // as on a Sunday where the week starts on Sunday, goes back 7 days), then back 7 days. The
    // result is last week's Monday at 00:00:00, used as that week's key.
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    if (calendar.timeInMillis > Date().time) calendar.add(Calendar.DATE, -7)
    calendar.add(Calendar.DATE, -7)
    val dateStr = UsageStateDAO.recordDateFormat.format(calendar.time)
    list.add(dateStr)
    PreferenceUtils.putString(KEY_WEEK_REPORT_SHOW_LIST, JSON.toJSONString(list))
}

fun showLastWeekReportGuideCardView(): Boolean {
    val json = PreferenceUtils.getStringValue(KEY_WEEK_REPORT_SHOW_LIST, "")
    if (json.isNullOrBlank()) {
        return true
    }
    val list = JSON.parseArray(json, String::class.java)
    if (list.isEmpty()) {
        return true
    }

    val calendar: Calendar = Calendar.getInstance()
    calendar.timeInMillis = Date().time
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    if (calendar.timeInMillis > Date().time) calendar.add(Calendar.DATE, -7)
    calendar.add(Calendar.DATE, -7)
    val dateStr = UsageStateDAO.recordDateFormat.format(calendar.time)
    // Returns true until last week's Monday key is recorded; blank storage or an empty list also
    // returns true.
    return !list.contains(dateStr)
}
