/*
 * Base activity that registers each instance with AppManager in onCreate and calls finishActivity
 * on it in onDestroy. It lets subclasses route the Back key to a chosen view and, if they wish,
 * block the default handling.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.com.sylenor.AppManager;

public class BaseActivity extends Activity {
	private boolean allowDestroy = true;
	private View view;
	private boolean allowFullScreen = true;


	public boolean isAllowFullScreen() {
		return allowFullScreen;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forced to true on every create, which overrides any setAllowFullScreen call made
		// earlier.
		this.allowFullScreen = true;
		AppManager.getAppManager().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	/** 按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the view only after the two-argument setAllowDestroy has set one. If
		// allowDestroy is false, returning false skips super.onKeyDown, so the default Back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && view != null) {
			view.onKeyDown(keyCode, event);
			if (!allowDestroy) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void setAllowDestroy(boolean allowDestroy) {
		this.allowDestroy = allowDestroy;
	}

	public void setAllowDestroy(boolean allowDestroy, View view) {
		this.allowDestroy = allowDestroy;
		this.view = view;
	}

	public void setAllowFullScreen(boolean allowFullScreen) {
		this.allowFullScreen = allowFullScreen;
	}
}
