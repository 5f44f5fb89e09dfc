/*
 * Splash screen that scales a background image down to normal size and then sends the user on.
 * Only the first trigger navigates, whether it comes from the animation ending or from a tap. A
 * first launch goes to the NewHandActivity guide; otherwise MainActivity opens. When a logged-in
 * session with a name, password and company id is saved, the native client first selects its
 * database and company on a worker thread.
 */
package com.ixvivik.qihua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.NewHandActivity;
import com.ixvivik.qihua.utils.AppIconNumUtils;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedUtil;

public class StartPageActivity extends BaseActivity {

    /**
     * Message 11 is posted when the splash animation ends.
     */
    @Override
    protected void handleMessage(Message mes) {
        switch (mes.what) {
            case 11:
                jumpto();
                break;

            default:
                break;
        }
        super.handleMessage(mes);
    }

    private ImageView imageView;
    private ScaleAnimation scaleAnimation;
    /**
     * Guards jumpto so the tap and the end of the animation cannot both navigate.
     */
    private boolean isjump = false;
    private SharedUtil mSharedUtil = new SharedUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        DebugUtils.setServerIP(getIntent());
        setContentView(R.layout.activity_startpage);
        AppIconNumUtils.hineNum(this);
        initData();
        imageView = (ImageView) findViewById(R.id.activity_splish_img);
        ImageLoaderUtils.getinstance(this).getImage(imageView, "", R.drawable.startpage_bg);
        // setAnimation only attaches the animation; it starts when the view is next drawn.
        imageView.setAnimation(scaleAnimation);
        initListener();
    }

    public void initData() {
        // Scales from 110% to 100% around the view centre over one second.
        scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
    }

    public void initListener() {

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpto();
            }
        });

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(11);
            }
        });
    }

    private void jumpto() {
        if (!isjump) {
            isjump = true;
            // The flag is saved before leaving, so the guide appears only on the first launch.
            boolean isUseAlready = mSharedUtil.getBooleanValueByKey("isUseAlready");
            if (!isUseAlready) {
                mSharedUtil.saveBooleanValue("isUseAlready", true);
                startActivity(new Intent(this, NewHandActivity.class));
                finish();
            } else {
                switchToMain();
            }
        }
    }


    /**
     * The database name is the mobile alone when the company id is 0, and mobile-compid otherwise;
     * for example, "m" and 7 give "m-7".
     */
    private void deleteDb(String mobile, int compid) {
        String dbName = mobile;
        if (compid != 0) {
            dbName = mobile + "-" + String.valueOf(compid);
        }
        String dbPath = QihuaJni.getDbPath(dbName);
        deleteDatabase(dbPath);
    }


    /**
     * Opens MainActivity directly, skipping native initialisation, when the user is not logged in,
     * the name or password is empty, or the company id is 0.
     */
    private void switchToMain() {
        boolean isLogin = Save.isLogged(getApplicationContext());
        String uName = Save.getUserInforName(this);
        String password = Save.getUserInforPw(this);
        int compid = Save.getCompID(QIhuaAPP.getInstance(), uName);
        if (!isLogin || TextUtils.isEmpty(uName) || TextUtils.isEmpty(password) || compid == 0) {
            toMain();
            return;
        } else {
            switchToMainWithInit(uName, compid);
        }
    }

    /**
     * Native database selection runs off the main thread; the move to MainActivity is posted back
     * through mHandler after it finishes.
     */
    private void switchToMainWithInit(final String uName, final int compid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(uName, compid);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        toMain();
                    }
                });
            }
        }).start();
    }

    private void init(String uName, int compid) {
        mQihuaJni.UseDatabase(uName, compid);
        if (compid != 0) {
            mQihuaJni.SetUseCompID(compid);
        }
    }

    /**
     * Finishing the splash keeps it out of the back stack.
     */
    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
