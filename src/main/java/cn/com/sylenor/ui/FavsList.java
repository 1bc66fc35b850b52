/*
 * Lists the user's saved news items with pull-down refresh and pull-up paging. initData installs
 * the handler and requests page 1. loadlvData fetches through AppContext.getFavsList on a
 * background thread and posts the result, tagged with the request's action in arg1, to the
 * handler. The handler merges new items into lvNewsData and then ends the header or footer
 * refresh. Every request shares the single mParm, so the Page, PerPage and action set before each
 * call decide what is fetched and how it is merged.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.NewDataToast;
import cn.com.sylenor.adapters.NewsListAdapter;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.utils.FavsState;
import cn.com.sylenor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class FavsList extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Activity mA;
	private AppContext mC;
	private Button mHome;
	private TextView mNavTitle;
	private RelativeLayout mHeader;
	private PullToRefreshView refNews;
	private ListView lvNews;
	private TextView mMsgTip;
	private LinearLayout mLMask;// 取消点击
	private NewsListAdapter lvAdapter;
	/**
	 * Items shown by lvAdapter; changed in place rather than replaced, so the adapter keeps seeing
	 * the same list.
	 */
	List<NewsItem> lvNewsData = new ArrayList<NewsItem>();
	private Handler lvHandler;
	ImageView mLoding;
	AnimationDrawable mAnim;// 动画
	// 请求参数, action: 1 首次加载, 2 下拉刷新, 3 上拉加载更多
	private ParmRequst mParm = new ParmRequst();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavlist);
		mA = this;
		mC = (AppContext) getApplication();
		initView();
		// initView must run before initData, since the handler and loadlvData use the views bound
		// there.
		initData();
	}

	private void initData() {
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {

				// Counts items inserted at the top; it stays 0 unless the action is 2 or 5, and
				// after a pull-down refresh it is the number shown in the toast.
				int newsCount = 0;
				List<String> newIds = new ArrayList<String>();
				switch (msg.what) {
				case 1:
					try {
						NewsResult res = (NewsResult) msg.obj;

						if (!res.IsSuccess) {
							mMsgTip.setText(res.Description);
							mLoding.setVisibility(View.GONE);
							break;
						}

						if (res.List != null) {

							// Items whose NewsId is already listed are skipped, so overlapping
							// pages add no duplicates; each added id is collected for LoadDtls.
							for (NewsItem news : res.List) {
								boolean exists = false;
								for (NewsItem shown : lvNewsData) {
									if (news.NewsId.equals(shown.NewsId)) {
										exists = true;
										break;
									}
								}
								if (!exists) {
									switch (msg.arg1) {
									case 2:
									case 5:
										// newsCount is both the insertion index and the tally, so
										// three new items land at positions 0, 1, 2 in their
										// response order, above the older ones.
										lvNewsData.add(newsCount++, news);
										break;
									default:
										lvNewsData.add(news);
										break;
									}
									newIds.add(news.NewsId);
								}
							}
							switch (msg.arg1) {
							case 1:
							case 2:
							case 4:
								mLMask.setVisibility(View.GONE);
								// With PerPage 15 the list is cut back to just this response once
								// it holds more than 45 items, for actions 1, 2 and 4; paging with
								// action 3 never trims.
								if (lvNewsData.size() > mParm.PerPage * 3) {
									lvNewsData.clear();
									lvNewsData.addAll(res.List);
								}
								break;
							}
							lvAdapter.notifyDataSetChanged();
							if (newIds.size() > 0) {
								// Only ids that were not already listed are passed, with a fresh
								// ParmRequst rather than the shared mParm.
								mC.LoadDtls(new ParmRequst(), newIds);
							}
						}
					} catch (Exception e) {
					}

					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case -1:
					AppException e = (AppException) msg.obj;
					e.makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				}
				// Runs after every outcome, including errors and unsuccessful results, so a
				// pending header or footer refresh is always completed.
				switch (msg.arg1) {
				case 2:
					refNews.onHeaderRefreshCompleteT();

					int headerHeight = mHeader.getHeight();
					// The toast gets the count of items inserted at the top together with the
					// header's current height.
					NewDataToast.mText(mA, newsCount, headerHeight);
					break;
				case 3:
					refNews.onFooterRefreshComplete();
					break;
				}

			}
		};
		mParm.Page = 1;
		mParm.PerPage = 15;
		mParm.action = 1;
		loadlvData();
	}

	private void initView() {
		mHome = (Button) findViewById(R.id.btn_back);
		mLMask = (LinearLayout) findViewById(R.id.linear_mask);
		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mNavTitle.setText("我的收藏");
		mHome.setOnClickListener(this);

		mHeader = (RelativeLayout) findViewById(R.id.content_header);
		refNews = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		refNews.setOnHeaderRefreshListener(this);
		refNews.setOnFooterRefreshListener(this);

		lvNews = (ListView) findViewById(R.id.list_news);

		lvAdapter = new NewsListAdapter(mA, lvNewsData, 2);

		lvNews.setAdapter(lvAdapter);

		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TextView title = (TextView) view.findViewById(R.id.tv_title);

				// The title view's tag holds the row's NewsItem; a row without one ignores the
				// click. Otherwise its state is updated in FavsState and the title is greyed
				// before the detail screen opens.
				NewsItem item = (NewsItem) title.getTag();
				if (item != null) {
					FavsState.getInstance(mA).updateState(item.NewsId);
					title.setTextColor(mA.getResources().getColor(R.color.gray));
					UIHelper.showNewsDetail(mA, item);

				}
			}
		});

		mLoding = (ImageView) findViewById(R.id.img_loading);// loading图片

		mAnim = (AnimationDrawable) mLoding.getDrawable();
		// Alpha stays at 1, so there is no visible fade; the 200 ms animation exists to reach
		// onAnimationEnd, which restarts the loading frame animation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 1f);
		alphaAnimation.setDuration(200);
		mLoding.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnim.stop();
				mAnim.start();
			}
		});

	}

	private void loadlvData() {
		// isRefresh is true for every request from this screen; only action 1 clears the tip,
		// shows the mask and starts the spinner.
		mParm.isRefresh = true;
		switch (mParm.action) {
		case 1:
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			mLMask.setVisibility(View.VISIBLE);
			break;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();// 创建消息对象
				msg.arg1 = mParm.action;// 告知handler当前请求在哪个分类下
				try {
					NewsResult result = mC.getFavsList(mParm);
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page comes from how many items are shown: 30 items with PerPage 15 gives page
		// 3, while 20 items gives page 2 again, whose already-listed items are then dropped by the
		// NewsId check.
		mParm.Page = (lvNewsData.size() / mParm.PerPage) + 1;
		mParm.action = 3;
		mParm.T = "Collection_List";
		loadlvData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down always asks for page 1, and its new items are merged at the top.
		mParm.Page = 1;
		mParm.action = 2;
		mParm.T = "Collection_List";
		loadlvData();
	}
}
