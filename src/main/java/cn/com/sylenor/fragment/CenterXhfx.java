/*
 * A product-filtered news list fragment: a horizontal row of product radio buttons, a
 * pull-to-refresh list, and a day picker all feed one shared request object, mParm, and then call
 * loadlvData. loadlvData fetches the list on a worker thread and posts the result to lvHandler
 * with the action code in arg1. The handler replaces the list, merges it, or trims it according to
 * that code. onActivityCreated must run initData, which creates lvHandler, before any load starts.
 * Checking a product button is what starts the product-filtered load.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.NewDataToast;
import cn.com.sylenor.adapters.NewsScKxAdapter;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;
import cn.com.sylenor.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The fragment also listens for both ends of the PullToRefreshView: a header pull reloads page 1
 * and merges new items on top, and a footer pull appends the next page.
 */
@SuppressLint("ValidFragment")
public class CenterXhfx extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Activity mA;
	private MySlidingMenu mSm;

	/**
	 * Keeps the host activity, its sliding menu and the product list; the product list may be
	 * null, which initPCatalog treats like an empty list.
	 */
	public CenterXhfx(Activity mA, MySlidingMenu ms, List<ProductItem> data) {
		this.mA = mA;
		this.mSm = ms;
		this.pList = data;
	}

	/**
	 * Used when the fragment manager recreates the fragment; onCreateView then finds the activity
	 * and menu itself, and pList stays the empty list.
	 */
	public CenterXhfx() {
	}

	private List<ProductItem> pList = new ArrayList<ProductItem>();
	private HorizontalScrollView mHsv;
	private RadioGroup rg_plist_big;
	private Button showRight;
	private RadioButton showLeft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV = inflater.inflate(R.layout.news_sckx_ex, null);
		showRight = (Button) mV.findViewById(R.id.btn_showRight);
		showLeft = (RadioButton) mV.findViewById(R.id.btn_set);
		rg_plist_big = (RadioGroup) mV.findViewById(R.id.rg_plist_big);
		mHeader = (RelativeLayout) mV.findViewById(R.id.content_header);
		mFooter = (LinearLayout) mV.findViewById(R.id.content_footer);
		mRbCalendar = (Button) mV.findViewById(R.id.btn_calendar);
		mRbCalendar.setVisibility(View.VISIBLE);
		mRbCalendar.setOnClickListener(this);
		mHome = (Button) mV.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) mV.findViewById(R.id.txt_category);

		mNavTitle.setText(mTitle);
		mLMask = (LinearLayout) mV.findViewById(R.id.linear_mask);
		mMsgTip = (TextView) mV.findViewById(R.id.tv_help);
		mLoding = (ImageView) mV.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		refNews = (PullToRefreshView) mV.findViewById(R.id.main_pull_refresh_view);
		refNews.setOnHeaderRefreshListener(this);
		refNews.setOnFooterRefreshListener(this);
		lvNews = (ListView) mV.findViewById(R.id.list_news);
		mHsv = (HorizontalScrollView) mV.findViewById(R.id.hsv_plist_big);
		mLayout = (FrameLayout) mV.findViewById(R.id.main_layout);
		// A translucent full-size overlay stacked on the main layout, initially invisible; the
		// sliding menu gets a reference to it, and tapping it returns to the main view (see
		// onActivityCreated).
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		mSmsMask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		mSm.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);
		return mV;
	}

	private LinearLayout mSmsMask;
	private FrameLayout mLayout;

	ListView lvNews;
	NewsScKxAdapter mAdapter;
	private Handler lvHandler;
	List<NewsItem> lvData = new ArrayList<NewsItem>();
	/**
	 * One mutable request shared by every load: listeners set action, Page, CpId and Date here,
	 * and the worker thread reads the whole object when it runs.
	 */
	private ParmRequst mParm = new ParmRequst();
	private String mTitle = "评论";
	/**
	 * Also used by onFooterRefresh to turn the item count into a page number.
	 */
	int PageSize = 10;

	private AppContext mC;
	private LinearLayout mFooter;
	private Button mHome;
	private TextView mNavTitle;
	private LinearLayout mLMask;
	private TextView mMsgTip;
	private ImageView mLoding;
	private AnimationDrawable mAnim;
	private RelativeLayout mHeader;
	/**
	 * Holds the last day chosen in the picker, starting at today; the picker dialog opens on it.
	 */
	Calendar mDate_1 = Calendar.getInstance(Locale.CHINA);
	private Button mRbCalendar;
	/**
	 * Stays 0 until onActivityCreated; the button-scrolling code uses a third of it as the target
	 * offset.
	 */
	private int window_width = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.mC = (AppContext) this.mA.getApplication();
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
		// The adapter shares lvData, so the handler's changes to that list only appear after
		// notifyDataSetChanged.
		mAdapter = new NewsScKxAdapter(this.mA, this.lvData);
		lvNews.setAdapter(mAdapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.tv_title);
				// The adapter is expected to tag the title view with its NewsItem; rows without a
				// tag are ignored, and tagged ones are greyed and opened with the current AppId.
				NewsItem item = (NewsItem) tv.getTag();
				if (item != null) {
					tv.setTextColor(Colors.LISTITEM_CURR);// 已查看置灰
					item.AppId = mParm.AppId;
					UIHelper.showNewsDetail(mA, item);
				}
			}
		});
		initData();
	}

	public void initData() {
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Counts items inserted at the top during a pull-down refresh; it stays 0 for
				// every other case and is shown in the toast below.
				int newsCount = 0;// update-->top
				switch (msg.what) {
				case -1:
					((AppException) msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case 1:
					try {
						NewsResult data = (NewsResult) msg.obj;
						// A server-side failure shows its description and leaves the loading mask
						// in place; the break leaves the outer switch, so the refresh-completion
						// step at the end still runs.
						if (!data.IsSuccess) {
							mMsgTip.setText(data.Description);
							mLoding.setVisibility(View.GONE);
							break;
						}
						mLMask.setVisibility(View.GONE);
						if (data.List != null) {
							// Actions 1, 4 and 5 replace the whole list. Actions 2 and 3 merge,
							// skipping any item whose NewsId is already present: a header refresh
							// inserts new items at the front in their received order, and a footer
							// load appends them.
							switch (msg.arg1) {
							case 1:
							case 4:
							case 5:
								lvData.clear();
								lvData.addAll(data.List);
								mAdapter.notifyDataSetChanged();
								lvNews.setSelection(0);
								break;
							default:
								for (NewsItem item : data.List) {
									boolean isNew = true;
									for (NewsItem item2 : lvData) {
										if (item.NewsId.equals(item2.NewsId)) {
											isNew = false;
											break;
										}
									}
									if (isNew) {
										switch (msg.arg1) {
										case 2:
											lvData.add(newsCount++, item);
											break;
										default:
											lvData.add(item);
											break;
										}
									}
								}

								break;
							}
							switch (msg.arg1) {
							case 1:
							case 4:
								// For a fresh or product-switch load, if UIHelper.Diff_Mi judges
								// the result stale, a background refresh with action 5 is started.
								if (UIHelper.Diff_Mi(3, data.RetTime,
										data.IsCache)) {
									mParm.action = 5;
									loadlvData();
								}
							case 2:
								// Keeps the list from growing without limit: with PerPage 10, a
								// list of 31 items is cut back to only the page just received.
								if (lvData.size() > (mParm.PerPage * 3)) {
									lvData.clear();
									lvData.addAll(data.List);
								}
								break;

							}
							mAdapter.notifyDataSetChanged();
						}
						if (data.date_day != null) {
							mRbCalendar.setText(data.date_day);
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
				// Runs for success, error and null results alike, so the pull-to-refresh header or
				// footer is always released.
				switch (msg.arg1) {
				case 2:
					refNews.onHeaderRefreshCompleteT();
					int headerHeight = mHeader.getHeight();
					NewDataToast.mText(mA, newsCount, headerHeight);
					break;
				case 3:
					refNews.onFooterRefreshComplete();
					break;
				}
			}
		};
		// Sets up the first request (page 1, action 1) before the product row is built, because
		// selecting a product triggers the first load.
		mParm.AppId = 4;
		mParm.Page = 1;// init
		mParm.PerPage = PageSize;
		mParm.action = 1;// init
		initPCatalog(pList);
	}

	public void initPCatalog(List<ProductItem> pcList) {
		try {
			final int index;
			int productIndex = 0;
			// The product id passed in the launching intent decides which button starts selected.
			String cpid = mA.getIntent().getStringExtra("CpId");

			if (pcList != null && pcList.size() > 0) {
				rg_plist_big.removeAllViews();
				for (int i = 0; i < pcList.size(); i++) {
					final ProductItem item = pcList.get(i);
					final RadioButton rbt = UIHelper.GetRBtn(mA, 1);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_big.addView(rbt);
					// productIndex stays 0 when no product matches the intent's CpId, so the first product is
					// selected.
					if (item.ProdId.equals(cpid)) {
						productIndex = i;
					}
					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								// Scrolls so the chosen button's left edge sits a third of the way
								// across the screen: with width 900, scrollX 0 and left 600, mx is
								// 300, the row scrolls by 300, and the edge ends at 300.
								int mx = mHsv.getScrollX() + window_width / 3;
								mHsv.smoothScrollBy(rbt.getLeft() - mx, 0);
								RightPageNav.mCpid = item.ProdId;
								mParm.CpId = item.ProdId;
								mParm.Date = "";
								mParm.Page = 1;
								mParm.action = 4;
								loadlvData();
							}
						}
					});
				}
				// A final copy of productIndex so the delayed Runnable can capture it.
				index = productIndex;
				// selecting the product button triggers the list load
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						setPMenu(index);
					}
				}, 500);
				return;
			}
			// With no products there are no buttons to select, so the list is loaded straight away
			// with action 1 and no CpId; the footer is hidden.
			mFooter.setVisibility(View.GONE);

			loadlvData();
		} catch (Exception e) {
		}
	}

	// action: 1 reload, 2 pull-down refresh, 3 load more, 4 product switch, 5 refresh after cached result
	private void loadlvData() {
		// Actions 1 and 4 cover the list with the loading mask and restart its animation, so the
		// mask is stopped and started again. Actions 2, 3 and 5 update quietly and are sent with
		// isRefresh set.
		mParm.isRefresh = false;
		switch (mParm.action) {
		case 1:// 新初始化
		case 4:
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 2:
		case 3:
		case 5:
			mParm.isRefresh = true;
			break;
		}
		// The action is copied before the thread starts, so the handler learns which kind of load
		// this was even if mParm.action changes before the reply.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					NewsResult data = mC.getNewsList(mParm);
					// A null result becomes what -2 (parse-failure message), and an AppException
					// becomes what -1 (toast); both hide the spinner.
					msg.what = data == null ? -2 : 1;
					msg.obj = data;

				} catch (AppException ex) {
					ex.printStackTrace();
					msg.what = -1;
					msg.obj = ex;
				}
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	public void setPMenu(int index) {
		try {
			// Uses the same one-third scroll rule as a manual tap. Toggling an unchecked button
			// checks it, and that fires its listener, which loads that product's news.
			int mx = mHsv.getScrollX() + window_width / 3;
			RadioButton btn = (RadioButton) rg_plist_big.getChildAt(index);
			mHsv.smoothScrollBy(btn.getLeft() - mx, 0);
			btn.toggle();
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns to MainActivity with type 2 and finishes this activity, so back does not
			// lead here again.
			Intent mIntent = new Intent(mA, MainActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			mA.finish();
			break;
		case R.id.btn_calendar:
			DatePickerDialog datePickerDialog = new DatePickerDialog(mA, dDialog_1,
					mDate_1.get(Calendar.YEAR), mDate_1.get(Calendar.MONTH),
					mDate_1.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener dDialog_1 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mDate_1.set(Calendar.YEAR, year);
			mDate_1.set(Calendar.MONTH, monthOfYear);
			mDate_1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The button shows only the two-digit day. The request date is sent as yyyy/MM/dd and
			// reloads from page 1 with action 1, while the current CpId stays in place.
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
			mRbCalendar.setText(new SimpleDateFormat("dd").format(mDate_1
					.getTime()));
			mParm.action = 1;
			mParm.Page = 1;
			mParm.Date = new SimpleDateFormat("yyyy/MM/dd").format(mDate_1
					.getTime());
			loadlvData();
		}

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			// Computes the next page from how many items are loaded: 20 items with PageSize 10
			// gives page 3, and 25 items also gives 3 because of integer division.
			mParm.Page = (lvData.size() / PageSize) + 1;
		} catch (Exception e) {
			mParm.Page = 2;
		}
		mParm.action = 3;
		loadlvData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Page 1 with action 2 makes the handler merge only unseen items at the top and then
		// report how many were added.
		mParm.Page = 1;
		mParm.action = 2;
		loadlvData();
	}

	private PullToRefreshView refNews;
}
