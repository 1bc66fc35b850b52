/*
 * Shows a monthly-average price table for one customer passed in the intent (CpId, CpName), with a
 * row of product radio buttons built from the first response. onCreate binds the views, then
 * initlvData installs the handler and starts the first load. loadLvData fetches through
 * AppContext.getInformList on a background thread and posts the result to the handler on the UI
 * thread. Every request shares the single mParm, whose action field decides which loading UI is
 * shown and how the result is handled; choosing a product sets ProdId and action 4 and loads
 * again.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.ImportAdapter;
import cn.com.sylenor.bean.InformResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class DataMonthAvg extends BaseActivity implements View.OnClickListener {

	private Activity mA;
	private AppContext mC;
	private Button mHome;
	private TextView mNavTitle;
	private RadioGroup rg_plist_small;

	LinearLayout mMask;
	ImageView mLoding;

	ListView mList;
	LinearLayout mPmenu;
	TextView mMsgTip;
	/**
	 * Rows of table cells shown by lvAdapter; it is cleared and refilled in place on each
	 * successful response, so the adapter keeps the same list object.
	 */
	List<List<String>> lvData = new ArrayList<List<String>>();
	ImportAdapter lvAdapter;

	private Handler lvNewsHandler;
	AnimationDrawable mAnim;

	String CpName;

	String mTitle = "月均价";

	// 请求参数, action: 1 首次加载, 4 切换产品, 5 缓存过期后刷新
	private ParmRequst mParm = new ParmRequst();
	// 产品列表只初始化一次
	private boolean mProductInit = true;

	private void initlvData() {

		// Message what is 1 for a non-null result, -2 for a null result and -1 for an
		// AppException; arg1 carries the action of the request.
		lvNewsHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:

					InformResult res = (InformResult) msg.obj;
					// Runs before the success check, so products can be built even from a failed
					// or empty response; mProductInit limits this to the first response that has
					// products.
					bindProductList(res);
					if (!res.IsSuccess || res.List == null
							|| res.List.size() == 0) {
						mMsgTip.setText(res.Description);
						mLoding.setVisibility(View.GONE);

					} else {
						lvData.clear();
						lvData.addAll(res.List);
						// Tableinfo, when present, becomes row 0 so it sits above the data rows.
						if (res.Tableinfo != null)
							lvData.add(0, res.Tableinfo);
						lvAdapter.notifyDataSetChanged();
						// Action 5 is left out here, so the result of a background refresh never
						// schedules another refresh.
						switch (msg.arg1) {
						case 1:
						case 4:
							mMask.setVisibility(View.GONE);
							// When Diff_Mi returns true for 30 with the result's time and cache
							// flag, the data is requested again as action 5, which loads without
							// the mask or spinner.
							if (UIHelper.Diff_Mi(30, res.RetTime,
									res.IsCache)) {
								mParm.action = 5;
								loadLvData();
							}
							break;

						}

					}
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case -1:
					AppException e = (AppException) msg.obj;
					e.makeToast(mA);
					mMsgTip.setText(R.string.http_exception_error);
					mLoding.setVisibility(View.GONE);
					break;
				}
			}
		};

		// AppId 2 and TimeType "mm" stay fixed for every later request, since product switches and
		// refreshes only change ProdId and action.
		mParm.AppId = 2;
		mParm.TimeType = "mm";
		mParm.action = 1;
		loadLvData();

	}

	private void bindProductList(InformResult res) {
		try {
			if (mProductInit && res.ProductList != null
					&& res.ProductList.size() > 0) {
				for (final ProductItem item : res.ProductList) {
					RadioButton rbt = UIHelper.GetRBtn(mA, 2);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					// Each button carries its own ProductItem; checking it scrolls the list to the
					// top and reloads for that product with action 4, while unchecking does
					// nothing.
					CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								mList.scrollTo(0, 0);
								mParm.ProdId = item.ProdId;
								mParm.action = 4;
								loadLvData();
							}

						}
					};

					rbt.setOnCheckedChangeListener(checkedListener);
					rg_plist_small.addView(rbt);

					((RadioButton) rg_plist_small.getChildAt(0)).toggle();

				}
				mProductInit = false;
			}
		} catch (Exception e) {

		}

	}

	private void initView() {

		// 客户值传递
		mParm.CpId = getIntent().getStringExtra("CpId");
		CpName = getIntent().getStringExtra("CpName");

		mHome = (Button) findViewById(R.id.btn_back);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		// CpName comes from the intent, so a missing extra makes the title read "null-月均价".
		mNavTitle.setText(CpName + "-" + mTitle);
		mHome.setOnClickListener(this);

		rg_plist_small = (RadioGroup) findViewById(R.id.rg_plist_small);
		mPmenu = (LinearLayout) findViewById(R.id.liner_product_meun);

		mMask = (LinearLayout) findViewById(R.id.linear_mask);

		mList = (ListView) findViewById(R.id.list_news);

		lvAdapter = new ImportAdapter(mA, lvData);
		mList.setAdapter(lvAdapter);

		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mLoding = (ImageView) findViewById(R.id.img_loading);// loading图片

		mAnim = (AnimationDrawable) mLoding.getDrawable();
		// Alpha stays at 1, so nothing visibly fades; the 200 ms animation serves to reach
		// onAnimationEnd, which restarts the frame animation of the loading image.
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

	private void loadLvData() {
		// Reset on every call so that only action 5 sends isRefresh true; actions 1 and 4 also
		// show the mask and restart the spinner, while any other action loads without them.
		mParm.isRefresh = false;
		switch (mParm.action) {
		case 1:
		case 4:
			mMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 5:
			mParm.isRefresh = true;
			break;
		}
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					InformResult result = mC.getInformList(mParm);
					msg.what = result == null ? -2 : 1;
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The action was read before the thread started, so a product switch meanwhile
				// does not change the action this result reports.
				msg.arg1 = action;// 告知handler当前请求在哪个分类下
				lvNewsHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_yjj);
		mA = this;
		mC = (AppContext) getApplication();
		// initView must run first: the handler and loadLvData use mMask, mLoding, mAnim and
		// lvAdapter, which are bound there.
		initView();
		initlvData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}

	}

}
