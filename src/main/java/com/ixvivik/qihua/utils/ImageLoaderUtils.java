/*
 * Shows pictures through the process-wide ImageLoader, which the singleton sets up once with
 * default configuration. Each display call builds options in which one resource serves for
 * loading, failure and empty urls, with memory and disk caching, EXIF orientation and RGB_565
 * bitmaps. The methods differ only in the displayer: the library default, a circle, or rounded
 * corners.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows pictures through Universal Image Loader (memory and disk cached), with a default picture
 * while loading, on failure and for an empty url.
 */
public class ImageLoaderUtils {

    private static ImageLoaderUtils instance;

    /**
     * Initialises the shared ImageLoader only if nothing else has, using the application context
     * so no activity is held.
     */
    private ImageLoaderUtils(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored once the
     * instance exists.
     */
    public static synchronized ImageLoaderUtils getinstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtils(context);
        }
        return instance;
    }

    private static DisplayImageOptions options(int defaultResId, BitmapDisplayer displayer) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId).showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // A null displayer leaves the library's default displayer in place.
        if (displayer != null) {
            builder.displayer(displayer);
        }
        return builder.build();
    }

    public void getImage(ImageView imageView, String url) {
        // Passes 0 as the default resource.
        getImage(imageView, url, 0);
    }

    public void getImage(ImageView imageView, String url, int defaultResId) {
        ImageLoader.getInstance().displayImage(url, imageView, options(defaultResId, null));
    }

    /** A round (head) picture. */
    public void getRoundedCornerBitmap(ImageView imageView, String url, int defaultResId) {
        // CircleBitmapDisplayer draws the picture as a circle, whatever the shape of the
        // ImageView.
        ImageLoader.getInstance().displayImage(url, imageView, options(defaultResId, new CircleBitmapDisplayer()));
    }

    /** A picture with rounded corners of the given radius in pixels. */
    public void getRoundedImage(ImageView imageView, String url, int defaultResId, int cornerRadius) {
        ImageLoader.getInstance().displayImage(url, imageView, options(defaultResId, new RoundedBitmapDisplayer(cornerRadius)));
    }
}
