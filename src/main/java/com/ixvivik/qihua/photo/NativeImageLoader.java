package com.ixvivik.qihua.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按需要的大小缩小解码，放进内存缓存；没缓存时在后台解码，完成后在主线程回调
 */
public class NativeImageLoader {
    private static NativeImageLoader mInstance = new NativeImageLoader();
    private LruCache<String, Bitmap> mMemoryCache;
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        // 最多用可用内存的四分之一，单位 KB
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * 有缓存直接返回；否则返回 null，解码完成后回调 mCallBack
     */
    public Bitmap loadNativeImage(final String path, final Point mPoint, final NativeImageCallBack mCallBack) {
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap == null) {
            final int width = mPoint == null ? 0 : mPoint.x;
            final int height = mPoint == null ? 0 : mPoint.y;
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap mBitmap = decodeThumbBitmapForFile(path, width, height);
                    if (mBitmap != null) {
                        mMemoryCache.put(path, mBitmap);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onImageLoader(mBitmap, path);
                        }
                    });
                }
            });
        }
        return bitmap;
    }

    private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 还没测量出格子大小时按 100 像素算
        int reqWidth = viewWidth > 0 ? viewWidth : 100;
        int reqHeight = viewHeight > 0 ? viewHeight : 100;
        int sample = 1;
        if (options.outWidth > reqWidth && options.outHeight > reqHeight) {
            sample = Math.max(1, Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight));
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
