/*
 * Shows import and export figures for a chosen product as a news list, a pair of tables, or a
 * chart page in a WebView. Main products from the constructor list fill the top radio row, and
 * sub-products from each server response fill the second row. Every selection edits the shared
 * request object mParm and calls loadlvData, which fetches on a worker thread and posts the result
 * to lvHandler. lvHandler, created in initData, picks which panel to show. onCreateView must run
 * before onActivityCreated, because the listeners and the first load use the views and the handler
 * set up there.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.ImportAdapter;
import cn.com.sylenor.adapters.ImportMfAdapter;
import cn.com.sylenor.bean.ImportMfItem;
import cn.com.sylenor.bean.ImportResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.ImportDetail;
import cn.com.sylenor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint warns against fragment constructors with arguments. This one receives its activity, menu
 * and product list through the constructor, so the check is suppressed.
 */
@SuppressLint("ValidFragment")
public class CenterJck extends Fragment implements OnClickListener {
	TextView mNavTitle;// 分类标题
	Button mHome;// 返回按钮
	RadioButton btnData, btnCharts;// 数据统计按钮
	LinearLayout mLNews, mLMask, mLChart, mLExport, mLImport, mPmenu;// 新闻提示，界面遮罩,图表,出口，进口,主营产品
	ImportAdapter lvAdapter;// 进出口适配器
	Handler lvHandler;// 消息处理器
	TextView mExport, mImport, mMsgTip;// 标签,html为空时的提示信息
	ListView mNewsList;
	ScrollView mSvPanel;// 数据列表面板

	WebView mChart;
	AnimationDrawable mAnim;// 动画
	ImageView mLoding;// 加载框
	/**
	 * Main products for the top row; replaced by the constructor argument, and left empty when the
	 * no-argument constructor is used.
	 */
	List<ProductItem> pList = new ArrayList<ProductItem>();
	List<List<String>> lvData = new ArrayList<List<String>>();
	/**
	 * Request parameters shared by every load: selections change its fields, then loadlvData
	 * passes it as it stands to the worker thread.
	 */
	ParmRequst mParm = new ParmRequst();
	/**
	 * While true, the next successful response rebuilds the sub-product row. It is set true when a
	 * main product is chosen and false once the row is built, so a sub-product click does not
	 * rebuild the row it came from.
	 */
	boolean mProductInit = true;// 初始化产品
	String mTitle = "进出口";

	private MySlidingMenu mSm;
	FrameLayout mLayout;
	LinearLayout mSmsMask;// 遮罩层
	private HorizontalScrollView mHsv;
	RadioGroup rg_plist_small, rg_plist_big;

	private AppContext mAppContext;
	private Activity mActivity;
	RadioButton showLeft;
	Button showRight;
	/**
	 * Set in onActivityCreated; a third of it is the offset used to position the selected main
	 * product.
	 */
	private int window_width = 0;

	/**
	 * Receives the host activity, sliding menu and main product list directly instead of through
	 * arguments.
	 */
	public CenterJck(Activity context, MySlidingMenu sm, List<ProductItem> plist) {
		mActivity = context;
		mSm = sm;
		this.pList = plist;
	}

	/**
	 * When this constructor is used, onCreateView finds the activity and menu itself.
	 */
	public CenterJck() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mActivity == null) { // re-created by the fragment manager: the host and its menu
			mActivity = getActivity();
			mSm = (MySlidingMenu) mActivity.findViewById(R.id.slidingMenu);
		}
		View view = inflater.inflate(R.layout.data_jck, null);
		showRight = (Button) view.findViewById(R.id.btn_showRight);
		showLeft = (RadioButton) view.findViewById(R.id.btn_set);
		rg_plist_small = (RadioGroup) view.findViewById(R.id.rg_plist_small);
		rg_plist_big = (RadioGroup) view.findViewById(R.id.rg_plist_big);
		mHome = (Button) view.findViewById(R.id.btn_back);
		mNavTitle = (TextView) view.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mHome.setOnClickListener(this);
		btnData = (RadioButton) view.findViewById(R.id.footbar_data);
		btnCharts = (RadioButton) view.findViewById(R.id.footbar_charts);
		btnCharts = (RadioButton) view.findViewById(R.id.footbar_charts);
		mLNews = (LinearLayout) view.findViewById(R.id.linear_news);
		mSvPanel = (ScrollView) view.findViewById(R.id.sv_data);
		mLChart = (LinearLayout) view.findViewById(R.id.linear_chart);
		mLMask = (LinearLayout) view.findViewById(R.id.linear_mask);
		mNewsList = (ListView) view.findViewById(R.id.list_news);
		mLImport = (LinearLayout) view.findViewById(R.id.linear_import);
		mLExport = (LinearLayout) view.findViewById(R.id.linear_export);
		mChart = (WebView) view.findViewById(R.id.web_content);
		mImport = (TextView) view.findViewById(R.id.tv_import);
		mExport = (TextView) view.findViewById(R.id.tv_export);
		mPmenu = (LinearLayout) view.findViewById(R.id.liner_product_meun);
		mMsgTip = (TextView) view.findViewById(R.id.tv_help);
		mLoding = (ImageView) view.findViewById(R.id.img_loading);
		// Requires the image in img_loading to be an AnimationDrawable, otherwise this cast
		// throws.
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		mHsv = (HorizontalScrollView) view.findViewById(R.id.hsv_plist_big);
		mHsv = (HorizontalScrollView) view.findViewById(R.id.hsv_plist_big);
		mLayout = (FrameLayout) view.findViewById(R.id.main_layout);
		// The mask is built in code and added last to main_layout, so it is drawn over the
		// content; the sliding menu gets it through its mSmsMask field, and tapping it returns to
		// the main view.
		mSmsMask = new LinearLayout(mActivity);

		// 蒙板遮罩
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		mSmsMask.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		mSm.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application object must be an AppContext; it performs the data requests.
		mAppContext = (AppContext) mActivity.getApplication();
		window_width = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		showLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mSm.showLeftView();
			}
		});
		showRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mSm.showRightView();
			}
		});
		initData();
		mSmsMask.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mSm.showMianView();
			}
		});
		// 设置WebView属性，能够执行Javascript脚本
		WebSettings wSet = mChart.getSettings();
		// JavaScript is needed because the chart HTML loads jQuery and Highcharts scripts from the
		// assets folder.
		wSet.setPluginsEnabled(true);
		wSet.setJavaScriptEnabled(true);
		// The chart panel appears only after the page finishes loading; until then the loading
		// mask stays up, and the chart then fades in over 1000 ms.
		mChart.setWebViewClient(new WebViewClient() { // 设置webview的事件监听器
					public void onPageFinished(WebView view, String url) {
						mLMask.setVisibility(View.GONE);
						mSvPanel.setVisibility(View.GONE);
						mLChart.setVisibility(View.VISIBLE);
						AlphaAnimation alpha = new AlphaAnimation(0, 1);
						alpha.setDuration(1000);
						mChart.startAnimation(alpha);
					}
				});

		// Only one of the two footer buttons is visible at a time, each switching to the other
		// view. Action 4 makes loadlvData show the mask and spinner.
		btnData.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				btnData.setVisibility(View.GONE);
				btnCharts.setVisibility(View.VISIBLE);
				mSvPanel.setVisibility(View.VISIBLE);
				mLChart.setVisibility(View.GONE);
				mLNews.setVisibility(View.GONE);
				mParm.T = "data";
				mParm.action = 4;
				loadlvData();
			}
		});
		btnCharts.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				btnData.setVisibility(View.VISIBLE);
				btnCharts.setVisibility(View.GONE);
				mLChart.setVisibility(View.VISIBLE);
				mSvPanel.setVisibility(View.GONE);
				mLNews.setVisibility(View.GONE);
				// T selects the chart page instead of table data, and clearView empties the
				// previous chart before the new one loads.
				mParm.T = "graph";
				mParm.action = 4;
				mChart.clearView();
				loadlvData();
			}
		});

		// 点击列表进入详情
		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImportMfItem item = (ImportMfItem) parent
						.getItemAtPosition(position);
				TextView textView = (TextView) view.findViewById(R.id.tv_title);
				// 判断是否用户登录 如果没登录定向到登录页面
				if (UIHelper.showLogin(mActivity)) {
					// 设置进入详情
					textView.setTextColor(getResources().getColor(R.color.gray));
					// The detail screen gets the item's List_ID and app id 8, the same AppId used
					// in mParm; the title turned gray marks the item as opened.
					Intent i = new Intent(mActivity, ImportDetail.class);
					i.putExtra("news_id", item.List_ID);
					i.putExtra("app_id", 8);
					mActivity.startActivity(i);
				}
			}
		});
		initData();
	}

	public void initData() {
		// Created on the main thread, so handleMessage runs on the UI thread. what is 1 for a
		// result, -2 for a null result and -1 for an AppException; arg1 holds the action the
		// request was sent with.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 请求成功
					ImportResult lvDatalist = (ImportResult) msg.obj;
					// On a server-side failure, the description is shown and the spinner hidden,
					// but the mask stays visible.
					if (!lvDatalist.IsSuccess) {
						mMsgTip.setText(lvDatalist.Description);
						mLoding.setVisibility(View.GONE);
						return;
					}
					// 绑定产品列表
					bindDataPList(lvDatalist);
					try {

						// Empty Html with a non-empty MFList shows the news list; empty Html
						// without MFList shows the tables; any Html shows the chart.
						if (lvDatalist.Html == null
								|| lvDatalist.Html.equals("")) {
							if (lvDatalist.MFList != null
									&& lvDatalist.MFList.size() > 0) {
								mLMask.setVisibility(View.GONE);
								mLNews.setVisibility(View.VISIBLE);
								mSvPanel.setVisibility(View.GONE);
								mLChart.setVisibility(View.GONE);
								// 加载进出口新闻列表
								ImportMfAdapter adapter = new ImportMfAdapter(
										mActivity, lvDatalist.MFList);
								mNewsList.setAdapter(adapter);
							} else {
								bindJckList(lvDatalist);
							}
						} else {
							mLNews.setVisibility(View.GONE);
							String html = lvDatalist.Html
									.replace("[jquery.min.js]",
											"js/jquery-1.7.2.min.js")
									.replace("[highstock.js]",
											"js/highstock.js").replace(
											"[highcharts.js]",
											"js/highcharts.js");
							// 每次返回需要计算
							int toolsHeight = mLChart.getHeight();
							String sourcex = html
									.replaceAll(
											"(height:\\d+)",
											"height:"
													+ 0.98
													* (toolsHeight / mChart
															.getScale()));
							// 加载图像分析
							mChart.loadDataWithBaseURL(
									"file:///android_asset/", sourcex,
									"text/html", "utf-8", null);
						}
						// Only responses to actions 1 and 4 may start a background refresh. The
						// refresh uses action 5, which this switch ignores, so a refresh never
						// triggers another.
						switch (msg.arg1) {
						case 1:
						case 4:
							if (UIHelper.Diff_Mi(30,
									lvDatalist.RetTime/* 缓存时间 */,
									lvDatalist.IsCache/* 是否缓存 */)) {
								// 更新进出口，子产品
								mParm.action = 5;
								loadlvData();
							}
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case -2:// 没数据
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case -1:// 请求异常
					((AppException) msg.obj).makeToast(mActivity);
					mLoding.setVisibility(View.GONE);
					break;
				}
			}
		};

		// Sets the starting parameters without loading. The first load starts when setPMenu checks
		// a main product 500 ms after initPCatalog builds the row.
		mParm.AppId = 8;
		mParm.T = "data";
		mParm.action = 1;
		initPCatalog(pList);
	}

	/** 主产品列表 **/
	public void initPCatalog(List<ProductItem> mpList) {
		// Selects the product whose ProdId equals the intent's CpId extra, or index 0 if none
		// match. A null or empty list builds nothing and starts no load, and any exception is
		// silently dropped.
		try {
			int index = 0;
			String cpid = mActivity.getIntent().getStringExtra("CpId");
			if (mpList != null && mpList.size() > 0) {
				rg_plist_big.removeAllViews();
				for (int i = 0; i < mpList.size(); i++) {
					final ProductItem item = mpList.get(i);
					final RadioButton rbt = UIHelper.GetRBtn(mActivity, 1);
					rbt.setText(item.ProdName);
					rbt.setTag(item);// 把产品ProductItem放入属性
					rg_plist_big.addView(rbt);
					if (item.ProdId.equals(cpid)) {
						index = i;
					}
					rbt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton btn,
								boolean isCheck) {
							if (isCheck) {
								rg_plist_small.removeAllViews();
								// Scrolls so the chosen button's left edge sits a third of the
								// window width from the visible left edge. For example, scrollX
								// 100, width 900 and button left 700 give 700 - 400 = 300, leaving
								// the button 300 px in.
								int right = mHsv.getScrollX() + window_width
										/ 3;
								mHsv.smoothScrollBy(rbt.getLeft() - right, 0);
								// Reached through the class name, so RightPageNav sees the current
								// main product id.
								RightPageNav.mCpid = item.ProdId;
								mParm.CpId = item.ProdId;
								// Date and ProdId are cleared so the new main product is not
								// filtered by the previous sub-product; mProductInit makes its
								// response rebuild the sub-product row.
								mParm.Date = "";
								mParm.ProdId = "";
								mParm.action = 4;
								mProductInit = true;
								loadlvData();
							}
						}
					});
				}
				final int selectedIndex = index;
				// The delay gives the row time to be laid out before setPMenu reads the button's
				// left position and checks it, which fires the listener above and the first load.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setPMenu(selectedIndex);
					}
				}, 500);// 设置延迟
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 异步加载进出口列表接口数据
	 */
	void loadlvData() {
		// isRefresh is true only for action 5. Actions 1 and 4 show the mask and restart the
		// animation from its first frame; a refresh leaves the current view untouched.
		mParm.isRefresh = false;
		switch (mParm.action) {
		case 1:// 开始加载(首先)
		case 4:// 分页加载(每个列表类型加载的第一页)
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 5:// 刷新
			mParm.isRefresh = true;
			break;
		}

		// The action is copied now, so a selection that changes mParm.action before the reply
		// arrives does not change how this reply is handled.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ImportResult lvData = mAppContext.getImportResult(mParm);
					msg.what = lvData == null ? -2 : 1;
					msg.obj = lvData;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 进出口绑定列表
	 * 
	 * @param lvDatalist
	 */
	void bindJckList(ImportResult lvDatalist) {
		// Builds both tables the same way: a header row from Tableinfo, then the data rows, then a
		// total row of quantity and price. The header and total rows are inserted into the
		// response's own lists.
		try {
			mSvPanel.setVisibility(View.VISIBLE);
			mLMask.setVisibility(View.GONE);
			mLChart.setVisibility(View.GONE);
			mLNews.setVisibility(View.GONE);
			// Clearing first makes each bind replace the previous rows instead of appending to
			// them.
			mLImport.removeAllViews();
			mLExport.removeAllViews();

			// 绑定进口列表数据
			List<List<String>> list = new ArrayList<List<String>>();
			if (lvDatalist.Datalist_import != null) {
				mImport.setText(lvDatalist.Date_import + "进口数据");
				list = lvDatalist.Datalist_import;
				list.add(0, lvDatalist.Tableinfo_import);
				List<String> obj = new ArrayList<String>();
				obj.add("总计");
				obj.add(lvDatalist.DataTotalQuantity_import);
				obj.add(lvDatalist.DataTotalPrice_import);
				list.add(obj);
				LinearLayout layout;
				int k = 0;
				for (List<String> item : list) {
					layout = (LinearLayout) View.inflate(mActivity,
							R.layout.title_list_item, null);
					// Row 0 uses the header layout with white text. Middle rows with even index
					// are shaded, and the last row's colour follows the list size parity, which is
					// also its own index parity. For example, a header, three data rows and a
					// total give five rows; the total row is at index 4.
					if (k == 0) {
						layout = (LinearLayout) View.inflate(mActivity,
								R.layout.title_list_header, null);
					} else if (k == list.size() - 1) {
						if (list.size() % 2 == 0) {
							layout.setBackgroundColor(0xFFFFFFF0);
						} else {
							layout.setBackgroundColor(0xFFCCCCC0);
						}
					} else if (k % 2 == 0) {
						layout.setBackgroundColor(0xFFCCCCCC);
					}
					TextView tv;
					// Each row gets one cell per string in its own list, so rows may differ in
					// cell count.
					for (int i = 0; i < item.size(); i++) {
						String et = item.get(i);
						tv = new TextView(mActivity);
						tv.setText(et);
						if (k == 0) {
							tv.setTextColor(0xFFFFFFFF);
						} else {
							tv.setTextColor(0xFF010101);
						}
						// Width MATCH_PARENT, height WRAP_CONTENT and equal weight 1
						// give every cell in a row the same share of width.
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						tv.setLayoutParams(p);
						layout.addView(tv);
					}
					mLImport.addView(layout);
					k++;
				}
			}

			// 绑定出口列表数据
			if (lvDatalist.Datalist_export != null) {
				mExport.setText(lvDatalist.Date_export + "出口数据");
				list = lvDatalist.Datalist_export;
				list.add(0, lvDatalist.Tableinfo_export);
				List<String> obj = new ArrayList<String>();
				obj.add("总计");
				obj.add(lvDatalist.DataTotalQuantity_export);
				obj.add(lvDatalist.DataTotalPrice_export);
				list.add(obj);
				LinearLayout layout;
				int k = 0;
				for (List<String> item : list) {
					layout = (LinearLayout) View.inflate(mActivity,
							R.layout.title_list_item, null);
					if (k == 0) {
						layout = (LinearLayout) View.inflate(mActivity,
								R.layout.title_list_header, null);
					} else if (k == list.size() - 1) {
						if (list.size() % 2 == 0) {
							layout.setBackgroundColor(0xFFFFFFF0);
						} else {
							layout.setBackgroundColor(0xFFCCCCC0);
						}
					} else if (k % 2 == 0) {
						layout.setBackgroundColor(0xFFCCCCCC);
					}
					TextView tv;
					for (int i = 0; i < item.size(); i++) {
						String et = item.get(i);
						tv = new TextView(mActivity);
						tv.setText(et);
						if (k == 0) {
							tv.setTextColor(0xFFFFFFFF);
						} else {
							tv.setTextColor(0xFF010101);
						}
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						tv.setLayoutParams(p);
						layout.addView(tv);
					}
					mLExport.addView(layout);
					k++;
				}
			}
			// Returns the panel to the top after rebuilding, so a new product does not open
			// mid-scroll.
			mSvPanel.scrollTo(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定子产品列表
	 * 
	 * @param lvDatalist
	 */
	void bindDataPList(ImportResult lvDatalist) {
		try {
			// 绑定子产品列表
			if (lvDatalist.ProductList != null
					&& lvDatalist.ProductList.size() > 0) {
				mPmenu.setVisibility(View.VISIBLE);
				// When the response has no sub-products, the row is hidden and mProductInit stays
				// true, so a later response that has them still builds the row.
				if (mProductInit) {
					rg_plist_small.removeAllViews();
					int k = 0;
					for (final ProductItem item : lvDatalist.ProductList) {
						final RadioButton rbt = UIHelper.GetRBtn(mActivity, 2);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_plist_small.addView(rbt);
						// The first button is checked before its listener is attached, so building
						// the row does not start a load.
						rbt.setChecked(k == 0);
						rbt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton btn,
									boolean isCheck) {
								if (isCheck) {
									// Keeps the main product's CpId and narrows the request to
									// this sub-product with a first-page load.
									mParm.ProdId = item.ProdId;
									mParm.action = 4;
									loadlvData();
								}
							}
						});
						k++;
					}
					mProductInit = false;
				}
			} else {
				mPmenu.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置进口典产品滑动
	 * 
	 * @param index
	 *            产品的索引
	 */
	public void setPMenu(int index) {
		try {
			// Uses the same one-third offset as the main product listener. toggle checks the
			// button, which starts its load; an index outside the row gives no child, and the
			// exception is dropped.
			int right = mHsv.getScrollX() + window_width / 3;
			RadioButton rbtn = (RadioButton) rg_plist_big.getChildAt(index);
			mHsv.smoothScrollBy(rbtn.getLeft() - right, 0);
			rbtn.toggle();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回
			Intent mIntent = new Intent(mActivity, MainActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			mActivity.finish();
			break;
		case R.id.btn_islogin:// 头部登录按钮
			// 点击跳转页面事件
			UIHelper.showLogin(mActivity);
			break;
		}
	}
}
