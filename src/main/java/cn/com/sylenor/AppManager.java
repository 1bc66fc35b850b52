/*
 * Keeps a process-wide stack of the activities that register themselves, so the crash handler can
 * find the top one and the app can finish them all on exit. addActivity pushes an activity,
 * finishActivity drops it, and AppExit finishes every entry and empties the stack.
 */
package cn.com.sylenor;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	/**
	 * Static, so it outlives the AppManager object; an activity never passed to finishActivity
	 * stays referenced here until AppExit.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		// Duplicates are not checked: adding the same activity twice leaves two entries, and
		// remove drops only the first.
		activityStack.add(activity);
	}

	/**
	 * 最后压入堆栈的Activity, or null (used by the crash handler for its texts)
	 */
	Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束指定的Activity: drops it from the stack and finishes it unless it is already going
	 * (a destroy for a configuration change is not a finish).
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序: finishes every tracked activity.
	 */
	public void AppExit(Context context) {
		// Loops over a copy, so the loop is unaffected if the stack changes while activities are
		// finished.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
