package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for LeanCloud (not served here): an object of a class, saved into that class's file
 * in the on-device store. Files and users are kept as their URL and object id.
 */
public class AVObject {
    private final String className;
    final JSONObject fields;

    public AVObject(String className) {
        this(className, new JSONObject());
    }

    AVObject(String className, JSONObject fields) {
        this.className = className;
        this.fields = fields;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return fields.getString("objectId");
    }

    public void put(String key, Object value) {
        if (value instanceof AVFile) value = ((AVFile) value).getUrl();
        else if (value instanceof AVObject) value = ((AVObject) value).getObjectId();
        fields.put(key, value);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        return fields.getString(key);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (IOException e) {
            error = new AVException(AVException.OBJECT_NOT_FOUND, e.getMessage());
        }
        AVException result = error;
        if (callback != null) AVOSCloud.onMain(() -> callback.done(result));
    }

    private void save() throws IOException {
        synchronized (AVObject.class) {
            JSONArray rows = rows(className);
            if (getObjectId() == null) {
                fields.put("objectId", UUID.randomUUID().toString().replace("-", ""));
                fields.put("createdAt", System.currentTimeMillis());
                rows.add(fields);
            } else {
                for (int i = 0; i < rows.size(); i++) {
                    if (getObjectId().equals(rows.getJSONObject(i).getString("objectId"))) rows.set(i, fields);
                }
            }
            Files.write(file(className).toPath(), rows.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static File file(String className) {
        return new File(AVOSCloud.storeDir(), className + ".json");
    }

    static JSONArray rows(String className) throws IOException {
        File file = file(className);
        if (!file.isFile()) return new JSONArray();
        return JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
