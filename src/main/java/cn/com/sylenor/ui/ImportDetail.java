/*
 * Shows one import item, chosen by the news_id and app_id intent extras, in a WebView with a
 * full-screen mode. initLvData installs lvHandler, and loadLvData then fetches the ImportResult
 * through AppContext on a worker thread. The worker replies with what = 1 (result), -2 (null
 * result) or -1 (AppException). For a successful result that has a detail, lvHandler fills the
 * header fields and loads the filtered body into the portrait WebView. Landscape moves the same
 * body into a second WebView and goes full screen, while a double tap in portrait toggles full
 * screen; isPortrait and isFullScreen are shared by both paths.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.NewsListAdapter;
import cn.com.sylenor.bean.ImportResult;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.utils.ReadState;

import java.util.ArrayList;
import java.util.List;

public class ImportDetail extends Activity implements View.OnClickListener{
	
	private Activity activity;
	private AppContext appContext;
	
	private String nid;
	private RelativeLayout mHeader;
	private LinearLayout mFooter;
	private Button mHome;
	private ScrollView mPanel;	
	CheckBox mFav;
	CheckBox mFont;
	RadioButton mBtnGood;
	RadioButton mBtnBad;
	private TextView mNavTitle;
	private TextView mMsgTip;
	private TextView mDtlTitle;
	private TextView mDtlTime;
	private TextView mDtlAuth;
	ListView mLRelated;
	
	NewsListAdapter lvAdapter;
	Handler lvHandler;
	List<NewsItem> lvData = new ArrayList<NewsItem>();
	Handler lvFavHandler;
	Handler lvPlHandler;
	ParmRequst mParm = new ParmRequst();
	/**当前webview高度*/
	int webViewHeight = 0;
	
	private boolean isFullScreen;
	private boolean isPortrait;
	/**
	 * 双击手势监听器
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * 正文内容
	 */
	private String BodyHtml;
	
	ImageView mLoding;
	AnimationDrawable mAnim; 
	
	private WebView mWebView;
	private WebView mWebView2;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-runs RotatingScreen after a configuration change so the shown views follow the new
		// orientation.
		try {
			super.onConfigurationChanged(newConfig);
			
			RotatingScreen();
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * 切换全部显示和非全屏显示
	 */
	private void RotatingScreen() {
		try {
			// Landscape reloads BodyHtml into mWebView2, hides the header and footer and sets the
			// full-screen flags; isFullScreen is left as it was, so the double-tap state survives
			// rotation.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isPortrait = false;

				mWebView.setVisibility(View.GONE);
				mWebView2.setVisibility(View.VISIBLE);
				//横屏 webview 加载正文
				mWebView2.loadDataWithBaseURL(null, UIHelper.GetMHtm(BodyHtml), "text/html", "utf-8", null);

				// 设置全屏
				android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				//隐藏标题栏
				mHeader.setVisibility(View.GONE);
				mFooter.setVisibility(View.GONE);
			} else {
				isPortrait = true;
			}
	
			// Runs only in portrait with double-tap full screen off; e.g. turning back from
			// landscape with isFullScreen false shows mWebView again, clears both flags and shows
			// the header and footer.
			if (!isFullScreen && isPortrait) {
				mWebView.setVisibility(View.VISIBLE);
				mWebView2.setVisibility(View.GONE);
				// 取消全屏设置
				android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				//显示标题栏
				mHeader.setVisibility(View.VISIBLE);
				mFooter.setVisibility(View.VISIBLE);
				isPortrait = true;
			}
			
		}catch(Exception e) {
	
		}
	}
	
	/**
	 * 初始化列表数据
	 */
	private void initLvData() {
		// Created on the main thread during onCreate, so the worker's messages are handled where
		// views may be changed; it must exist before loadLvData starts the worker.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						ImportResult entity = (ImportResult) msg.obj;
						if(entity.IsSuccess){
							if(entity.Detail!=null){
								mDtlTitle.setText(entity.Detail.Title);
								mDtlTime.setText(entity.Detail.Time);
								// The author line is set only when the trimmed author is
								// non-empty.
								if(!entity.Detail.getAuth().trim().equals("")){
									mDtlAuth.setText("作者：" + entity.Detail.getAuth());
								}
								// BodyHtml keeps the filtered body so RotatingScreen can reload it
								// into the landscape WebView.
								BodyHtml = UIHelper.FilterHtml(activity, entity.Detail.Content);
								mWebView.loadDataWithBaseURL(null, UIHelper.GetMHtm(BodyHtml), "text/html", "utf-8", null);
								//字体大小
								mFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										WebSettings webSettings = mWebView.getSettings();
										
										// Captures the WebView height once, before the first
										// resize, so unchecking can return to that height.
										if(webViewHeight == 0) {
											webViewHeight = mWebView.getHeight();
										}
										if (isChecked) {
											//大号字体
											webSettings.setTextSize(WebSettings.TextSize.LARGER);
											LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mWebView.getLayoutParams();
											// Larger text sets the layout height to 0; default
											// text restores the saved height.
											params.height = 0;
											mWebView.setLayoutParams(params);
										} else {
											//默认字体
											webSettings.setTextSize(WebSettings.TextSize.NORMAL);
											LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mWebView.getLayoutParams();
											params.height = webViewHeight;
											mWebView.setLayoutParams(params);
										}
										
										mWebView.refreshDrawableState();
									}
								});
								
								//设置已读状态
								ReadState.getInstance(activity).updateState(mParm.NewsId);
							}
						}else{
							// A failed result shows its Description in the tip and hides the
							// loading image.
							mMsgTip.setText(entity.Description);
							mLoding.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
				} else if (msg.what == -2) {
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(activity);
					mMsgTip.setText(R.string.http_exception_error);
					mLoding.setVisibility(View.GONE);
				}
			}
		};
		// Action 1 makes loadLvData show the loading animation and hide the content panel.
		mParm.action = 1;
     	loadLvData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		// app_id defaults to 1 when absent and also picks the title shown through
		// StringUtils.getAppName.
		nid = getIntent().getStringExtra("news_id");
		mParm.AppId = getIntent().getIntExtra("app_id", 1);
		mParm.NewsId = nid;
		mParm.T = "data";
			
		mHeader = (RelativeLayout) findViewById(R.id.content_header);
		mFooter = (LinearLayout) findViewById(R.id.content_footer);
		mHome = (Button) findViewById(R.id.btn_back);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mNavTitle.setText(StringUtils.getAppName(mParm.AppId));
		
		mPanel  = (ScrollView) findViewById(R.id.main_panel);	
		mDtlTitle = (TextView) findViewById(R.id.tv_title);
		mDtlTime = (TextView) findViewById(R.id.tv_time);
		mDtlAuth = (TextView) findViewById(R.id.tv_author);
		mMsgTip = (TextView)findViewById(R.id.tv_help);	
		
		mFont = (CheckBox) findViewById(R.id.btn_action_font);
		
		mHome.setOnClickListener(this);

		//竖屏 webview
		mWebView = (WebView) findViewById(R.id.web_content);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultFontSize(15);
		UIHelper.addWebImageShow(ImportDetail.this, mWebView);
		// When the portrait page finishes loading, the animation stops and the hidden panel is
		// shown; the landscape WebView has no such client.
		mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	//停止加载动画
            	mAnim.stop();
    		    //显示正文
		    	mPanel.setVisibility(View.VISIBLE);
        		
            }
		});
		
		//横屏 webview
		mWebView2 = (WebView) findViewById(R.id.web_content_2);
		mWebView2.getSettings().setSupportZoom(true);
		mWebView2.getSettings().setDefaultFontSize(15);
		UIHelper.addWebImageShow(ImportDetail.this, mWebView2);
		
		//加载中的动画效果
		mLoding = (ImageView) this.findViewById(R.id.img_loading);
	    mAnim = (AnimationDrawable) mLoding.getDrawable();
	    // An alpha from 1.0 to 1.0 changes nothing visible; its 200 ms end callback restarts
	    // mAnim. AnimationDrawable.start has no effect while running, so stop comes first to
	    // restart from the first frame.
	    AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
	    alpha.setDuration(200);
	    mLoding.setAnimation(alpha);
	    alpha.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationStart(Animation animation) {
		    }
		    public void onAnimationRepeat(Animation animation) {
		    }
		    public void onAnimationEnd(Animation animation) {
			    mAnim.stop();
			    mAnim.start();
		    }
	    });	
	}
	
	
	/**
	 * 初始化数据
	 */
	private void loadLvData(){
		// isRefresh is false for action 1 and true for any other action value.
		mParm.isRefresh = false;
		switch (mParm.action) {
		case 1:
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop(); 
			mAnim.start();			
			mPanel.setVisibility(View.GONE);
			break;
		default:
			mParm.isRefresh = true;
			break;
		}
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = mParm.action; // 动作标识 1 初始化数据
				// The blocking fetch runs off the main thread; arg2 is 1 only when the call
				// returned without an exception.
				try {
					ImportResult res = appContext.getImportResult(mParm);
					msg.what = res == null ? -2 : 1; 
					msg.obj = res;
					msg.arg2 = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				lvHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 注册双击事件手势监听器
	 */
	private void regOnDoubleEvent() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			/**
			 * 双击
			 */
			@Override  
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles full screen only in portrait and returns true to consume the tap; in
				// landscape it returns false, as RotatingScreen already made the window full
				// screen.
				if (isPortrait) {
					if (isFullScreen) {
						isFullScreen = false;
						// 取消全屏设置
						android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().setAttributes(attrs);
						getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						//显示标题栏
						mHeader.setVisibility(View.VISIBLE);
						mFooter.setVisibility(View.VISIBLE);
					} else {
						isFullScreen = true;
						// 设置全屏
						android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(attrs);
						getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						//隐藏标题栏
						mHeader.setVisibility(View.GONE);
						mFooter.setVisibility(View.GONE);
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		{
			// Every touch reaches the gesture detector before normal dispatch, without being
			// consumed, so double taps are seen even over the WebView.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void onClick(View v) {
		// Only the back button is handled; it closes this screen.
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: initView must find the views before initLvData uses the tip, loading
		// image and animation, and RotatingScreen comes last so the views it shows or hides exist.
		setContentView(R.layout.imports_detail);
		
		activity = this;	
		appContext = (AppContext) getApplication();

		initView();
		initLvData();	
		
		//注册双击事件手势监听器
		regOnDoubleEvent();
		//切换全部显示和非全屏显示
		RotatingScreen();
	}
}
