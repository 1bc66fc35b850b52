/*
 * Builds a side navigation panel of clickable rows and sends each tap to a screen. onCreateView
 * inflates the layout, binds the rows and the two group containers, and registers this fragment as
 * the click listener of ten rows. onActivityCreated needs those views and mA already set. It shows
 * or hides rows from the login state and two AppContext flags, then highlights the row that
 * matches the host activity's class. onClick either calls showRightView on mSm when the host
 * already is the target screen, or starts the target with the shared mCpid, applies a slide
 * transition and calls showRightView 1500 ms later.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.ui.DataCxFx;
import cn.com.sylenor.ui.DataHq;
import cn.com.sylenor.ui.DataJck;
import cn.com.sylenor.ui.DataLr;
import cn.com.sylenor.ui.DataYjj;
import cn.com.sylenor.ui.DataZst;
import cn.com.sylenor.ui.MainActivity;
import cn.com.sylenor.ui.NewsSckx;
import cn.com.sylenor.ui.NewsXhfx;
import cn.com.sylenor.ui.Setting;

/**
 * The framework recreates fragments through the public no-argument constructor; mA and mSm then
 * come from the host. The lint check is suppressed so the two-argument constructor can supply them.
 */
@SuppressLint("ValidFragment")
public class RightPageNav extends Fragment implements View.OnClickListener {

	/**
	 * Host activity; its class decides which row is highlighted and whether a tap only calls
	 * showRightView. It stays null until the two-argument constructor or onCreateView sets it.
	 */
	private Activity mA;
	/**
	 * When the framework creates the fragment, this comes from the host's R.id.slidingMenu view.
	 */
	private MySlidingMenu mSm;
	/**
	 * Group containers whose visibility follows AppContext flags after login; unlike the rows
	 * below, they get no click listener.
	 */
	LinearLayout mLALLSQ;
	LinearLayout mLHome;
	LinearLayout mLKx;
	LinearLayout mLHq;
	LinearLayout mLyjj;
	LinearLayout mLZst;
	LinearLayout mLALLFX;
	LinearLayout mLXhfx;
	LinearLayout mLLr;
	LinearLayout mLCx;
	LinearLayout mLJck;
	LinearLayout mLSet;

	/**
	 * Labels of the six rows that can be highlighted; each is the first child of its row.
	 */
	private TextView tvHq;
	private TextView tvYjj;
	private TextView tvZst;
	private TextView tvLr;
	private TextView tvCx;
	private TextView tvJck;

	private AppContext mC;

	/**
	 * Static, so every instance shares one value; it starts empty and is passed unchanged as the
	 * CpId extra to seven of the ten destinations.
	 */
	public static String mCpid = "";

	public RightPageNav() {
	}

	/**
	 * Used when the host creates the panel itself; because mA is then non-null, onCreateView skips
	 * looking up the host and menu.
	 */
	public RightPageNav(Activity mA, MySlidingMenu sm) {
		this.mA = mA;
		this.mSm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mView = inflater.inflate(R.layout.fragment_right_navigat, null);
		mLALLSQ = (LinearLayout) mView.findViewById(R.id.r_linear_sq);
		mLHome = (LinearLayout) mView.findViewById(R.id.r_nav_home);
		mLHome.setOnClickListener(this);

		mLKx = (LinearLayout) mView.findViewById(R.id.r_nav_kx);
		mLKx.setOnClickListener(this);

		mLHq = (LinearLayout) mView.findViewById(R.id.r_nav_hq);
		mLHq.setOnClickListener(this);
		// The cast assumes the label is the row's first child; any other view type there throws
		// ClassCastException.
		tvHq = (TextView) mLHq.getChildAt(0);

		mLyjj = (LinearLayout) mView.findViewById(R.id.r_nav_yjj);
		mLyjj.setOnClickListener(this);
		tvYjj = (TextView) mLyjj.getChildAt(0);

		mLZst = (LinearLayout) mView.findViewById(R.id.r_nav_zst);
		mLZst.setOnClickListener(this);
		tvZst = (TextView) mLZst.getChildAt(0);

		mLALLFX = (LinearLayout) mView.findViewById(R.id.r_linear_fx);

		mLXhfx = (LinearLayout) mView.findViewById(R.id.r_nav_xhfx);
		mLXhfx.setOnClickListener(this);

		mLLr = (LinearLayout) mView.findViewById(R.id.r_nav_rl);
		mLLr.setOnClickListener(this);
		tvLr = (TextView) mLLr.getChildAt(0);

		mLCx = (LinearLayout) mView.findViewById(R.id.r_nav_cx);
		mLCx.setOnClickListener(this);
		tvCx = (TextView) mLCx.getChildAt(0);

		mLJck = (LinearLayout) mView.findViewById(R.id.r_nav_jck);
		mLJck.setOnClickListener(this);
		tvJck = (TextView) mLJck.getChildAt(0);

		mLSet = (LinearLayout) mView.findViewById(R.id.r_nav_set);
		mLSet.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Any exception ends the method silently, so a failure in the visibility checks also skips
		// the highlighting below.
		try {
			mC = (AppContext) mA.getApplication();

			// Logged in: each group shows only when its flag is exactly "1", and any other value
			// hides it. Logged out: the groups keep their layout visibility, and four rows are
			// hidden instead.
			if (mC.isLogin()) {
				if (mC.AC_SQRss.equals("1")) {
					mLALLSQ.setVisibility(View.VISIBLE);
				} else {
					mLALLSQ.setVisibility(View.GONE);
				}

				if (mC.AC_FXRss.equals("1")) {
					mLALLFX.setVisibility(View.VISIBLE);
				} else {
					mLALLFX.setVisibility(View.GONE);
				}

			} else {
				mLZst.setVisibility(View.GONE);
				mLLr.setVisibility(View.GONE);
				mLCx.setVisibility(View.GONE);
				mLJck.setVisibility(View.GONE);
			}

			// At most one branch matches, and hosts of other classes get no highlighted row;
			// 0xffffffff is opaque white in ARGB.
			if (mA instanceof DataHq) {
				mLHq.setBackgroundColor(Colors.listitem_blue);
				tvHq.setTextColor(0xffffffff);
			} else if (mA instanceof DataYjj) {
				mLyjj.setBackgroundColor(Colors.listitem_blue);
				tvYjj.setTextColor(0xffffffff);
			} else if (mA instanceof DataZst) {
				mLZst.setBackgroundColor(Colors.listitem_blue);
				tvZst.setTextColor(0xffffffff);
			} else if (mA instanceof DataLr) {
				mLLr.setBackgroundColor(Colors.listitem_blue);
				tvLr.setTextColor(0xffffffff);
			} else if (mA instanceof DataCxFx) {
				mLCx.setBackgroundColor(Colors.listitem_blue);
				tvCx.setTextColor(0xffffffff);
			} else if (mA instanceof DataJck) {
				mLJck.setBackgroundColor(Colors.listitem_blue);
				tvJck.setTextColor(0xffffffff);
			}

		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_nav_home:
			// mIntent is declared in this case, but its scope is the whole switch, so later cases
			// assign it. Home has no early return and starts MainActivity even from MainActivity.
			Intent mIntent = new Intent(mA, MainActivity.class);
			startActivity(mIntent);
			break;

		case R.id.r_nav_kx:
			// Each later case returns early when the host already is the target: it only calls
			// showRightView and skips the transition and the delayed call below.
			if (mA instanceof NewsSckx) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, NewsSckx.class);
			startActivity(mIntent);
			break;
		case R.id.r_nav_hq:
			if (mA instanceof DataHq) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, DataHq.class);
			mIntent.putExtra("CpId", mCpid);
			startActivity(mIntent);
			break;

		case R.id.r_nav_yjj:
			if (mA instanceof DataYjj) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, DataYjj.class);
			mIntent.putExtra("CpId", mCpid);
			startActivity(mIntent);
			break;

		case R.id.r_nav_zst:
			if (mA instanceof DataZst) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, DataZst.class);
			mIntent.putExtra("CpId", mCpid);
			startActivity(mIntent);
			break;

		case R.id.r_nav_xhfx:
			if (mA instanceof NewsXhfx) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, NewsXhfx.class);
			// Like NewsSckx, this destination gets no CpId; its only extra is a type of 2.
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			break;

		case R.id.r_nav_rl:
			if (mA instanceof DataLr) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, DataLr.class);
			mIntent.putExtra("CpId", mCpid);
			startActivity(mIntent);
			break;

		case R.id.r_nav_cx:
			if (mA instanceof DataCxFx) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, DataCxFx.class);
			mIntent.putExtra("CpId", mCpid);
			// The only destination with two extras: CpId and ZSType 2.
			mIntent.putExtra("ZSType", 2);
			startActivity(mIntent);
			break;

		case R.id.r_nav_jck:
			if (mA instanceof DataJck) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, DataJck.class);
			mIntent.putExtra("CpId", mCpid);
			startActivity(mIntent);
			break;

		case R.id.r_nav_set:
			if (mA instanceof Setting) {
				mSm.showRightView();
				return;
			}
			mIntent = new Intent(mA, Setting.class);
			mIntent.putExtra("CpId", mCpid);
			startActivity(mIntent);
			break;
		}

		// Reached after a new activity starts, or when the id matched no case. It runs right after
		// startActivity so the animation applies to that transition.
		mA.overridePendingTransition(R.anim.in_from_left_0,
				R.anim.in_from_left);

		// The Handler binds to the main thread's looper, because onClick runs there; 1500 ms after
		// the new activity starts, showRightView is called on mSm.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSm.showRightView();
			}
		}, 1500);

	}
}
