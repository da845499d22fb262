package com.mars.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.net.URLEncoder;

/**
 * Working replacement for the maker's utility library (com.mars.util): pictures downloaded once
 * into the cache folder and decoded from there.
 */
public class MBitmapCacheManager {

    private static MBitmapCacheManager instance;

    private final String folder;

    private MBitmapCacheManager(Context context) {
        folder = MUtil.getCacheFolder(context) + "bitmaps" + File.separator;
        MUtil.createFolder(folder);
    }

    public static synchronized MBitmapCacheManager getIntant(Context context) {
        if (instance == null) {
            instance = new MBitmapCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The picture at url, downloaded on the calling thread unless cached; null on failure. */
    @SuppressWarnings("deprecation")
    public Bitmap downLoadBitmapNoThread(String url) {
        String path = folder + URLEncoder.encode(url);
        if (!new File(path).exists() && MNetWorkUtil.getInstant().downLoadImg(url, path) == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
