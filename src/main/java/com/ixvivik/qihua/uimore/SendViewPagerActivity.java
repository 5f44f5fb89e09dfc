package com.ixvivik.qihua.uimore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class SendViewPagerActivity extends BaseActivity {

    /**
     * Bundle key for the pager lock state, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    private MenuItem menuLockItem;
    /**
     * Paths shown by the adapter; replaced by the Intent list when one is passed, otherwise left
     * empty so that getCount returns 0.
     */
    private ArrayList<String> imagePaths=new ArrayList<String>();
    private RelativeLayout back;
    private ImageView delimg;
    private TextView save_to_gallery;
    /**
     * Path removed by the delete button; it stays null unless the Intent supplies it.
     */
    private String chooseimgitem=null;
    private SaveImageToGalleryUtil saveImageToGalleryUtil;
    private Integer currentIndex=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

        if(getIntent().getStringArrayListExtra("imgpathlist")!=null) {
            imagePaths = getIntent().getStringArrayListExtra("imgpathlist");
        }
        MLog.i("aaa","集合图片imagePaths++"+imagePaths);
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        if(getIntent().getStringExtra("chooseimgitem")!=null)
        {
            chooseimgitem =getIntent().getStringExtra("chooseimgitem");
        }
        MLog.i("aaa","单个图片chooseimgitem++"+chooseimgitem);

        mViewPager.setAdapter(new SamplePagerAdapter(this));
        // An out-of-range start index, such as 5 for a three-item list, leaves the pager on page 0
        // and resets currentIndex to match.
        if (null != imagePaths && currentIndex < imagePaths.size()) {
            mViewPager.setCurrentItem(currentIndex);
        } else {
            currentIndex = 0;
        }
        mViewPager.setOnPageChangeListener(onPageChangeListener);

        // Restores the lock state saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }
        save_to_gallery = (TextView) findViewById(R.id.save_to_gallery);
        delimg = (ImageView) findViewById(R.id.delimg);
        delimg.setOnClickListener(delClickListener);
        // TAG 1 shows the delete button and hides save; any other value, including a missing one,
        // shows save instead.
        if(getIntent().getIntExtra("TAG",-1)==1) {
            delimg.setVisibility(View.VISIBLE);
            save_to_gallery.setVisibility(View.GONE);
        }else{
            delimg.setVisibility(View.GONE);
            save_to_gallery.setVisibility(View.VISIBLE);
        }

        saveImageToGalleryUtil = new SaveImageToGalleryUtil(this);
        save_to_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // 将图片保存到相册
                    String u=imagePaths.get(currentIndex);
                    // The file name is taken from the stored path before any server prefix is
                    // added.
                    String name = FileUtils.UrlFileName(u);
                    if (!imagePaths.get(currentIndex).toLowerCase().contains("file://") && !imagePaths.get(currentIndex).toLowerCase().contains("http")){
                        u =  QIhuaAPP.getSeverUrl(imagePaths.get(currentIndex)) + imagePaths.get(currentIndex);
                    }

                    // Saving works only from the image loader's disk cache; an image that was
                    // never cached to disk reports failure instead of being downloaded.
                    File cache = ImageLoader.getInstance().getDiskCache().get(u);
                    if (cache.exists()) {
                        saveImageToGalleryUtil.saveToGallery(cache.getAbsolutePath(), name);
                        Toast.makeText(SendViewPagerActivity.this, "已保存到相册", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SendViewPagerActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    }

            }
        });

        back = (RelativeLayout) findViewById(R.id.browse_img_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.viewpager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the item title is refreshed to the current lock
        // state and the listener is attached again.
        menuLockItem = menu.findItem(R.id.menu_lock);
        toggleLockBtnTitle();
        menuLockItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleViewPagerScrolling();
                toggleLockBtnTitle();
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }
    @SuppressWarnings("unused")
    private void toggleViewPagerScrolling() {
        // Lock operations apply only to a HackyViewPager; otherwise the menu item does nothing and
        // its title stays on the lock text.
        if (isViewPagerActive()) {
            ((HackyViewPager) mViewPager).toggleLock();
        }
    }

    @SuppressWarnings("unused")
    private void toggleLockBtnTitle() {
        boolean isLocked = false;
        if (isViewPagerActive()) {
            isLocked = ((HackyViewPager) mViewPager).isLocked();
        }
        // The title names the action the item will perform: unlock when the pager is locked, lock
        // otherwise.
        String title = (isLocked) ? getString(R.string.menu_unlock) : getString(R.string.menu_lock);
        if (menuLockItem != null) {
            menuLockItem.setTitle(title);
        }
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @SuppressWarnings("unused")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }
    public static final int UPDATE_LISTRESULT_CODE = 0x79;
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent =new Intent();
            // Removes only the first matching entry. If chooseimgitem is null or not in the list,
            // a toast is shown, but the unchanged list is still returned with RESULT_OK.
            if(imagePaths.contains(chooseimgitem)){
                imagePaths.remove(chooseimgitem);
            }
            else{
                Toast.makeText(getApplicationContext(), "集合不包含此图片", Toast.LENGTH_SHORT).show();
            }
            MLog.i("aaa","删完后的集合imagePaths++"+imagePaths);
            intent.putStringArrayListExtra("imagePaths",imagePaths);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Keeps currentIndex on the visible page so the save button acts on the image the user is
     * looking at.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            currentIndex = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };



    /**
     * Inflates a fresh PhotoView page for each position and removes it on destroy;
     * isViewFromObject works because instantiateItem returns the page view itself.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private Context mContext;

        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        public SamplePagerAdapter(Context mContext2) {
            this.mContext = mContext2;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.viewpagecontent, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Reads the same TAG extra as onCreate but with a different default, so a missing TAG
            // means paths are loaded as given, while TAG 1 or any other value means they are
            // treated as local files.
            if (getIntent().getIntExtra("TAG",10086)==10086) {
                ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView, imagePaths.get(position), R.drawable.pic_default);
            }else {
                ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView,"file://"+ imagePaths.get(position), R.drawable.pic_default);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Scale animation that applies a fixed matrix on every frame once setMatrix has supplied one,
     * instead of interpolating the scale; with no matrix set it behaves as a plain ScaleAnimation.
     */
    class MatrixScaleAnimation extends ScaleAnimation {
        private Matrix mMatrix = null;
        public MatrixScaleAnimation(float fromX, float toX, float fromY,
                                    float toY, int pivotXType, float pivotXValue,
                                    int pivotYType, float pivotYValue) {
            super(fromX, toX, fromY, toY, pivotXType, pivotXValue,
                    pivotYType, pivotYValue);
        }
        public void setMatrix(Matrix matrix) {
            mMatrix = matrix;
        }
        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            if (mMatrix != null)
                t.getMatrix().set(mMatrix);
            else
                super.applyTransformation(interpolatedTime, t);
        }
    }
}
