package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Stand-in for LeanCloud (not served here): a file saved by copying it into the on-device store;
 * its URL is then a file: URL of the copy.
 */
public class AVFile {
    private final String name;
    private final File source;
    private String url;

    private AVFile(String name, File source) {
        this.name = name;
        this.source = source;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
        File file = new File(absoluteLocalFilePath);
        if (!file.isFile()) throw new FileNotFoundException(absoluteLocalFilePath);
        return new AVFile(name, file);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            File dir = new File(AVOSCloud.storeDir(), "files");
            dir.mkdirs();
            File copy = new File(dir, UUID.randomUUID().toString().replace("-", "") + "_" + name);
            Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            url = copy.toURI().toString();
        } catch (IOException e) {
            error = new AVException(AVException.OBJECT_NOT_FOUND, e.getMessage());
        }
        AVException result = error;
        AVOSCloud.onMain(() -> callback.done(result));
    }
}
