/*
 * Shows one product's chart page. It reads the product and chart type from the launching Intent,
 * fetches a ChartsResult on a background thread and binds it on the main thread through lvHandler.
 * The first successful result builds the product sub-menu and the footer tabs, and checking any of
 * them writes into mParm and calls loadLvData again with action 4. The chart HTML gets its script
 * placeholders pointed at bundled assets and is height-scaled for the portrait WebView. It is also
 * kept in mHtm for the landscape WebView, which RotatingScreen loads. A visible load whose result
 * counts as stale triggers one silent reload with action 5.
 */
package cn.com.sylenor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.BottomInfo;
import cn.com.sylenor.bean.ChartsResult;
import cn.com.sylenor.bean.HeadInfo;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;

/**
 * 
 * 描述：数据图表页 功能： 
 * 1)、显示产品名称、走势图、基本数据
 * 2)、切换产品
 * 3)、切换图表
 * 4)、支持横屏切换
 */
public class DataCharts extends Activity implements View.OnClickListener {

	private Activity mA;
	private AppContext mC;

	private LinearLayout mMainPanel;// 主体模块
	private Button mHome;	
	private RadioGroup mFooter;// 底部选项

	private RadioGroup rg_plist_small; // 子菜单
	LinearLayout mPmenu;// 子菜单div
	TextView mNew;// 最新
	TextView mChange;// 涨跌
	TextView mSample;// 百分比
	TextView mArror;// 箭头↑↓
	TextView mHigh;// 最高
	TextView mLow;// 最低

	TextView mMsgTip;// 加载提示/异常处理
	WebView mChart;// 图表页
	private RelativeLayout mPChart;// 图表层
	private RelativeLayout mPChart2;// 图表层_横屏
	private Handler lvHandler;
	ImageView mLoding, mLoding2;// 加载动画
	AnimationDrawable mAnim, mAnim2;// 加载动画
	LinearLayout mBaseInfo;// 基本数据层
	LinearLayout mLMask;// loading提示层

	private boolean isChange = true;// 横屏图表是否需要重新加载
	private TextView mNavTitle;
	WebView mChart2;// 图表页 横屏
	/**
	 * Chart HTML with the script placeholders replaced but before height scaling; the landscape
	 * view loads it as is.
	 */
	private String mHtm;//图表原始html

	/**
	 * Request parameters shared by every load: menus and tabs write into it, and the worker thread
	 * reads it when it runs.
	 */
	private ParmRequst mParm = new ParmRequst();

	/**
	 * Both flags stay true until a result actually supplies items, so an empty list leaves them
	 * set and the next result tries again.
	 */
	private boolean mProductInit = true; // 第一次创建子菜单标志
	private boolean mTableInit = true; // 第一次创建底部选项标志 
	
	/**
	 * Chosen in initView from ZSType and appended to the navigation title.
	 */
	String mTitle = "走势图";
	String CpName = "";//产品简称

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_charts);
		mA = this;
		mC = (AppContext) getApplication();
		// initView must run before initData: it fills mParm from the Intent and finds the views
		// that the handler and loadLvData use.
		initView();
		initData();
		
		// mHtm is still null here, so in landscape this only shows the empty full-screen panel
		// until the first chart arrives.
		RotatingScreen();// 横屏切换处理
	}
	
	/**
	 * Shows either the full-screen landscape chart or the portrait panel for the current
	 * orientation. The landscape WebView is reloaded from mHtm only while isChange is set. Every
	 * menu and tab switch and every chart that arrives sets it, so rotating without switching keeps
	 * the chart already loaded.
	 * Any exception is swallowed.
	 */
	@SuppressLint("NewApi")
	private void RotatingScreen() {
		try {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				// 关键代码，设置全屏
				android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
				// The fullscreen and no-limits flags are set together here and removed together in
				// the portrait branch.
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				
				mMainPanel.setVisibility(View.GONE);
				mPChart2.setVisibility(View.VISIBLE);						
				if (isChange && mHtm != null){
					mLoding2.setVisibility(View.VISIBLE);// 显示加载	
					// Stopping first makes start replay the frame animation from the beginning;
					// mChart2's onPageFinished hides mLoding2 again.
					mAnim2.stop();// 动画停止
					mAnim2.start();// 动画开始
					
					mChart2.clearView();
					// The landscape view gets the unscaled mHtm, not the height-adjusted copy used
					// in portrait.
					UIHelper.fullChart(mA, mHtm, mChart2);// 加载图表页		
					isChange = false;
				}

			} else {// 竖屏
				// 关键代码，取消全屏
				WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				this.getWindow().setAttributes(attrs);
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				
				mMainPanel.setVisibility(View.VISIBLE);
				mPChart2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation is handled in place: RotatingScreen swaps the panels and reloads the landscape
		// chart only if isChange is set.
		try {
			super.onConfigurationChanged(newConfig);
			RotatingScreen();//切换横竖屏
		} catch (Exception e) {
		}
	}

	// 数据绑定
	@SuppressWarnings("deprecation")
	private void bindDataChart(ChartsResult data) {

		try {
			// ZSType 0 fills the price panel and builds footer tabs from BottomInfo that set
			// TimeType; other types build them from HeadInfo and set IndexId instead.
			if (mParm.ZSType == 0) {// 走势图
				if (data.BaseInfo != null) {
					mBaseInfo.setVisibility(View.VISIBLE);// 显示 基本数据层

					// Change is expected as "a/b": parts[0] goes to mChange and drives the colour,
					// parts[1] goes to mSample. A value without "/" leaves this block through the
					// catch below, so no footer tabs are built from that result.
					String[] parts = data.BaseInfo.Change.split("/");// 百分比/涨跌
					mHigh.setText(data.BaseInfo.High);
					mLow.setText(data.BaseInfo.Low);
					mNew.setText(data.BaseInfo.New);
					mChange.setText(parts[0]);
					mSample.setText(parts[1]);
					// Text and colours are reset to neutral first, so an earlier up or down state
					// does not remain when the change is zero.
					mArror.setText("");
					mNew.setTextColor(Color.BLACK);
					mChange.setTextColor(Color.BLACK);
					mSample.setTextColor(Color.BLACK);
					// Example: "12" parses to 12.0 > 0, giving a red up arrow; "-5" gives a green
					// down arrow; 0 keeps black text with no arrow.
					Double change = StringUtils.toDouble(parts[0]);
					if (change > 0) {
						mArror.setText("↑");
						mArror.setTextColor(Color.RED);
						mNew.setTextColor(Color.RED);
						mChange.setTextColor(Color.RED);
						mSample.setTextColor(Color.RED);
						mNavTitle.setText(CpName + "-" + data.BaseInfo.Curdate + mTitle);
					} else if (change < 0) {
						mArror.setText("↓");
						mNew.setTextColor( Colors.DIFF_GREEN);
						mArror.setTextColor( Colors.DIFF_GREEN);
						mChange.setTextColor( Colors.DIFF_GREEN);
						mSample.setTextColor(  Colors.DIFF_GREEN);
					}
				}
				// Tabs are built only from the first result that has entries; later reloads keep
				// the existing buttons and their listeners.
				if (mTableInit){ // 底部选项
					if (data.BottomInfo != null && data.BottomInfo.size() > 0) {
						mFooter.setVisibility(View.VISIBLE);
						mFooter.removeAllViews();
						int i = 0;
						for (final BottomInfo item : data.BottomInfo) {
							RadioButton rbt = UIHelper.GetRBtn(mA, 10);
							rbt.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
							rbt.setText(item.BottomName);
							rbt.setTag(item);
							mFooter.addView(rbt);
							i++;
							// Only the first button is checked, and this happens before its
							// listener is attached, so the initial selection does not start a
							// reload.
							rbt.setChecked(i == 1);
							// 事件绑定
							rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									// RadioGroup unchecks the previous button, which also calls
									// this listener with false; only the newly checked button
									// reloads, and it sets isChange so landscape reloads too.
									if (isChecked) {
										isChange = true;
										mParm.TimeType = item.BottomId;
										mParm.action = 4;// 重新加载
										loadLvData();
									}
								}
							});
						}
						mTableInit = false;
					}
				}
			} else {// 开机库存、产销分析：指标选项
				if (mTableInit){
					if (data.HeadInfo != null && data.HeadInfo.size() > 0) {
						mFooter.setVisibility(View.VISIBLE);
						mFooter.removeAllViews();
						int i = 0;
						// Each HeadInfo becomes a tab, following the same check-then-listen order
						// as the BottomInfo tabs.
						for (final HeadInfo item : data.HeadInfo) {
							RadioButton rbt = UIHelper.GetRBtn(mA, 10);
							rbt.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
							rbt.setText(item.IndexName);
							rbt.setTag(item);
							mFooter.addView(rbt);
							i++;
							rbt.setChecked(i == 1);
							// 事件绑定
							rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (isChecked) {
										isChange = true;
										mParm.IndexId = item.IndexId;
										mParm.action = 4;// 重新加载
										
										loadLvData();
									}
								}
							});
						}
						mTableInit = false;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs in its own try, so a failure while binding the panel or tabs above still lets
		// the chart load.
		try {
			if (data.Html != null && !data.Html.equals("")) {				
				// The placeholders are pointed at script paths that are relative to the asset base
				// URL used below.
				mHtm = data.Html.replace("[jquery.min.js]", "js/jquery-1.7.2.min.js");
				mHtm = mHtm.replace("[highstock.js]", "js/highstock.js");
				mHtm = mHtm.replace("[highcharts.js]", "js/highcharts.js");

				//调整走势图的高度
				int panelHeight = mPChart.getHeight();//获取父布局高度(WebView)
				// The panel height is divided by the WebView scale and 96% of that is used.
				// Example: a 600 px panel at scale 1.5 gives 400, then "height:384.0".
				String heightStyle = "height:" + 0.96 * (panelHeight / mChart.getScale());//构造替换高度
				// Every "height:" followed by digits is replaced, and a trailing unit stays in
				// place, so "height:300px" becomes "height:384.0px". mHtm itself stays unscaled.
				String scaledHtml = mHtm.replaceAll("(height:\\d+)", heightStyle);//替换走势图的高度
				
				mChart.loadDataWithBaseURL("file:///android_asset/", scaledHtml, "text/html", "utf-8", null);
				// Setting isChange and then calling RotatingScreen reloads the landscape view at
				// once if the device is already in landscape.
				isChange = true;
				RotatingScreen();
			}
			
			// Sets the dated title for any result with BaseInfo, which also covers the zero and
			// falling cases that the block above leaves untitled.
			if (data.BaseInfo != null) { //网页标题
				mNavTitle.setText(CpName + "-" + data.BaseInfo.Curdate + mTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 数据绑定
	private void bindDataPList(ChartsResult data) {
		try {
			// The product menu is built once, from the first result that lists products; an empty
			// or missing list hides the menu and leaves the flag set.
			if (mProductInit) {
				if (data.ProductList != null && data.ProductList.size() > 0) {

					mPmenu.setVisibility(View.VISIBLE);
					int i = 0;
					for (final ProductItem item : data.ProductList) {
						RadioButton rbt = UIHelper.GetRBtn(mA, 2);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_plist_small.addView(rbt);
						i++;
						rbt.setChecked(i == 1);
						// 事件绑定
						rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {									
									isChange = true;
									// Switching product reloads with only ProdId changed; TimeType
									// and IndexId keep the values of the current tabs.
									mParm.ProdId = item.ProdId;
									mParm.action = 4;// 重新加载
									loadLvData();
								}
							}
						});

					}
					mProductInit = false;

				} else {
					mPmenu.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化数据
	private void initData() {
		// Runs on the main thread. The worker in loadLvData posts one message per request: what 1
		// with a ChartsResult, -2 when the result was null, -1 with the AppException.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ChartsResult data = (ChartsResult) msg.obj;					
					if (data.IsSuccess) {						 
						bindDataPList(data);// 子菜单
						bindDataChart(data);// 基本数据						

						// arg1 is the action the request started with. Only visible loads (1 and
						// 4) check staleness, and a silent reload (5) never schedules another, so
						// at most one follows each visible load.
						switch (msg.arg1) {
						case 1:
						case 4:
							// 缓存过期
							if (UIHelper.Diff_Mi(30, data.RetTime, data.IsCache)) {
								mParm.action = 5;// 静默刷新
								loadLvData();// 刷新列表数据
							}							 						
							break;

						}
						
					} else {
						// A result whose IsSuccess is false shows its Description in place of the
						// chart.
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
						// 加载失败后，隐藏基本数据
						mBaseInfo.setVisibility(View.GONE);
					}
					break;

				// Request failure: the exception shows its own toast and the tip shows a fixed
				// error string.
				case -1:
					((AppException) msg.obj).makeToast(mA);
					mMsgTip.setText(R.string.http_exception_error);
					mLoding.setVisibility(View.GONE);
					break;

				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					// 加载失败后，隐藏基本数据
					mBaseInfo.setVisibility(View.GONE);
					break;

				}
			}
		};

		// Action 1 marks the first visible load; for AppId 3, TimeType "dd" is set before it.
		mParm.action = 1;// 初始时加载						 
		if (mParm.AppId == 3){
			mParm.TimeType = "dd";
		}
		loadLvData();

	}

	// 初始化视图
	@SuppressLint("NewApi")
	private void initView() {
		// Everything the request needs comes from the launching Intent; a missing AppId or ZSType
		// defaults to 0, and ZSType 0 means the trend chart.
		mParm.AppId = getIntent().getIntExtra("AppId", 0);
		mParm.CpId = getIntent().getStringExtra("CpId");
		CpName = getIntent().getStringExtra("CpName");//获取标题
		mParm.ZSType = getIntent().getIntExtra("ZSType", 0);// 0-走势图, 1-开机库存, 2-产销分析

		mMainPanel = (LinearLayout) findViewById(R.id.linear_mian_panel);
		mPmenu = (LinearLayout) findViewById(R.id.liner_product_meun);
		mLMask = (LinearLayout) findViewById(R.id.linear_mask);

		mHome = (Button) findViewById(R.id.btn_back);

		mNavTitle = (TextView) findViewById(R.id.txt_category);

		mFooter = (RadioGroup) findViewById(R.id.content_footer);

		switch (mParm.ZSType) {
		case 1:
			mTitle = "开机库存";
			break;
		case 2:
			mTitle = "产销分析";
			break;
		default:
			mTitle = "走势图";
			break;
		}
		mNavTitle.setText(CpName + "-" + mTitle);

		mHome.setOnClickListener(this);

		rg_plist_small = (RadioGroup) findViewById(R.id.rg_plist_small);

		mHigh = (TextView) findViewById(R.id.text_high);
		mLow = (TextView) findViewById(R.id.text_low);
		mNew = (TextView) findViewById(R.id.text_new);
		mChange = (TextView) findViewById(R.id.text_change);
		mSample = (TextView) findViewById(R.id.text_sample);
		mArror = (TextView) findViewById(R.id.tv_arrow);

		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mPChart = (RelativeLayout) findViewById(R.id.linear_chart);
		mPChart2 = (RelativeLayout) findViewById(R.id.line_chart_2);
		mChart = (WebView) findViewById(R.id.web_content);
		mChart2 = (WebView) findViewById(R.id.web_content_2);// 横屏
		mLoding = (ImageView) findViewById(R.id.img_loading);// 图表加载动画
		// 定义全局变量的动画
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		// An alpha animation from 1 to 1 changes nothing visible; it serves as a 200 ms timer
		// whose end restarts the frame animation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
		alphaAnimation.setDuration(200);// 设置动画显示时间
		mLoding.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnim.stop();
				mAnim.start();// 播放动画
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		mLoding2 = (ImageView) findViewById(R.id.img_loading_2);// 图表加载动画_横屏
		mAnim2 = (AnimationDrawable) mLoding2.getDrawable();// 定义全局变量的动画

		mBaseInfo = (LinearLayout) findViewById(R.id.linear_baseinfo);
		// The base-data panel starts hidden unless AppId is 3; bindDataChart shows it again when a
		// result carries BaseInfo.
		if (mParm.AppId != 3){
			mBaseInfo.setVisibility(View.GONE);
		}
		
		mChart.getSettings().setJavaScriptEnabled(true);// 设置WebView属性，能够执行Javascript脚本
		// Fully transparent, so the layout behind shows until the page draws.
		mChart.setBackgroundColor(Color.TRANSPARENT); // 背景色 
		// When the portrait page finishes, the loading mask is hidden and the chart fades in over
		// one second.
		mChart.setWebViewClient(new WebViewClient(){	    	 
	         @Override
	         public void onPageFinished(WebView view, String url) {//回调方法 
		         mLMask.setVisibility(View.GONE);
        		 AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        		 alphaAnimation.setDuration(1000);
             	 mChart.startAnimation(alphaAnimation);
	         } 
	    });
		
		mChart2.getSettings().setJavaScriptEnabled(true);// 设置WebView属性，能够执行Javascript脚本
		// The landscape view hides only its own loading image when the page finishes, then fades
		// in the same way.
		mChart2.setWebViewClient(new WebViewClient(){	    	 
	         @Override
	         public void onPageFinished(WebView view, String url) {//回调方法 	
	        	 mLoding2.setVisibility(View.GONE);	 
        		 AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        		 alphaAnimation.setDuration(1000);
             	 mChart2.startAnimation(alphaAnimation); 
	         } 
	    });
	}

	// 加载线程
	private void loadLvData() {
		// isRefresh is cleared on every call, so only action 5 sends it as true.
		mParm.isRefresh = false;
		// 数据处理
		switch (mParm.action) {
		// Actions 1 and 4 show the mask and spinner and blank the chart; a finished page hides the
		// mask again, and the failure branches in the handler hide the spinner.
		case 1:
		case 4: {
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);// 显示加载
			mAnim.stop();// 动画停止
			mAnim.start();// 动画开始			
			mChart.clearView();		
		}
			break;
		case 5:
			mParm.isRefresh = true;
			break;
		}
		// The request runs off the main thread. msg.arg1 takes mParm.action at the time the thread
		// starts.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;

				try {
					// getProductCharts runs on this worker thread and reads mParm as it stands at
					// that moment.
					ChartsResult data = mC.getProductCharts(mParm);// 获取数据
					msg.what = (data == null) ? -2 : 1;
					msg.obj = data;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sending through lvHandler hands the result back to the main thread, where the
				// views may be touched.
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, and it closes the page.
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

}
