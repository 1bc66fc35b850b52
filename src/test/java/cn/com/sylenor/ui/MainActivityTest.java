/*
 * Walks the newer main screen from splash through login to each tab, using the stub server and
 * Robolectric's main looper. start marks the guide as seen, runs AppStart until the product list
 * is known and returns the Login intent it starts. open feeds that intent into Login as member or
 * visitor, then builds MainActivity from Login's next intent and waits for the home list. settle,
 * drag, started, rows and timers are shared helpers, also used by MainTest and MemberIntroTest.
 * They idle the looper with real time, simulate a finger drag, read the next started screen, count
 * list rows and count timer threads.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppStart;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.NewsItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab, the business and analyze tabs and their buttons, badges and exit: from AppStart. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/** Splash (guide already seen) to the Login screen it opens. */
	static Intent start() throws Exception {
		final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		ac.setProperty("init_guide_01", "YES");
		Activity s = Robolectric.buildActivity(AppStart.class).setup().get();
		Stub.waitFor(() -> ac.MyCppx(false).ProductList != null);
		// Four seconds of main-looper time lets the splash's delayed start run; the returned
		// intent is null if nothing was started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(s).getNextStartedActivity();
	}

	/** AppStart, Login as the test member or as a visitor, then the main screen with its home tab loaded. */
	static ActivityController<MainActivity> open(boolean member) throws Exception {
		// start() runs a full splash on each call, so every open repeats AppStart as well.
		Login l = Robolectric.buildActivity(Login.class, start()).setup().get();
		final AppContext ac = (AppContext) l.getApplication();
		if (member) {
			((EditText) l.findViewById(R.id.edit_username)).setText("13800138000");
			((EditText) l.findViewById(R.id.edit_password)).setText("123456");
			l.findViewById(R.id.btn_login).performClick();
			// Only the member path waits for login to finish; the visitor click starts the main
			// screen at once.
			Stub.waitFor(() -> ac.isLogin());
		} else {
			l.findViewById(R.id.btn_login_visitor).performClick();
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				shadowOf(l).getNextStartedActivity()).setup();
		final LinearLayout hots = (LinearLayout) c.get().findViewById(R.id.frame_linear_toplist);
		// The home hot list filling up is taken as the sign that the first load finished.
		Stub.waitFor(() -> hots.getChildCount() > 0);
		return c;
	}

	static void settle() throws Exception {
		// Three rounds of 700 ms looper time, each followed by 200 ms of real sleep, let
		// background work post its results and the looper run them: about 2.1 s of looper time in
		// all.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			Thread.sleep(200);
		}
	}

	/** A finger drag from (x0, y0) to (x1, y1). */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Eight moves at 10 ms steps spread the path evenly: for a drag from y 20 to 420 the moves
		// land at 70, 120 and so on up to 420, then UP comes at 90 ms.
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Null when nothing was started since the last read, which lets a test assert that a
		// button started nothing.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	static int rows(Activity a, int listId) {
		// The list must already have an adapter; otherwise getAdapter returns null and this
		// throws.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void homeShowsBaseCarouselHotAndFinanceAndPullDownReloads() throws Exception {
		MainActivity m = open(false).get();
		LinearLayout base = (LinearLayout) m.findViewById(R.id.main_index);
		// Three index rows; the first shows a fall and the third a rise, each in its own colour.
		assertEquals(3, base.getChildCount());
		TextView down = (TextView) base.getChildAt(0).findViewById(R.id.btn_val);
		TextView up = (TextView) base.getChildAt(2).findViewById(R.id.btn_val);
		assertEquals("塑料指数 ↓ -1.42", down.getText().toString());
		assertEquals(0xff269500, down.getCurrentTextColor());
		assertEquals("原油(美元/桶) ↑ +0.33", up.getText().toString());
		assertEquals(0xffdf0000, up.getCurrentTextColor());

		ViewPager vp = (ViewPager) m.findViewById(R.id.vp);
		LinearLayout dots = (LinearLayout) m.findViewById(R.id.linear_dot);
		assertEquals(3, vp.getAdapter().getCount());
		vp.setCurrentItem(2);
		assertEquals("会员服务介绍", ((TextView) m.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// The carousel pages are read from the private listViews field by reflection, so renaming
		// that field breaks this test.
		Field pages = MainActivity.class.getDeclaredField("listViews");
		pages.setAccessible(true);
		((List<View>) pages.get(m)).get(2).findViewById(R.id.pic).performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/pic3.png"));
		((List<View>) pages.get(m)).get(0).findViewById(R.id.pic).performClick();
		// The first page opens an article by news id rather than a web page.
		assertEquals("7002", shadowOf(m).getNextStartedActivity().getStringExtra("news_id"));

		LinearLayout hots = (LinearLayout) m.findViewById(R.id.frame_linear_toplist);
		hots.getChildAt(0).performClick();
		Intent hot = shadowOf(m).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), hot.getComponent().getClassName());
		assertEquals(100, hot.getIntExtra("app_id", 0));
		final LinearLayout fin = (LinearLayout) m.findViewById(R.id.frame_linear_news);
		fin.getChildAt(1).performClick();
		Intent ex = shadowOf(m).getNextStartedActivity();
		assertEquals(NewsDetailEx.class.getName(), ex.getComponent().getClassName());
		Robolectric.buildActivity(NewsDetailEx.class, ex).setup();
		settle(); // the article is read now

		// Emptying the list first makes the count of five prove that the pull reload rebuilt it;
		// the read second row then shows the grey read colour, while the unread first row keeps
		// the dark one.
		fin.removeAllViews();
		View pull = m.findViewById(R.id.main_pull_refresh_view);
		// Dragging from near the top to near the bottom of the pull view is a pull down.
		drag(pull, 100, 20, 100, pull.getHeight() - 10);
		Stub.waitFor(() -> fin.getChildCount() == 5);
		assertEquals(0xff888888, ((TextView) fin.getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor());
		assertEquals(0xff333333, ((TextView) fin.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());

		m.findViewById(R.id.linear_baseinfo).performClick();
		assertEquals(".ui.DataIndex", started(m));
		m.findViewById(R.id.linear_finance_more).performClick();
		assertEquals(".ui.Finance", started(m));
	}

	@Test
	public void memberSeesBusinessAndAnalyzeListsTickerAndErrorInMask() throws Exception {
		MainActivity m = open(true).get();
		m.findViewById(R.id.main_footbar_business).performClick();
		Stub.waitFor(() -> rows(m, R.id.list_business_news) == 10);
		ListView lv = (ListView) m.findViewById(R.id.list_business_news);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("05月30日拉丝PP市场报价下跌10元/吨", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("11:14", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_author)).getText().toString().startsWith("作者："));
		assertTrue(((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains("拉丝PP"));
		View index = m.findViewById(R.id.business_inc_index);
		WebView ticker = (WebView) index.findViewById(R.id.web_content);
		// The ticker is a WebView loaded with HTML, so its text is checked in the last loaded
		// data.
		assertTrue(shadowOf(ticker).getLastLoadDataWithBaseURL().data.contains("塑料指数&nbsp;1011.2"));

		lv.performItemClick(row, 0, 0);
		Intent art = shadowOf(m).getNextStartedActivity();
		assertEquals("1003", art.getStringExtra("news_id"));
		assertEquals(1, art.getIntExtra("app_id", 0));
		index.findViewById(R.id.btn_index).performClick();
		assertEquals(".ui.DataIndex", started(m));
		index.findViewById(R.id.linear_btn_business).performClick();
		assertEquals(".ui.DataIndex", started(m));
		m.findViewById(R.id.analyze_jck).performClick(); // refused to guests
		assertEquals(".ui.DataJck", started(m));

		// The progress shows at once on refresh and hides when the reload ends; the row count must
		// still be ten.
		m.findViewById(R.id.news_business_refresh).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.news_business_refresh_progress).getVisibility());
		Stub.waitFor(() -> m.findViewById(R.id.news_business_refresh_progress).getVisibility() == View.GONE);
		assertEquals(10, rows(m, R.id.list_business_news));

		// Clearing the active network before opening the analyze tab makes its load fail, so the
		// parser-null message must appear in the help text with the mask shown.
		shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		m.findViewById(R.id.main_footbar_analyze).performClick();
		Stub.waitFor(() -> m.getString(R.string.json_parser_null)
				.equals(((TextView) m.findViewById(R.id.tv_analyze_help)).getText().toString()));
		assertEquals(View.VISIBLE, m.findViewById(R.id.linear_analyze_mask).getVisibility());
	}

	@Test
	public void guestWithoutAnalyzeFlagGetsTipNoRequestAndRefreshEnds() throws Exception {
		MainActivity m = open(false).get();
		AppContext ac = (AppContext) m.getApplication();
		m.findViewById(R.id.main_footbar_analyze).performClick();
		m.findViewById(R.id.news_analyze_refresh).performClick();
		settle();
		assertEquals("您没有订阅或者订阅的产品已经过期！", ((TextView) m.findViewById(R.id.tv_analyze_help)).getText().toString());
		assertEquals(View.VISIBLE, m.findViewById(R.id.linear_analyze_mask).getVisibility());
		// An empty analyze cache is the proof that no request was made.
		assertNull(ac.readObject("newslist_4__1_10"));
		assertEquals(View.GONE, m.findViewById(R.id.news_analyze_head_progress).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.news_analyze_refresh).getVisibility());
	}

	@Test
	public void swipeTapAndTypeMoveBetweenTabsAndButtonsFollowAccess() throws Exception {
		ActivityController<MainActivity> c = open(false);
		MainActivity m = c.get();
		View sl = m.findViewById(R.id.main_scrolllayout);
		// A leftward drag from 80% to 10% of the width moves the scroll layout one screen right,
		// to the business tab.
		drag(sl, sl.getWidth() * 0.8f, 100, sl.getWidth() * 0.1f, 105);
		Stub.waitFor(() -> rows(m, R.id.list_business_news) == 10);
		assertTrue(((RadioButton) m.findViewById(R.id.main_footbar_business)).isChecked());
		assertFalse(((RadioButton) m.findViewById(R.id.main_footbar_index)).isChecked());

		final ListView lv = (ListView) m.findViewById(R.id.list_business_news);
		((NewsItem) lv.getAdapter().getItem(0)).Title = "old";
		m.findViewById(R.id.main_footbar_business).performClick(); // the shown tab: reload it
		Stub.waitFor(() -> !"old".equals(((NewsItem) lv.getAdapter().getItem(0)).Title));

		// A type extra of 2, delivered through onNewIntent, selects the analyze tab.
		c.newIntent(new Intent(m, MainActivity.class).putExtra("type", 2));
		assertTrue(((RadioButton) m.findViewById(R.id.main_footbar_analyze)).isChecked());

		int[] buttons = { R.id.business_kx, R.id.business_hq, R.id.business_yjj, R.id.business_zst,
				R.id.analyze_xh, R.id.analyze_lr, R.id.analyze_cx, R.id.analyze_jck };
		// For a guest only the first three buttons start a screen; the rest start nothing, and the
		// run ends on the guest tip toast.
		String[] guest = { ".ui.NewsSckx", ".ui.DataHq", ".ui.DataYjj", null, null, null, null, null };
		for (int i = 0; i < buttons.length; i++) {
			m.findViewById(buttons[i]).performClick();
			assertEquals(guest[i], started(m));
		}
		assertEquals(m.getString(R.string.lan_yk_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabOpenedFirstAfterAHostStillLoads() throws Exception {
		ActivityController<MainActivity> c = open(true);
		MainActivity m = c.get();
		m.findViewById(R.id.analyze_xh).performClick();
		// The analyze tab is never clicked here: its list must load from the back intent alone,
		// via onNewIntent, reaching eight rows with the mask hidden.
		NewsXhfx x = Robolectric.buildActivity(NewsXhfx.class, shadowOf(m).getNextStartedActivity()).setup().get();
		settle();
		x.findViewById(R.id.btn_back).performClick();
		c.newIntent(shadowOf(x).getNextStartedActivity());
		Stub.waitFor(() -> rows(m, R.id.list_analyze_news) == 8);
		assertEquals(View.GONE, m.findViewById(R.id.linear_analyze_mask).getVisibility());
	}

	@Test
	public void screensOpenedFromTheTabsComeBackWhenRecreated() throws Exception {
		MainActivity m = DataHqTest.main(true);
		// Each pair is a button and the view that proves the recreated screen loaded: web_content
		// by page text, linear_import by its children, anything else as an AdapterView by its
		// count.
		for (int[] b : new int[][] { { R.id.business_zst, R.id.web_content }, { R.id.analyze_lr, R.id.web_content },
				{ R.id.analyze_cx, R.id.web_content }, { R.id.analyze_jck, R.id.linear_import },
				{ R.id.business_kx, R.id.list_news }, { R.id.analyze_xh, R.id.list_news }, { R.id.business_yjj, R.id.ex_list },
				{ R.id.business_hq, R.id.list_news }, { R.id.linear_finance_more, R.id.listview_finance } }) {
			m.findViewById(b[0]).performClick();
			Intent i = shadowOf(m).getNextStartedActivity();
			ActivityController<? extends Activity> c = Robolectric
					.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
			// recreate() destroys and rebuilds the activity from the same intent, so the check
			// below runs on the new instance returned by c.get().
			c.setup().recreate();
			DataHqTest.until(() -> b[1] == R.id.web_content ? ChartsTest.page(c.get(), b[1]).length() > 0
					: b[1] == R.id.linear_import ? ((LinearLayout) c.get().findViewById(b[1])).getChildCount() > 0
							: ((AdapterView<?>) c.get().findViewById(b[1])).getCount() > 0);
		}
		ActivityController<Setting> s = Robolectric.buildActivity(Setting.class).setup();
		s.recreate();
		assertEquals(View.VISIBLE, s.get().findViewById(R.id.set_quit).getVisibility());
	}

	/** Live java.util.Timer threads: the update check's timer must not outlive a pause. */
	static long timers() {
		// Counts threads by the java.util.Timer naming prefix, so any other thread named that way
		// is counted too.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void checkNewTimerBadgesRefreshHidesHeaderAndBackTwiceExits() throws Exception {
		ActivityController<MainActivity> c = open(false);
		long timers = timers();
		c.pause().resume().pause().resume();
		// The baseline is taken right after open, so the pause/resume cycles must neither add
		// timer threads nor leave any behind.
		Stub.waitFor(() -> timers() == timers);
		MainActivity m = c.get();
		AppContext ac = (AppContext) m.getApplication();
		Field f = MainActivity.class.getDeclaredField("mMsgHandler");
		f.setAccessible(true);
		((Handler) f.get(m)).obtainMessage(1, ac.checkNew()).sendToTarget();
		settle();
		assertEquals(View.VISIBLE, MainActivity.bv_main.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.bv_business.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.bv_analyze.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.bv_set.getVisibility());
		assertEquals("2.0", ac.getProperty("NewVersionName"));
		m.findViewById(R.id.main_footbar_index).performClick();
		// Clicking the home tab hides the home badge.
		assertEquals(View.GONE, MainActivity.bv_main.getVisibility());

		LinearLayout header = (LinearLayout) m.findViewById(R.id.main_header_state);
		assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
		// For a guest the header's first child shows and the second stays hidden; clicking the
		// header opens the member intro.
		assertEquals(View.GONE, header.getChildAt(1).getVisibility());
		header.performClick();
		assertEquals(".ui.MemberIntro", started(m));

		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(m.getString(R.string.requst_quit), ShadowToast.getTextOfLatestToast());
		// The 2.2 s sleep outlasts the exit window, so the second back press does not finish the
		// activity; the third, right after it, does.
		Thread.sleep(2200);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(m.isFinishing());
	}
}
