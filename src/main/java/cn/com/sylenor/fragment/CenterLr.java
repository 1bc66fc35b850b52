/*
 * Shows a chart screen for one menu title: a scrolling row of top product buttons, a sub-item list
 * for the chosen product, a footer of tabs, summary figures, and a chart drawn as HTML in a
 * WebView. Every selection writes into the shared request mParm and calls loadlvData, which
 * fetches on a worker thread and posts the result to lvHandler. The handler fills the lists,
 * figures and chart, and may send one refresh request. onCreateView must run before
 * onActivityCreated, which starts the chain through initData and initPCatalog.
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
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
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
import cn.com.sylenor.bean.BottomInfo;
import cn.com.sylenor.bean.ChartsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

//基础信息
@SuppressLint("ValidFragment")
public class CenterLr extends Fragment implements View.OnClickListener {
	private Button showRight;// 显示/隐藏 RightPageNav
	private RadioButton showLeft;// 显示/隐藏 左侧
	private AppContext mC;// 全局Context
	AnimationDrawable mAnim;// loading动画
	private WebView mChart; // webview
	private RelativeLayout mPChart;// 图表框
	private TextView mHigh;// 最高
	private TextView mLow;// 最低
	private TextView mNew;// 最新
	private TextView mChange;// 涨跌
	private TextView mNavTitle;// 标题
	private TextView mTvBName;// 大类名称
	private Button mHome;// 返回首页
	private MySlidingMenu mSm;// 滑动总框架
	private FrameLayout mLayout;// 主布局
	private RadioGroup rg_plist_small, rg_plist_big, mFooter;// 底部,顶部
	private LinearLayout mBaseInfo;//基本信息项(涨跌额...)
	// 屏幕宽度
	private int window_width = 0;
	private HorizontalScrollView mHsv;// 顶部滚动条

	// 主题底部
	String CurrTimeType = "";

	private TextView mMsgTip;// loading
	ImageView mLoding;// loading
	LinearLayout mLMask;// 蒙版(loading)
	private Handler lvHandler;
	private ParmRequst mParm = new ParmRequst();

	/**
	 * Set back to true each time a top product is chosen, so the next response rebuilds the
	 * sub-item list once for that product.
	 */
	private boolean mProductInit = true;// 产品目录是否初始化
	/**
	 * Never set back to true, so the footer is built only from the first response that carries
	 * BottomInfo.
	 */
	private boolean mTableInit = true;// 底部目录是否初始化

	private Activity mA;
	// 产品名称(未使用)
	String CpName;
	// 菜单标题
	String mTitle = "利润";
	// WebView页面数据
	String mHtm;
	// 侧边菜单打开时的蒙版
	private LinearLayout mSmsMask;
	
	public CenterLr() {
	}

	/**
	 * The no-argument constructor leaves pList empty, and then initPCatalog builds no top buttons
	 * and sends no request.
	 */
	public CenterLr(Activity mA, MySlidingMenu ms, List<ProductItem> data) {
		this.mA = mA;
		this.mSm = ms;
		this.pList = data;
	}

	List<ProductItem> pList = new ArrayList<ProductItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV = inflater.inflate(R.layout.data_charts, null);
		showRight = (Button) mV.findViewById(R.id.btn_showRight);
		showLeft = (RadioButton) mV.findViewById(R.id.btn_set);
		rg_plist_small = (RadioGroup) mV.findViewById(R.id.rg_plist_small);
		rg_plist_big = (RadioGroup) mV.findViewById(R.id.rg_plist_big);

		mHome = (Button) mV.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mTvBName = (TextView) mV.findViewById(R.id.tv_bigname);
		mLMask = (LinearLayout) mV.findViewById(R.id.linear_mask);

		mFooter = (RadioGroup) mV.findViewById(R.id.content_footer);
		mBaseInfo = (LinearLayout) mV.findViewById(R.id.linear_baseinfo);
		mHigh = (TextView) mV.findViewById(R.id.text_high);
		mLow = (TextView) mV.findViewById(R.id.text_low);
		mNew = (TextView) mV.findViewById(R.id.text_new);
		mChange = (TextView) mV.findViewById(R.id.text_change);
		mChange.setGravity(Gravity.CENTER);
		// 没有使用
		mSample = (TextView) mV.findViewById(R.id.text_sample);
		mSample.setVisibility(View.GONE);

		mHigh.setTextColor(Color.BLACK);
		mLow.setTextColor(Color.BLACK);
		mPChart = (RelativeLayout) mV.findViewById(R.id.linear_chart);
		mChart = (WebView) mV.findViewById(R.id.web_content);

		WebSettings setting = mChart.getSettings();

		setting.setJavaScriptEnabled(true);

		mChart.setBackgroundColor(Color.TRANSPARENT);

		// The loading mask hides only when a page finishes, and the chart then fades in over one
		// second.
		mChart.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mLMask.setVisibility(View.GONE);
				final AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(1000);
				mChart.startAnimation(alpha);
			}

		});

		mLoding = (ImageView) mV.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();

		mMsgTip = (TextView) mV.findViewById(R.id.tv_help);
		mLoding = (ImageView) mV.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();

		mLMask = (LinearLayout) mV.findViewById(R.id.linear_mask);

		mHsv = (HorizontalScrollView) mV.findViewById(R.id.hsv_plist_big);

		mLayout = (FrameLayout) mV.findViewById(R.id.main_layout);

		// A half-transparent cover over the whole main layout. It is handed to mSm so the menu can
		// show it while a side view is open; tapping it returns to the main view.
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		mSmsMask.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		mSm.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);
		return mV;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mC is later used from the worker thread in loadlvData. window_width sets the one-third
		// point that selected top buttons are scrolled to.
		mC = (AppContext) mA.getApplication();
		window_width = mA.getWindowManager().getDefaultDisplay().getWidth();
		showLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showLeftView();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showRightView();
			}
		});
		mSmsMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showMianView();
			}
		});
		initData();
	}

	/**
	 * @param data
	 *            绑定左侧小项目录
	 */
	void bindDataPList(ChartsResult data) {
		try {
			// Runs only while mProductInit is true, so repeated responses for the same product
			// leave the sub-item list and its selection alone.
			if (mProductInit) {
				if (data.ProductList != null && data.ProductList.size() > 0) {
					rg_plist_small.removeAllViews();
					int i = 0;
					for (final ProductItem item : data.ProductList) {
						RadioButton rbt = UIHelper.GetRBtn(mA, 2);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_plist_small.addView(rbt);
						// The first item is checked before its listener is attached, so this check
						// sends no request. Only later checks send an action 4 request for that
						// ProdId.
						rbt.setChecked(i++ == 0);

						rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									mParm.ProdId = item.ProdId;
									mParm.action = 4;
									loadlvData();
								}
							}
						});
					}
					mProductInit = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data
	 *            绑定基本信息
	 * @note 设主题底部目录
	 */
	void bindDataChart(ChartsResult data) {
		try {
			if (data.BaseInfo != null) {
				mBaseInfo.setVisibility(View.VISIBLE);
				mHigh.setText(data.BaseInfo.High);
				mLow.setText(data.BaseInfo.Low);
				mNew.setText(data.BaseInfo.New);
				mChange.setText(data.BaseInfo.Change);
			}
			if (mTableInit) {
				if (data.BottomInfo != null && data.BottomInfo.size() > 0) {
					mFooter.setVisibility(View.VISIBLE);
					mFooter.removeAllViews();

					// Each tab gets layout weight 1, so the visible tabs share the footer width
					// equally.
					for (final BottomInfo item : data.BottomInfo) {
						final RadioButton rbt = UIHelper.GetRBtn(mA, 11);
						RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.MATCH_PARENT,
								RadioGroup.LayoutParams.WRAP_CONTENT, 1);
						lp.rightMargin = 5;
						rbt.setLayoutParams(lp);
						rbt.setText(item.BottomName);
						rbt.setTag(item);
						mFooter.addView(rbt);
						rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// The chosen tab is hidden and becomes CurrTimeType and the
								// request Date. FooterShowState in loadlvData then shows every
								// other tab again. With tabs A, B, C, choosing B hides B and shows
								// A and C.
								if (isChecked) {
									mNavTitle.setText(mTitle + "-" + item.BottomName);
									CurrTimeType = item.BottomId;
									mParm.Date = CurrTimeType;
									mParm.action = 4;
									rbt.setVisibility(View.GONE);
									loadlvData();
								}
							}
						});
					}
					mTableInit = false;
				}
				FooterShowState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (data.Html != null && !data.Html.equals("")) {
				mHtm = data.Html;
				mHtm = mHtm.replace("[jquery.min.js]", "js/jquery-1.7.2.min.js");
				mHtm = mHtm.replace("[highstock.js]", "js/highstock.js");
				mHtm = mHtm.replace("[highcharts.js]", "js/highcharts.js");
				// 获取当前最佳高度(相对像素点)
				int h = mPChart.getHeight();
				// Each "height:N" in the page is replaced with 96% of the chart frame height in
				// page units. For a 500 px frame at scale 2.0, that is 0.96 × 250 =
				// "height:240.0".
				String html = mHtm.replaceAll("(height:\\d+)", "height:"+0.96*(h/mChart.getScale()));
				mChart.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "utf-8", null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 样例文本(未使用)
	private TextView mSample;

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Created on the main thread from onActivityCreated, so handleMessage runs there and can
		// touch the views.
		lvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ChartsResult data = (ChartsResult) msg.obj;
					if (data.IsSuccess) {
						bindDataPList(data);
						bindDataChart(data);
						switch (msg.arg1) {
						case 1:
						case 4:
							// 判断缓存数据是否过期,过期则重新加载
							if (UIHelper.Diff_Mi(30, data.RetTime, data.IsCache)) {
								mParm.action = 5;
								loadlvData();
							}
							break;
						default:
							break;
						}
					} else {
						// Only the loading image is hidden, so the mask stays up and shows the
						// server's description.
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
					}
					break;
				case -1:
					((AppException) msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				}
			}
		};
		mParm.AppId = 5;
		// action 1 is replaced with 4 as soon as setPMenu selects a top button, so the first
		// request is sent as action 4.
		mParm.action = 1;
		initPCatalog(pList);
	}

	// 初始化顶部目录
	public void initPCatalog(List<ProductItem> list) {
		try {
			int productIndex = 0;
			// The top button whose ProdId equals the "CpId" extra is preselected. With no match or
			// no extra, productIndex stays 0 and the first button is used.
			String cpid = mA.getIntent().getStringExtra("CpId");
			if (list != null && list.size() > 0) {
				rg_plist_big.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					final ProductItem item = list.get(i);
					final RadioButton rbt = UIHelper.GetRBtn(mA, 1);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_big.addView(rbt);
					if (item.ProdId.equals(cpid)) {
						productIndex = i;
					}
					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								rg_plist_small.removeAllViews();
								int scrollX = mHsv.getScrollX();
								int middle = scrollX + window_width / 3;
								// This brings the button's left edge to one third of the screen.
								// With width 900, scrollX 100 and left 700, middle is 400, so the
								// view scrolls by 300 and the left edge lands at x = 300.
								mHsv.smoothScrollBy(rbt.getLeft() - middle, 0);
								mTvBName.setText(item.ProdName);
								// A static field on RightPageNav, so the chosen product is also
								// seen outside this fragment.
								RightPageNav.mCpid = item.ProdId;// 全局变量最底部报告类型
								mParm.CpId = item.ProdId;
								// Clearing Date and ProdId lets the request use the new product
								// alone. Setting mProductInit rebuilds its sub-item list from the
								// reply.
								mParm.Date = "";
								mParm.ProdId = "";
								mParm.action = 4;

								mProductInit = true;
								loadlvData();
							}
						}
					});
				}
				final int selectedIndex = productIndex;
				// getLeft only gives a position once the new buttons are laid out, and the 500 ms
				// delay leaves time for that before the scroll and selection.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setPMenu(selectedIndex);// 在此处调用设定显示产品目录
					}
				}, 500);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * loading数据
	 */
	private void loadlvData() {
		// Runs before the request, so a newly chosen tab's siblings reappear at once.
		FooterShowState();// 状态变化时处理底部 （显示/隐藏）
		// 开启/关闭缓存
		mParm.isRefresh = true;
		// Actions 1 and 4 clear the screen and show the loading mask. Action 5 refreshes in the
		// background and changes nothing on screen.
		switch (mParm.action) {
		case 1:
		case 4:
			// 打开蒙版
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			// AnimationDrawable.start has no effect while the animation is running, so stopping
			// first restarts it from the first frame.
			mAnim.stop();
			mAnim.start();
			mChart.clearView();

			mHigh.setText("");
			mLow.setText("");
			mNew.setText("");
			mChange.setText("");
			break;
		case 5:
			// 开启缓存
			mParm.isRefresh = true;
			break;
		}
		// The action is copied before the thread starts, so arg1 reports the action this request
		// was sent with even if mParm.action changes meanwhile.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					ChartsResult result = mC.getProductCharts(mParm);
					// what is 1 for a result (successful or not), -2 for a null result and -1 for
					// an AppException. lvHandler handles each of these.
					msg.what = result == null ? -2 : 1;
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	// 状态变化时处理底部 （显示/隐藏）
	private void FooterShowState() {
		// With no tab chosen yet, only the first tab is handled: it is hidden and names the title,
		// and the loop stops. Once a tab is chosen, every other tab is made visible, and the
		// chosen one keeps the hidden state its listener gave it.
		int len = mFooter.getChildCount();
		for (int i = 0; i < len; i++) {
			RadioButton btn = (RadioButton) mFooter.getChildAt(i);
			BottomInfo item = (BottomInfo) btn.getTag();
			if (CurrTimeType.equals("")) {
				mNavTitle.setText(mTitle + "-" + item.BottomName);
				btn.setVisibility(View.GONE);
				break;
			} else {
				if (!CurrTimeType.equals(item.BottomId)) {
					btn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * @param index
	 *            产品大项目录索引
	 * @note设置产品大项目录当前选中项
	 */
	public void setPMenu(int index) {
		try {
			int scrollX = mHsv.getScrollX();
			int middle = scrollX + window_width / 3;
			RadioButton btn = (RadioButton) rg_plist_big.getChildAt(index);
			// toggle checks the unchecked button, which fires its listener and loads that product.
			// An index with no child causes an exception, which is caught, so nothing is selected.
			mHsv.smoothScrollBy(btn.getLeft() - middle, 0);
			btn.toggle();// 触发选中事件
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Goes back to MainActivity with extra "type" 2 and finishes the host activity, so it
			// is removed from the back stack.
			Intent mIntent = new Intent(mA, MainActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			mA.finish();
		default:
			break;
		}
	}

}
