/*
 * Drives the Finance list opened from the main screen's more row. It waits for a first page of
 * fifteen rows, scrolls to the last row and pulls up to load a sixteenth. It then trims the cached
 * first page and reopens the screen, checking that a pull down restores the two removed rows on
 * top. Finally it taps a row and checks the detail intent's extras. The cache key read and
 * rewritten must be the one the screen loads on open, or the reopened list would not start at
 * thirteen rows.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsSckxTest.main;
import static cn.com.sylenor.ui.NewsSckxTest.open;
import static cn.com.sylenor.ui.NewsSckxTest.pull;
import static cn.com.sylenor.ui.NewsSckxTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.NewsResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finance, from the main screen's "more" row, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	@Test
	public void listPullsAndRowOpensNewsDetailEx() throws Exception {
		MainActivity m = main().get();
		Finance f = open(m, R.id.linear_finance_more, Finance.class).get();
		final ListView lv = (ListView) f.findViewById(R.id.listview_finance);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 15);
		// Row 14 is the last of the fifteen, so the upward pull (negative distance) starts from
		// the end of the list.
		lv.setSelection(14);
		NewsSckxTest.idle(100);
		pull(f.findViewById(R.id.finance_pull_refresh_view), -400);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 16);

		// opened again while what it cached lacks the two newest: pull down brings them on top
		AppContext ac = (AppContext) f.getApplication();
		NewsResult cached = (NewsResult) ac.readObject("newslist_7__1_15");
		String newest = cached.List.remove(0).Title;
		cached.List.remove(0);
		ac.saveObject(cached, "newslist_7__1_15");
		f = open(m, R.id.linear_finance_more, Finance.class).get();
		final ListView lv2 = (ListView) f.findViewById(R.id.listview_finance);
		// Fifteen cached rows minus the two removed gives thirteen; the pull down must bring back
		// the two newest to reach fifteen.
		Stub.waitFor(() -> lv2.getAdapter().getCount() == 13);
		pull(f.findViewById(R.id.finance_pull_refresh_view), 400);
		Stub.waitFor(() -> lv2.getAdapter().getCount() == 15);
		assertEquals(newest, title(lv2, 0));

		lv2.performItemClick(lv2.getAdapter().getView(3, null, lv2), 3, 0);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(NewsDetailEx.class.getName(), i.getComponent().getClassName());
		assertEquals("7003", i.getStringExtra("news_id"));
		assertEquals(7, i.getIntExtra("app_id", 0));
	}
}
