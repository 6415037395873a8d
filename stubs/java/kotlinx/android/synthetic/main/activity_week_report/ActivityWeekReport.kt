// Stand-in for what the Kotlin Android Extensions compiler plugin (not available to this Maven
// build) generates from layout/activity_week_report.xml: one property per view id that
// WeekReportActivity uses.
package kotlinx.android.synthetic.main.activity_week_report

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.gartero.usagetime.R
import com.github.mikephil.charting.charts.BarChart

/**
 * The plugin's generated code caches each view per activity; these getters call findViewById on
 * every read.
 */
val Activity.reportListTv: TextView get() = findViewById(R.id.reportListTv)
val Activity.detailLayout: View get() = findViewById(R.id.detailLayout)
val Activity.changeTv: TextView get() = findViewById(R.id.changeTv)
val Activity.iconData: ImageView get() = findViewById(R.id.iconData)
val Activity.reportRangeTv: TextView get() = findViewById(R.id.reportRangeTv)
val Activity.usageTotalTv: TextView get() = findViewById(R.id.usageTotalTv)
val Activity.ringBar: ProgressBar get() = findViewById(R.id.ringBar)
val Activity.averageTimeTv: TextView get() = findViewById(R.id.averageTimeTv)
val Activity.topNotifyAppLayout: LinearLayout get() = findViewById(R.id.topNotifyAppLayout)
val Activity.appNotifyRv: RecyclerView get() = findViewById(R.id.appNotifyRv)
val Activity.appUsagetimeRv: RecyclerView get() = findViewById(R.id.appUsagetimeRv)
val Activity.weekChart: BarChart get() = findViewById(R.id.weekChart)
