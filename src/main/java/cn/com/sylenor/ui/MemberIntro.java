/*
 * Shows a membership introduction screen. onCreate binds the views and shows either the logged-in
 * or the logged-out panel, depending on appContext.isLogin(). loadLvData then fetches MemberInfo
 * on a worker thread and posts a status code to lvHandler. On the UI thread, lvHandler fills the
 * two web views, the subscription checkboxes, the column labels and the product grid. onClick
 * sends taps to finish, contact, registration or product sorting.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.GvMemAdapter;
import cn.com.sylenor.bean.MemberInfo;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.UIHelper;

public class MemberIntro extends BaseActivity implements View.OnClickListener {
	private Button mHome;
	private Intent mIntent;

	private Activity activity;
	private AppContext appContext;
	TextView mNavTitle;
	RelativeLayout mLMemSort;
	TextView mMsgTip;
	ImageView mLoding;
	AnimationDrawable mAnim;
	CheckBox sqRssCheck;
	CheckBox fxRssCheck;
	LinearLayout mL_Login;
	LinearLayout mL_noLogin;
	WebView mMark1,mMark2;
	TextView visitorMarkText;
	TextView commonMemberMarkText;
	TextView mVip;
	LinearLayout mLFooter;
	GridView mGrid;
	LinearLayout mLMask;
	/**
	 * Request parameters shared with the worker thread: action and isRefresh are set before the
	 * fetch and passed to GetMemberInfo.
	 */
	ParmRequst mParm = new ParmRequst();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_intro);
		activity = this;
		appContext = (AppContext) getApplication();
		initView();
	}

	private void initView() {

		mHome = (Button) findViewById(R.id.btn_back);
		mLMask=(LinearLayout) findViewById(R.id.linear_mask);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mLMemSort = (RelativeLayout) findViewById(R.id.linear_mem_sort);
		mLMemSort.setOnClickListener(this);
		mLFooter= (LinearLayout) findViewById(R.id.btn_customer_service);
		mLFooter.setOnClickListener(this);
		mGrid=(GridView) findViewById(R.id.gv_list);
		// Kept hidden until the delayed resize in lvHandler shows it, so an empty or failed load
		// leaves it invisible.
		mGrid.setVisibility(View.INVISIBLE);
		sqRssCheck = (CheckBox) findViewById(R.id.mem_ck_1);
		fxRssCheck = (CheckBox) findViewById(R.id.mem_ck_2);
		visitorMarkText=(TextView) findViewById(R.id.tv_yk);
		commonMemberMarkText=(TextView) findViewById(R.id.tv_hy);
		mVip = (TextView) findViewById(R.id.tv_vip);
		mNavTitle.setText("会员介绍");
		mL_Login = (LinearLayout) findViewById(R.id.linear_islogin);
		mL_noLogin = (LinearLayout) findViewById(R.id.linear_nologin);
		mMark1 = (WebView) findViewById(R.id.tv_mark_1);
		mMark2 = (WebView) findViewById(R.id.tv_mark_2);
		mMark1.getSettings().setDefaultFontSize(14);
		mMark2.getSettings().setDefaultFontSize(14);
		mMark1.setBackgroundColor(0);
		mMark2.setBackgroundColor(0);
		mHome.setOnClickListener(this);
		mL_Login.setOnClickListener(this);
		mL_noLogin.setOnClickListener(this);
		// Login state is read once at creation, so logging in elsewhere does not switch panels
		// while this screen exists.
		if (appContext.isLogin()) {
			mL_Login.setVisibility(View.VISIBLE);
			mL_noLogin.setVisibility(View.GONE);
		} else {
			mL_noLogin.setVisibility(View.VISIBLE);
			mL_Login.setVisibility(View.GONE);
		}
		mLoding = (ImageView) findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable) mLoding.getDrawable();
		// Alpha from 1 to 1 leaves opacity unchanged; its end callback restarts the frame
		// animation mAnim after 200 ms.
		AlphaAnimation alpha = new AlphaAnimation(1, 1);
		alpha.setDuration(200);
		mLoding.setAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mAnim.stop();
				mAnim.start();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		// The worker copies this value into msg.arg1 of its reply.
		mParm.action = 1;
		loadLvData();
	}

	private void loadLvData() {
		mParm.isRefresh = true;
		mMsgTip.setText("");
		mLoding.setVisibility(View.VISIBLE);
		mAnim.stop();
		mAnim.start();
		mLMask.setVisibility(View.VISIBLE);
		// The fetch runs off the UI thread and reports back through lvHandler. Code 1 carries the
		// MemberInfo, -2 means the call returned null, and -1 carries the AppException in obj.
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = mParm.action;
				try {
					MemberInfo data = appContext.GetMemberInfo(mParm);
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
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	Handler lvHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
			case -2:
				// Both failure codes show the same tip; the mask stays visible over the content.
				mMsgTip.setText(R.string.json_parser_null);
				mLoding.setVisibility(View.GONE);
				break;
			case 1:
				try {
					final MemberInfo data = (MemberInfo) msg.obj;
					// A reply the server marks unsuccessful shows its Description and hides the
					// spinner, leaving the mask in place.
					if (!data.IsSuccess) {
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
						return;
					}
					mLMask.setVisibility(View.GONE);
					// Both web views get the same HTML with no base URL.
					mMark1.loadDataWithBaseURL(null, data.mark, "text/html",
							"utf-8", null);
					mMark2.loadDataWithBaseURL(null, data.mark, "text/html",
							"utf-8", null);
					mGrid.setAdapter(new GvMemAdapter(activity,
							data.ProductList));
					// Only "1" checks a box; nothing here ever unchecks it, and a missing value
					// leaves it unchecked.
					if ("1".equals(data.SQRss))
						sqRssCheck.setChecked(true);
					if ("1".equals(data.FXRss))
						fxRssCheck.setChecked(true);
					visitorMarkText.setText("栏目："+data.visitorMark);
					commonMemberMarkText.setText("栏目："+data.commonMemberMark);
					mVip.setText("栏目："+data.vipMemberMark);
					if(data.ProductList!=null&&data.ProductList.size()>0){
						// Once the grid has laid out its items, resize it to show all rows (3 per row)
						new Handler().postDelayed(new Runnable() {
						
						public void run() {
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGrid.getLayoutParams();
							int len = data.ProductList.size();
							// The 1000 ms delay gives the grid time to create its first child;
							// this cast expects each item view to be a LinearLayout.
							int dh=((LinearLayout)mGrid.getChildAt(0)).getHeight();
							// Rows are rounded up at three items per row, with the first child's
							// height as the row height. For example, 7 items give 7/3 = 2 with
							// remainder 1, so 3 rows and a height of 3*dh; 6 items give exactly 2
							// rows.
							lp.height = len%3==0?len/3*dh:(len/3+1)*dh;
							mGrid.setLayoutParams(lp);
							mGrid.setVisibility(View.VISIBLE);
						}
					}, 1000);}

				} catch (Exception e) {

				}
				break;
			}
		}
	};
	/**
	 * The back button closes the screen, the footer opens contact, the logged-out panel opens
	 * registration, and the sort row opens product sorting.
	 */
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back:
			finish();
			break;
			case R.id.btn_customer_service:
				UIHelper.ContactUs(activity);
				break;
				case R.id.linear_nologin:
					mIntent = new Intent(activity, Register.class);
					startActivity(mIntent);
					break;
					case R.id.linear_mem_sort:
						// The grid has children only after a successful load with products, so
						// before that the user gets a toast instead.
						if (mGrid.getChildCount()> 0 )
						{

							mIntent = new Intent(activity, ProductSort.class);
							startActivity(mIntent);

						}
						else
						{
							UIHelper.ToastMessage(activity, "您没有可以排序的产品！");
						}
						break;
		}
	}

}
