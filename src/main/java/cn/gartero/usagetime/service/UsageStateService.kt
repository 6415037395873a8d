/*
 * Builds the usage statistics for one day as a map of models. It first asks UsageStateDAO for the
 * data. If that gives nothing, it rebuilds the stats from that day's statistic event file. Any
 * non-empty result is written back to the DAO under the formatted date. The list method then
 * removes packages that appear on the FilterUtils list.
 */
package cn.gartero.usagetime.service

import cn.gartero.usagetime.dao.StatisticEvent
import cn.gartero.usagetime.dao.StatisticUtils
import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.usagetime.model.UsageStatsModel
import cn.gartero.usagetime.utils.FilterUtils
import cn.gartero.wxhlib.logger.MyLogger
import com.google.gson.Gson
import java.io.FileNotFoundException
import java.util.Date
import java.util.Scanner

object UsageStateService {

    private val TAG = "UsageStateService"

    @Throws(FileNotFoundException::class)
    @Synchronized
    fun getUsageStateModel(date: Date): HashMap<String, UsageStatsModel> {
        var model = UsageStateDAO.getInstance().getAndRecordUsageStatsModel(date, true)
        if (model == null || model.isEmpty()) {
            MyLogger.i(TAG, "empty data from System, try read data from statisticEventFile")
            // 没有获取到数据，从事件分析日志中获取统计数据
            val dateFile = StatisticEvent.getFilePath(date)
            if (dateFile.exists()) {
                MyLogger.i(TAG, "dateFile exist:" + dateFile.absolutePath)
                // 存在日期文件
                val gson = Gson()
                val events = mutableListOf<StatisticEvent>()

                // Scanner throws FileNotFoundException, which is declared above. Each line must
                // hold one JSON-encoded StatisticEvent.
                val scanner = Scanner(dateFile)
                while (scanner.hasNextLine()) {
                    events.add(gson.fromJson(scanner.nextLine(), StatisticEvent::class.java))
                }
                scanner.close()

                // If the file has no events, the model stays as the DAO returned it, null or
                // empty, and nothing is written back.
                if (events.isNotEmpty()) {
                    // 有事件记录
                    model = StatisticUtils.dealNewStatisticEvent(date.time, false, events)
                }
            }
        }
        if (model != null && model.isNotEmpty()) {
            UsageStateDAO.getInstance().updateRecordByDate(model.values.toMutableList(),
                    UsageStateDAO.recordDateFormat.format(date))
        }
        return model
    }

    @Throws(FileNotFoundException::class)
    fun getUsageStateModelList(date: Date): List<UsageStatsModel> {
        val model = UsageStateService.getUsageStateModel(date)
        val filterList = FilterUtils.getInstance().filterList
        // Any entry whose packageName is in the filter list is excluded. The remaining models come
        // back in the map's iteration order.
        return model.values.filter {
            !filterList.contains(it.packageName)
        }
    }
}
