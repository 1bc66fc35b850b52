/*
 * Runs a chart screen with three levels of choice: a scrolling row of top products, a row of
 * sub-products, and a footer of indexes, with an HTML chart shown in a WebView. Each choice writes
 * into the shared request mParm and calls loadlvData. loadlvData fetches a ChartsResult on a
 * worker thread and posts it to lvHandler on the main thread. The handler passes the result to
 * bindDataPList and bindDataChart. These rebuild the sub-product row and the index footer only
 * while their init flags are set, and load the chart HTML when the result has any. A full load can
 * be followed by one refresh request with action 5.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.ChartsResult;
import cn.com.sylenor.bean.HeadInfo;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment takes its activity, sliding menu and product list through the constructor; the
 * annotation silences the lint check against fragment constructors with arguments.
 */
@SuppressLint("ValidFragment")
public class CenterCxfx extends Fragment implements OnClickListener {

	private AppContext mC;
	private Activity mA;
	private MySlidingMenu mSm;
	private Button showRight,mHome;
	private RadioButton showLeft;
	private HorizontalScrollView mHsv;
	private FrameLayout mLayout;
	private TextView mTvBName,mNavTitle;
	private RadioGroup rg_plist_small, rg_plist_big,mFooter;
	/**
	 * The constructor replaces this list. When the fragment is built through the empty
	 * constructor, the list stays empty and initPCatalog builds no product row.
	 */
	private List<ProductItem> pList = new ArrayList<ProductItem>();
	/**
	 * Every selection listener shares this request, and the worker thread reads it during
	 * getProductCharts. Its action (1, 4 or 5 here) is echoed back in the reply's arg1.
	 */
	private ParmRequst mParm = new ParmRequst();
	private Handler lvHandler;
	private LinearLayout mSmsMask,mLMask;
	ImageView mLoding;
	private WebView mChart;
	AnimationDrawable mAnim;
	private RelativeLayout mPChart;
	String CpName,mTitle = "产业运行";
	/**
	 * Holds the chart HTML after its script placeholders are replaced and before the height
	 * rewrite.
	 */
	String mHtm;
	private TextView mMsgTip;
	/**
	 * When set, the next successful reply rebuilds the sub-product row (mProductInit) or the index
	 * footer (mTableInit). Each bind method clears its flag after building, so later replies keep
	 * the user's choice. Choosing a top product sets both flags; choosing a sub-product sets only
	 * mTableInit.
	 */
	private boolean mProductInit = true,mTableInit = true;
	
	private int window_width = 0;//屏幕的宽度

	public CenterCxfx(Activity mA, MySlidingMenu ms, List<ProductItem> data) {
		this.mA = mA;
		this.mSm = ms;
		this.pList = data;
	}

	public CenterCxfx() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV = inflater.inflate(R.layout.data_cxfx, null);
		showRight = (Button) mV.findViewById(R.id.btn_showRight);
		showLeft = (RadioButton) mV.findViewById(R.id.btn_set);
		
		rg_plist_small = (RadioGroup)mV.findViewById(R.id.rg_plist_small);
		rg_plist_big = (RadioGroup)mV.findViewById(R.id.rg_plist_big);
		mHome = (Button)mV.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView)mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		
		mTvBName = (TextView)mV.findViewById(R.id.tv_bigname);
		mLMask = (LinearLayout)mV.findViewById(R.id.linear_mask);
		mFooter = (RadioGroup)mV.findViewById(R.id.content_footer);	
		mMsgTip = (TextView)mV.findViewById(R.id.tv_help);
		
		mPChart = (RelativeLayout)mV.findViewById(R.id.linear_chart);

		mChart = (WebView)mV.findViewById(R.id.web_content);
		// The chart HTML loads jQuery and Highcharts scripts, so JavaScript has to be on.
		mChart.getSettings().setJavaScriptEnabled(true);
		mChart.setBackgroundColor(Color.TRANSPARENT);
		mChart.setWebViewClient(new WebViewClient(){
			// Runs when a chart page finishes loading. It hides the mask that loadlvData showed
			// and fades the chart in over one second.
			public void onPageFinished(WebView view, String url) {
				mLMask.setVisibility(View.GONE);
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(1000);
				mChart.startAnimation(alpha);
			}
		});
		
		mLoding = (ImageView) mV.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		mHsv = (HorizontalScrollView)mV.findViewById(R.id.hsv_plist_big);
		mLayout = (FrameLayout) mV.findViewById(R.id.main_layout);
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		// The dimming mask covers the whole layout. It starts invisible and
		// returns to the main view when tapped.
		mSmsMask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		// Hands the mask to the sliding menu's mSmsMask field.
		mSm.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);
				
		return mV;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mC = (AppContext) mA.getApplication();
		// Screen width in pixels. It is used to bring a selected product button to one third of
		// the way across the screen.
		window_width = mA.getWindowManager().getDefaultDisplay().getWidth();
		showLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showLeftView();
			}
		});

		showRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showRightView();
			}
		});		
		initData();
		mSmsMask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showMianView();
			}
		});		
		initData();
	}

	/**
	 * 绑定数据到产品二级菜单
	 * 
	 * @param data
	 */
	void bindDataPList(ChartsResult data) {
		try {
			// Skipped when the flag is clear or the list is null or empty. Index changes and
			// refreshes therefore leave the sub-product row and its checked button as they are.
			if (mProductInit && data.ProductList != null && data.ProductList.size() > 0) {
				rg_plist_small.removeAllViews();
				int i = 0;
				for (final ProductItem item : data.ProductList) {
					final RadioButton rbt = UIHelper.GetRBtn(mA, 2);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_small.addView(rbt);
					// The first button is checked before its listener is attached, so this initial
					// check starts no load.
					rbt.setChecked(i == 0);
					i++;

					rbt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Choosing a sub-product clears the index and sets mTableInit, so the
							// reply rebuilds the index footer.
							if (isChecked) {
								mParm.ProdId = item.ProdId;
								mParm.IndexId = "";
								mParm.action = 4;				
								mTableInit = true;
								loadlvData();
							}
						}
					});
				}
				mProductInit = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定数据到Charts
	 * 
	 * @param data
	 */
	void bindDataChart(ChartsResult data) {
		try {
			// Rebuilds the footer only after a product or sub-product change. No footer button
			// starts checked; the title shows the first index name instead.
			if(mTableInit && data.HeadInfo != null && data.HeadInfo.size() > 0){				 
				 
				mFooter.setVisibility(View.VISIBLE);
				mFooter.removeAllViews();//移除所有列，初始化
				mFooter.setMinimumHeight(40);
				
				for (final HeadInfo item : data.HeadInfo) {
					RadioButton rbt = UIHelper.GetRBtn(mA,10);
					// Every button gets weight 1.0, so the indexes share the footer width equally.
					RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);
					lp.rightMargin = 5;
					rbt.setLayoutParams(lp);
					rbt.setText(item.IndexName);
					rbt.setTag(item);
					mFooter.addView(rbt);

					rbt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// An index change leaves mTableInit false, so the footer and its
							// checked button survive the reply.
							if (isChecked) {
								mNavTitle.setText(mTitle + "-" + item.IndexName);
								mParm.IndexId = item.IndexId;
								mParm.action = 4;
								loadlvData();
							}
						}
					});
				}
				mNavTitle.setText(mTitle + "-" + data.HeadInfo.get(0).IndexName);
				mTableInit = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(data.Html != null && !data.Html.equals("")){
				 mHtm = data.Html
						 .replace("[jquery.min.js]", "js/jquery-1.7.2.min.js")
						 .replace("[highstock.js]", "js/highstock.js")
						 .replace("[highcharts.js]", "js/highcharts.js");
				 
				 //自适应高度
				 int height = mPChart.getHeight();
				 float scale = mChart.getScale();	
				 // The height is 96% of the container height divided by the WebView scale. A
				 // container 800 px tall at scale 2.0 gives 0.96 * 400 = 384.0, so every
				 // "height:300" becomes "height:384.0"; a unit after the digits, such as px, is
				 // kept. Before the container is laid out, its height is 0 and this writes
				 // height:0.0.
				 double dHeight = 0.96 * (height / scale);
				 String rep = "(height:\\d+)";
				 String replace = "height:" + dHeight;
				 String str = mHtm.replaceAll(rep, replace);
				 
				 //加载Html
				 mChart.loadDataWithBaseURL("file:///android_asset/", str, "text/html","utf-8", null);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	public void initData() {
		// The handler is created on the main thread, so replies posted by the worker thread run
		// there and can touch views. msg.what is 1 for a result, -1 for an AppException and -2 for
		// a null result; arg1 is the action that made the request.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {			

				switch (msg.what) {
				case 1: // finish
					ChartsResult data = (ChartsResult) msg.obj;
					// A failed result shows its description and hides the loading image. The rows
					// and the chart stay unchanged.
					if (!data.IsSuccess) {
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
						break;
					}
					
					bindDataPList(data);
					bindDataChart(data);
					
					switch (msg.arg1) {
					case 1://首次下载
					case 4://加载当前产品
						// After a full load (action 1 or 4), the handler calls UIHelper.Diff_Mi
						// with 30, RetTime and IsCache. If it returns true, the same selection is
						// requested again with action 5, which shows no mask. A refresh reply
						// carries arg1 5, so it never chains another refresh.
						if(UIHelper.Diff_Mi(30, data.RetTime, data.IsCache))
						{
							mParm.action = 5;
							loadlvData();
						}
						break;
					}
					break;

				case -1: // 有异常
					((AppException) msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				case -2: // 无数据
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				}

			}
		};

		mParm.AppId = 6;
		mParm.action = 1;//首次下载
		// No request is sent here. The first load starts when setPMenu checks a product button,
		// and that button's listener sets action 4, replacing the action 1 set above.
		initPCatalog(pList);
	}
	
	/**
	 * 设置产品目录，并选定默认产品
	 */
	public void initPCatalog(List<ProductItem> list) {
		try {	
			// The product id passed by the launching activity picks the first product to show. If
			// it is absent or matches nothing, index 0 is used; if several products match, the
			// last one wins.
			String cpid = mA.getIntent().getStringExtra("CpId");//接受从报告列表传过来的产品id
			if (list != null && list.size() > 0) {
				rg_plist_big.removeAllViews();//移除所有列
				int idx = 0;//默认选中第一个
				for (int i = 0; i < list.size(); i++) {
					final ProductItem item = list.get(i);
					final RadioButton rbt = UIHelper.GetRBtn(mA, 1);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_big.addView(rbt);
					
					if(item.ProdId.equals(cpid))
						idx = i;
					
					rbt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								rg_plist_small.removeAllViews();
								
								// Scrolls so the button's left edge lands one third of the way
								// across the screen. For example, with width 900, scroll 0 and
								// left 700, it scrolls by 700 - 300 = 400.
								int scrollX = mHsv.getScrollX() + window_width / 3;
								mHsv.smoothScrollBy(rbt.getLeft() -scrollX, 0);
								
								mTvBName.setText(item.ProdName);
								RightPageNav.mCpid = item.ProdId;
								
								mParm.CpId = item.ProdId;
								// A new top product clears the sub-product, index and date. It
								// also sets both init flags so the reply rebuilds both rows.
								mParm.ProdId = "";
								mParm.IndexId = "";
								mParm.Date = "";
								mParm.action = 4;
								mTableInit = true;
								mProductInit = true;
								loadlvData();
							}
						}
					});
				}
				
				final int index = idx;
				// setPMenu reads getLeft, which is 0 until the buttons are laid out. Posting it
				// 500 ms later on the main thread lets layout happen first.
				new Handler().postDelayed(new Runnable() {            
			            public void run() {
			            	setPMenu(index);
			            }
			        }, 500);
			}
		} catch (Exception e) {
		}
	}

	private void loadlvData() {
		// Full loads (1 and 4) show the mask, blank the chart and restart the loading animation.
		// The animation is stopped first so start plays it from the first frame. A refresh (5)
		// only sets isRefresh and leaves the chart in view.
		mParm.isRefresh = false;
		switch (mParm.action) {
		case 1: 
		case 4:
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			mChart.clearView();
			break;
		case 5:
			mParm.isRefresh = true;
			break;
		}

		// The action is copied before the thread starts because later choices can change
		// mParm.action. arg1 then tells the handler which request the reply answers.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					ChartsResult data = mC.getProductCharts(mParm);
					msg.what = data == null ? -2 : 1;
					msg.obj = data;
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
	 * Scrolls the product row to button idx as its listener does, then checks it, which fires the
	 * listener and starts the load. If there is no button at idx, getChildAt returns null and the
	 * resulting exception is swallowed.
	 */
	public void setPMenu(int idx) {									
			try {
				int scrollX = mHsv.getScrollX() + window_width / 3;
				RadioButton btn = (RadioButton) rg_plist_big.getChildAt(idx);
				mHsv.smoothScrollBy(btn.getLeft() -scrollX, 0);				
				btn.toggle();
			} catch (Exception e) {
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			// Back opens MainActivity with extra type 2 and finishes the host activity.
			Intent mIntent = new Intent(mA,MainActivity.class);
			mIntent.putExtra("type", 2);// 传递一个参数
			startActivity(mIntent);
			mA.finish();
			break;
		}
		}
	}
}
