/*
 * Runs the app's main screen: three tabs laid out side by side in a ScrollLayout, picked through
 * footer radio buttons, plus header, settings and shortcut buttons that open other screens. Every
 * load copies the current request action, runs the AppContext call on a new thread, and posts a
 * Message to that tab's Handler, with arg1 holding the action and what holding the outcome (1
 * result, -2 null result, -1 AppException). The handlers run on the main looper and rebuild that
 * tab's views, so only they touch views and the list data. The three ParmRequst objects are shared
 * state: the UI thread sets Page and action before each load, and the worker thread then reads
 * them. While the activity is resumed, a timer polls AppContext.checkNew and mMsgHandler shows
 * badge dots for tabs and settings that have updates.
 */
package cn.com.sylenor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.AppManager;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.MyPagerAdapter;
import cn.com.sylenor.adapters.NewsScKxAdapter;
import cn.com.sylenor.bean.BaseItem;
import cn.com.sylenor.bean.MainResult;
import cn.com.sylenor.bean.MenuItem;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.PicItem;
import cn.com.sylenor.bean.UpdateResult;
import cn.com.sylenor.common.BitmapManager2;
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.utils.ReadState;
import cn.com.sylenor.widget.BadgeView;
import cn.com.sylenor.widget.MyRefreshView;
import cn.com.sylenor.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves the header, the settings button and the shortcut buttons of tabs 1 and 2,
 * dispatching on view id. One onHeaderRefresh serves all three refresh views and picks its work
 * from mCurSel, not from which view fired.
 */
@SuppressLint("SimpleDateFormat")
public class MainActivity extends BaseActivity implements View.OnClickListener,
		MyRefreshView.OnHeaderRefreshListener {
	
	private Activity activity;
	/**
	 * Application object cast to AppContext; every network call and every login or subscription
	 * flag read here goes through it.
	 */
	private AppContext appContext;
	
	/**
	 * mCurSel is the index of the tab currently shown (0 index, 1 business, 2 analyze). parmMain,
	 * parmKx and parmXh hold the request state for those tabs.
	 */
	int mCurSel = 0;
	ParmRequst parmMain = new ParmRequst();
	ParmRequst parmKx = new ParmRequst();
	ParmRequst parmXh = new ParmRequst();

	LinearLayout mFooter;
	LinearLayout mLCjMore;
	LinearLayout mIBtn_1;
	LinearLayout mIBtn_2;
	LinearLayout mLBase;
	LinearLayout mLBase2;
	LinearLayout mLHots;
	LinearLayout mLHXh;
	LinearLayout mLHKx;
	LinearLayout mLHLogin;
	LinearLayout mLFinances;
	LinearLayout mLMask_Kx;
	LinearLayout mLMask_Xh;
	LinearLayout mDots;

	MyRefreshView refFinance;
	MyRefreshView refKxNews;
	MyRefreshView refXhNews;
	
	/**
	 * One radio button per ScrollLayout screen, taken from the footer's children in the same
	 * order; each button's tag holds its screen index.
	 */
	RadioButton mButtons[];
	ScrollLayout mSL;
	private LayoutInflater mInflater;

	RadioButton fbIndex;
	RadioButton fbBusiness;
	RadioButton fbAnalyze;
	Button fbSetting;
	ImageView imgLoadingKx;
	ImageView imgLoadingXh;
	ImageView imgRefreshKx;
	ImageView imgRefreshXh;
	ProgressBar progressKx;
	ProgressBar progressXh;

	Button btn_kx;
	Button btn_hq;
	Button btn_yjj;
	Button btn_zst;
	Button btn_xh;
	Button btn_lr;
	Button btn_cx;
	Button btn_jck;
	RelativeLayout mRindex_1;
	RelativeLayout mRindex_2;

	TextView tvHelpKx;
	TextView tvHelpXh;
	WebView mWv1;
	WebView mWv2;

	/**
	 * These are static, so each new MainActivity replaces them in initBadgeView; mMsgHandler shows
	 * them and the tab refresh paths hide them.
	 */
	static BadgeView bv_main;
	static BadgeView bv_business;
	static BadgeView bv_analyze;
	static BadgeView bv_set;

	NewsScKxAdapter adapterSckx;
	NewsScKxAdapter adapterXhfx;
	AnimationDrawable animKx;
	AnimationDrawable animXh;
	ListView lv_sckx;
	ListView lv_xhfx;

	/**
	 * Backing list handed to MyPagerAdapter; bindMian clears and refills it and then notifies the
	 * adapter.
	 */
	private List<View> listViews = new ArrayList<View>();
	ViewPager myViewPager;
	MyPagerAdapter myAdapter;
	TextView tv_title;
	/**
	 * Kept index-aligned with listViews and with the children of mDots, because all three are
	 * rebuilt together in bindMian.
	 */
	private List<PicItem> mPicItems = new ArrayList<PicItem>();

	/**
	 * Created in initData on the UI thread, so their handleMessage runs on the main looper even
	 * though worker threads send to them.
	 */
	Handler mainHandler;
	Handler kxHandler;
	Handler xhHandler;

	/**
	 * Login state seen by the last checkUserState; onNewIntent compares it with AppContext to
	 * notice a change.
	 */
	boolean isLogin;
	boolean isMainLoaded;

	/**
	 * Backing lists of the two NewsScKxAdapter instances; only the handlers change them, always
	 * followed by notifyDataSetChanged.
	 */
	private List<NewsItem> lvKxData = new ArrayList<NewsItem>();
	private List<NewsItem> lvXhData = new ArrayList<NewsItem>();

	/**
	 * Shown in the tab masks and as a toast whenever a load or shortcut is refused for lack of
	 * subscription.
	 */
	String sTip = "您没有订阅或者订阅的产品已经过期！";
	
	/**
	 * True for 2000 ms after one back press; a second back press inside that window exits the app.
	 */
	boolean isQuit = false;
	private Timer timer = new Timer();
	/**
	 * Created anew in each onResume and cancelled in onPause, so polling only runs while the
	 * screen is in front.
	 */
	private Timer mMsgTimer;
	
	/**
	 * Handles checkNew results. Only what 1 is handled; -1 and -2 fall to the default branch and
	 * are dropped.
	 */
	private Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: 
				try {
					UpdateResult data = (UpdateResult) msg.obj;
					if (data.IsSuccess) {
						// MenuItem aid values 7, 1 and 4 match the AppIds that initData gives
						// parmMain, parmKx and parmXh, so each badge marks the tab whose feed has
						// updates; any other aid is ignored.
						for (MenuItem Item : data.List) {
							if (Item.AppUpdatenum > 0) {
								switch (Item.getAid()) {
								case 7:
									bv_main.show();
									break;
								case 1:
									bv_business.show();
									break;
								case 4:
									bv_analyze.show();
									break;
								default:
									break;
								}
							}
						}
						// A non-null NewSoftVersion marks the settings button and stores the
						// version name under the NewVersionName property.
						if (data.NewSoftVersion != null) {
							bv_set.show();
							appContext.setProperty("NewVersionName", data.NewSoftVersion.getVersionName());
						}					
					}
				} catch (Exception e) {
				}
				// Any exception in this branch, for example a null List, drops the rest of this
				// message with no other effect.
				break;
			default:  
				break;  
			}  

		};
	};  
	
	/**
	 * Order matters here. The views must exist before initData, because its handlers and the first
	 * loadMainData write into them. checkUserState clears isMainLoaded before the first result can
	 * arrive on this looper, and bindMian then sets it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		this.activity = this;
		this.appContext = (AppContext) getApplication();
		// Login info is loaded before any isLogin call below, including the one in checkUserState.
		this.appContext.initLoginInfo();
		// A missing connection only shows a toast; the first load still starts and reports its own
		// failure.
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.lan_network_error);
		mInflater = LayoutInflater.from(MainActivity.this);
		// initPageScroll installs listeners that read fields initView assigns later. This is fine
		// because those listeners fire only on later user or scroll events.
		initPageScroll();
		initView();
		initData();
		checkUserState();
	}

	/**
	 * initBadgeView has to run last, because each BadgeView is built on one of the footer buttons
	 * found above.
	 */
	void initView() {
		mLHLogin = (LinearLayout) findViewById(R.id.main_header_state);
		mLHLogin.setOnClickListener(this);
		fbIndex = (RadioButton) findViewById(R.id.main_footbar_index);
		fbBusiness = (RadioButton) findViewById(R.id.main_footbar_business);
		fbAnalyze = (RadioButton) findViewById(R.id.main_footbar_analyze);
		fbSetting = (Button) findViewById(R.id.main_footbar_set);
		fbSetting.setOnClickListener(this);
		initMainView();
		initBusinessView();
		initAnalyzeView();
		initBadgeView();
	}

	/**
	 * The pager starts empty, since listViews has no pages until bindMian fills it from a main
	 * result.
	 */
	void initMainView() {
		refFinance = (MyRefreshView) findViewById(R.id.main_pull_refresh_view);
		refFinance.setOnHeaderRefreshListener(this);
		mLCjMore = (LinearLayout) findViewById(R.id.linear_finance_more);
		mLCjMore.setOnClickListener(this);
		mLBase = (LinearLayout) findViewById(R.id.linear_baseinfo);
		mLBase.setOnClickListener(this);
		mLBase2 = (LinearLayout) findViewById(R.id.main_index);
		mLHots = (LinearLayout) findViewById(R.id.frame_linear_toplist);
		mLFinances = (LinearLayout) findViewById(R.id.frame_linear_news);
		mDots = (LinearLayout) findViewById(R.id.linear_dot);
		myViewPager = (ViewPager) findViewById(R.id.vp);
		tv_title = (TextView) findViewById(R.id.tv_title);
		myAdapter = new MyPagerAdapter(listViews);
		myViewPager.setAdapter(myAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int curr) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Sets the title and focused dot for the new page. It relies on mDots having one child
			// per entry of mPicItems; with no pictures it does nothing.
			public void onPageSelected(int curr) {
				if (mPicItems.size() != 0) {
					tv_title.setText(mPicItems.get(curr).Title);
					for (int k = 0; k < mPicItems.size(); k++) {
						if (k == curr) {
							mDots.getChildAt(curr).setBackgroundResource(
									R.drawable.dot_focused);
						} else {
							mDots.getChildAt(k).setBackgroundResource(
									R.drawable.dot_normal);
						}
					}
				} 
			}
		});
	}

	void initBusinessView() {
		progressKx = (ProgressBar) findViewById(R.id.news_business_refresh_progress);
		imgRefreshKx = (ImageView) findViewById(R.id.news_business_refresh);
		// Swaps the refresh icon for the spinner and starts a header refresh. refKxNews is
		// assigned further down, but it is only read on a click. kxHandler swaps the icon and
		// spinner back after any message.
		imgRefreshKx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressKx.setVisibility(View.VISIBLE);
				imgRefreshKx.setVisibility(View.INVISIBLE);
				refKxNews.headerRefreshing();
			}
		});

		imgLoadingKx = (ImageView) findViewById(R.id.img_business_loading);
		tvHelpKx = (TextView) findViewById(R.id.tv_business_help);
		// The cast assumes the loading image's drawable is an AnimationDrawable; loadKxData
		// restarts it.
		animKx = (AnimationDrawable) imgLoadingKx.getDrawable();

		mRindex_1 = (RelativeLayout) findViewById(R.id.business_inc_index);
		mIBtn_1 = (LinearLayout) mRindex_1.findViewById(R.id.btn_index);
		mIBtn_1.setOnClickListener(this);
		mWv1 = (WebView) mRindex_1.findViewById(R.id.web_content);
		mWv1.getSettings().setJavaScriptEnabled(true);

		btn_kx = (Button) findViewById(R.id.business_kx);
		btn_hq = (Button) findViewById(R.id.business_hq);
		btn_yjj = (Button) findViewById(R.id.business_yjj);
		btn_zst = (Button) findViewById(R.id.business_zst);

		lv_sckx = (ListView) findViewById(R.id.list_business_news);
		adapterSckx = new NewsScKxAdapter(this, lvKxData);
		lv_sckx.setAdapter(adapterSckx);
		// The NewsItem is read from the tag of the row's title view, and a row without one is
		// ignored. The item gets parmKx.AppId (1) before the detail screen opens, and its title
		// turns LISTITEM_CURR.
		lv_sckx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int curr,
					long l) {
				TextView tv = (TextView) v.findViewById(R.id.tv_title);
				NewsItem item = (NewsItem) tv.getTag();
				if (item != null) {
					tv.setTextColor(Colors.LISTITEM_CURR);
					item.AppId = parmKx.AppId;
					UIHelper.showNewsDetail(activity, item);
				}
			}
		});

		mLMask_Kx = (LinearLayout) findViewById(R.id.linear_business_mask);
		refKxNews = (MyRefreshView) findViewById(R.id.kx_pull_refresh_view);
		refKxNews.setOnHeaderRefreshListener(this);

		btn_kx.setOnClickListener(this);
		btn_hq.setOnClickListener(this);
		btn_yjj.setOnClickListener(this);
		btn_zst.setOnClickListener(this);
	}

	void initAnalyzeView() {
		progressXh = (ProgressBar) findViewById(R.id.news_analyze_head_progress);
		imgRefreshXh = (ImageView) findViewById(R.id.news_analyze_refresh);
		// Same icon and spinner swap as tab 1, driving refXhNews; xhHandler restores both.
		imgRefreshXh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressXh.setVisibility(View.VISIBLE);
				imgRefreshXh.setVisibility(View.INVISIBLE);
				refXhNews.headerRefreshing();
			}
		});

		imgLoadingXh = (ImageView) findViewById(R.id.img_analyze_loading);
		tvHelpXh = (TextView) findViewById(R.id.tv_analyze_help);
		animXh = (AnimationDrawable) imgLoadingXh.getDrawable();
		btn_xh = (Button) findViewById(R.id.analyze_xh);
		btn_lr = (Button) findViewById(R.id.analyze_lr);
		btn_cx = (Button) findViewById(R.id.analyze_cx);
		btn_jck = (Button) findViewById(R.id.analyze_jck);
		mRindex_2 = (RelativeLayout) findViewById(R.id.analyze_inc_index);
		mIBtn_2 = (LinearLayout) mRindex_2.findViewById(R.id.btn_index);
		mIBtn_2.setOnClickListener(this);
		mWv2 = (WebView) mRindex_2.findViewById(R.id.web_content);
		mWv2.getSettings().setJavaScriptEnabled(true);

		lv_xhfx = (ListView) findViewById(R.id.list_analyze_news);
		adapterXhfx = new NewsScKxAdapter(this, lvXhData);
		lv_xhfx.setAdapter(adapterXhfx);
		// Same as the tab 1 list, but the item is stamped with parmXh.AppId (4).
		lv_xhfx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int curr,
					long l) {
				TextView tv = (TextView) v.findViewById(R.id.tv_title);
				NewsItem item = (NewsItem) tv.getTag();
				if (item != null) {
					tv.setTextColor(Colors.LISTITEM_CURR);
					item.AppId = parmXh.AppId;
					UIHelper.showNewsDetail(activity, item);
				}
			}
		});

		mLMask_Xh = (LinearLayout) findViewById(R.id.linear_analyze_mask);
		refXhNews = (MyRefreshView) findViewById(R.id.fx_pull_refresh_view);
		refXhNews.setOnHeaderRefreshListener(this);

		btn_xh.setOnClickListener(this);
		btn_lr.setOnClickListener(this);
		btn_cx.setOnClickListener(this);
		btn_jck.setOnClickListener(this);
	}

	/**
	 * Builds four identical 15 by 15 dot badges, right-aligned with a 15 margin on their footer
	 * buttons; they stay hidden until show is called.
	 */
	void initBadgeView() {
		bv_main = new BadgeView(this, fbIndex);
		bv_main.setBackgroundResource(R.drawable.dot_badge);
		bv_main.setGravity(Gravity.RIGHT);
		bv_main.setHeight(15);
		bv_main.setWidth(15);
		bv_main.setBadgeMargin(15);
		bv_business = new BadgeView(this, fbBusiness);
		bv_business.setBackgroundResource(R.drawable.dot_badge);
		bv_business.setGravity(Gravity.RIGHT);
		bv_business.setHeight(15);
		bv_business.setWidth(15);
		bv_business.setBadgeMargin(15);
		bv_analyze = new BadgeView(this, fbAnalyze);
		bv_analyze.setBackgroundResource(R.drawable.dot_badge);
		bv_analyze.setGravity(Gravity.RIGHT);
		bv_analyze.setHeight(15);
		bv_analyze.setWidth(15);
		bv_analyze.setBadgeMargin(15);
		bv_set = new BadgeView(this, fbSetting);
		bv_set.setBackgroundResource(R.drawable.dot_badge);
		bv_set.setGravity(Gravity.RIGHT);
		bv_set.setHeight(15);
		bv_set.setWidth(15);
		bv_set.setBadgeMargin(15);
	}

	/**
	 * Builds the three handlers, sets up the request parameters, then loads tab 0 only. Tabs 1 and
	 * 2 first load when shown, because their lists are empty at that point.
	 */
	private void initData() {
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				// For a refresh (arg1 2), the header animation stops before the outcome is
				// checked, so it also stops on failure.
				try {
					switch (msg.arg1) {
					case 2:
						refFinance.onHeaderRefreshCompleteT();
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}

				// Only a successful result with a non-null List is bound; for tab 0, -1 and -2
				// change nothing on screen.
				switch (msg.what) {
				case 1:
					try {
						MainResult data = (MainResult) msg.obj;
						if (data.IsSuccess && data.List != null) {
							switch (msg.arg1) {
							case 1:
							case 4:
								// After an initial load (action 1 or 4), a true Diff_Mi(3,
								// RetTime, IsCache) starts one follow-up load with action 5. The
								// current data is still bound first. The follow-up's reply carries
								// arg1 5, so it never starts another.
								if (UIHelper.Diff_Mi(3, data.RetTime,
										data.IsCache)) {
									parmMain.action = 5;
									loadMainData();
								}
								break;
							}
							bindMian(data);
						}
					} catch (Exception e) {
					}
					break;
				}
			}
		};

		// Result handler for tab 1. Its steps: update the list or mask by outcome, maybe start a
		// follow-up, then always restore the refresh controls.
		kxHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						NewsResult data = (NewsResult) msg.obj;
						if (data.IsSuccess) {
							if (data.List != null) {
								mLMask_Kx.setVisibility(View.GONE);
								// Actions 1, 2, 4 and 5 replace the whole list, scroll to the top
								// and rebuild the marquee from the same result.
								switch (msg.arg1) {
								case 1:
								case 2:
								case 5:
								case 4:
									lvKxData.clear();
									lvKxData.addAll(data.List);
									adapterSckx.notifyDataSetChanged();
									lv_sckx.setSelection(0);
									bindMarquess(data, 1);
									break;
								default:
									// Any other action merges instead: each incoming item whose
									// NewsId is not already in the list gets appended. For
									// example, if the list holds A and B and the result is B and
									// C, only C is added. Each item is compared against the whole
									// list.
									boolean b = true;
									int i = 0;
									for (NewsItem item : data.List) {
										b = true;
										for (NewsItem item2 : lvKxData) {
											if (item.NewsId
													.equals(item2.NewsId)) {
												b = false;
												break;
											}
										}
										if (b) {
											switch (msg.arg1) {
											case 2:
											case 5:
												lvKxData.add(i, item);
												i++;
												break;
											default:
												lvKxData.add(item);
												break;
											}

										}
									}
									adapterSckx.notifyDataSetChanged();
									break;
								}
								// The same follow-up rule as tab 0, with the page also reset to 1
								// first.
								switch (msg.arg1) {
								case 1:
								case 4:
									if (UIHelper.Diff_Mi(3, data.RetTime,
											data.IsCache)) {
										parmKx.Page = 1;
										parmKx.action = 5;
										loadKxData();
									}
									break;
								}
							}
						} else {
							tvHelpKx.setText(data.Description);
							imgLoadingKx.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
					break;
				// -1 means getNewsList threw AppException, and -2 means it returned null; both
				// show the mask with a matching message.
				case -1:
					mLMask_Kx.setVisibility(View.VISIBLE);
					tvHelpKx.setText(R.string.http_exception_error);
					imgLoadingKx.setVisibility(View.GONE);
					break;
				case -2:
					mLMask_Kx.setVisibility(View.VISIBLE);
					tvHelpKx.setText(R.string.json_parser_null);
					imgLoadingKx.setVisibility(View.GONE);
					break;
				}
				// This part runs for every message, including the what 0 message from the
				// not-subscribed branch of loadKxData, so the spinner and pull header are always
				// reset. Actions 1, 2, 4 and 5 end the header refresh.
				try {
					progressKx.setVisibility(View.GONE);
					imgRefreshKx.setVisibility(View.VISIBLE);
					switch (msg.arg1) {
					case 1:
					case 4:
					case 5:
						refKxNews.onHeaderRefreshCompleteT();
						break;
					case 2:
						refKxNews.onHeaderRefreshCompleteT();
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};

		// Mirror of kxHandler for tab 2, using lvXhData, adapterXhfx, the tab 2 mask and WebView
		// index 2.
		xhHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						NewsResult data = (NewsResult) msg.obj;
						if (data.IsSuccess) {
							if (data.List != null) {
								mLMask_Xh.setVisibility(View.GONE);
								switch (msg.arg1) {
								case 1:
								case 2:
								case 5:
								case 4:
									lvXhData.clear();
									lvXhData.addAll(data.List);
									adapterXhfx.notifyDataSetChanged();
									lv_xhfx.setSelection(0);
									bindMarquess(data, 2);
									break;
								default:
									boolean b = true;
									int i = 0;
									for (NewsItem item : data.List) {
										b = true;
										for (NewsItem item2 : lvXhData) {
											if (item.NewsId
													.equals(item2.NewsId)) {
												b = false;
												break;
											}
										}
										if (b) {
											switch (msg.arg1) {
											case 2:
											case 5:
												lvXhData.add(i, item);
												i++;
												break;
											default:
												lvXhData.add(item);
												break;
											}
										}
									}
									adapterXhfx.notifyDataSetChanged();
									break;
								}
								switch (msg.arg1) {
								case 1:
								case 4:
									if (UIHelper.Diff_Mi(3, data.RetTime,
											data.IsCache)) {
										parmXh.Page = 1;
										parmXh.action = 5;
										loadXhData();
									}
									break;
								default:
									break;
								}
							}
						} else {
							tvHelpXh.setText(data.Description);
							imgLoadingXh.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
					break;
				case -1:
					mLMask_Xh.setVisibility(View.VISIBLE);
					tvHelpXh.setText(R.string.http_exception_error);
					imgLoadingXh.setVisibility(View.GONE);
					break;
				case -2:
					mLMask_Xh.setVisibility(View.VISIBLE);
					tvHelpXh.setText(R.string.json_parser_null);
					imgLoadingXh.setVisibility(View.GONE);
					break;
				}

				try {
					progressXh.setVisibility(View.GONE);
					imgRefreshXh.setVisibility(View.VISIBLE);
					switch (msg.arg1) {
					case 1:
					case 4:
					case 5:
						refXhNews.onHeaderRefreshCompleteT();
						break;
					case 2:
						refXhNews.onHeaderRefreshCompleteT();
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		};

		// The AppIds are what the list calls and mMsgHandler key on. Tab 0 asks for 5 items per
		// page, the news tabs for 10.
		parmMain.AppId = 7;
		parmMain.Page = 1;
		parmMain.PerPage = 5;
		parmMain.action = 1;

		parmKx.AppId = 1;
		parmKx.Page = 1;
		parmKx.PerPage = 10;
		parmKx.action = 1;

		parmXh.AppId = 4;
		parmXh.Page = 1;
		parmXh.PerPage = 10;
		parmXh.action = 1;

		loadMainData();
	}

	/**
	 * Actions 2, 3 and 5 send isRefresh true and every other action sends false. It then fetches
	 * on a new thread and posts to mainHandler.
	 */
	private void loadMainData() {
		try {
			parmMain.isRefresh = false;
			switch (parmMain.action) {
			case 2:
			case 3:
			case 5:
				parmMain.isRefresh = true;
				break;
			default:
				break;
			}

			final int action = parmMain.action;
			new Thread() {
				public void run() {
					Message msg = new Message();
					// The action is copied into the message so the handler can tell an initial
					// load from a refresh, even if parmMain.action is reassigned later.
					msg.arg1 = action;
					try {
						// Runs on the worker thread and reads the shared parmMain, so no view may
						// be touched until mainHandler takes over.
						MainResult data = appContext.getMainList(parmMain);
						msg.what = data == null ? -2 : 1;
						msg.obj = data;
					} catch (AppException e) {
						msg.what = -1;
						msg.obj = e;
					}
					mainHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
		}
	}

	private void loadKxData() {
		try {
			// A load only goes out for a logged-in user or when AC_SQRss is "1"; otherwise the
			// else branch shows sTip.
			if (appContext.isLogin() || appContext.AC_SQRss.equals("1")) {
				parmKx.isRefresh = false;
				switch (parmKx.action) {
				case 2:
				case 3:
				case 5:
					parmKx.isRefresh = true;
					break;
				case 1:
				case 4:
					// Only the initial actions 1 and 4 show the full-screen mask and loading
					// animation. AnimationDrawable.start does nothing while running, so stop comes
					// first to restart from the first frame.
					mLMask_Kx.setVisibility(View.VISIBLE);
					imgLoadingKx.setVisibility(View.VISIBLE);
					tvHelpKx.setText("");
					animKx.stop();
					animKx.start();
					break;
				default:
					break;
				}

				final int action = parmKx.action;
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.arg1 = action;
						try {
							NewsResult data = appContext.getNewsList(parmKx);
							msg.what = data == null ? -2 : 1;
							msg.obj = data;
						} catch (AppException e) {
							msg.what = -1;
							msg.obj = e;
						}
						kxHandler.sendMessage(msg);
					}
				}.start();
			} else {
				mLMask_Kx.setVisibility(View.VISIBLE);
				imgLoadingKx.setVisibility(View.GONE);
				tvHelpKx.setText(sTip);
				// No request is sent, but a what 0 message carrying the action still goes to
				// kxHandler so the refresh controls reset.
				kxHandler.obtainMessage(0, parmKx.action, 0).sendToTarget();
			}
		} catch (Exception e) {
		}
	}

	private void loadXhData() {
		try {
			// Same gate as loadKxData, but using AC_FXRss for tab 2.
			if (appContext.isLogin() || appContext.AC_FXRss.equals("1")) {
				parmXh.isRefresh = false;
				switch (parmXh.action) {
				case 2:
				case 3:
				case 5:
					parmXh.isRefresh = true;
					break;
				case 1:
				case 4:
					mLMask_Xh.setVisibility(View.VISIBLE);
					imgLoadingXh.setVisibility(View.VISIBLE);
					tvHelpXh.setText("");
					animXh.stop();
					animXh.start();
					break;
				default:
					break;
				}

				final int action = parmXh.action;
				new Thread() {
					public void run() {
						Message msg = new Message();
						msg.arg1 = action;
						try {
							NewsResult data = appContext.getNewsList(parmXh);
							msg.what = data == null ? -2 : 1;
							msg.obj = data;
						} catch (AppException e) {
							msg.what = -1;
							msg.obj = e;
						}
						xhHandler.sendMessage(msg);
					}
				}.start();
			} else {
				mLMask_Xh.setVisibility(View.VISIBLE);
				imgLoadingXh.setVisibility(View.GONE);
				tvHelpXh.setText(sTip);
				xhHandler.obtainMessage(0, parmXh.action, 0).sendToTarget();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Assumes the footer has at least as many RadioButton children as mSL has screens, in the same
	 * order; otherwise the cast or index fails.
	 */
	private void initPageScroll() {
		mSL = (ScrollLayout) findViewById(R.id.main_scrolllayout);
		mFooter = (LinearLayout) findViewById(R.id.main_panel_footer);
		int mViewCount = mSL.getChildCount();
		mButtons = new RadioButton[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mButtons[i] = (RadioButton) mFooter.getChildAt(i);
			mButtons[i].setTag(i);
			mButtons[i].setChecked(false);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// Tapping the tab already shown starts a pull refresh on it instead of
					// scrolling.
					if (mCurSel == pos) {
						switch (pos) {
						case 1:
							refKxNews.headerRefreshing();
							break;
						case 2:
							refXhNews.headerRefreshing();
							break;
						default:
							refFinance.headerRefreshing();
							break;
						}
					} else {
						mSL.snapToScreen(pos);
					}
				}
			});
		}
		mCurSel = 0;
		mButtons[mCurSel].setChecked(true);
		// Tabs 1 and 2 load when appContext flags a change or their list is still empty. Tab 0
		// reloads only while isMainLoaded is false.
		mSL.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			@SuppressLint("NewApi")
			public void OnViewChange(int curr) {
				switch (curr) {
				case 1:
					if (appContext.isChangeKx || lvKxData.isEmpty()) {
						parmKx.Page = 1;
						parmKx.action = 1;
						loadKxData();
						bv_business.hide();
					}
					break;
				case 2:
					if (appContext.isChangeXh || lvXhData.isEmpty()) {
						parmXh.Page = 1;
						parmXh.action = 1;
						loadXhData();
						bv_analyze.hide();
					}
					break;
				default:
					if (!isMainLoaded) {
						parmMain.Page = 1;
						parmMain.action = 1;
						loadMainData();
					}
					break;
				}
				// mCurSel changes only after the load decisions, and from then on onHeaderRefresh
				// routes to the new tab.
				for (int i = 0; i < mButtons.length; i++) {
					mButtons[i].setChecked(false);
				}
				mCurSel = curr;
				mButtons[mCurSel].setChecked(true);
			}
		});
	}

	/**
	 * Four parts each have their own try: base rows, picture pager, hot list and news list, so a
	 * failure in one leaves the others bound. isMainLoaded is set first, even if every part fails.
	 */
	void bindMian(MainResult data) {
		isMainLoaded = true;
		try {
			if (data.BaseData != null && data.BaseData.size() > 0) {
				mLBase2.removeAllViews();
				for (BaseItem Item : data.BaseData) {
					// Stops once three rows exist; for example, five base items produce three
					// rows.
					if (mLBase2.getChildCount() > 2)
						break;
					LinearLayout lv = (LinearLayout) View.inflate(activity,
							R.layout.basedata_item, null);
					lv.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
					RadioButton rbt = (RadioButton) lv
							.findViewById(R.id.btn_val);
					TextView tv = (TextView) lv.findViewById(R.id.tv_val);
					tv.setText(Item.Value);
					// A non-numeric OffsetValue throws here; the outer catch then drops the
					// remaining rows and leaves mLBase hidden if it was hidden.
					Double ld = Double.valueOf(Item.OffsetValue);
					rbt.setBackgroundColor(0);
					// Negative values get a down arrow and DIFF_DOWN, positive ones an up arrow
					// and DIFF_UP, and zero is grey with name and value joined with no separator.
					if (ld < 0.0F) {
						rbt.setText(Item.Name + " ↓ " + Item.OffsetValue);
						tv.setTextColor(Colors.DIFF_DOWN);
						rbt.setTextColor(Colors.DIFF_DOWN);
					} else if (ld > 0.0F) {
						rbt.setTextColor(Colors.DIFF_UP);
						tv.setTextColor(Colors.DIFF_UP);
						rbt.setText(Item.Name + " ↑ " + Item.OffsetValue);
					} else {
						rbt.setTextColor(0xff888888);
						tv.setTextColor(0xff888888);
						rbt.setText(Item.Name + Item.OffsetValue + "");
					}
					mLBase2.addView(lv);
				}

				mLBase.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		try {
			// mPicItems, listViews and the dots are rebuilt in one loop so index k matches across
			// all three, which onPageSelected and the click handler depend on.
			if (data.PicList != null && data.PicList.size() > 0) {
				mPicItems.clear();
				mPicItems.addAll(data.PicList);
				listViews.clear();
				mDots.removeAllViews();
				for (int i = 0; i < mPicItems.size(); i++) {
					final int k = i;
					LinearLayout ly = (LinearLayout) View.inflate(activity,
							R.layout.item_dot, null);
					// Each dot is 14 by 14 pixels with a 5 pixel left margin, since
					// LinearLayout.LayoutParams takes pixels.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
					layoutParams.leftMargin = 5;
					ly.setLayoutParams(layoutParams);
					mDots.addView(ly);
					View picView = mInflater.inflate(R.layout.item_pic, null);
					ImageView i_img = (ImageView) picView.findViewById(R.id.pic);
					ProgressBar progressBar = (ProgressBar) picView.findViewById(R.id.pBar);
					i_img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							 UIHelper.showAD(activity, mPicItems.get(k));
						}
					});
					listViews.add(picView);
					String str = mPicItems.get(i).PicImg;
					// Each picture gets its own BitmapManager2, which is given the image URL, the
					// target ImageView and that page's progress bar.
					new BitmapManager2().loadBitmap(str, i_img, progressBar);
				}
				// Marks the first dot and shows the first title. If PicList is null or empty, the
				// old pages are kept.
				if (listViews.size() > 0) {
					mDots.getChildAt(0).setBackgroundResource(
							R.drawable.dot_focused);
					tv_title.setText(mPicItems.get(0).Title);
					myAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}

		// A null HotList throws inside the loop and the catch leaves the section empty, since the
		// old rows are already removed.
		try {
			mLHots.removeAllViews();
			for (NewsItem Item : data.HotList) {
				LinearLayout lv = (LinearLayout) View.inflate(activity,
						R.layout.frame_main_finance_item, null);
				TextView title = (TextView) lv.findViewById(R.id.tv_title);
				TextView time = (TextView) lv.findViewById(R.id.tv_time);
				lv.setTag(Item);
				title.setText(Item.Title);
				time.setText(Item.Time);
				try {
					// A short time with a colon is shown red; for example "09:30" has 5 characters
					// and turns red, while any string of 6 or more characters keeps its colour.
					String t = Item.Time.trim();
					if (t.length() < 6 && t.contains(":"))
						time.setTextColor(0xffff0000);
				} catch (Exception e) {
				}
				// Items that ReadState reports as read start grey.
				if (ReadState.getInstance(activity).getState(Item.NewsId))
					title.setTextColor(0xff888888);
				// Hot items open through UIHelper.showNewsDetail with AppId 100, unlike the news
				// list below.
				lv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Item != null) {
							title.setTextColor(0xff888888);
							Item.AppId = 100;
							UIHelper.showNewsDetail(activity, Item);
						}
					}
				});
				mLHots.addView(lv);
			}
		} catch (Exception e) {
		}
		
		try {
			mLFinances.removeAllViews();
			// mainHandler only calls bindMian when List is non-null, so this loop always has a
			// list.
			for (NewsItem Item : data.List) {
				LinearLayout lv = (LinearLayout) View.inflate(activity,
						R.layout.frame_main_finance_item, null);
				TextView title = (TextView) lv.findViewById(R.id.tv_title);
				TextView time = (TextView) lv.findViewById(R.id.tv_time);
				lv.setTag(Item);
				title.setText(Item.Title);
				time.setText(Item.Time);
				try {
					String t = Item.Time.trim();
					if (t.length() < 6 && t.contains(":"))
						time.setTextColor(0xffff0000);
				} catch (Exception e) {
				}
				if (ReadState.getInstance(activity).getState(Item.NewsId))
					title.setTextColor(0xff888888);
				// Opens NewsDetailEx directly, passing news_id and app_id (parmMain.AppId, 7) as
				// extras.
				lv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (Item != null) {
							title.setTextColor(0xff888888);
							Item.AppId = parmMain.AppId;
							Intent intent = new Intent(activity,
									NewsDetailEx.class);
							intent.putExtra("news_id",
									Item.NewsId);
							intent.putExtra("app_id",
									Item.AppId);
							startActivity(intent);
						}
					}
				});
				mLFinances.addView(lv);
			}
			
		} catch (Exception e) {
		}
	}

	void bindMarquess(NewsResult data, int idx) {
		try {
			if (data.ZhiShuList != null) {
				String mHtml = "";
				// An entry with fewer than three elements throws, and the catch leaves the WebView
				// showing its old content.
				for (List<String> item : data.ZhiShuList) {
					double diff = StringUtils.toDouble(item.get(2));
					mHtml += "<u>" + htmlText(item.get(0));
					mHtml += "&nbsp;" + htmlText(item.get(1));
					if (diff > 0)
						mHtml += "&nbsp;&nbsp;<font color=\"#ff0000\">" + htmlText(item.get(2)) + "</font>";
					else if(diff < 0)
						mHtml += "&nbsp;&nbsp;<font color=\"#269500\">" + htmlText(item.get(2)) + "</font>";
					else
						mHtml += "&nbsp;" + htmlText(item.get(2));
					mHtml += "</u>&nbsp;&nbsp;&nbsp;&nbsp;";
				}
				mHtml = "<marquee>" + mHtml + "</marquee>";
				// idx 1 targets the tab 1 WebView; any other idx targets tab 2.
				if (idx == 1) {
					mWv1.loadDataWithBaseURL("file:///android_asset/", mHtml,
							"text/html", "utf-8", null);
				} else {
					mWv2.loadDataWithBaseURL("file:///android_asset/", mHtml,
							"text/html", "utf-8", null);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * String.valueOf turns a null into the text "null" before htmlEncode escapes HTML special
	 * characters, so a null cell never throws.
	 */
	private static String htmlText(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	/**
	 * Header child 0 is shown to guests and child 1 to logged-in users. Every other child stays
	 * hidden. Clearing isMainLoaded makes tab 0 reload the next time it is shown.
	 */
	void checkUserState() {
		isLogin = appContext.isLogin();
		for (int i = 0; i < mLHLogin.getChildCount(); i++) {
			mLHLogin.getChildAt(i).setVisibility(View.GONE);
		}
		// Assumes the header has at least two children.
		if (isLogin) {
			mLHLogin.getChildAt(1).setVisibility(View.VISIBLE);
		} else {
			mLHLogin.getChildAt(0).setVisibility(View.VISIBLE);
		}

		isMainLoaded = false;
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		Intent mIntent;
		// Both included index layouts use the id btn_index, so mIBtn_1 and mIBtn_2 open the same
		// DataIndex screen.
		switch (v.getId()) {
		case R.id.main_header_state:
			mIntent = new Intent(this, MemberIntro.class);
			startActivity(mIntent);
			break;
		case R.id.btn_index:
		case R.id.linear_baseinfo:
		case R.id.linear_btn_business:
			mIntent = new Intent(this, DataIndex.class);
			startActivity(mIntent);
			break;
		case R.id.linear_finance_more:
			mIntent = new Intent(this, Finance.class);
			startActivity(mIntent);
			break;
		case R.id.business_hq:
			if (GoPageSQFX(2)) {
				mIntent = new Intent(this, DataHq.class);
				startActivity(mIntent);
			}
			break;
		case R.id.business_kx:
			if (GoPageSQFX(1)) {
				mIntent = new Intent(this, NewsSckx.class);
				startActivity(mIntent);
			}
			break;
		case R.id.business_yjj:
			if (GoPageSQFX(3)) {
				mIntent = new Intent(this, DataYjj.class);
				startActivity(mIntent);
			}
			break;
		case R.id.business_zst:
			if (GoPageSQFX(4)) {
				mIntent = new Intent(this, DataZst.class);
				startActivity(mIntent);
			}
			break;
		case R.id.analyze_xh:
			if (GoPageSQFX(5)) {
				mIntent = new Intent(this, NewsXhfx.class);
				startActivity(mIntent);
			}
			break;
		case R.id.analyze_lr:
			if (GoPageSQFX(6)) {
				mIntent = new Intent(this, DataLr.class);
				startActivity(mIntent);
			}
			break;
		case R.id.analyze_cx:
			if (GoPageSQFX(7)) {
				mIntent = new Intent(this, DataCxFx.class);
				startActivity(mIntent);
			}
			break;
		case R.id.analyze_jck:
			if (GoPageSQFX(8)) {
				mIntent = new Intent(this, DataJck.class);
				startActivity(mIntent);
			}
			break;
		case R.id.main_footbar_set:
			bv_set.hide();
			mIntent = new Intent(activity, Setting.class);
			startActivity(mIntent);
			break;
		}
		// Runs for every click, including ones where GoPageSQFX refused and no activity started.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Guests are refused codes 4, 6, 7 and 8 with the lan_yk_tip toast. Codes 1 to 4 then need
	 * AC_SQRss "1" and codes 5 to 8 need AC_FXRss "1". For example, a guest with AC_SQRss "1"
	 * passes code 2 but not code 4. Any refused code, including one outside 1 to 8, shows sTip and
	 * calls MyCppx(false).
	 */
	boolean GoPageSQFX(int i) {
		if (!appContext.isLogin()) {
			switch (i) {
			case 4:
			case 6:
			case 7:
			case 8:
				UIHelper.ToastLongMsg(activity, R.string.lan_yk_tip);
				return false;
			default:
				break;
			}
		}

		boolean flag = false;
		switch (i) {
		case 1:
		case 2:
		case 3:
		case 4:
			if (appContext.AC_SQRss.equals("1")) {
				flag = true;
			}
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			if (appContext.AC_FXRss.equals("1")) {
				flag = true;
			}
			break;
		}

		if (!flag) {
			UIHelper.ToastMessage(activity, sTip);
			appContext.MyCppx(flag);
		}
		return flag;
	}

	/**
	 * Every pull refresh reloads page 1 with action 2, so the handler replaces the list and stops
	 * the header. It also hides that tab's badge.
	 */
	public void onHeaderRefresh(MyRefreshView view) {
		switch (mCurSel) {
		case 1:
			parmKx.Page = 1;
			parmKx.action = 2;
			loadKxData();
			bv_business.hide();
			break;
		case 2:
			parmXh.Page = 1;
			parmXh.action = 2;
			loadXhData();
			bv_analyze.hide();
			break;
		default:
			parmMain.Page = 1;
			parmMain.action = 2;
			loadMainData();
			bv_main.hide();
			break;
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// The header is rebuilt only when the login state differs from the last check; this
			// also lets tab 0 reload the next time it is shown.
			if (isLogin != appContext.isLogin()) {
				checkUserState();
			}
			// A positive type extra scrolls to that tab index; a missing or zero extra leaves the
			// current tab.
			int idx = intent.getIntExtra("type", 0);
			if (idx > 0)
				mSL.snapToScreen(idx);
		} catch (Exception e) {
		}
	}

	/**
	 * The first back press sets isQuit and shows a toast, and a second one within 2000 ms calls
	 * AppExit. Every key, back included, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.isQuit)
				AppManager.getAppManager().AppExit(this.activity);
			this.isQuit = true;
			UIHelper.ToastMessage(this.activity, R.string.requst_quit);
			// The TimerTask clears isQuit on the Timer's own thread once the 2000 ms pass.
			TimerTask timerTask = new TimerTask() {
				public void run() {
					MainActivity.this.isQuit = false;
				}
			};
			this.timer.schedule(timerTask, 2000L);
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		// A fresh Timer each time, because onPause cancels the old one and a cancelled Timer
		// cannot be reused. The first check comes 40000 ms after resume, then one every 300000 ms.
		// Each tick starts a new thread that posts its result to mMsgHandler.
		mMsgTimer = new Timer();
		mMsgTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							UpdateResult data = appContext.checkNew();
							msg.what = data == null ? -2: 1;
							msg.obj = data;
						} catch (AppException e) {
							msg.what = -1;
							msg.obj = e;
						}
						mMsgHandler.sendMessage(msg);
					}
				}.start();
			}
		}, 40000, 300000);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cancelling stops future ticks; a check already running still posts its result to
		// mMsgHandler.
		mMsgTimer.cancel();
		super.onPause();
	}
}
