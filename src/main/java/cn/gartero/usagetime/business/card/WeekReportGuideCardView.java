package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.business.weekreport.WeekReportActivity;
import cn.gartero.usagetime.business.weekreport.WeekReportHelperKt;
import cn.gartero.wxhlib.utils.OnSingleClickListener;

import java.util.Calendar;
import java.util.Date;

/**
 * 周报通知卡片
 */
public class WeekReportGuideCardView extends UCardView {
    private ImageView closeImg;

    public WeekReportGuideCardView(Context context) {
        super(context);
    }

    public WeekReportGuideCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekReportGuideCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_app_week_report;
    }

    @Override
    protected void initViews() {
        // Both the close button and the card tap record the guide as shown, so dismissing it
        // either way counts.
        closeImg = rootView.findViewById(R.id.closeImg);
        closeImg.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 记录周报引导卡片已展示
                WeekReportHelperKt.recordShowLastWeekReportGuideCardView();
                if (weekReportGuideCardViewListener != null) {
                    weekReportGuideCardViewListener.onCloseClick();
                }
            }
        });

        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Here the listener is told first and the guide is recorded after. The close
                // button does it in the reverse order.
                if (weekReportGuideCardViewListener != null) {
                    weekReportGuideCardViewListener.onCloseClick();
                }
                WeekReportHelperKt.recordShowLastWeekReportGuideCardView();

                // 打开周报页面
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Moves to the Monday of the current calendar week (the week start follows the
                // default locale) and sets the time to 00:00:00. Where the week starts on Sunday,
                // a Sunday gives the next day, so a Monday still ahead goes back 7 days first. The
                // -7 days below then gives last week's Monday. Example: a Wednesday gives this
                // Monday, and the start time is seven days before it.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                if (calendar.getTimeInMillis() > new Date().getTime()) calendar.add(Calendar.DAY_OF_MONTH, -7);
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                WeekReportActivity.Companion.start(getContext(), calendar.getTimeInMillis(), false);
            }
        });
    }

    @Override
    protected int getThemeBackgroundRes() {
        return R.drawable.bg_card_app_usagetime;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.bg_card_app_usagetime;
    }

    private WeekReportGuideCardViewListener weekReportGuideCardViewListener;

    public interface WeekReportGuideCardViewListener {
        void onCloseClick();
    }

    public void setWeekReportGuideCardViewListener(WeekReportGuideCardViewListener weekReportGuideCardViewListener) {
        this.weekReportGuideCardViewListener = weekReportGuideCardViewListener;
    }
}
