/*
 * Builds and caches one Universal Image Loader configuration, sets up the library's shared
 * ImageLoader with it, and offers ready-made DisplayImageOptions for placeholder and rounded
 * images. Before loading, the display helpers work out a target size. It comes from the screen
 * width split into columns, from the view's own size, or from a file's pixels kept under an area
 * budget. The helpers then pass that size with the view through PreDefineImageViewAware.
 * localconfig is the only shared state: createDefaultImageLoader fills it, getImageLoader reads
 * it, and destroyLocalConfig clears it.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peltevo.duobao.util.BitmapUtil;
import com.peltevo.duobao.util.DisplayUtil;
import com.peltevo.duobao.util.PreDefineImageViewAware;
import com.peltevo.duobao.util.YYUtil;

import java.util.Collection;

public class ImgLoaderUtil {

    static ImageLoaderConfiguration localconfig;

    public static ImageLoaderConfiguration getLocalConfig() {
        return localconfig;
    }

    /**
     * Only drops the cached reference, so the next createDefaultImageLoader call builds a new
     * configuration.
     */
    public static void destroyLocalConfig() {
        localconfig = null;
    }

    /**
     * The context is only read when no configuration is cached yet.
     */
    public static ImageLoaderConfiguration createDefaultImageLoader(Context context) {
        if (localconfig != null) {
            return localconfig;
        } else {// Create default options which will be used for every
                // ImageLoader as default options.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .cacheInMemory(true).considerExifParams(true).build();
            // Disk cache limit is 500*1024*1024 = 524,288,000 bytes. These defaults (memory and
            // disk caching plus EXIF orientation) apply to any display call that passes null
            // options.
            localconfig = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions).diskCacheSize(500*1024*1024).writeDebugLogs()
                    .build();
        }
        return localconfig;
    }

    /**
     * 返回默认的ImageLoader
     * 
     * @param context
     * @return
     */
    public static ImageLoader getImageLoader(Context context) {
        // Repeated calls hand init the same cached configuration and return the one library-wide
        // instance.
        ImageLoaderConfiguration localconfig = createDefaultImageLoader(context);
        ImageLoader im = ImageLoader.getInstance();
        im.init(localconfig);
        return im;
    }

    /**
     * 返回已内存缓存的图片对象
     * 
     * @param imageLoader
     * @param cachKey
     * @return
     */
    public static Bitmap getMemCachedBitmap(ImageLoader imageLoader, String cachKey) {
        // Returns the first key that contains cachKey as a substring, so a partial key matches.
        // With several matches the order of keys() decides, and null means none matched.
        MemoryCache memCache = imageLoader.getMemoryCache();
        Collection<String> keys = memCache.keys();
        for (String key : keys) {
            if (key.contains(cachKey)) {
                return memCache.get(key);
            }
        }
        return null;
    }

    /**
     * 返回指定DisplayImageOptions 参数,
     * 
     * - 支持: 内存缓存
     * 
     * 
     * @param defaultimgid
     * @return
     */
    public static DisplayImageOptions getImgDisplayOption(int defaultimgid) {
        return getImgDisplayOption(defaultimgid, defaultimgid, defaultimgid);
    }

    /**
     * 返回指定DisplayImageOptions 参数,
     * 
     * - 支持: 内存缓存
     * 
     * 
     * @param imageForEmptyUri
     * @param imageForFailedUri
     * @param imageOnLoading
     * @return
     */
    public static DisplayImageOptions getImgDisplayOption(int imageForEmptyUri, int imageForFailedUri,
            int imageOnLoading) {

        // Only memory caching is requested, so the disk-cache flag logged next stays at the
        // builder's default.
        DisplayImageOptions c = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(imageForEmptyUri)
                .showImageOnFail(imageForFailedUri).showImageOnLoading(imageOnLoading).build();
        YYUtil.err("getImgDisplayOption isCacheOnDisk: " + c.isCacheOnDisk());
        return c;
    }

    /**
     * 返回指定DisplayImageOptions 参数,
     * 
     * - 支持：sd card缓存;- 支持：圆角
     * 
     * @param delaultImgid
     *            当路径为null或加载不到时显示给定的图片；
     * @return
     */
    public static DisplayImageOptions getDefaultCyrcleDisplayOption(Context context, int delaultImgid) {
        // The context is not read; the radius is fixed at 800 px and one drawable serves every
        // placeholder.
        return getCycleDisplayOption(800, delaultImgid);
    }

    public static DisplayImageOptions getCycleDisplayOption(int cyclePx, int delaultImgid) {
        // NONE keeps the source size and ARGB_8888 costs four bytes per pixel, so large images use
        // more memory.
        return new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888).showImageForEmptyUri(delaultImgid)
                .showImageOnFail(delaultImgid).showImageOnLoading(delaultImgid)
                .displayer(new RoundedBitmapDisplayer(cyclePx)).build();
    }

    /**
     * 加载图片，<b>画面不闪动</b>
     * 
     * @param url
     *            图片地址
     * @param imageView
     * @param resetImgId
     *            加载时显示的本地图片<b>(最好是一张空白图片，一点点大小...)</b>，当为 {@value 0}
     *            时，加载时仍然显示原图
     * @param errorImgId
     *            失败时，显示的本地图片
     */
    public static void displayImageAvoidTwinkle(ImageLoader imageLoader, String url, ImageView imageView,
            int resetImgId, int errorImgId) {
        // An empty view with a reset drawable shows that drawable while loading. A view that
        // already has a picture gets options with no placeholder, so the old picture stays until
        // the new one replaces it. A resetImgId of 0 takes the second branch.
        if (null == imageView.getDrawable() && 0 != resetImgId) {
            imageLoader.displayImage(url, imageView,
                    getImgDisplayOption(resetImgId, errorImgId, resetImgId));
        } else {
            imageLoader.displayImage(url, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).build());
        }
    }

    /**
     * 加载图片，<b>画面不闪动</b>
     * 
     * @param url
     *            图片地址
     * @param imageView
     * @param imgId
     *            错误显示图或者重置时显示的图，实际上为同一张图片
     */
    public static void displayImageAvoidTwinkle(ImageLoader imageLoader, String url, ImageView imageView,
            int imgId) {
        // Passes imgId as both the loading and the error drawable.
        displayImageAvoidTwinkle(imageLoader, url, imageView, imgId, imgId);
    }

    /**
     * 根据<b>列数-columns</b>，加载图片，不支持ImageView
     */
    public static void loadUrlAsThumbImage(ImageLoader imageLoader, String imgUrl, Activity activity,
            int horNum, DisplayImageOptions disOptions, ImageLoadingListener listener) {
        // horNum must be non-zero. Example: a 1080 px display and horNum 3 give 360x432, the
        // height being 1.2 times the width.
        int width = DisplayUtil.getDisplayWidthPixels(activity) / horNum;
        int height = (int) (width * 1.2f);
        ImageSize size = new ImageSize(width, height);
        // The decoded bitmap goes only to the listener; no view is bound.
        imageLoader.loadImage(imgUrl, size, disOptions, listener);
    }

    /**
     * 根据<b>列数-columns</b>，加载图片
     */
    public static void displayUrlAsThumbImage(ImageLoader imageLoader, ImageView imageView, String imgUrl,
            Activity activity, int horNum, DisplayImageOptions disOptions, ImageLoadingListener listener) {
        if (null != imageLoader) {
            int width = imageView.getWidth();
            int height = imageView.getHeight();

            int windowWidth = DisplayUtil.getDisplayWidthPixels(activity) / horNum;
            // A view not yet laid out reports 0, and one wider than a column is capped, so both
            // cases use the column width. Example: a 720 px display, horNum 2 and a 0x0 view give
            // 360x432.
            if (width <= 0 || width >= windowWidth) {
                width = windowWidth;
            }
            if (height <= 0) {
                height = (int) (width * 1.2f);
            }
            PreDefineImageViewAware imageViewAware = new PreDefineImageViewAware(imageView, width, height);
            imageLoader.displayImage(imgUrl, imageViewAware, disOptions, listener);
        }
    }

    public static void displayUrlAsThumbImage(ImageLoader imageLoader, ImageView imageView, String imgUrl,
            Activity activity, int horNum, DisplayImageOptions disOptions) {
        // Null options make the library use the configuration's default display options.
        displayUrlAsThumbImage(imageLoader, imageView, imgUrl, activity, horNum, disOptions, null);
    }

    public static void displayUrlAsThumbImage(ImageLoader imageLoader, ImageView imageView, String imgUrl,
            Activity activity, int horNum, ImageLoadingListener listener) {
        displayUrlAsThumbImage(imageLoader, imageView, imgUrl, activity, horNum, null, listener);
    }

    public static void displayUrlAsThumbImage(ImageLoader imageLoader, ImageView imageView, String imgUrl,
            Activity activity, int horNum) {
        displayUrlAsThumbImage(imageLoader, imageView, imgUrl, activity, horNum, null, null);
    }

    /**
     * 根据最大像素<b>maxArea</b> 加载文件
     */
    public static void displayFileAsThumbImage(ImageLoader imageLoader, ImageView imageView, String path,
            int maxArea) {
        // When the size cannot be read, the raw path is displayed with no target size.
        Point size = BitmapUtil.getBitmapSize(path);
        if (null != size) {
            // The scale applies to each side, so it is the square root of the area ratio; it is
            // capped at 1, so images are never enlarged. Example: maxArea 1,000,000 and a
            // 2000x1000 file give scale 0.707 and a 1414x707 target.
            float sizeScale = (float) Math.sqrt(maxArea / ((float) size.x * size.y));

            float scale = sizeScale > 1 ? 1 : sizeScale;
            int width = (int) (size.x * scale);
            int height = (int) (size.y * scale);

            PreDefineImageViewAware imageViewAware = new PreDefineImageViewAware(imageView, width, height);
            imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageViewAware);
        } else {
            imageLoader.displayImage(path, imageView);
        }
    }

    /**
     * 根据列数<b>horNum</b> 加载文件
     */
    public static void displayFileAsThumbImage(ImageLoader imageLoader, ImageView imageView, String path,
            Activity activity, int horNum) {
        Point size = BitmapUtil.getBitmapSize(path);
        if (null != size) {
            // Width is the column width but never more than the image width; height keeps the
            // aspect ratio in integer math. Example: a 2000x1500 file, a 1080 px display and
            // horNum 2 give 540 and 1500*540/2000 = 405.
            int width = DisplayUtil.getDisplayWidthPixels(activity) / horNum;
            if(width > size.x){
                width = size.x;
            }
            int height = size.y * width / size.x;
            PreDefineImageViewAware imageViewAware = new PreDefineImageViewAware(imageView, width, height);
            imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageViewAware);
        } else {
            imageLoader.displayImage(path, imageView);
        }
    }

}
