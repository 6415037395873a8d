/*
 * Binds each stored week key to a row that shows it as text. A tap, filtered by
 * OnSingleClickListener, parses the key back into a Date and opens WeekReportActivity for that
 * time.
 */
package cn.gartero.usagetime.business.weekreport

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.gartero.usagetime.R
import cn.gartero.usagetime.dao.UsageStateDAO
import cn.gartero.wxhlib.utils.OnSingleClickListener
import cn.gartero.wxhlib.view.BaseAdapter

class WeekReportListAdapter(context: Context) : BaseAdapter<String, WeekReportListAdapter.ViewHolder>(context) {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.dateStrTv.text = items[position]

        holder.parentLayout.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                // The key is parsed with the same recordDateFormat that
                // recordShowLastWeekReportGuideCardView used to write it, so date.time is that
                // week's Monday at 00:00:00 in milliseconds.
                val date = UsageStateDAO.recordDateFormat.parse(items[position])
                WeekReportActivity.start(context, date.time, false)
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_week_report, parent, false)
    )

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentLayout: View = itemView.findViewById(R.id.parentLayout)
        val dateStrTv: TextView = itemView.findViewById(R.id.dateStrTv)
    }
}
