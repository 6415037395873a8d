package com.avos.avoscloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for LeanCloud (not served here): finds the objects of a class in the on-device store
 * that meet every condition.
 */
public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, String> contains = new HashMap<>();
    private final Map<String, Object> equalTo = new HashMap<>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        contains.put(key, substring);
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(FindCallback<T> callback) {
        List<T> found = new ArrayList<>();
        AVException error = null;
        try {
            JSONArray rows = AVObject.rows(className);
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (matches(row)) found.add((T) new AVObject(className, row));
            }
        } catch (IOException e) {
            error = new AVException(AVException.OBJECT_NOT_FOUND, e.getMessage());
        }
        AVException result = error;
        AVOSCloud.onMain(() -> callback.done(result == null ? found : null, result));
    }

    private boolean matches(JSONObject row) {
        for (Map.Entry<String, String> c : contains.entrySet()) {
            String value = row.getString(c.getKey());
            if (value == null || !value.contains(c.getValue())) return false;
        }
        for (Map.Entry<String, Object> e : equalTo.entrySet()) {
            if (!Objects.equals(String.valueOf(row.get(e.getKey())), String.valueOf(e.getValue()))) return false;
        }
        return true;
    }
}
