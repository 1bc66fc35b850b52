/*
 * Shows a daily index list, with up to three colour-coded summary rows above it, and fetches the
 * data on a worker thread. onCreate wires the views, then initData installs lvHandler and starts
 * the first load, so the handler exists before any worker can post to it. loadLvData passes the
 * shared mParm to AppContext.getInformList off the UI thread and posts the result to lvHandler,
 * which rebuilds the list adapter and summary rows on the UI thread. The date picker, the handler
 * and initData all change mParm.action and its fields before calling loadLvData. An action-1
 * result that UIHelper.Diff_Mi flags triggers a second, action-5 load that runs without the mask.
 */
package cn.com.sylenor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.IndexAdapter;
import cn.com.sylenor.bean.BaseItem;
import cn.com.sylenor.bean.InformResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.common.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DataIndex extends BaseActivity implements View.OnClickListener {

	/**
	 * The activity itself, used as the Context for the adapter, row inflation, error toasts and
	 * the date picker.
	 */
	private Activity mA;
	private AppContext mC;

	Button mRbCalendar;

	ListView mList;
	private TextView mNavTitle;
	private TextView mMsgTip;

	Button mHome;

	ImageView mLoding;
	AnimationDrawable mAnim;
	LinearLayout mLMask;

	/**
	 * One request object for the screen's lifetime; the worker thread passes this same instance to
	 * getInformList, so fields set afterwards on the UI thread are shared with it.
	 */
	private ParmRequst mParm;

	LinearLayout mLBase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_index);
		mParm = new ParmRequst();
		mA = this;
		mC = (AppContext) this.getApplication();
		initView();
		initData();
	}

	private void initView() {
		mHome = (Button) findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mNavTitle.setText("指数");
		mRbCalendar = (Button) findViewById(R.id.btn_calendar);
		mRbCalendar.setVisibility(View.VISIBLE);
		mRbCalendar.setOnClickListener(this);
		mLMask = (LinearLayout) findViewById(R.id.linear_mask);
		mLBase = (LinearLayout) findViewById(R.id.linear_baseinfo);
		mList = (ListView) findViewById(R.id.list_news);
		mLoding = (ImageView) findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		// Alpha runs from 1.0 to 1.0, so nothing visibly changes; the animation acts as a 200 ms
		// timer whose end callback starts the frame animation once the view is being drawn.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
		alpha.setDuration(200);
		mLoding.setAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// AnimationDrawable.start() does nothing while the drawable is already running, so
				// stopping first makes the restart take effect.
				mAnim.stop();
				mAnim.start();
			}
		});
	}

	private void initData() {
		// Created in onCreate, so it handles messages on the main thread. msg.what is 1 for a
		// result (arg1 carries the action that requested it), -1 for an AppException and -2 for a
		// null result.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						InformResult data = (InformResult) msg.obj;
						if (data.IsSuccess) {

							// A new adapter replaces the old one on every successful reply,
							// including the silent action-5 refresh.
							lvAdapter = new IndexAdapter(mA, data.List);
							mList.setAdapter(lvAdapter);
							bindBase(data);

							// Only action 1 showed the mask, so only it hides it, and only it runs
							// the staleness check; the action-5 reply cannot start another
							// refresh.
							switch (msg.arg1) {
							case 1:
								mLMask.setVisibility(View.GONE);

								// cached result older than 30 minutes: refresh in the background
								if (UIHelper.Diff_Mi(30, data.RetTime,
										data.IsCache)) {
									// The action must be 5 before loadLvData runs, because
									// loadLvData reads it to skip the mask and set isRefresh.
									mParm.action = 5;
									loadLvData();
								}

								break;
							}
						} else {
							mMsgTip.setText(data.Description);
							mLoding.setVisibility(View.GONE);
						}

					} catch (Exception e) {
					}

					break;
				// The network or parse failure is shown both as a toast and in the tip text, and
				// the spinner is hidden.
				case -1:
					((AppException) msg.obj).makeToast(mA);
					mMsgTip.setText(R.string.http_exception_error);
					mLoding.setVisibility(View.GONE);
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				}

			};
		};

		// First request: AppId 2, TimeType "dd" and action 1. No Date is set, so the first load
		// uses whatever Date ParmRequst starts with.
		mParm.AppId = 2;
		mParm.TimeType = "dd";
		mParm.action = 1;
		loadLvData();

	}

	/**
	 * Rebuilds the summary rows only when BaseData has items; a null or empty list leaves the rows
	 * from the previous reply in place.
	 */
	private void bindBase(InformResult data) {
		try {
			if (data.BaseData != null && data.BaseData.size() > 0) {
				mLBase.removeAllViews();
				for (BaseItem item : data.BaseData) {
					// The check runs before each add, so rows 0, 1 and 2 are added and the loop
					// stops once three exist.
					if (mLBase.getChildCount() > 2)
						return;
					LinearLayout row = (LinearLayout) View.inflate(mA,
							R.layout.basedata_item, null);
					row.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					RadioButton rbt = (RadioButton) row
							.findViewById(R.id.btn_val);
					TextView tv = (TextView) row.findViewById(R.id.tv_val);
					tv.setText(item.Value);

					// A non-numeric OffsetValue makes Double.valueOf throw; the outer catch then
					// ends the loop, and the rows already added stay. For example, "-0.35" gives a
					// down arrow in DIFF_DOWN, "1.2" an up arrow in DIFF_UP, and "0" gray text
					// reading item.Name followed directly by "0".
					Double offset = Double.valueOf(item.OffsetValue);
					rbt.setBackgroundColor(Color.TRANSPARENT);
					if (offset.doubleValue() < 0.0D) {
						rbt.setText(item.Name + " ↓ " + item.OffsetValue);
						tv.setTextColor(Colors.DIFF_DOWN);
						rbt.setTextColor(Colors.DIFF_DOWN);
					} else if (offset.doubleValue() > 0.0D) {
						rbt.setTextColor(Colors.DIFF_UP);
						tv.setTextColor(Colors.DIFF_UP);
						rbt.setText(item.Name + " ↑ " + item.OffsetValue);
					} else {
						rbt.setTextColor(Color.GRAY);
						tv.setTextColor(Color.GRAY);
						rbt.setText(item.Name + item.OffsetValue);
					}
					mLBase.addView(row);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Reads mParm.action to choose the UI state, then fetches on a new thread. isRefresh is reset
	 * first, so only an action-5 call sends it as true.
	 */
	private void loadLvData() {
		mParm.isRefresh = false;
		// action 1: load with the loading mask, action 5: silent refresh
		switch (mParm.action) {
		case 1:
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 5:
			mParm.isRefresh = true;
			break;
		}
		// The action is copied now because mParm.action can change (to 5 in the handler, to 1 on a
		// date pick) before the worker replies; arg1 then tells the handler which kind of request
		// this reply answers.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					InformResult data = mC.getInformList(mParm);
					// A null result is reported as -2 rather than 1, so the handler's success
					// branch never receives null from here.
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

	List<List<String>> lvBaseData = new ArrayList<List<String>>();
	List<List<String>> lvData = new ArrayList<List<String>>();
	Handler lvHandler;
	IndexAdapter lvAdapter;

	/**
	 * Holds the chosen date, starting at the current time; it seeds the picker and is updated on
	 * each pick.
	 */
	Calendar mDate_1 = Calendar.getInstance(Locale.CHINA);

	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener dDialog_1 = new DatePickerDialog.OnDateSetListener() {
		// month is zero-based, as Calendar.MONTH expects. The button shows the two-digit day (day
		// 5 shows as "05"), and mParm.Date is sent in yyyy/MM/dd form.
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			mDate_1.set(Calendar.YEAR, year);
			mDate_1.set(Calendar.MONTH, month);
			mDate_1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mRbCalendar.setText(new SimpleDateFormat("dd")
					.format(mDate_1.getTime()));
			// Forces action 1 so that a new date always shows the mask, even when the last request
			// was an action-5 refresh.
			mParm.action = 1;
			mParm.Date = new SimpleDateFormat("yyyy/MM/dd").format(mDate_1
					.getTime());
			loadLvData();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_calendar:
			// The dialog opens on the last chosen date, or on today before any pick.
			new DatePickerDialog(mA, dDialog_1, mDate_1.get(Calendar.YEAR),
					mDate_1.get(Calendar.MONTH),
					mDate_1.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
	}
}
