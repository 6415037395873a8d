/*
 * Keeps a list of package names in preferences as one JSON array string under a single key. Every
 * change reads the whole list through getFilterList, edits it in memory and writes the full array
 * back. Adds skip names already present, so the stored list holds no duplicates from these
 * methods. A missing or unparsable stored value reads as an empty list.
 */
package cn.gartero.usagetime.utils;

import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * DESC: 过滤应用相关
 */

public class FilterUtils {

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static FilterUtils filterUtils = new FilterUtils();
    private static final String KEY_FILTER_LIST = "filter_list";

    public static FilterUtils getInstance() {
        return filterUtils;
    }

    /**
     * Each name is checked against the growing list, so a name repeated in the input is stored
     * once; the list is written a single time after the loop.
     */
    public void addFilterAppsToList(List<String> packageNames) {
        List<String> filterList = getFilterList();
        for (String packageName : packageNames) {
            if (filterList.contains(packageName)) {
                continue;
            }
            filterList.add(packageName);
        }
        PreferenceUtils.putString(KEY_FILTER_LIST, new JSONArray(filterList).toString());
    }

    /**
     * On a duplicate it returns before writing, so storage is only touched when a new name is
     * appended.
     */
    public void addFilterToList(String packageName) {
        MyLogger.i("janedoe", "addFilterToList:" + packageName);
        List<String> filterList = getFilterList();
        if (filterList.contains(packageName)) {
            return;
        }
        filterList.add(packageName);
        PreferenceUtils.putString(KEY_FILTER_LIST, new JSONArray(filterList).toString());
    }

    /**
     * Parses the stored string on each call into a new ArrayList; an empty default makes JSONArray
     * throw, which is caught and gives an empty list.
     */
    public List<String> getFilterList() {
        List<String> filterList = new ArrayList<>();
        try {
            String filterString = PreferenceUtils.getStringValue(KEY_FILTER_LIST, "");
            JSONArray jsonArray = new JSONArray(filterString);
            for (int i = 0;i < jsonArray.length();i++) {
                filterList.add(jsonArray.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterList;
    }

    /**
     * An empty name returns without writing; a name that is not found still rewrites the unchanged
     * list.
     */
    public void removeFilterInList(String packageName) {
        MyLogger.i("janedoe", "removeFilterInList:" + packageName);
        if (StringUtils.isEmpty(packageName)) {
            return;
        }
        List<String> filterList = getFilterList();
        int i = 0;
        int length = filterList.size();
        // Linear search stops at the first match, so only one occurrence is removed; if none
        // matches, i ends equal to length.
        while (i < length) {
            if (filterList.get(i).equals(packageName)) {
                break;
            }
            i++;
        }
        // only remove when the package was actually found
        if (i < length) {
            filterList.remove(i);
        }
        PreferenceUtils.putString(KEY_FILTER_LIST, new JSONArray(filterList).toString());
    }

}
