/*
 * Locates the recordings folder on external storage and lists or removes the files there. getPath
 * reads the display flag through SharedUtil on every call, so a change to that preference takes
 * effect on the next call.
 */
package com.renvono.callrecording.utils;

import android.os.Environment;

import com.renvono.callrecording.activity.RecordingActivity;

import java.io.File;
import java.util.ArrayList;

public class FileUtil {
    /**
     * 录音文件夹, ending in "/"; hidden (leading dot) unless ShareKey.isDisplayFolder. Created when
     * missing.
     */
    public static String getPath() {
        // The cast holds because a Boolean default makes SharedUtil answer through getBoolean.
        boolean isDisplay = (Boolean) SharedUtil.getData(ShareKey.isDisplayFolder, false);
        // For example, with the flag false the result is the storage root followed by
        // "/.CallRecording/".
        String path = Environment.getExternalStorageDirectory().getPath() + (isDisplay ? "/CallRecording/" : "/.CallRecording/");
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }

    /**
     * 录音文件名
     */
    public static ArrayList<String> getFileList(String path) {
        // The listing comes from a static helper on RecordingActivity.
        return RecordingActivity.getFileName(path);
    }

    public static void deleteFile(String path) {
        // delete's boolean result is dropped, so a missing or undeletable file passes without
        // notice.
        new File(path).delete();
    }
}
