/*
 * Runs the gesture-unlock screen: it shows the current user's avatar, reads the stored gesture and
 * checks each finished pattern against it. A match clears SafeAuthUtil's show-auth flag, asks
 * ScreenManager to pop the password and gesture screens, resets the failure count and finishes. A
 * miss adds a failure, shows how many tries remain, and when none remain releases state on a
 * worker thread and then opens login. The forget link starts PasswordAuthActivity for a result,
 * and back-key handling with swipe-back turned off keeps the user from leaving without passing one
 * of these checks.
 */
package com.ixvivik.qihua.gesturelock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.RoundImageView;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 验证手势密码活动
 */
public class GestureAuthActivity extends BaseActivity implements LockPatternView.OnPatternListener{

    private LockPatternView vLockPatternView;
    private TextView vForgetGesture;
    private TextView vInfoTv;

    @ColorInt
    int normalColor = Color.parseColor("#666666");
    @ColorInt
    int errorColor = Color.RED;
    /**
     * Stored gesture text, compared as a string with toString(pattern), so it only matches if it
     * was stored in that same form.
     */
    String gesture;
    /**
     * The %d is filled with SafeAuthUtil.getLastAuthCount(); with 3 it reads "唤醒密码错误，您还有3次机会".
     */
    private static final String ERROR_PATTERN = "唤醒密码错误，您还有%d次机会";
    private static final String SUCCESS_INFO = "手势密码正确";
    private static final int REQUEST_CODE_PASSWORD = 100;

    private RoundImageView avatar;
    private RelativeLayout titleleft;
    private TextView titlecontext;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        // Turned off so that, together with onKeyDown, the screen can't be dismissed by gesture.
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_gesture_auth);
        initImageloaderOptions();
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        avatar = (RoundImageView) findViewById(R.id.avatar);
        UserInfor user = dbSevice.getUserInfor(QIhuaAPP.getUserID());
        if (user!=null){
            // The image URL is the server prefix for the icon followed by the icon path; options
            // supplies the default drawable while loading, on an empty URI and on failure.
            ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.user_icon)+user.user_icon,avatar,options);
            titlecontext.setText("手势密码");
            titleleft.setVisibility(View.INVISIBLE);
            vForgetGesture = (TextView) findViewById(R.id.forget_gesture);
            vInfoTv = (TextView) findViewById(R.id.info_tv);
            vLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
            // The default is true, so the drawn path stays visible unless the setting was
            // explicitly saved as false.
            if (!GesturePref.getBoolean("showGesturePath", true)) {
                vLockPatternView.setShowPath(false);
            }
            gesture = GesturePref.getGesturePassword(GestureAuthActivity.this);

            vLockPatternView.setOnPatternListener(this);

            vForgetGesture.setOnClickListener(new View.OnClickListener() {   //忘记手势密码
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GestureAuthActivity.this, PasswordAuthActivity.class);
                    intent.putExtra("type","auth_password_from_gesture");
                    startActivityForResult(intent,REQUEST_CODE_PASSWORD);

                }
            });

            // With no stored gesture there is nothing to verify, so the screen closes right away
            // even though the listeners are already set.
            if (TextUtils.isEmpty(gesture)){       //手势模式密码为空
                finish();
            }
        }

    }


    /**
     * One drawable covers the loading, empty and failed cases; RGB_565 uses two bytes per pixel
     * instead of ARGB_8888's four.
     */
    private void initImageloaderOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setInfo();
    }

    /**
     * Only an error message is refreshed, found by its "密码错误" text, so the shown number follows
     * SafeAuthUtil's current count each time the screen resumes.
     */
    private void setInfo() {
        // vInfoTv stays null when no user record was found in onCreate; the resulting exception is
        // caught here.
        try {
            if (vInfoTv.getText().toString().contains("密码错误")) {
                vInfoTv.setText(String.format(Locale.getDefault(),ERROR_PATTERN,SafeAuthUtil.getLastAuthCount()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {

        // TextUtils.equals tolerates null; the pattern text depends on Cell.toString() through
        // Arrays.toString.
        if (TextUtils.equals(toString(pattern),gesture)){//手势密码正确
            vInfoTv.setText(SUCCESS_INFO);
            vInfoTv.setTextColor(normalColor);
            SafeAuthUtil.isNeedShowAuthPage = false;
            ScreenManager.getScreenManager().popActivity(PasswordAuthActivity.class);
            ScreenManager.getScreenManager().popActivity(GestureAuthActivity.class);
            SafeAuthUtil.resetAuthCount();
            finish();

        }else {

            // The failure is counted first, so both the check below and the message use the
            // updated remaining count.
            SafeAuthUtil.addAuthCount();

            // Using <=0 rather than ==0 also catches a count that has already gone below zero.
            if (SafeAuthUtil.getLastAuthCount()<=0){   //剩余次数已用完
                showLoadingDialogWithListener("",true);
                // release() runs off the UI thread; dismissing the dialog and opening login are
                // posted back with runOnUiThread. The code after this block still runs, so the
                // error message is shown while the dialog is up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SafeAuthUtil.release();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                SafeAuthUtil.goToLogin();
                            }
                        });

                    }
                }).start();
            }

            vInfoTv.setText(String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
            vInfoTv.setTextColor(errorColor);
            // The wrong pattern stays visible for 500 ms before it is cleared; postDelayed on the
            // view runs the clear on the UI thread.
            vLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            vLockPatternView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vLockPatternView.clearPattern();
                }
            }, 500);

        }

    }

    /**
     * Protected so a subclass can change the format, but the stored gesture must then use the same
     * format.
     */
    protected String toString(List<LockPatternView.Cell> pattern) {
        return Arrays.toString(pattern.toArray());
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, while every other key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the password request closes this screen; a cancel leaves the gesture
        // check in place.
        if (requestCode == REQUEST_CODE_PASSWORD && resultCode == RESULT_OK){
            finish();
        }
    }
}
