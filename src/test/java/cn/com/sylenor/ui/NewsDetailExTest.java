/*
 * Drives the finance article screen end to end under Robolectric. The main screen opens the
 * finance list, row 3 opens NewsDetailEx, and the test then checks the header and body, the like
 * counter, favouriting, the font toggle, a related link and the landscape switch. The helpers
 * text, article and flag are package-visible and reused by NewsDetailTest. article waits first for
 * the list and then for the title, so every check runs on a loaded page. flag reads the article
 * back from the application's object cache, so the test can wait on the server's answer rather
 * than on the checkbox.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsSckxTest.main;
import static cn.com.sylenor.ui.NewsSckxTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.NewsResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The finance article, opened from the finance list, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailExTest {

	@BeforeClass
	public static void stub() {
		// Started once per class, before any activity is built, because every screen here loads
		// its data from the stub.
		Stub.start();
	}

	static String text(View v, int id) {
		// Assumes the id names a TextView in the given view; a missing id gives a
		// NullPointerException and another view type a ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ActivityController<NewsDetailEx> article(Finance f) throws Exception {
		final ListView lv = (ListView) f.findViewById(R.id.listview_finance);
		// Row 3 is clicked below, so the adapter must hold at least four rows first; the strict
		// check (count > 3) makes four the minimum.
		Stub.waitFor(() -> lv.getAdapter().getCount() > 3);
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 0);
		// The click only records the intent; building NewsDetailEx from it and calling setup runs
		// create, start and resume, so the screen begins loading.
		ActivityController<NewsDetailEx> c = Robolectric.buildActivity(NewsDetailEx.class, shadowOf(f).getNextStartedActivity()).setup();
		final NewsDetailEx d = c.get();
		// An empty title means the article has not arrived yet, and assertions made then would
		// read blank views.
		Stub.waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_title).length() > 0);
		return c;
	}

	static int flag(NewsDetailEx d) {
		// The cast assumes a NewsResult is stored under newsdetail_7003; its CollectionFlag reads
		// 1 once favourited and 0 once removed, as the waits below rely on.
		return ((NewsResult) ((AppContext) d.getApplication()).readObject("newsdetail_7003")).Detail.CollectionFlag;
	}

	@Test
	public void articleLikeFavouriteFontRelatedAndLandscape() throws Exception {
		MainActivity m = main().get();
		Finance f = open(m, R.id.linear_finance_more, Finance.class).get();
		ActivityController<NewsDetailEx> c = article(f);
		final NewsDetailEx d = c.get();
		View root = d.getWindow().getDecorView();
		assertEquals("制造业采购经理指数回升至扩张区间", text(root, R.id.tv_title));
		assertEquals("2025/05/29 10:26", text(root, R.id.tv_time));
		assertEquals("作者：刘洋", text(root, R.id.tv_author));
		WebView web = (WebView) d.findViewById(R.id.web_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>制造业采购经理指数回升至扩张区间。</p>"));
		assertEquals("1", text(root, R.id.tv_xin_num));

		// like: the server counts it once and the button locks
		d.findViewById(R.id.btn_action_xin).performClick();
		// The disabled button is the sign the reply has been handled; the count then moves from 1
		// to 2 and stays locked against a second like.
		Stub.waitFor(() -> !d.findViewById(R.id.btn_action_xin).isEnabled());
		assertEquals("2", text(root, R.id.tv_xin_num));
		assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());

		// favourite: added and removed through the server; the box follows the server's flag
		final CheckBox fav = (CheckBox) d.findViewById(R.id.btn_action_favor);
		assertFalse(fav.isChecked());
		fav.performClick();
		// The toast alone shows the add succeeded; the flag wait that follows shows the article
		// was reloaded with the server's state.
		Stub.waitFor(() -> d.getString(R.string.lan_favorite_success).equals(ShadowToast.getTextOfLatestToast()));
		Stub.waitFor(() -> flag(d) == 1); // the reload after it has come back
		// A second screen built from a fresh click reads the favourite state anew, so its checked
		// box comes from the reloaded data and not from the click on the first screen.
		final NewsDetailEx again = article(f).get();
		assertTrue(((CheckBox) again.findViewById(R.id.btn_action_favor)).isChecked());
		// Clicking the first screen's box again removes the favourite, and the same two waits then
		// expect the cancel toast and a flag of 0.
		fav.performClick();
		Stub.waitFor(() -> d.getString(R.string.lan_cancle_success).equals(ShadowToast.getTextOfLatestToast()));
		Stub.waitFor(() -> flag(d) == 0);
		assertFalse(((CheckBox) article(f).get().findViewById(R.id.btn_action_favor)).isChecked());

		// the font button enlarges the body and restores it
		int h = web.getLayoutParams().height;
		// The first click sets the body WebView's height to MATCH_PARENT, and the second sets it
		// back to some other value.
		d.findViewById(R.id.btn_action_font).performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
		d.findViewById(R.id.btn_action_font).performClick();
		assertTrue(web.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT);

		// a related article opens
		LinearLayout related = (LinearLayout) d.findViewById(R.id.linear_related);
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_panel_related).getVisibility());
		// The first related row starts NewsDetail, not NewsDetailEx, carrying app_id 7.
		related.getChildAt(0).performClick();
		Intent rel = shadowOf(d).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), rel.getComponent().getClassName());
		assertEquals(7, rel.getIntExtra("app_id", 0));

		// landscape shows the body full screen, portrait brings the page back
		RuntimeEnvironment.setQualifiers("+land");
		// Changing qualifiers alone does not reach a running activity; configurationChange
		// delivers the new configuration, so the screen shows web_content_2 and hides the header.
		c.configurationChange(new Configuration(d.getResources().getConfiguration()));
		WebView full = (WebView) d.findViewById(R.id.web_content_2);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.content_header).getVisibility());
		assertTrue(shadowOf(full).getLastLoadDataWithBaseURL().data.contains("本条为演示用的虚构财经资讯"));
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(new Configuration(d.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, d.findViewById(R.id.content_header).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, full.getVisibility());

		// opened in landscape, the full-screen view shows the body too
		RuntimeEnvironment.setQualifiers("+land");
		// Built while the land qualifier is set, this screen starts in landscape, so web_content_2
		// must be filled from the loaded article rather than by a rotation.
		full = (WebView) article(f).get().findViewById(R.id.web_content_2);
		assertTrue(shadowOf(full).getLastLoadDataWithBaseURL().data.contains("本条为演示用的虚构财经资讯"));
		// Portrait is restored so that the environment ends as it began.
		RuntimeEnvironment.setQualifiers("+port");
	}
}
