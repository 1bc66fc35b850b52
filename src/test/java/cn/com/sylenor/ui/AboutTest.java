/*
 * Walks from the settings screen to About, and to the scan screen through the options-menu popup.
 * It also goes from the main screen's pager to the browser, building each next activity from the
 * intent the previous one started. Each check reads what the reached screen shows: About's texts,
 * the scan title, and the browser's title and loaded URL.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.Stub;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About, scan and browser, from AppStart against the stub. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/**
	 * Collects the text of every TextView in depth-first order, hidden ones included, appending to
	 * out and returning the same list.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void aboutScanAndBrowserOpenWithTheirContent() throws Exception {
		Setting st = SettingTest.openSetting();
		st.findViewById(R.id.set_about).performClick();
		About about = Robolectric.buildActivity(About.class, shadowOf(st).getNextStartedActivity()).setup().get();
		List<String> shown = texts(about.getWindow().getDecorView(), new ArrayList<String>());
		// The assertion message is the whole text list, so a failure shows what About did display.
		assertTrue(shown.toString(), shown.contains("关于我们") && shown.contains(about.getString(R.string.app_name)) && shown.contains("1.0"));

		SettingTest.menuKey(st);
		// The menu key opens a popup window, and the scan button is looked up in the popup's own
		// content view, not in the activity.
		shadowOf(st.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_menu_scan).performClick();
		AppScan scan = Robolectric.buildActivity(AppScan.class, shadowOf(st).getNextStartedActivity()).setup().get();
		assertEquals("扫描下载", ((TextView) scan.findViewById(R.id.txt_category)).getText().toString());

		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager vp = (ViewPager) m.findViewById(R.id.vp);
		// Waits until the pager's adapter holds three pages loaded from the stub.
		Stub.waitFor(() -> vp.getAdapter().getCount() == 3);
		// Jumps straight to the third page without a scroll animation.
		vp.setCurrentItem(2, false);
		Intent browse = null;
		// The pager's children are the pages kept around the current item, in no guaranteed order,
		// so each one is clicked. Only an intent for BrowserActivity is kept, and reading each
		// intent clears it before the next click.
		for (int i = 0; i < vp.getChildCount(); i++) {
			vp.getChildAt(i).findViewById(R.id.pic).performClick();
			Intent next = shadowOf(m).getNextStartedActivity();
			if (next.getComponent().getClassName().equals(BrowserActivity.class.getName()))
				browse = next;
		}
		BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();
		assertEquals("会员服务介绍", ((TextView) b.findViewById(R.id.txt_category)).getText().toString());
		assertTrue(shadowOf((WebView) b.findViewById(R.id.web_content)).getLastLoadedUrl().endsWith("/pic3.png"));
	}
}
