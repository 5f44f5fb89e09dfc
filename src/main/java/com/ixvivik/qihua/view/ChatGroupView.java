/*
 * Draws one round avatar, or a grid of up to four round avatars over a scaled frame, for a chat
 * group. setUrls and setUrl prefix each path with the server address and load it through Universal
 * Image Loader. Each loaded image is cropped to a circle of the current radius and stored in the
 * singleton LRU cache under a key that contains that radius. onDraw recomputes the radius from the
 * real width, reloads the images if the radius changed, and draws each cached circle, or a cropped
 * default icon while one is missing, at positions from calculateLeft and calculateTop. With no
 * URLs it draws as a normal ImageView.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.collect.LruCacheUtil;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * @Description 圆角ImageView
 */

public class ChatGroupView extends ImageView {

    /**
     * Prefix for every key this view puts into the singleton cache.
     */
    private final String LRU_CACHE_PREFIX = "chat_group_view_";
    private DisplayImageOptions options;
    private Bitmap defaultBmp;
    private Bitmap bgBmp;
    /**
     * Target size passed to the image loader. It is set to the radius whenever the radius is
     * computed from viewW.
     */
    private int defaultImageSize = 100;

    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Circle radius in pixels for every cropped image. It is 0 until computed, and
     * getCroppedBitmap returns null while it is 0.
     */
    private int radius = 0;
    /**
     * Read in initViewWidth from the first attribute of the ChatGroupView styleable. It is 0 when
     * the attribute is absent.
     */
    private int viewW = 0;

    public ChatGroupView(Context context) {
        super(context);
        init();
    }

    public ChatGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViewWidth(context, attrs);
        init();
    }

    public ChatGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewWidth(context, attrs);
        init();
    }

    private void initViewWidth(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatGroupView);
        viewW = a.getLayoutDimension(0, 0);
        a.recycle();
    }

    /**
     * RGB_565 halves the memory per pixel of loaded images. The frame and the default icon are
     * decoded once per view.
     */
    private void init() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        bgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.huiyi_kuang);
        defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.moren_icon);
    }

    /**
     * Replaces the image list with at most the first four entries of res. A null or empty res
     * leaves the list empty, so onDraw falls back to ImageView drawing.
     */
    public void setUrls(ArrayList<String> res){
        urls.clear();
        if(res != null){
            Iterator<String> iterator = res.iterator();
            // keep at most four images
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String url = iterator.next();
                urls.add(QIhuaAPP.getSeverUrl(url) + url);
            } while (urls.size() != 4);
        }
        // Here the radius is set only while it is still 0; later changes come from onDraw.
        // Example: viewW 100 gives radius 45 for one image and 21 for two to four.
        if(radius == 0 && viewW != 0) {
            radius = (urls.size() == 1)?(viewW - 10)/2:(viewW - 15)/4;
            defaultImageSize = radius;
        }
        for (String url : urls) {
            loadImageByUrl(url);
        }
    }

    /**
     * Unlike setUrls, this recomputes the radius on every call, always with the single-image
     * value.
     */
    public void setUrl(String url){
        urls.clear();
        urls.add(QIhuaAPP.getSeverUrl(url) + url);
        if(viewW != 0) {
            radius = (urls.size() == 1) ? (viewW - 10) / 2 : (viewW - 15) / 4;
            defaultImageSize = radius;
        }
        loadImageByUrl(urls.get(0));
    }

    /**
     * A cache hit triggers an immediate redraw. On a miss, the listener crops the downloaded
     * image, caches it and redraws; a failure also redraws, so the default icon stays shown.
     */
    private void loadImageByUrl(String uri){
        String key = LRU_CACHE_PREFIX + "-" + radius + "-" + uri;
        Bitmap bmp = LruCacheUtil.getInstance().getBitmapFromCache(key);
        if(bmp == null || bmp.isRecycled()) {
            ImageLoader.getInstance().loadImage(uri,
                    new ImageSize(defaultImageSize, defaultImageSize),
                    options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            invalidate();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            Bitmap croppedBmp = getCroppedBitmap(bitmap);
                            if(croppedBmp != null) {
                                // Both the crop and this key read radius when loading completes,
                                // so they always match.
                                LruCacheUtil.getInstance().addBitmapToCache(LRU_CACHE_PREFIX + "-" + radius + "-" + s, croppedBmp);
                                invalidate();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = urls.size();
        if(total == 0){
            super.onDraw(canvas);
        } else {
            int w = getWidth(), h = getHeight();
            if (w != 0 && h != 0) {
                // The radius is recomputed from the actual width. If it differs from the radius
                // the images were cropped for, every image is requested again at the new size.
                int newRadius = (total == 1) ? (w - 10) / 2 : (w - 15) / 4;
                if (newRadius != radius) {
                    radius = newRadius;
                    for (String url : urls) {
                        loadImageByUrl(url);
                    }
                }

                // The frame is drawn only behind a grid of two or more images.
                if (total > 1) {
                    // The key holds the width and height, so each size gets its own scaled frame.
                    Bitmap bitmap = LruCacheUtil.getInstance().getBitmapFromCache(LRU_CACHE_PREFIX + "bg_bmp" + w + "x" + h);
                    if (bitmap == null) {
                        bitmap = zoomImage(bgBmp, w, h);
                        LruCacheUtil.getInstance().addBitmapToCache(LRU_CACHE_PREFIX + "bg_bmp" + w + "x" + h, bitmap);
                    }
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }

                for (int i = 0; i < total; i++) {
                    // Images that are still loading are drawn as the cropped default icon.
                    Bitmap bmp = getImageBmp(urls.get(i));
                    canvas.drawBitmap(bmp, calculateLeft(w, total, i), calculateTop(w, total, i), null);
                }
            }
        }
    }

    /**
     * Looks up the image's circle for the current radius. On a miss it uses a cropped default
     * icon, which is cached per radius and decoded again if it was recycled.
     */
    private Bitmap getImageBmp(String url){
        Bitmap bmp=LruCacheUtil.getInstance().getBitmapFromCache(LRU_CACHE_PREFIX + "-" + radius + "-" + url);
        if(bmp == null) {
            bmp = LruCacheUtil.getInstance().getBitmapFromCache(LRU_CACHE_PREFIX + "-" + radius + "-crop_default_image");
            if(bmp == null || bmp.isRecycled()) {
                if (defaultBmp == null || defaultBmp.isRecycled()) {
                    defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.moren_icon);
                }
                bmp = getCroppedBitmap(defaultBmp);
                LruCacheUtil.getInstance().addBitmapToCache(LRU_CACHE_PREFIX + "-" + radius + "-crop_default_image", bmp);
            }
        }
        return bmp;
    }

    /**
     * Each column is radius*2 wide with 5 px gaps. Example with radius 21: for two or four images,
     * index 0 sits at 5 and index 1 at 52. For three, the first circle is centred at w/2 - radius
     * and the other two fill the lower row.
     */
    private int calculateLeft(int w, int total, int index) {
        int left = 0;
        switch (total) {
            case 1:
                left = 5;
                break;
            case 2:
            case 4:
                left = 5 + (radius * 2 + 5) * (index%2);
                break;
            case 3:
                if(index == 0){
                    left = w/2 - radius;
                } else {
                    left = 5 + (radius*2 + 5) * ((index+1)%2);
                }
                break;
        }
        return left;
    }

    /**
     * Four images fill rows at 5 and 5 + 2*radius + 5, and three put one circle on top and two
     * below. Two images share a row at w/2 - radius, which uses the width; example: w 100 and
     * radius 21 give top 29.
     */
    private int calculateTop(int w, int total, int index) {
        int top = 0;
        switch (total) {
            case 1:
                top = 5;
                break;
            case 2:
                top = w/2 - radius;
                break;
            case 4:
                top = (index==0||index==1)?5:(5 + radius*2 + 5);
                break;
            case 3:
                if(index==0){
                    top = 5;
                } else {
                    top = 5 + radius * 2 + 5;
                }
                break;
        }
        return top;
    }

    /**
     * 获取裁剪后的圆角图片
     * @param resBmp     需要剪裁
     *
     */
    public Bitmap getCroppedBitmap(Bitmap resBmp) {
        // Returns null when radius is 0 or the source is null or recycled. Otherwise it draws a
        // filled circle, then draws the source scaled to the circle's square with SRC_IN, which
        // keeps source pixels only where the circle is opaque and leaves transparent corners. The
        // scaled copy is recycled afterwards.
        Bitmap bmp = null;
        if(radius!=0 && resBmp != null && !resBmp.isRecycled()) {
            bmp = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Rect rect = new Rect(0, 0, radius * 2, radius * 2);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.parseColor("#BAB399"));
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Bitmap bitmap = zoomImage(resBmp, radius * 2, radius * 2);
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * Scales to exactly newWidth by newHeight and stretches if the aspect ratios differ. Filtering
     * smooths the resampled pixels.
     */
    private static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                    double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Clearing the URLs makes onDraw use normal ImageView drawing for the resource.
     */
    @Override
    public void setImageResource(@DrawableRes int resId) {
        urls.clear();
        super.setImageResource(resId);
    }

}
