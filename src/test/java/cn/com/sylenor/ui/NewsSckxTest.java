/*
 * Tests the news flash (NewsSckx) and commentary (NewsXhfx) list screens reached from
 * MainActivity, and supplies the helpers the other UI tests import. main logs in and walks
 * AppStart on to MainActivity, open taps a button and builds the screen it starts, and pull fakes
 * a finger drag. title, toast and idle read a row, read the custom toast and advance the main
 * looper. Robolectric runs an activity only when it is built, so each step clicks, takes the
 * recorded intent and builds the target from it, then waits until the stub's data has arrived.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppStart;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.NewsResult;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** News flash and commentary, from AppStart through MainActivity's buttons, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class NewsSckxTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/** Logs the test user in, then launches the app: AppStart goes on to MainActivity. */
	static ActivityController<MainActivity> main() throws Exception {
		// the host plays no sound files: any file plays as one second of silence
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// The guide is marked as seen so that AppStart's next screen is MainActivity, as main
		// expects.
		ac.setProperty("init_guide_01", "YES");
		LoginTest.login("13800138000", "123456");
		// Login ends with a toast, so waiting for both the login flag and a toast means the
		// request has fully completed.
		Stub.waitFor(() -> ac.isLogin() && ShadowToast.shownToastCount() > 0);
		AppStart s = Robolectric.buildActivity(AppStart.class).setup().get();
		// AC_FXRss set to 1 marks AppStart's loading as done; the 4 s idle then lets its pending
		// work run, so an intent for the next screen has been recorded.
		Stub.waitFor(() -> "1".equals(ac.AC_FXRss));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup();
	}

	/** Taps a button of a screen and opens the screen it starts. */
	static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> cls) {
		from.findViewById(button).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once if the button starts a different screen, before anything is built from the
		// intent.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Drags a finger down (dy > 0) or up over the view, as a person pulls a list. */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starting 10 px from the top for a downward pull and 10 px from the bottom for an upward
		// one keeps the drag inside the view; for example, dy 400 from y 10 moves through 110, 210
		// and 310 and lifts at 410.
		int y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Four moves 20 ms apart, each covering another quarter of dy, then the up event at 100
		// ms.
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	static String title(ListView lv, int row) {
		// Inflates a fresh row view instead of reading a visible child, so rows scrolled off
		// screen can be read as well; each row must hold a tv_title.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_title)).getText().toString();
	}

	static String toast() {
		// The app's toasts use a custom view, so the text is read from new_data_toast_message
		// rather than with getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.new_data_toast_message)).getText().toString();
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void newsFlashStripLeftPanelDatePullsRowsRightPanelAndBack() throws Exception {
		ActivityController<MainActivity> mc = main();
		final NewsSckx kx = open(mc.get(), R.id.business_kx, NewsSckx.class).get();
		final ListView lv = (ListView) kx.findViewById(R.id.list_news);
		RadioGroup strip = (RadioGroup) kx.findViewById(R.id.rg_plist_big);
		View pullView = kx.findViewById(R.id.main_pull_refresh_view);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10); // every product's, then 500 ms on the first one's
		idle(600);
		// the user's first product, 丁苯橡胶: a page of 10, then pull up appends the rest
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10 && title(lv, 0).contains("SBR"));
		assertTrue(((RadioButton) strip.getChildAt(0)).isChecked());
		// Selecting row 9, the last of the page, puts the list at its end before the upward pull,
		// which appends two rows and makes 12.
		lv.setSelection(9);
		idle(100);
		pull(pullView, -400);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 12);
		assertTrue(title(lv, 11), title(lv, 11).startsWith("05月19日"));

		// the strip picks 聚乙烯
		strip.getChildAt(1).performClick();
		Stub.waitFor(() -> lv.getAdapter().getCount() == 5 && title(lv, 0).contains("PE"));

		// what the app cached for 丁苯橡胶 lacks the two newest: pull down adds them on top
		AppContext ac = (AppContext) kx.getApplication();
		// The cached first page is edited in place: dropping its first two entries and saving it
		// back leaves 8 rows, which the grid pick below shows from the cache.
		NewsResult cached = (NewsResult) ac.readObject("newslist_1_201_1_10");
		String newest = cached.List.remove(0).Title;
		cached.List.remove(0);
		ac.saveObject(cached, "newslist_1_201_1_10");
		// the left panel's grid picks it back
		kx.findViewById(R.id.btn_set).performClick();
		GridView grid = (GridView) kx.findViewById(R.id.gv_list);
		idle(400);
		// Grid item 0 is the first product again, so the strip's first button is checked once
		// more.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 8);
		assertTrue(((RadioButton) strip.getChildAt(0)).isChecked());
		// A downward pull fetches the page again; the two dropped rows return on top, making 10,
		// and the toast reports 2 new items.
		pull(pullView, 400);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals(newest, title(lv, 0));
		assertEquals(kx.getString(R.string.new_data_toast_message, 2), toast());
		// The count is noted so that the wait below passes only on the toast from the second pull,
		// which finds nothing new.
		int toasts = ShadowToast.shownToastCount();
		pull(pullView, 400);
		Stub.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(kx.getString(R.string.new_data_toast_none), toast());

		// the date button loads that day and shows it
		Button cal = (Button) kx.findViewById(R.id.btn_calendar);
		cal.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 4 is May, which matches the 2025/05/29 label
		// on the button.
		d.updateDate(2025, 4, 29);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("2025/05/29", cal.getText().toString());

		// a row opens the article
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent art = shadowOf(kx).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), art.getComponent().getClassName());
		// The article intent carries the row's news_id as a string and app_id 1 for the flash
		// section.
		assertEquals("1006", art.getStringExtra("news_id"));
		assertEquals(1, art.getIntExtra("app_id", 0));

		// the right panel: all rows for this user, others open with the current product
		kx.findViewById(R.id.btn_showRight).performClick();
		assertEquals(View.VISIBLE, kx.findViewById(R.id.r_nav_jck).getVisibility());
		kx.findViewById(R.id.r_nav_hq).performClick();
		Intent hq = shadowOf(kx).getNextStartedActivity();
		assertEquals(DataHq.class.getName(), hq.getComponent().getClassName());
		// CpId 201 is the product still selected, passed on to the market data screen.
		assertEquals("201", hq.getStringExtra("CpId"));

		// back to the main screen's business tab
		kx.findViewById(R.id.btn_back).performClick();
		// Back starts MainActivity again; delivering that intent to the existing controller with
		// newIntent, then idling, lets it switch to the business tab.
		mc.newIntent(shadowOf(kx).getNextStartedActivity());
		idle(1000);
		assertTrue(((RadioButton) mc.get().findViewById(R.id.main_footbar_business)).isChecked());
	}

	@Test
	public void commentaryLeftPanelPicksProductAndBackGoesToAnalyzeTab() throws Exception {
		ActivityController<MainActivity> mc = main();
		NewsXhfx xh = open(mc.get(), R.id.analyze_xh, NewsXhfx.class).get();
		final ListView lv = (ListView) xh.findViewById(R.id.list_news);
		assertEquals("评论", ((TextView) xh.findViewById(R.id.txt_category)).getText().toString());
		idle(600);
		// Commentary shows two rows for the first product; grid item 1 switches to the second
		// product, which has three rows.
		Stub.waitFor(() -> lv.getAdapter().getCount() == 2 && title(lv, 0).startsWith("丁苯橡胶"));
		xh.findViewById(R.id.btn_set).performClick();
		GridView grid = (GridView) xh.findViewById(R.id.gv_list);
		idle(400);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("装置检修集中，聚乙烯供应阶段性收紧", title(lv, 0));
		xh.findViewById(R.id.btn_back).performClick();
		// As on the flash screen, the back intent is fed to the existing MainActivity, which this
		// time selects the analyze tab.
		mc.newIntent(shadowOf(xh).getNextStartedActivity());
		idle(1000);
		assertTrue(((RadioButton) mc.get().findViewById(R.id.main_footbar_analyze)).isChecked());
	}

	@Test
	public void guestsRightPanelHidesTheChartRows() throws Exception {
		// MainActivityTest.start gives the launch intent for a returning guest; the visitor button
		// then reaches MainActivity without a login.
		Login l = Robolectric.buildActivity(Login.class, MainActivityTest.start()).setup().get();
		NewsSckx kx = open(open(l, R.id.btn_login_visitor, MainActivity.class).get(), R.id.business_kx, NewsSckx.class).get();
		// For a guest these four rows are hidden while r_nav_yjj stays visible.
		for (int row : new int[] { R.id.r_nav_zst, R.id.r_nav_rl, R.id.r_nav_cx, R.id.r_nav_jck })
			assertEquals(View.GONE, kx.findViewById(row).getVisibility());
		assertEquals(View.VISIBLE, kx.findViewById(R.id.r_nav_yjj).getVisibility());
	}
}
