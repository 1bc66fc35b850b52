/*
 * Shows the product catalogue as a vertical list of rows, each a category button above a grid of
 * its products. onCreate wires the views, then initData sets request action 1 and calls
 * loadLvData, which shows the loading animation and mask and fetches on a worker thread. The
 * result comes back to lvHandler with what 1 for data, -2 for a null result or -1 for an
 * AppException, and with arg1 holding the action that made the request. A successful first load
 * may be followed by a second load with action 5, which rebinds the rows without showing the mask.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.PCataLogAdapter;
import cn.com.sylenor.adapters.PCataLogAdapter2;
import cn.com.sylenor.bean.BaseItem;
import cn.com.sylenor.bean.ChildItem;
import cn.com.sylenor.bean.PCatalogResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductCatalog extends Activity implements View.OnClickListener
{

	private LinearLayout listContainer;
	private LinearLayout mLMask;
	private Button mHome;
	private TextView mNavTitle;
	private Handler lvHandler;
	PCataLogAdapter2 lvAdapter2;
	List<ChildItem> lvAll = new ArrayList<ChildItem>();
	List<BaseItem> lvRss = new ArrayList<BaseItem>();
	private Activity activity;
	private TextView mMsgTip;
	/**
	 * Request parameters are shared by the UI thread and each worker thread; action and isRefresh
	 * are set before the thread starts, and the thread reads them.
	 */
	ParmRequst mParm = new ParmRequst();
	ImageView mLoding;
	AnimationDrawable mAnim;

	private void initData()
	{
		lvHandler = new Handler()
		{

			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					PCatalogResult data = (PCatalogResult) msg.obj;
					if (!data.IsSuccess)
					{
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
					}
					else
					{
						bindProductCatalog(data);

						// arg1 tells the first load (1) from the follow-up (5); only the first
						// hides the mask and may start the follow-up, so the follow-up never
						// triggers another.
						switch (msg.arg1)
						{
						case 1:
							mLMask.setVisibility(View.GONE);
							// When UIHelper.Diff_Mi returns true for 30 with the result's RetTime
							// and IsCache, the list is fetched again with action 5 and isRefresh
							// true.
							if (UIHelper.Diff_Mi(30, data.RetTime, data.IsCache))
							{
								mParm.action = 5;
								loadLvData();
							}
							break;
						}
					}
					break;

				case -1:
					((AppException) msg.obj).makeToast(activity);
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				}

			}
		};

		ProductCatalog.this.mParm.action = 1;
		loadLvData();

	}

	private void bindProductCatalog(PCatalogResult data)
	{
		try
		{
			// A null or empty productAll leaves the rows already on screen.
			if (data.productAll != null && data.productAll.size() > 0)
			{
				// the follow-up load (action 5) replaces the rows the first one added
				listContainer.removeAllViews();
				for (ChildItem item : data.productAll)
				{
					LinearLayout row = (LinearLayout) View.inflate(activity, R.layout.product_catalog_item, null);
					Button catalog = (Button) row.findViewById(R.id.btn_catalog);
					catalog.setText(item.Name);

					GridView gv = (GridView) row.findViewById(R.id.gv_list);
					gv.setAdapter(new PCataLogAdapter(activity, item.childProduct));

					listContainer.addView(row);
				}
			}
		}
		catch (Exception ex)
		{

		}

	}

	private void initView()
	{
		mHome = (Button) findViewById(R.id.btn_back);
		listContainer = (LinearLayout) findViewById(R.id.linear_list);
		mLMask = (LinearLayout) findViewById(R.id.linear_mask);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mNavTitle.setText("产品目录");
		mHome.setOnClickListener(this);

		mLoding = (ImageView) findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();

		// Going from 1.0 to 1.0, the alpha animation changes nothing visible; it only acts as a
		// 200 ms timer whose end restarts the frame animation.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
		alpha.setDuration(200);
		mLoding.setAnimation(alpha);

		alpha.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Stopping first makes start run the frames from the beginning, since start on a
				// running AnimationDrawable does nothing.
				mAnim.stop();
				mAnim.start();

			}
		});
	}

	private void loadLvData()
	{
		// isRefresh is reset on every call and set true only for action 5.
		mParm.isRefresh = false;
		switch (mParm.action)
		{
		case 1:
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			this.mLMask.setVisibility(View.VISIBLE);
			break;
		case 5:
			mParm.isRefresh = true;
			break;
		}

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				msg.arg1 = mParm.action;// 记录当前请求类型
				try
				{
					PCatalogResult data = ((AppContext) ProductCatalog.this.getApplication()).PCatalog(mParm);
					msg.what = (data == null ? -2 : 1);
					msg.obj = data;
				}
				catch (AppException ex)
				{
					ex.printStackTrace();
					msg.what = -1;
					msg.obj = ex;
				}
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_catalog_2);
		activity = this;
		initView();
		initData();
	}
}
