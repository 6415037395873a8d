/*
 * Shows the lock records in a list that loads one page at a time. initContent fetches the current
 * page from LockService on an io thread. It then appends the results to the adapter on the main
 * thread. The load-more callback simply calls initContent again. The page counter advances after
 * each delivered batch, and that counter is the only state kept between loads.
 */
package cn.gartero.usagetime.lock

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.gartero.usagetime.R
import cn.gartero.usagetime.model.LockModel
import cn.gartero.usagetime.view.decoration.RecycleViewDivider
import cn.gartero.wxhlib.logger.MyLogger
import cn.gartero.wxhlib.view.BaseActivity
import cn.gartero.wxhlib.view.xrecyclerview.XRecyclerView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LockRecordActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_lock_record
    }

    override fun initView() {
        setTitleBarColor(R.color.lockColor)
        emptyTv = findViewById(R.id.emptyTv)
        lockRv = findViewById(R.id.lockRv)
        lockRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        lockRv.setPullRefreshEnabled(false)
        lockRv.setLoadingMoreEnabled(true)
        lockRv.setFootViewText("正在加载中...", "已加载全部")
        lockRv.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, resources.getColor(R.color.lineColor), 20, 0))
        // The adapter field is created at construction time, and this is where it gets attached to
        // the list.
        lockRv.adapter = lockRecordAdapter
    }

    override fun initContent() {
        Flowable.create(FlowableOnSubscribe<List<LockModel>>{
            // Each call emits exactly one list for the current page value and never signals
            // completion.
            it.onNext(LockService.getInstance().getLockRecords(page))
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t ->
                    lockRv.loadMoreComplete()
                    // Only an empty first page hides the list and shows the empty text. An empty
                    // later page just falls through and stops further loading.
                    if (t.isEmpty() && page == 0) {
                        emptyTv.visibility = View.VISIBLE
                        lockRv.visibility = View.GONE
                        return@Consumer
                    }
                    if (t.isNotEmpty()) {
                        // The old size is taken before addAll so the inserted range starts there.
                        // For example, 20 existing items plus 15 new ones notifies positions 20 to
                        // 34.
                        val index = lockRecordAdapter.items.size
                        lockRecordAdapter.items.addAll(t)
                        lockRv.notifyItemRangeInserted(index, t.size)
                    }
                    // A batch of 20 is treated as a full page and leaves loading enabled. If the
                    // next page then comes back empty, loading is switched off at that point.
                    if (t.isEmpty() || t.size < 20) {
                        lockRv.setLoadingMoreEnabled(false)
                    }
                    // The counter is written here on the main thread and read on the io thread in
                    // the emitter above, which is why the field is marked volatile.
                    page++
                }, Consumer { e ->
                    MyLogger.e(e)
                }, Action {
                })
    }

    override fun showTitleBar() = "锁机记录"

    override fun showRightTxt() = false

    override fun initListeners() {
        lockRv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                initContent()
            }

            override fun onRefresh() {
            }
        })
    }

    private lateinit var lockRv: XRecyclerView
    private lateinit var emptyTv : TextView
    @Volatile
    private var page = 0

    private val lockRecordAdapter = LockRecordAdapter(context)

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.lockColor)
    }
}
