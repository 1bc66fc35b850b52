/*
 * Settings screen shown inside the sliding menu. It shows the app's storage size and version
 * label, toggles message notices and sends each row to its screen or action through one onClick
 * switch. Login state from AppContext decides whether the account panel and the logout row or the
 * login row show. That check is run again on resume and after logout. Cache clearing runs on a
 * worker thread and reports back through a handler, then the size label is worked out again.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.common.FileUtils;
import cn.com.sylenor.common.MethodsCompat;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.common.UpdateManager;
import cn.com.sylenor.ui.About;
import cn.com.sylenor.ui.FavsList;
import cn.com.sylenor.ui.Login;
import cn.com.sylenor.ui.MainActivity;
import cn.com.sylenor.ui.ProductSort;

import java.io.File;

@SuppressLint("ValidFragment")
public class CenterSetting extends Fragment implements View.OnClickListener {
	private Button showRight;
	private Button mHome;
	private TextView set_mcache, set_version; // 缓存大小.版本
	CheckBox set_notice; // 消息通知
	LinearLayout set_myfav, set_cache, set_quit, mPanel_01; // 我的收藏.清空缓存.退出登录
	LinearLayout set_about, set_tel, set_plist, set_newcheck, set_share,
			set_login; // 关于我们.服务热线.产品排序.检查新版本.分享.登录
	private LinearLayout mSmsMask;
	private TextView mNavTitle;
	private AppContext mC;
	private FrameLayout mLayout;
	private MySlidingMenu mSm;
	String mTitle = "设置";
	private Activity mA;

	/**
	 * When built this way onCreateView uses the given activity and menu. With the no-arg
	 * constructor both are looked up from getActivity.
	 */
	public CenterSetting(Activity a, MySlidingMenu sm) {
		this.mA = a;
		this.mSm = sm;
	}

	public CenterSetting() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV = inflater.inflate(R.layout.setting, null);
		showRight = (Button) mV.findViewById(R.id.btn_showRight);
		mHome = (Button) mV.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mPanel_01 = (LinearLayout) mV.findViewById(R.id.linear_panel_01);
		set_mcache = (TextView) mV.findViewById(R.id.tv_cacheSize);
		set_version = (TextView) mV.findViewById(R.id.tv_verison);

		set_notice = (CheckBox) mV.findViewById(R.id.set_msg_notice);
		set_plist = (LinearLayout) mV.findViewById(R.id.set_plist);
		set_newcheck = (LinearLayout) mV.findViewById(R.id.set_newcheck);
		set_about = (LinearLayout) mV.findViewById(R.id.set_about);
		set_tel = (LinearLayout) mV.findViewById(R.id.set_ser_tel);
		set_myfav = (LinearLayout) mV.findViewById(R.id.set_myfav);
		set_cache = (LinearLayout) mV.findViewById(R.id.set_clear_cache);
		set_quit = (LinearLayout) mV.findViewById(R.id.set_quit);
		set_login = (LinearLayout) mV.findViewById(R.id.set_login);
		set_share = (LinearLayout) mV.findViewById(R.id.set_share);

		// 左右侧滑
		mLayout = (FrameLayout) mV.findViewById(R.id.main_layout);
		// The dim overlay is handed to the sliding menu through mSm.mSmsMask. It is added last so
		// it draws above the settings rows, and tapping it returns to the main view.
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
		// The checkbox is set from the stored setting before its click listener is attached.
		// setChecked does not raise a click, so nothing is written back here.
		set_notice.setChecked(mC.isMsgNotice());
		set_plist.setOnClickListener(this);
		set_myfav.setOnClickListener(this);
		set_notice.setOnClickListener(this);
		set_about.setOnClickListener(this);
		set_newcheck.setOnClickListener(this);
		set_tel.setOnClickListener(this);
		set_cache.setOnClickListener(this);
		set_quit.setOnClickListener(this);
		set_login.setOnClickListener(this);
		set_share.setOnClickListener(this);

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

		initData();
		checkUserState();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkUserState();// a login made from here shows once the user is back
	}

	public void initData() {
		// The total is the files dir plus the cache dir, plus the external cache when
		// isMethodsCompat(1) holds. A zero total keeps "0KB". An exception before setText leaves
		// the label as it was.
		String cache = "0KB";
		try {
			File dirs = mA.getFilesDir(); // 文件大小
			File dircache = mA.getCacheDir(); // 缓存
			long fileSize = 0;
			// 文件+缓存
			fileSize += FileUtils.getDirSize(dirs);
			fileSize += FileUtils.getDirSize(dircache);
			if (AppContext.isMethodsCompat(1)) {
				File externalCacheDir = MethodsCompat
						.getExternalCacheDir(mA);
				// 外部缓存:
				fileSize += FileUtils.getDirSize(externalCacheDir);
			}
			if (fileSize > 0)
			{
				cache = FileUtils.formatFileSize(fileSize);
			}
			set_mcache.setText(cache);
		} catch (Exception e) {
		}
		try {
			// A stored NewVersionName is shown in red in place of the version. Without one, the
			// built-in version string is shown in black.
			String newVersion = mC.getProperty("NewVersionName");
			if (newVersion != null) {
				set_version.setText(newVersion);
				set_version.setTextColor(Color.RED);
			} else {
				set_version.setText(R.string.version);
				set_version.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 判断用户是否登陆
	 */
	private void checkUserState() {
		// mPanel_01 holds the rows meant only for a logged-in user.
		if (mC.isLogin()) {
			mPanel_01.setVisibility(View.VISIBLE);
			set_quit.setVisibility(View.VISIBLE);
			set_login.setVisibility(View.GONE);
		} else {
			mPanel_01.setVisibility(View.GONE);
			set_quit.setVisibility(View.GONE);
			set_login.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent mIntent;
		// Cases that return skip the slide transition at the end of this method. Cases that break
		// fall to it.
		switch (v.getId()) {
		case R.id.btn_back:
			mIntent = new Intent(mA, MainActivity.class);
			startActivity(mIntent); // 启动
			mA.finish(); // 关闭当前的activity
			return;
		case R.id.set_plist:
			mIntent = new Intent(mA, ProductSort.class);
			startActivity(mIntent); // 启动
			break;
		case R.id.set_myfav:
			mIntent = new Intent(mA, FavsList.class);
			startActivity(mIntent); // 启动
			break;
		case R.id.set_msg_notice:
			// The click arrives after the checkbox has toggled, so isChecked is already the new
			// state that gets stored.
			mC.setConfigMsgNotice(set_notice.isChecked());
			break;
		case R.id.set_about:
			mIntent = new Intent(mA, About.class);
			startActivity(mIntent); // 启动
			break;
		case R.id.set_newcheck:
			new UpdateManager().checkAppUpdate(mA, true);// 检查更新
			// initData runs again so the version label picks up any NewVersionName the update
			// check has stored by now.
			initData();
			break;
		case R.id.set_clear_cache:
			// The handler is created here on the main thread, so its toast and initData run there.
			// The worker posts to it after a one-second delay.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						UIHelper.ToastMessage(mA, "缓存清除成功");
						initData();
					} else {
						UIHelper.ToastMessage(mA, "缓存清除失败");
					}
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						mC.clearAppCache();
						msg.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessageDelayed(msg, 1000);
				}
			}).start();
			return;
		case R.id.set_ser_tel:
			// ACTION_DIAL only opens the dialer with the service number filled in. It does not
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String
					.format("tel:%s", mC.SER_TEL)));
			startActivity(intent);
			return;
		case R.id.set_login:
			mIntent = new Intent(mA, Login.class);
			mIntent.putExtra("LOGINTYPE", 1);
			startActivity(mIntent);
			// This runs right after the login screen starts, before any login can finish. onResume
			// checks again when the user returns.
			checkUserState();
			break;
		case R.id.set_quit:
			AlertDialog.Builder mAlert = new AlertDialog.Builder(mA);
			mAlert.setIcon(android.R.drawable.ic_dialog_info);
			mAlert.setTitle(R.string.app_menu_surecancel);
			mAlert.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Logging out clears the stored login, hides the account rows and
							// works out the storage size again.
							mC.cleanLoginInfo();
							checkUserState();
							initData();
						}
					});
			mAlert.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			mAlert.show();
			return;
		case R.id.set_share:
			// Sharing goes through the host activity's options menu.
			mA.openOptionsMenu();
			return; // 消息分享
		}
		// The slide-in-from-right transition applies to the screens opened by the cases that break
		// out of the switch.
		mA.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
