/*
 * Settings screen built on a three-panel sliding menu, with a popup window standing in for the
 * options menu. initView gives MySlidingMenu its left, right and center layouts. One fragment
 * transaction then fills each panel's container with LeftCatalog, RightPageNav and CenterSetting.
 * Opening the options menu shows the PopWin at the bottom right instead of the system menu; its
 * buttons open an SMS invitation or the scanner.
 */
package cn.com.sylenor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.fragment.CenterSetting;
import cn.com.sylenor.fragment.LeftCatalog;
import cn.com.sylenor.fragment.MySlidingMenu;
import cn.com.sylenor.fragment.RightPageNav;
import cn.com.sylenor.widget.PopWin;

import java.util.ArrayList;
import java.util.List;

public class Setting extends FragmentActivity
{
	private LeftCatalog leftFrame;
	private RightPageNav rightFrame;
	private CenterSetting centerFrame;
	private RelativeLayout mMenuView;
	private MySlidingMenu slidingMenu;
	private PopWin menuWindow;

	/**
	 * The list starts empty, and this same list object is passed to LeftCatalog.
	 */
	List<ProductItem> pList = new ArrayList<ProductItem>();

	// 为弹出菜单的相应事件组建
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The popup closes before any action, so it is not left over the screen the action
			// opens.
			menuWindow.dismiss();
			switch (v.getId())
			{
			case R.id.btn_menu_share:// 短信
				// smsto with no number opens messaging with only the body filled in, and the user
				// picks the recipient.
				Uri uri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
				String body = "感谢您的支持!欢迎访问\n http://app.sample.example/ \n下载体验 ！ 示例公司";
				mIntent.putExtra("sms_body", (body));
				startActivity(mIntent);
				break;
			case R.id.btn_menu_scan:// 扫描
				Intent camera = new Intent(Setting.this, AppScan.class);
				startActivity(camera);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragmen);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = (RelativeLayout) inflater.inflate(R.layout.alert_dialog, null);

		menuWindow = new PopWin(mMenuView, this, itemsOnClick);
		menuWindow.setFocusable(true);
		mMenuView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				// Menu always dismisses, Back only while the popup shows. Returning false lets the
				// key go on to normal handling.
				if (keyCode == KeyEvent.KEYCODE_MENU || (keyCode == KeyEvent.KEYCODE_BACK && menuWindow != null && menuWindow.isShowing()))
				{
					menuWindow.dismiss();
				}
				return false;
			}
		});
		initView();
	}

	private void initView()
	{
		// 一个使用v4的libaray
		slidingMenu = (MySlidingMenu) findViewById(R.id.slidingMenu);
		slidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.fragment_left_frame, null));

		slidingMenu.setRightView(getLayoutInflater().inflate(R.layout.fragment_right_frame, null));

		slidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.fragment_center_frame, null));

		// The replace calls target the right_frame, left_frame and center_frame containers, and
		// the single commit adds all three fragments together.
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 右边页面
		rightFrame = new RightPageNav(this, slidingMenu);
		mFragmentTransaction.replace(R.id.right_frame, rightFrame);
		// 左边类别
		leftFrame = new LeftCatalog(this, slidingMenu, pList);
		mFragmentTransaction.replace(R.id.left_frame, leftFrame);
		// 其他
		centerFrame = new CenterSetting(this, slidingMenu);
		mFragmentTransaction.replace(R.id.center_frame, centerFrame);

		mFragmentTransaction.commit();
	}

	@Override
	public void openOptionsMenu()
	{

		super.openOptionsMenu();
	}

	@Override
	// 创建选项菜单
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A single item gives the menu content, so opening it reaches onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	// 显示选项菜单
	public boolean onMenuOpened(int featureId, Menu menu)
	{

		// 实例化PopWin
		if (menuWindow == null)
		{
			menuWindow = new PopWin(mMenuView, this, itemsOnClick);
			// 显示窗口，位于屏幕右下角
			menuWindow.showAtLocation(mMenuView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		}
		else
		{
			menuWindow.showAtLocation(mMenuView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
		// Returning false keeps the system options menu from opening, so only the popup is seen.
		return false;
	}

}
