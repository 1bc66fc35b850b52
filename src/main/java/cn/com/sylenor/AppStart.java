/*
 * Shows a splash screen that fades in over about three seconds, then sends the user on to the next
 * screen. While the fade runs, a background thread asks AppContext for startup data. A main-thread
 * handler saves the first picture URL from that data as the "splash" property and passes the data
 * to UIHelper.initMyCppx. When the animation ends, redirectTo may start the notification service,
 * opens the guide, main or login screen, and closes the splash.
 */
package cn.com.sylenor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.com.sylenor.bean.LoginResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.BitmapManager;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.Guide;
import cn.com.sylenor.ui.Login;
import cn.com.sylenor.ui.MainActivity;
import cn.com.sylenor.ui.NotificationService;

public class AppStart extends Activity
{
    private View splashView;

    /**
     * Shared with the background thread, which sets isRefresh to true before each initSplash
     * request.
     */
    final ParmRequst mParm = new ParmRequst();

    private AppContext appContext;

    private Handler dataHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        splashView = View.inflate(this, R.layout.start, null);
        setContentView(splashView);
        appContext = ((AppContext) getApplication());
        appContext.initLoginInfo();

        initView();
        initData();
    }

    /**
    * 初始化view
    */
    private void initView()
    {
        // Fades from 20% to full opacity, starting 0.5s in and running 2.5s, so the redirect fires
        // about 3s after the view appears.
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1);
        alpha.setStartOffset(500); // 0.5s后开始
        alpha.setDuration(2500); // 持续2.5s
        splashView.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Navigation is driven only by the animation, so a slow or failed network request
                // never delays leaving the splash.
                redirectTo();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // The handler is created on the main thread, so handleMessage runs there. It must exist
        // before initSplash starts the thread that posts to it.
        dataHandler = new Handler() {
            public void handleMessage(Message msg)
            {
                try
                {
                    LoginResult data = (LoginResult) msg.obj;
                    if (data.PicList != null && data.PicList.size() > 0)
                    {
                        // Only the first picture is kept. initSplash reads this property before
                        // the request starts, so the new image appears on a later launch.
                        appContext.setProperty("splash", data.PicList.get(0).PicImg);
                    }
                    UIHelper.initMyCppx(data, appContext);
                }
                catch (Exception e)
                {

                }

            }
        };
        initSplash();
    }

    private void initSplash()
    {
        try
        {
            String imageUrl = appContext.getProperty("splash");
            // On a first launch there is no saved URL, so the layout's own image stays.
            if (imageUrl != null)
            {
                ImageView img = (ImageView) findViewById(R.id.img_splash_ad);
                BitmapManager bitmapManager = new BitmapManager();
                // This placeholder is shown until the remote image has loaded.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_splash_ad);
                bitmapManager.setDefaultBmp(bmp);
                bitmapManager.loadBitmap(imageUrl, img);
            }
        }
        catch (Exception e)
        {
        }

        new Thread() {

            public void run()
            {
                Message msg = new Message();
                LoginResult initData = null;
                try
                {
                    mParm.isRefresh = true;
                    initData = appContext.initSplash(mParm);
                    // A message is posted only for a non-null, successful result. A failure or an
                    // AppException leaves the handler uncalled.
                    if (initData != null && initData.IsSuccess)
                    {
                        msg.obj = initData;
                        dataHandler.sendMessage(msg);
                    }
                }
                catch (AppException e)
                {
                }

            }

        }.start();
    }

    private void redirectTo()
    {

        // The service starts only when no service handler is registered and notices are enabled,
        // which keeps it from being started twice.
        if (appContext.getServiceHandler() == null && appContext.isMsgNotice())
        {
            startService(new Intent(this, NotificationService.class));
        }
        // While this property is absent, the guide is shown whatever the login state.
        if (appContext.getProperty("init_guide_01") != null)
        {
            if (appContext.isLogin())
            {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
            }

        }
        else
        {
            Intent intent = new Intent(this, Guide.class);
            startActivity(intent);
        }

        // Finishing removes the splash, so Back does not return to it.
        finish();
    }
}
