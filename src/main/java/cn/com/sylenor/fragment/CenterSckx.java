/*
 * Shows a paged news list for the product picked in a horizontal radio strip, with a date picker
 * and pull-to-refresh at the top and bottom. Every trigger first writes the shared request mParm,
 * setting page, product, date and an action code, then calls loadlvData. loadlvData fetches on a
 * worker thread. The reply comes back to lvHandler on the main thread, which merges it by action:
 * 1, 4 and 5 replace the list, 2 puts unseen items in front and 3 appends them. initData must run
 * before any load, because it creates lvHandler.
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
 * Fragment built from the activity, sliding menu and product list given to the constructor. The
 * lint check against fragment constructors with arguments is suppressed for that reason.
 */
@SuppressLint("ValidFragment")
public class CenterSckx extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Button showRight;
	private Button mHome;
	private MySlidingMenu mSm;
	private RadioButton showLeft;
	private RadioGroup rg_plist_big;
	private PullToRefreshView refNews;
	private LinearLayout mSmsMask, mFooter;
	private RelativeLayout mHeader;
	private TextView mMsgTip, mNavTitle;
	private LinearLayout mLMask;
	private ImageView mLoding;
	private Handler lvHandler;
	ListView lvNews;
	private AppContext mC;
	private AnimationDrawable mAnim;
	private List<ProductItem> pList = new ArrayList<ProductItem>();
	List<NewsItem> lvData = new ArrayList<NewsItem>();
	NewsScKxAdapter mAdapter;
	private ParmRequst mParm = new ParmRequst();
	private FrameLayout mLayout;
	private HorizontalScrollView mHsv;
	private Button mRbCalendar;
	private String mTitle = "快讯";
	private Activity mA;
	int PageSize = 10;
	Calendar mDate = Calendar.getInstance(Locale.CHINA);
	private int window_width = 0;

	/**
	 * When built this way mA is non-null, so onCreateView uses the given activity and menu. pList
	 * feeds the product strip built in initPCatalog.
	 */
	public CenterSckx(Activity a, MySlidingMenu sm, List<ProductItem> list) {
		this.mA = a;
		this.mSm = sm;
		this.pList = list;
	}

	/**
	 * Used when the framework rebuilds the fragment. mA stays null until onCreateView fills it
	 * from getActivity, and pList stays empty, so no product buttons are built.
	 */
	public CenterSckx() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

		// The dim overlay covers the whole content area and starts invisible. It is handed to the
		// sliding menu through mSm.mSmsMask and added last to the FrameLayout, so it draws above
		// the list.
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mSmsMask.setLayoutParams(lp);
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		mSm.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);
		return mV;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mC = (AppContext) mA.getApplication();
		// The screen width sets the scroll target for the product strip: a checked button is
		// scrolled to one third of the width.
		window_width = mA.getWindowManager().getDefaultDisplay().getWidth();
		showLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSm.showLeftView();
			}
		});
		showRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSm.showRightView();
			}
		});
		// 点击遮罩回到主视图
		mSmsMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showMianView();
			}
		});

		// 新闻列表
		mAdapter = new NewsScKxAdapter(mA, lvData);
		lvNews.setAdapter(mAdapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The clicked item comes from the title view's tag rather than from lvData by
				// position. Its title is recoloured to mark it read, and it takes the current
				// AppId before the detail screen opens.
				TextView tv = (TextView) v.findViewById(R.id.tv_title);
				NewsItem item = (NewsItem) tv.getTag();
				if (item != null) {
					tv.setTextColor(Colors.LISTITEM_CURR);
					item.AppId = mParm.AppId;
					UIHelper.showNewsDetail(mA, item);
				}
			}
		});
		initData();
	}

	public void initData() {
		// what is 1 for a result, -2 for a null result and -1 for an AppException. arg1 is the
		// action copied when the request was sent, not the current mParm.action.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				int newDataCount = 0;
				switch (msg.what) {
				case 1:
					try {
						NewsResult data = (NewsResult) msg.obj;
						// On a server-side failure the mask stays up, showing the server's
						// description, and only the spinner is hidden.
						if (!data.IsSuccess) {
							mMsgTip.setText(data.Description);
							mLoding.setVisibility(View.GONE);
						} else {
							mLMask.setVisibility(View.GONE);
							if (data.List != null) {
								switch (msg.arg1) {
								case 1:
								case 4:
								case 5:// 直接覆盖
									lvData.clear();
									lvData.addAll(data.List);
									mAdapter.notifyDataSetChanged();
									lvNews.setSelection(0);// 回到顶部
									break;
								default:
									// Items are matched by NewsId against the whole list, so a
									// repeated item is skipped. For action 2, unseen items go in
									// front in the order received: new A and B land at index 0 and
									// 1, and newDataCount ends at 2 for the toast. Other actions
									// append them.
									for (NewsItem e : data.List) {
										boolean isNewInList = true;
										int sizes = lvData.size();
										for (int i = 0; i < sizes; i++) {
											if (e.NewsId
													.equals(lvData.get(i).NewsId)) {
												isNewInList = false;
												break;
											}
										}
										if (isNewInList) {
											switch (msg.arg1) {
											case 2:
												lvData.add(newDataCount, e);
												newDataCount++;
												break;
											default:
												lvData.add(e);
												break;
											}
										}
									}
									break;
								}

								// ---获取其它刷新数据
								switch (msg.arg1) {
								case 1:
								case 4:// 数据过旧时后台再刷新一次
									if (UIHelper.Diff_Mi(3, data.RetTime,
											data.IsCache)) {

										// Action 5 sets isRefresh, so no loading mask shows. Its
										// reply replaces the list, and it does not itself trigger
										// another reload.
										mParm.action = 5;
										loadlvData();
									}
								// Cases 1 and 4 have no break and also reach this trim. Once the
								// list holds more than three pages (over 30 items with PerPage
								// 10), it is reset to just the latest batch.
								case 2:
									if (lvData.size() > mParm.PerPage * 3) {
										lvData.clear();
										lvData.addAll(data.List);
									}
									break;
								}
								mAdapter.notifyDataSetChanged();
							}

							if (data.date_day != null) {
								mRbCalendar.setText(data.date_day);// 标志当前日期
							}

						}
					} catch (Exception e) {
					}
					break;
				// getNewsList returned null, so the mask shows the parse message instead of a
				// list.
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case -1:
					((AppException) msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				}
				// This runs for every outcome, errors included, so a pull indicator is always
				// closed. The new-item toast is placed using the header's height.
				switch (msg.arg1) {
				case 2:
					refNews.onHeaderRefreshCompleteT();
					int headerHeight = mHeader.getHeight();
					NewDataToast.mText(mA, newDataCount, headerHeight);
					break;
				case 3:
					refNews.onFooterRefreshComplete();
					break;
				}
			}
		};
		// These are the first request's settings. initPCatalog then builds the strip and issues
		// the first load with action 1.
		mParm.AppId = 1;
		mParm.Page = 1;
		mParm.PerPage = PageSize;
		mParm.action = 1;
		initPCatalog(pList);
	}

	public void initPCatalog(List<ProductItem> list) {
		try {
			int pageIndex = 0;// 获取传过来的CpId,如果是null的话默认选中第一项
			// A CpId passed in the launching intent picks the product to select first. When none
			// matches, index 0 is used.
			String cpid = mA.getIntent().getStringExtra("CpId");
			if (list != null) {
				if (list.size() > 0) {
					rg_plist_big.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						final ProductItem item = list.get(i);
						final RadioButton rbt = UIHelper.GetRBtn(mA, 1);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_plist_big.addView(rbt);
						if (item.ProdId.equals(cpid))
							pageIndex = i;
						rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// The strip scrolls so the button's left edge sits one third
								// across the screen. For example, with width 900, scrollX 0 and
								// left 600, it scrolls by 300. A new product clears the date,
								// resets to page 1 and loads with action 4, which shows the mask.
								if (isChecked) {
									int l = rbt.getLeft();
									int mx = mHsv.getScrollX()
											+ (window_width / 3);
									mHsv.smoothScrollBy(l - mx, 0);
									RightPageNav.mCpid = item.ProdId;// 产品ID

									mParm.CpId = item.ProdId;
									mParm.Date = "";
									mParm.Page = 1;
									mParm.action = 4;
									loadlvData();
								}
							}
						});
					}
					// 选定当前分类
					final int pageIndex2 = pageIndex;
					// The delay gives the strip time to lay out before setPMenu reads the button's
					// left edge. Checking that button fires its listener, which loads the chosen
					// product.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							setPMenu(pageIndex2);
						}
					}, 500);
				}
			}
			mFooter.setVisibility(View.GONE);

			// This load runs at once, before the delayed selection, so it uses whatever CpId mParm
			// holds at this point.
			loadlvData();
		} catch (Exception e) {
		}
	}

	private void loadlvData() {
		// Actions 1 and 4 show the mask with a restarted spinner. Actions 2, 3 and 5 only set
		// isRefresh, leaving the current list visible.
		mParm.isRefresh = false;
		switch (mParm.action) {
		case 1:
		case 4:
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 2:
		case 3:
		case 5:// --刷新数据
			mParm.isRefresh = true;
			break;
		}
		// The network call runs off the main thread. The action is copied here because mParm is
		// shared and may change before the worker reads it or the reply is handled.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					// The worker reads the shared mParm itself, so fields changed on the main
					// thread after this point can reach this request.
					NewsResult list = mC.getNewsList(mParm);
					msg.what = list == null ? -2 : 1;
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// sendMessage hands the result to lvHandler, which was created on the main thread,
				// so view updates happen there.
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * toggle on an unchecked button in the group checks it and fires its listener. An index past
	 * the last child gives null, and the resulting exception is swallowed.
	 */
	public void setPMenu(int index) {
		try {
			int mx = mHsv.getScrollX() + (window_width / 3);
			RadioButton rb = (RadioButton) rg_plist_big.getChildAt(index);
			mHsv.smoothScrollBy(rb.getLeft() - mx, 0);
			rb.toggle();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back opens MainActivity with type 1 and finishes this activity.
			Intent mIntent = new Intent(mA, MainActivity.class);
			mIntent.putExtra("type", 1);
			startActivity(mIntent);
			mA.finish();
			break;
		case R.id.btn_calendar:// 日历
			// The picker opens on mDate, which starts as the current day and later holds the last
			// date picked.
			DatePickerDialog datePickerDialog = new DatePickerDialog(mA,
					dateSetListener, mDate.get(Calendar.YEAR), mDate
					.get(Calendar.MONTH), mDate
					.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		}
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The button shows the two-digit day, and the request gets the full date as
			// yyyy/MM/dd. Action 1 on page 1 reloads behind the mask.
			mDate.set(Calendar.YEAR, year);
			mDate.set(Calendar.MONTH, monthOfYear);
			mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mRbCalendar.setText(new SimpleDateFormat("dd").format(mDate
					.getTime()));
			mParm.action = 1;
			mParm.Page = 1;
			mParm.Date = new SimpleDateFormat("yyyy/MM/dd").format(mDate
					.getTime());
			loadlvData();
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		try {
			// The next page is worked out from what is loaded. For example, 25 items with PageSize
			// 10 gives 25 / 10 + 1 = 3.
			mParm.Page = lvData.size() / PageSize + 1;
		} catch (Exception e) {
			mParm.Page = 2;
		}
		mParm.action = 3;
		loadlvData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull from the top always asks for page 1. Action 2 merges only unseen items in front.
		mParm.Page = 1;
		mParm.action = 2;
		loadlvData();
	}
}
