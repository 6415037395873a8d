package cn.gartero.usagetime.utils;

import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import standin.UsageTimeServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReportDataUtilsTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    private static UsageStatsModel row(String pkg, long time, String date) {
        UsageStatsModel model = new UsageStatsModel();
        model.setPackageName(pkg);
        model.setAppName(pkg);
        model.setTotalTimeInFor(time);
        model.setLaunchCount(1);
        model.setRecordDate(date);
        return model;
    }

    @Test
    public void yesterdaysUsageIsUploadedEncryptedOnceADay() throws Exception {
        UsageTimeServer server = StandIn.server();
        server.reset();
        UsageTimeApplication.curConfigs = null;
        UsageTimeApplication.setUUID("reporter_c");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String date = UsageStateDAO.recordDateFormat.format(yesterday.getTime());
        UsageStateDAO.getInstance().updateRecordByDate(List.of(row("com.example.reader", 1_800_000, date),
                row("com.example.chat", 600_000, date)), date);

        ReportDataUtils.reportUsageTime();
        StandIn.await(() -> server.reports("/v2/usagetime/reportErrorData").size() == 1
                && server.reports("/v2/usagetime/reportErrorData2").size() == 1
                && PreferenceUtils.getBooleanValue(date + "reporter_c", false));

        List<UsageStatsModel> sent = JSON.parseArray(server.reports("/v2/usagetime/reportErrorData").get(0).getString("data"), UsageStatsModel.class);
        assertEquals(List.of("com.example.chat", "com.example.reader"), sent.stream().map(UsageStatsModel::getPackageName).sorted().toList());
        JSONObject day = JSON.parseObject(server.reports("/v2/usagetime/reportErrorData2").get(0).getString("data")).getJSONObject("dayModel");
        assertEquals(date, day.getString("recordDate"));
        assertEquals(2_400_000, day.getIntValue("totalTime"));
        assertEquals("reporter_c", server.reports("/v2/usagetime/reportErrorData2").get(0).getString("uid"));

        ReportDataUtils.reportUsageTime();
        StandIn.settle(500);
        assertEquals(1, server.reports("/v2/usagetime/reportErrorData").size());
        assertEquals(1, server.reports("/v2/usagetime/reportErrorData2").size());
    }
}
