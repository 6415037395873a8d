package cn.gartero.usagetime.utils;

import cn.gartero.wxhlib.WxhLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {

    private static List<String> afterRestart() {
        WxhLib.init(RuntimeEnvironment.getApplication(), "usage_data_file", false);
        return FilterUtils.getInstance().getFilterList();
    }

    @Test
    public void theHiddenAppListIsKeptAcrossRestarts() {
        FilterUtils filter = FilterUtils.getInstance();
        filter.addFilterToList("com.example.game");
        filter.addFilterAppsToList(List.of("com.example.chat", "com.example.game", "com.example.chat"));
        assertEquals(List.of("com.example.game", "com.example.chat"), afterRestart());

        filter.removeFilterInList("com.example.game");
        filter.removeFilterInList("com.example.absent");
        assertEquals(List.of("com.example.chat"), afterRestart());
    }
}
