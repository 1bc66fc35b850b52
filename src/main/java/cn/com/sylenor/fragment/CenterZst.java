/*
 * Shows a product's chart in a WebView, with a scrollable strip of main products, a strip of
 * sub-products and a footer of time types. Any selection edits the shared request mParm and calls
 * loadlvData, which fetches on a worker thread and hands the result to lvHandler. On success the
 * handler fills the sub-product strip, the quote figures, the footer and the chart page, and may
 * request a refresh. mProductInit and mTableInit decide whether the two generated strips are
 * rebuilt from a result.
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
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a product's chart in a WebView, with a product strip at the top and a
 * time-type footer. It keeps the activity, sliding menu and product list handed to its
 * constructor; re-created by the fragment manager, it takes the host and its menu, with no products.
 */
@SuppressLint("ValidFragment")
public class CenterZst extends Fragment implements View.OnClickListener {
	/**
	 * Null when the fragment is re-created by the fragment manager; onCreateView then fills it,
	 * and everything else in this class depends on it.
	 */
	private Activity activity;
	private MySlidingMenu slidingMenu;
	private AppContext appContext;
	private Handler lvHandler;

	private Button mHome;
	private TextView mNavTitle;
	private TextView mTvBName;
	private HorizontalScrollView mHsv;
	private FrameLayout mLayout;
	private LinearLayout mSmsMask;

	private RadioGroup rg_plist_small, rg_plist_big;
	private Button showRight;
	private RadioButton showLeft;

	private WebView mChart;
	ImageView mLoding;
	AnimationDrawable mAnim;
	private TextView mMsgTip;
	private LinearLayout mLMask;

	private RadioGroup mFooter;
	private RelativeLayout mPChart;

	private TextView mHigh, mLow, mNew, mChange, mSample;
	private LinearLayout mBaseInfo;

	/**
	 * Stays empty after re-creation, so initPCatalog builds no main-product strip in that case.
	 */
	private List<ProductItem> pList = new ArrayList<ProductItem>();
	private ParmRequst mParm = new ParmRequst();
	/**
	 * mProductInit is set back to true on each main-product change, so the next result rebuilds
	 * the sub-product strip. mTableInit is never set back, so the footer is built from the first
	 * result that has bottom items.
	 */
	private boolean mProductInit = true, mTableInit = true;
	/**
	 * CurrTimeType stays empty until a footer button is checked, and FooterShowState behaves
	 * differently while it is empty. mHtm keeps the last chart page after its script placeholders
	 * are replaced.
	 */
	String CurrTimeType = "", CpName, mHtm;
	String mTitle = "走势图";
	/**
	 * Filled in onActivityCreated; a third of it is where the checked main-product button is
	 * scrolled to.
	 */
	private int window_width = 0;

	public CenterZst() {
	}

	public CenterZst(Activity activity, MySlidingMenu slidingMenu,
			List<ProductItem> pList) {
		this.activity = activity;
		this.slidingMenu = slidingMenu;
		this.pList = pList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (activity == null) { // re-created by the fragment manager: the host and its menu
			activity = getActivity();
			slidingMenu = (MySlidingMenu) activity.findViewById(R.id.slidingMenu);
		}
		View view = inflater.inflate(R.layout.data_charts, null);
		showRight = (Button) view.findViewById(R.id.btn_showRight);
		showLeft = (RadioButton) view.findViewById(R.id.btn_set);
		rg_plist_small = (RadioGroup) view.findViewById(R.id.rg_plist_small);
		rg_plist_big = (RadioGroup) view.findViewById(R.id.rg_plist_big);

		mHome = (Button) view.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) view.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);

		mTvBName = (TextView) view.findViewById(R.id.tv_bigname);
		mLMask = (LinearLayout) view.findViewById(R.id.linear_mask);
		mFooter = (RadioGroup) view.findViewById(R.id.content_footer);
		mBaseInfo = (LinearLayout) view.findViewById(R.id.linear_baseinfo);

		mHigh = (TextView) view.findViewById(R.id.text_high);
		mLow = (TextView) view.findViewById(R.id.text_low);
		mNew = (TextView) view.findViewById(R.id.text_new);
		mChange = (TextView) view.findViewById(R.id.text_change);
		mSample = (TextView) view.findViewById(R.id.text_sample);

		mMsgTip = (TextView) view.findViewById(R.id.tv_help);
		mPChart = (RelativeLayout) view.findViewById(R.id.linear_chart);
		mChart = (WebView) view.findViewById(R.id.web_content);
		mChart.getSettings().setJavaScriptEnabled(true);
		mChart.setBackgroundColor(Color.TRANSPARENT);
		mChart.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mLMask.setVisibility(View.GONE);
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(1000);
				mChart.startAnimation(alpha);
			}
		});

		mLoding = (ImageView) view.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		mMsgTip = (TextView) view.findViewById(R.id.tv_help);
		mLoding = (ImageView) view.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		mLMask = (LinearLayout) view.findViewById(R.id.linear_mask);
		mHsv = (HorizontalScrollView) view.findViewById(R.id.hsv_plist_big);
		mLayout = (FrameLayout) view.findViewById(R.id.main_layout);

		// A full-size overlay that starts invisible; handing it to slidingMenu lets the menu show
		// it, and a tap on it returns to the main view.
		mSmsMask = new LinearLayout(activity);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		mSmsMask.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		slidingMenu.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (AppContext) activity.getApplication();
		window_width = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		showLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showLeftView();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showRightView();
			}
		});
		mSmsMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showMianView();
			}
		});
		initData();
	}

	@SuppressLint("HandlerLeak")
	public void initData() {
		// Created in onActivityCreated on the main thread, so messages from the loader thread are
		// handled there and may touch views.
		lvHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 通知消息
				switch (message.what) {
				case 1:
					// Reached only when getProductCharts returned a non-null result; a null result
					// arrives as -2 instead.
					ChartsResult res = (ChartsResult) message.obj;
					if (!res.IsSuccess) {
						mMsgTip.setText(res.Description);
						mLoding.setVisibility(View.GONE);
						mBaseInfo.setVisibility(View.GONE);
						break;
					}
					bindDataPList(res);
					bindDataChart(res);
					// arg1 is the action that started the load. After a first or user load (1 or
					// 4), a result that UIHelper.Diff_Mi judges older than 30 minutes starts one
					// more load with action 5. A result of that refresh takes case 5, so it cannot
					// start another.
					switch (message.arg1) {
					case 1:// 初始化加数据时点击行情导航
					case 4:
						// 缓存数据超过30分钟则刷新
						if (UIHelper.Diff_Mi(30, res.RetTime,
								res.IsCache)) {
							mParm.action = 5;
							loadlvData();
						}
						break;
					case 5:// 定时刷新
						break;
					}
					break;

				case -2:// 数据解析异常提示
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					mBaseInfo.setVisibility(View.GONE);
					break;
				case -1:// 有异常则提示
					((AppException) message.obj).makeToast(activity);
					mLoding.setVisibility(View.GONE);
					break;
				}
			}
		};
		// Action 1 marks the first load, but none starts here; the first load comes from setPMenu
		// checking a main-product button.
		mParm.AppId = 3;
		mParm.action = 1;

		initPCatalog(pList);
	}

	public void initPCatalog(List<ProductItem> data) {
		try {
			int indx = 0;
			// indx stays 0 when no product matches the CpId extra, so the first product is
			// selected.
			final String cpid = activity.getIntent().getStringExtra("CpId");
			if (data != null && data.size() > 0) {
				rg_plist_big.removeAllViews();
				for (int i = 0; i < data.size(); i++) {
					final ProductItem item = data.get(i);
					final RadioButton rbt = UIHelper
							.GetRBtn(activity, 1);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_big.addView(rbt);
					if (item.ProdId.equals(cpid)) {
						indx = i;
					}

					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton v,
								boolean isChecked) {
							if (isChecked) {
								rg_plist_small.removeAllViews();
								// Scrolls so the button's left edge sits a third of the screen
								// from the strip's left edge. Example: width 1080, scroll 0,
								// button left 900 gives smoothScrollBy(900 - 360 = 540), leaving
								// the button at 360.
								int scrollX = mHsv.getScrollX()
										+ (window_width / 3);
								mHsv.smoothScrollBy(rbt.getLeft() - scrollX, 0);

								mTvBName.setText(item.ProdName);
								// RightPageNav.mCpid is static, so the selected product is seen
								// outside this fragment.
								RightPageNav.mCpid = item.ProdId;
								mParm.CpId = item.ProdId;
								// Clears the sub-product and date so the request covers the whole
								// main product. mProductInit makes the reply rebuild the
								// sub-product strip.
								mParm.ProdId = "";
								mParm.Date = "";
								mParm.action = 4;
								mProductInit = true;
								loadlvData();
							}
						}
					});
				}
				final int selectedIndex = indx;
				// Runs setPMenu after this method returns, half a second later, so it reads button
				// positions from the strip after the views are added.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setPMenu(selectedIndex);
					}
				}, 500);
			}
		} catch (Exception e) {
		}
	}

	private void loadlvData() {
		FooterShowState();
		// Only action 5 leaves isRefresh true. Actions 1 and 4 cover the chart with the loading
		// mask and clear the quote figures, while a refresh keeps the current content on screen.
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
			mHigh.setText("");
			mLow.setText("");
			mNew.setText("");
			mChange.setText("");
			mSample.setText("");
			break;
		case 5:
			mParm.isRefresh = true;
			break;
		}

		// Copied before the thread starts, because a later selection may change mParm.action
		// before the reply comes back.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					ChartsResult res = appContext.getProductCharts(mParm);
					// A null result is reported as -2 (parse failure) rather than 1, so the
					// handler never dereferences it.
					msg.what = (res == null) ? -2 : 1;
					msg.obj = res;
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
	 * While no time type is chosen, only the first footer button is hidden and its name goes into
	 * the title. Example: footer buttons A, B, C with none chosen gives "title-A" with A gone.
	 * After a choice, every button except the chosen one is made visible again. The chosen button
	 * was already hidden by its own listener.
	 */
	private void FooterShowState() {

		int count = mFooter.getChildCount();
		for (int i = 0; i < count; i++) {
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
	 * The sub-product strip is rebuilt only while mProductInit is true, so later replies for the
	 * same main product, such as sub-product or time-type loads, leave it as it is.
	 */
	void bindDataPList(ChartsResult res) {

		try {
			if (mProductInit) {
				if (res.ProductList != null && res.ProductList.size() > 0) {
					rg_plist_small.removeAllViews();
					int i = 0;
					for (final ProductItem item : res.ProductList) {
						final RadioButton rbt = UIHelper.GetRBtn(activity,
								2);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_plist_small.addView(rbt);
						// The first button is checked before its listener is set, so building the
						// strip selects it without starting a load.
						rbt.setChecked(i++ == 0);
						rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton v,
									boolean isChecked) {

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

	void bindDataChart(final ChartsResult res) {

		try {
			// Quote figures and the footer are handled only when ZSType is 0; the chart page below
			// is loaded for any type.
			if (mParm.ZSType == 0) {

				if (res.BaseInfo != null) {
					mBaseInfo.setVisibility(View.VISIBLE);
					// The text before the slash goes to mChange and the text after it goes to
					// mSample. Example: "12/0.5" parses 12, which is above zero, so all three
					// figures use DIFF_UP. Zero keeps them black. Without a slash, info[1] throws;
					// this try then stops before the footer, but the page below still loads.
					String[] info = res.BaseInfo.Change.split("/");
					mHigh.setText(res.BaseInfo.High);
					mLow.setText(res.BaseInfo.Low);
					mNew.setText(res.BaseInfo.New);
					mChange.setText(info[0]);
					mSample.setText(info[1]);
					mNew.setTextColor(Color.BLACK);
					mChange.setTextColor(Color.BLACK);
					mSample.setTextColor(Color.BLACK);
					double d = StringUtils.toDouble(info[0]);

					if (d > 0) {
						mNew.setTextColor(Colors.DIFF_UP);
						mChange.setTextColor(Colors.DIFF_UP);
						mSample.setTextColor(Colors.DIFF_UP);
					} else if (d < 0) {
						mNew.setTextColor(Colors.DIFF_DOWN);
						mChange.setTextColor(Colors.DIFF_DOWN);
						mSample.setTextColor(Colors.DIFF_DOWN);
					}
				}
				if (mTableInit) {
					if (res.BottomInfo != null && res.BottomInfo.size() > 0) {
						mFooter.removeAllViews();
						for (final BottomInfo item : res.BottomInfo) {
							final RadioButton rbt = UIHelper.GetRBtn(activity,
									11);
							// A weight of 1 on each button shares the footer's width equally among
							// the visible buttons.
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					                RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
							lp.rightMargin=5;
							rbt.setLayoutParams(lp);
							rbt.setText(item.BottomName);
							rbt.setTag(item);
							mFooter.addView(rbt);
							
							rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton compoundButton,
												boolean isChecked) {
											if (isChecked) {
												mNavTitle.setText(mTitle + "-"+ item.BottomName);
												CurrTimeType = item.BottomId;
												mParm.TimeType = CurrTimeType;
												mParm.action = 4;
												// Hiding the checked button keeps the current time
												// type out of the footer. FooterShowState shows it
												// again once another type is chosen.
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A separate try, so the chart page still loads when binding the figures or footer failed.
		try {
			if (res.Html != null && !res.Html.equals("")) {
				// The placeholders become relative script paths. Against the asset base URL below,
				// they resolve to files under the app's assets/js folder.
				mHtm = res.Html.replace("[jquery.min.js]",
						"js/jquery-1.7.2.min.js")
						.replace("[highstock.js]", "js/highstock.js")
						.replace("[highcharts.js]", "js/highcharts.js");

				// Sets every "height:<digits>" in the page to 96% of the chart area in page units,
				// using at least 520 pixels. Example: area 400, scale 1.0 gives 520, so the page
				// gets height:499.2 (about).
				int height = mPChart.getHeight();
				if (height < 520) {
					height = 520;
				}
				String htm = mHtm.replaceAll("(height:\\d+)", "height:"
						+ 0.96 * (height / mChart.getScale()));
				mChart.loadDataWithBaseURL("file:///android_asset/", htm,
						"text/html", "utf-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scrolls to button index and checks it, which fires its listener and a load. RadioButton.toggle
	 * does nothing on a checked button, so reselecting the current product does not reload. An
	 * out-of-range index throws and is ignored.
	 */
	public void setPMenu(int index) {
		try {
			int scrollX = mHsv.getScrollX() + (window_width / 3);
			RadioButton btn = (RadioButton) rg_plist_big.getChildAt(index);
			mHsv.smoothScrollBy(btn.getLeft() - scrollX, 0);
			btn.toggle();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back goes to MainActivity with type 1 and finishes this activity, so it is not left
			// in the back stack.
			Intent mIntent = new Intent(activity, MainActivity.class);
			mIntent.putExtra("type",1);
			startActivity(mIntent);
			activity.finish();
			break;

		default:
			break;
		}
	}
}
