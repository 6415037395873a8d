/*
 * Shows the week keys from getWeekReportList as a vertical list titled 历史周报, and
 * WeekReportListAdapter opens a week's report when its row is tapped.
 */
package cn.gartero.usagetime.business.weekreport

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.gartero.usagetime.R
import cn.gartero.usagetime.base.BaseTitleBarActivity

class WeekReportListActivity : BaseTitleBarActivity() {
    private lateinit var weekReportListAdapter: WeekReportListAdapter

    override fun initContent() {
        weekReportListAdapter = WeekReportListAdapter(context)
        // The keys are copied into the adapter only when initContent runs, so keys recorded later
        // do not show until this runs again.
        weekReportListAdapter.addAllItems(getWeekReportList())
        findViewById<RecyclerView>(R.id.weekReportListRv).layoutManager=LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.weekReportListRv).adapter=weekReportListAdapter
    }

    override fun getLayoutId() = R.layout.activity_week_report_list

    override fun showTitleBar() = "历史周报"
}
