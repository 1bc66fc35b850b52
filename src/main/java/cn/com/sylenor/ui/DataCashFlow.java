/*
 * Shows a cash-flow chart screen for the item named by the intent extras CpId and CpName. onCreate
 * binds the views, then initData builds lvHandler and starts a first load with action 1.
 * loadLvData fetches a ChartsResult on a background thread and posts it to lvHandler, which fills
 * the product buttons, footer date buttons, summary figures and the HTML chart. Picking a product
 * or date changes the shared mParm, sets action 4 and reloads. After an action 1 or 4 result, a
 * silent action 5 refresh may follow; rotating to landscape swaps in a full-screen copy of the
 * chart held in a second WebView.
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
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;

/**
 * 数据中心 - 现金流
 */
public class DataCashFlow extends BaseActivity implements View.OnClickListener{

    //Activity
	private Activity mA;
	
	//数据处理、加载
	private AppContext mC;
	
	/**
	 * Set to true whenever a product or date is picked or new chart HTML arrives, and cleared
	 * after RotatingScreen reloads the full-screen chart; starting true makes the first landscape
	 * switch load it.
	 */
	private boolean isChange = true;
	
	/**
	 * Request parameters shared by every load: the radio-button listeners change its fields on the
	 * UI thread, and the thread started in loadLvData reads it.
	 */
	private ParmRequst mParm  = new ParmRequst();
	
	//加载进度条
	ImageView mLoding,
	mLoding2;
	
	AnimationDrawable mAnim,
	mAnim2;
	
	//控件
	private RadioGroup mFooter;
	
	private RadioGroup rg_cp_type;
	
	LinearLayout mMainPanel,mBaseInfo;
	
	LinearLayout mPmenu;
	
	LinearLayout mLMask;
	
	private Button mHome;
	
	private TextView mNavTitle;
	
	TextView mHigh,mLow,mNew,mChange,mSample;
	
	private TextView mMsgTip;
	
	private RelativeLayout mPChart,mPChart2;
	
	WebView mChart,mChart2;
	
	private Handler lvHandler;
	
	/**
	 * Cleared only after the product buttons are built, so a result with an empty list leaves it
	 * set and a later result can still build them.
	 */
	private boolean mProductInit = true;
	
	/**
	 * Same rule as mProductInit for the footer date buttons: they are built from the first result
	 * whose BottomInfo is non-empty.
	 */
	private boolean mTableInit = true;
	
	/**
	 * Chart HTML with the script placeholders swapped for asset paths but with its original
	 * heights; the full-screen chart is loaded from this copy.
	 */
	private String mHtm;
	
	String mTitle = "现金流";
	
	String CpName = "";
	/*
	 * 监听横竖屏切换
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any exception from the base call or the layout switch is swallowed, so a rotation never
		// closes the screen.
		try {
			super.onConfigurationChanged(newConfig);
			RotatingScreen();
		} catch (Exception e) {
		}
		
	}
	
	/** 
     * 描述：横竖屏切换时，自动全屏显示.
     */
    @SuppressLint("NewApi")
	private void RotatingScreen()
    {
    	try {
	       // The orientation is read from the current resources rather than from newConfig, which
	       // lets bindDataChart call this method after a load to refresh the landscape chart.
	       int orientation = getResources().getConfiguration().orientation;
	        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
	        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	            // In landscape the window hides the status bar and may extend past the screen
	            // decorations.
	            layoutparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	            getWindow().setAttributes(layoutparams);
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	            mMainPanel.setVisibility(View.GONE);
	            mPChart2.setVisibility(View.VISIBLE);
	            // The full-screen chart is reloaded only when a product or date was picked or a chart
	            // arrived since the last landscape switch; otherwise the chart already loaded is kept.
	            if (isChange) {
	            	mLoding2.setVisibility(View.VISIBLE);
					mAnim2.stop();mAnim2.start();
					mChart2.clearView();
					
					// mChart2's onPageFinished hides mLoding2 again once this page has loaded.
					UIHelper.fullChart(mA, mHtm, mChart2);
					isChange = false;
	            }
	        } else
	        {
	            // This clears only the full-screen flag and keeps every other flag.
	            layoutparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	            getWindow().setAttributes(layoutparams);
	            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	            mMainPanel.setVisibility(View.VISIBLE);
	            mPChart2.setVisibility(View.GONE);
	        }
		} catch (Exception e) {
		}
    }

	/**
	 * 事件处理程序 .
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:break;
		}
	}

	/**
	 * 创建.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_cashflow);
		
		mA = this;
		mC = (AppContext)getApplication();
		initView();
		initData();
	}
		
	/**
     * 填充顶部产品列表.
     */
	private void bindDataPList(final ChartsResult data) {
		try {
			// The product buttons are built only once, so later results never add duplicates.
			if (!mProductInit) return;
			
			if (data.ProductList == null || data.ProductList.size() <= 0){
				mPmenu.setVisibility(View.GONE);
				return;
			}
			mPmenu.setVisibility(View.VISIBLE);
			
			//循环绑定顶部二级过滤器
			int i=0;
			for (final ProductItem item: data.ProductList) {
				RadioButton rbt = UIHelper.GetRBtn(mA,2);
				rbt.setText(item.ProdName);
				rbt.setTag(item);
				rg_cp_type.addView(rbt);
				i++;
				// The first button is checked before its listener is attached, so this initial
				// check does not start a reload.
				if (i==1) rbt.setChecked(true);
				else rbt.setChecked(false);
				
				//为rbt绑定选中事件
				rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							isChange = true;
							// Only the product id changes; any date picked in the footer stays in
							// mParm for this load.
							mParm.ProdId = item.ProdId;
							mParm.action = 4;
							loadLvData();
						}	
					}
					
				});
				
			}
			mProductInit = false;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	    	
	/**
     * 填充表格元素.
     */
	private void bindDataChart(final ChartsResult data) {
		//bind baseinfo / bottominfo
		try {
			// A result without BaseInfo leaves the previous figures on screen.
			if (data.BaseInfo != null){
				mBaseInfo.setVisibility(View.VISIBLE);
				mHigh.setText(data.BaseInfo.High);
				mLow.setText(data.BaseInfo.Low);
				mNew.setText(data.BaseInfo.New);
				mChange.setText(data.BaseInfo.Change);
			}
			
			if (mTableInit && data.BottomInfo != null && data.BottomInfo.size() > 0) {
				mFooter.setVisibility(View.VISIBLE);
				// Old buttons are removed first so the group holds only this result's dates.
				mFooter.removeAllViews();
				
				int i=0;
				for (final BottomInfo item: data.BottomInfo) {
					RadioButton rbt = UIHelper.GetRBtn(mA, 10);
					rbt.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
					rbt.setText(item.BottomName);
					rbt.setTag(item);
					mFooter.addView(rbt);
					
					i++;
					// As with the product buttons, the first date is checked before its listener
					// exists, so no reload fires.
					if (i==1) rbt.setChecked(true);
					else 	rbt.setChecked(false);
					
					//为rbt绑定选中事件
					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								isChange = true;
								mParm.Date = item.BottomId;
								mParm.action = 4;
								loadLvData();
							}		
						}				
							
					});			
				}
				mTableInit = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		//bind chart
		try {
			if (data.Html != null && !data.Html.equals("")) {
				mHtm = data.Html.replace("[jquery.min.js]", "js/jquery-1.7.2.min.js")
				.replace("[highstock.js]", "js/highstock.js")
				.replace("[highcharts.js]", "js/highcharts.js");
					
				int panelHeight = mPChart.getHeight();
				// Every "height:" followed by digits becomes the panel height divided by the
				// WebView scale, times 0.96. For example, a 500 px panel at scale 2.0 gives 500 /
				// 2.0 * 0.96 = 240.0, so "height:400" becomes "height:240.0".
				String scaledHtml = mHtm.replaceAll("(height:\\d+)", 
						"height:"+  (panelHeight / mChart.getScale() * 0.96));
		
				mChart.loadDataWithBaseURL("file:///android_asset/", scaledHtml, "text/html", "utf-8", null);
				// Marks the chart as changed and re-runs the orientation logic, so if the screen
				// is already in landscape the full-screen chart shows the new HTML at once.
				isChange = true;
				RotatingScreen();
			}
			
			//更新标题
			if (data.BaseInfo != null){
				// Adds the result's current date to the title set in initView.
				mNavTitle.setText(CpName + "-" +data.BaseInfo.Curdate + mTitle);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
    /**
     * 初如化数据.
     */
    private void initData() {
    	lvHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			
    			//返回异常提示
    			if (msg.what < 0) {
    				if (msg.what == -2) {
						mMsgTip.setText(R.string.json_parser_null);
						mLoding.setVisibility(View.GONE);
						mBaseInfo.setVisibility(View.GONE);
			        } else  { 
			        	((AppException)msg.obj).makeToast(mA); 
			        	mMsgTip.setText(R.string.http_exception_error);
			        	mLoding.setVisibility(View.GONE);
			        }
    				return;
    			} 
    			
    			// Only reached with what == 1, where obj is a non-null ChartsResult.
    			ChartsResult data = (ChartsResult)msg.obj;
    			//返回不成功提示
    			if (!data.IsSuccess) {
					mMsgTip.setText(data.Description);
					mLoding.setVisibility(View.GONE);
					mBaseInfo.setVisibility(View.GONE);
			        return;
    			}

    			bindDataPList(data);//填充顶部产品列表
    			bindDataChart(data);//填充内容元素
    		
	            //是否需要刷新数据
	            switch (msg.arg1) {
		        case 1: 
		        case 4: 
		        	//判断是否需要刷新数据
		        	if (UIHelper.Diff_Mi(30, data.RetTime, data.IsCache))
		        	{
		        		mParm.action = 5;
		        		loadLvData();
		        	}
		        		
		            break;
		        }
    		} 
    	};
        
        // This first load must come after lvHandler is assigned, because the worker thread posts
        // its result to it.
        mParm.AppId = 5;//应用id
        mParm.action = 1;
        loadLvData();
    }
    
    /**
     * 初如化控件.
     */
    private void initView() {
    	// Both extras come from the launching intent; CpName is used as-is in the titles.
    	mParm.CpId = getIntent().getStringExtra("CpId");
    	CpName = getIntent().getStringExtra("CpName");
    	mTitle = "现金流";
    	
    	mMainPanel = (LinearLayout)findViewById(R.id.linear_mian_panel);
    	
    	mHome = (Button)findViewById(R.id.btn_back);
    	mNavTitle = (TextView)findViewById(R.id.txt_category);
    	mNavTitle.setText(CpName + "-" + mTitle);
    	mHome.setOnClickListener(this);
    	
    	mPmenu  = (LinearLayout)findViewById(R.id.liner_product_meun);
    	rg_cp_type = (RadioGroup)findViewById(R.id.radio_group);
    	mFooter = (RadioGroup)findViewById(R.id.content_footer);
    	
    	//底部汇总表格
    	mHigh = (TextView)findViewById(R.id.text_high);
    	mLow = (TextView)findViewById(R.id.text_low);
    	mNew = (TextView)findViewById(R.id.text_new);
    	mChange = (TextView)findViewById(R.id.text_change);
    	mSample = (TextView)findViewById(R.id.text_sample);
    	
        //图表加载提示
        mMsgTip =  (TextView)findViewById(R.id.tv_help);
        
        mPChart =  (RelativeLayout)findViewById(R.id.linear_chart);
        mPChart2 =  (RelativeLayout)findViewById(R.id.line_chart_2);
    	mChart = (WebView)findViewById(R.id.web_content);
    	mChart2 = (WebView)findViewById(R.id.web_content_2);
    	
    	mBaseInfo = (LinearLayout)findViewById(R.id.linear_baseinfo);
    	mLMask = (LinearLayout)findViewById(R.id.linear_mask);
    	//加载图片设置、闪烁帧动画播放
		mLoding = (ImageView)findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		
		// Fading from 1.0 to 1.0 changes nothing visible; it serves as a 200 ms delay whose end
		// callback starts the loading frame animation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		alphaAnimation.setDuration(200);
		mLoding.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
					mAnim.stop();mAnim.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});	
		
    	mLoding2 = (ImageView)findViewById(R.id.img_loading_2);
		mAnim2 = (AnimationDrawable) mLoding2.getDrawable();
		
		//初如化图表
		mChart.setBackgroundColor(Color.TRANSPARENT);//底色 设置为透明色 
		mChart.getSettings().setJavaScriptEnabled(true);
		mChart.setWebViewClient(new  WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			// The mask shown in loadLvData for actions 1 and 4 is removed only when the main chart
			// page finishes, followed by a one-second fade-in.
			mLMask.setVisibility(View.GONE);
		    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
		    alphaAnimation.setDuration(1000);
		    mChart.startAnimation(alphaAnimation);
		}});
		
		mChart2.getSettings().setJavaScriptEnabled(true);
		mChart2.setWebViewClient(new  WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			mLoding2.setVisibility(View.GONE);
		    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		    alphaAnimation.setDuration(1000);
		    mChart2.startAnimation(alphaAnimation);
		}});
		    
    }
    
    /**
     * 加载数据.
     */
    private void loadLvData() {
    	// isRefresh is reset on every call and set again only for action 5, so a user-started load
    	// never carries the refresh flag.
    	mParm.isRefresh = false;
        switch (mParm.action){
        // Actions 1 and 4 show the mask and spinner and blank the chart, while action 5 reloads
        // silently behind the chart already shown.
        case 1: 
        case 4: 
        	//加载数据前开启等待提示
        	mLMask.setVisibility(View.VISIBLE);
        	mMsgTip.setText("");
        	mLoding.setVisibility(View.VISIBLE);
        	mAnim.stop();mAnim.start();
        	mChart.clearView();
        	break;
        case 5: 
        	mParm.isRefresh = true;
        	break;
        	
        }
		
        // The action is copied before the thread starts, so the message reports the action that
        // started this request even if a listener changes mParm.action in the meantime.
        final int action = mParm.action;
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = action;
                ChartsResult data;
				try {
					data = mC.getProductCharts(mParm);
					// A null result becomes code -2 rather than a success, so the handler never
					// casts or reads a null ChartsResult.
					msg.what = (data != null) ? 1 : -2;
					msg.obj = data;
                } catch (AppException e) {
                	e.printStackTrace();
                	msg.what = -1;
                	msg.obj = e;
                }
                // The handler was created on the UI thread in onCreate, so the result is bound on
                // that thread and not on this worker.
                lvHandler.sendMessage(msg);
            }
        }.start();
    }
}
