package com.mars.util;

import android.content.Context;

import java.io.File;

/**
 * Working replacement for the maker's utility library (com.mars.util): the app's cache folder.
 */
public class MUtil {

    /** The app's cache folder, ending with a separator; "" when there is none. */
    public static String getCacheFolder(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
