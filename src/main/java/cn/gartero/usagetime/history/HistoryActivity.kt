/*
 * Shows usage history in a two-page pager, a day page and a week page, with two text tabs whose
 * bold font marks the current page. startWeekData launches the activity with extras that
 * initContent reads to build the week fragment and to open on the week page. curSel is the shared
 * record of the selected page: tab clicks set it and move the pager, swipes set it through
 * onPageSelected, and updateTabUI restyles the tabs from it.
 */
package cn.gartero.usagetime.history

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.gartero.usagetime.R
import cn.gartero.wxhlib.logger.MyLogger
import cn.gartero.wxhlib.view.BaseActivity

class HistoryActivity: BaseActivity() {

    companion object {
        const val TAG = "HistoryActivity"
        private const val KEY_HISTORY_DATA_START_WEEK_DATA = "key_history_data_start_week_data"
        private const val KEY_HISTORY_DATA_WEEK_TIME_IN_MILLS = "key_history_data_week_time_in_mills"
        const val INDEX_DAY = 0
        const val INDEX_WEEK = 1
        /**
         * Both extras are read back in initContent; the boolean makes the activity open on the
         * week page and the Long is handed to WeekDataFragment.newInstance.
         */
        fun startWeekData(context:Context, weekTimeInMills:Long) {
            val intent = Intent(context, HistoryActivity::class.java)
            intent.putExtra(KEY_HISTORY_DATA_START_WEEK_DATA, true)
            intent.putExtra(KEY_HISTORY_DATA_WEEK_TIME_IN_MILLS, weekTimeInMills)
            context.startActivity(intent)
        }
    }

    private var startWeekData = false
    private var startWeekDataWeekTimeInMills = 0L
    private lateinit var dayTv:TextView
    private lateinit var weekTv: TextView
    private lateinit var viewpager: ViewPager
    private lateinit var backImg:ImageView
    /**
     * Index of the selected page, INDEX_DAY or INDEX_WEEK; it starts at the day page, which is the
     * pager's default first item.
     */
    private var curSel = 0
    private lateinit var pagerAdapter:HistoryPagerAdapter
    private var dayDataFragment = DayDataFragment()
    private lateinit var weekDataFragment: WeekDataFragment

    /**
     * Bolds the tab for curSel and sets the other to normal; any value other than 0 or 1 leaves
     * both fonts as they were.
     */
    private fun updateTabUI() {
        if (curSel == 0) {
            dayTv.setTypeface(null, Typeface.BOLD)
            weekTv.setTypeface(null, Typeface.NORMAL)
        }
        if (curSel == 1) {
            dayTv.setTypeface(null, Typeface.NORMAL)
            weekTv.setTypeface(null, Typeface.BOLD)
        }
    }

    override fun initView() {
        viewpager = findViewById(R.id.viewpager)
        dayTv = findViewById(R.id.dayTv)
        weekTv = findViewById(R.id.weekTv)
        backImg = findViewById(R.id.backImg)
    }

    /**
     * Needs initView to have run first, since viewpager is lateinit and reading it earlier throws
     * UninitializedPropertyAccessException. Without the week extra the time defaults to 0 and the
     * day page stays current.
     */
    override fun initContent() {
        startWeekData = intent.getBooleanExtra(KEY_HISTORY_DATA_START_WEEK_DATA, false)
        startWeekDataWeekTimeInMills = intent.getLongExtra(KEY_HISTORY_DATA_WEEK_TIME_IN_MILLS, 0)
        weekDataFragment = WeekDataFragment.newInstance(startWeekDataWeekTimeInMills)
        pagerAdapter = HistoryPagerAdapter(dayDataFragment, weekDataFragment, supportFragmentManager)
        viewpager.adapter = pagerAdapter
        // curSel and the tab fonts are set here directly rather than left to the page-change
        // listener that initListeners adds.
        if (startWeekData) {
            viewpager.setCurrentItem(INDEX_WEEK, true)
            curSel = INDEX_WEEK
            updateTabUI()
        }
    }

    override fun initListeners() {
        dayTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A click on the tab that is already selected does nothing, so the pager is never
                // asked to move to its own page.
                if (curSel == INDEX_DAY) {
                    return
                }
                curSel = INDEX_DAY
                // The pager's onPageSelected also fires for this change and sets curSel to the
                // same value, so both updates leave the same state.
                viewpager.setCurrentItem(curSel, true)
                updateTabUI()
            }
        })
        weekTv.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (curSel == INDEX_WEEK) {
                    return
                }
                curSel = INDEX_WEEK
                viewpager.setCurrentItem(curSel, true)
                updateTabUI()
            }
        })
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            // Keeps curSel in step with swipes, which change the page without any tab being
            // clicked.
            override fun onPageSelected(position: Int) {
                curSel = position
                updateTabUI()
            }
        })
        backImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_history

    override fun showTitleBar(): String {
        return "每天"
    }

    override fun showRightTxt(): Boolean {
        return false
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.historyMainColor)
    }

    /**
     * Returns the fragment instances the activity made; after a restore the pager keeps its
     * restored pages instead. The page count is always 2.
     */
    class HistoryPagerAdapter(var dayDataFragment: DayDataFragment,
                              var weekDataFragment: WeekDataFragment,
                              fm:FragmentManager):
            FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            if (position == 0) {
                return dayDataFragment
            } else {
                return weekDataFragment
            }
        }

        override fun getCount(): Int {
            return 2
        }

    }

    /**
     * Switches the pager to the day page and asks the day fragment to show usage for dateString.
     * The cast holds because getItem returns a DayDataFragment for position 0.
     */
    fun gotoDayDataFrag(dateString:String) {
        MyLogger.i(TAG, "gotoDayDataFrag:" + dateString)
        viewpager.setCurrentItem(INDEX_DAY, true)
        // The pager's own day page, which after a restore is not the one this activity made.
        (pagerAdapter.instantiateItem(viewpager, INDEX_DAY) as DayDataFragment).showUsageData(dateString)
    }
}
