/*
 * Shows a paged news list with pull-to-refresh. Pulling the header reloads page 1, pulling the
 * footer loads the next page, and tapping an item opens its detail screen. Every request goes
 * through loadlvData, which reads the shared mParm on a worker thread and posts a NewsResult to
 * lvHandler, tagged in arg1 with its action. The handler merges the reply into lvFinanceData by
 * replacing it, prepending, or appending only items whose NewsId is not yet listed, then notifies
 * the adapter. After the first load it may follow up with one quiet refresh using action 5.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.NewsListAdapter;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;
import cn.com.sylenor.ui.NewsDetailEx;
import cn.com.sylenor.widget.PullToRefreshView;
import cn.com.sylenor.widget.PullToRefreshView.OnFooterRefreshListener;
import cn.com.sylenor.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity and sliding menu come through the constructor, or from the host when the fragment
 * manager re-creates the fragment; the annotation silences the lint check on the other constructor.
 */
@SuppressLint("ValidFragment")
public class CenterFinance extends Fragment implements OnClickListener,OnHeaderRefreshListener, OnFooterRefreshListener {

	private AppContext mC;
	private Activity mA;
	private MySlidingMenu mSm;
	private Button showRight,mHome;
	private FrameLayout mLayout;
	private TextView mNavTitle;
	private LinearLayout mLMask,mSmsMask;
	private AnimationDrawable mAnim;
	private ImageView mLoding;
	String mTitle = "每日财经";
	private TextView mMsgTip;
	private ParmRequst mParm = new ParmRequst();
	private NewsListAdapter lvFinanceAdapter;
	/**
	 * Backing list handed to NewsListAdapter. The handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<NewsItem> lvFinanceData = new ArrayList<NewsItem>();
	private PullToRefreshView refFinance;
	private ListView lvFinance;
	private Handler lvHandler;

	public CenterFinance() {
	}

	public CenterFinance(Activity a, MySlidingMenu ms) {
		this.mA = a;
		this.mSm = ms;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV = inflater.inflate(R.layout.finance, null);
		showRight = (Button) mV.findViewById(R.id.btn_showRight);		
		mHome = (Button)mV.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView)mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mLMask = (LinearLayout)mV.findViewById(R.id.linear_mask);
		mLoding = (ImageView) mV.findViewById(R.id.img_loading);
		mMsgTip = (TextView)mV.findViewById(R.id.tv_help);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		refFinance = (PullToRefreshView)mV.findViewById(R.id.finance_pull_refresh_view);
		refFinance.setOnHeaderRefreshListener(this);
		refFinance.setOnFooterRefreshListener(this);
		lvFinance = (ListView)mV.findViewById(R.id.listview_finance);
		
		mLayout = (FrameLayout) mV.findViewById(R.id.main_layout);
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		mSmsMask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		// Hands the mask to the sliding menu's mSmsMask field. Tapping the mask sends the menu
		// back to its main view.
		mSm.mSmsMask = mSmsMask;
		mLayout.addView(mSmsMask);		
		return mV;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mC = (AppContext) mA.getApplication();
		showRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showRightView();
			}
		});
	
		mSmsMask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showMianView();
			}
		});

		lvFinanceAdapter = new NewsListAdapter(mA,lvFinanceData,1);
		lvFinance.setAdapter(lvFinanceAdapter);
		lvFinance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The NewsItem comes from the title view's tag, and rows without a tag are
				// ignored. A tapped title turns grey, and the detail screen receives the news id
				// and this screen's app id.
				TextView tv = (TextView) view.findViewById(R.id.tv_title);
				NewsItem info =  (NewsItem) tv.getTag();
				if(info != null){	
					tv.setTextColor(Color.parseColor("#666666"));
					Intent intent = new Intent(mA,NewsDetailEx.class);
					intent.putExtra("news_id", info.NewsId);
					intent.putExtra("app_id", mParm.AppId);
					startActivity(intent);
				}
			}
		});
		initData();
	}

	public void initData() {
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// The pull-to-refresh spinners are stopped first, whatever the reply is, so a
					// failed or empty reply does not leave them running.
					switch (msg.arg1) {
					case 2:// 刷新
						refFinance.onHeaderRefreshComplete();
						break;
					case 3:// 加载更多
						refFinance.onFooterRefreshComplete();
						break;
					}
				} catch (Exception e) {
				}

				switch (msg.what) {
				case 1: // finish
					NewsResult data = (NewsResult) msg.obj;
					if (!data.IsSuccess) {
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
						break;
					}
					// Keeps only reply items whose NewsId is not already listed. This drops items
					// repeated by overlapping pages.
					List<NewsItem> newItems = new ArrayList<NewsItem>();
					for(NewsItem item : data.List){
						boolean isNew = true;
						for(NewsItem item2 : lvFinanceData){
							if( item.NewsId.equals(item2.NewsId) ){
								isNew = false;
								break;
							}
						}
						if(isNew)
							newItems.add(item);
					}
				
					switch (msg.arg1) {
					case 1: //首次加载
						
						// The first load replaces the whole list and hides the mask. If
						// UIHelper.Diff_Mi returns true for 60, RetTime and IsCache, a refresh
						// with action 5 follows.
						mLMask.setVisibility(View.GONE);
						lvFinanceData.clear();
						lvFinanceData.addAll(data.List);
						
						if(UIHelper.Diff_Mi(60, data.RetTime, data.IsCache))
						{
							mParm.action = 5;
							loadlvData();
						}
						break;
					case 2: case 5:
						// With PerPage 15 the limit is 45 items. A list of 50 is replaced by the
						// reply, while a list of 30 gets only the new items added at the top.
						if(lvFinanceData.size() > mParm.PerPage * 3){
							//如果列表超过3页，清空并载入最新数据
							lvFinanceData.clear();
							lvFinanceData.addAll(data.List);
						}
						else
							lvFinanceData.addAll(0, newItems);	
						
						break;
					case 3:// 加载更多					
						// Loading more appends only the new items at the end.
						lvFinanceData.addAll(newItems);
						break;
					}
					
					lvFinanceAdapter.notifyDataSetChanged();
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

		// Sets the fixed request settings, then starts the first load with action 1.
		mParm.AppId = 7;
		mParm.Page = 1;
		mParm.PerPage = 15;
		mParm.action = 1;
		loadlvData();
	}

	private void loadlvData() {
		mParm.isRefresh = false;
		// Full loads (1 and 4) show the mask and restart the loading animation. Header and quiet
		// refreshes (2 and 5) set isRefresh instead. Footer loads (3) do neither.
		switch (mParm.action) {
		case 1: case 4:
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 2:
		case 5:
			mParm.isRefresh = true;
			break;
		}

		// The action is copied before the thread starts because a later pull can change
		// mParm.action. arg1 tells the handler which merge to apply.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					NewsResult data = mC.getNewsList(mParm);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			// Back opens MainActivity with no extras and finishes the host.
			Intent mIntent = new Intent(mA,MainActivity.class);
			startActivity(mIntent);
			mA.finish();
			break;
		}
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 加载下一页数据
		mParm.Page = lvFinanceAdapter.getCount() /mParm.PerPage + 1;
		// The page number comes from the item count. 30 items at 15 per page request page 3, and
		// so do 37 items, since 37 / 15 is 2 in integer division. Items already shown are dropped
		// by the NewsId check in the handler.
		mParm.T = "list";
		mParm.action = 3;
		loadlvData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 刷新最新数据		
		mParm.Page = 1;
		mParm.T = "list";		
		// Header refresh asks for page 1 with action 2. The handler then prepends new items, or
		// replaces a list longer than three pages.
		mParm.action = 2;
		loadlvData();		
	}
}
