/*
 * Drives NewsDetail, the flash-news article, opened as row 3 of the NewsSckx list that the main
 * screen's business_kx button starts. It checks the section label and vote counts, and favouriting
 * with the FavsState store checked against the server's replies. It then checks that votes and
 * favourites fail offline, that an up-vote locks both buttons, and the font toggle, a related link
 * and the landscape body. article mirrors the finance helper but waits for a full page of ten led
 * by the SBR product, so the clicked row always comes from that product's list.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsDetailExTest.text;
import static cn.com.sylenor.ui.NewsSckxTest.main;
import static cn.com.sylenor.ui.NewsSckxTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.utils.FavsState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news article, opened from the news flash list, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	static NewsDetail article(NewsSckx kx) throws Exception {
		final ListView lv = (ListView) kx.findViewById(R.id.list_news);
		// Waiting only for ten rows could catch a page from another product; the SBR title pins
		// the page to the first product, whose row 3 is article 1013.
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10 && NewsSckxTest.title(lv, 0).contains("SBR"));
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 0);
		final NewsDetail d = Robolectric.buildActivity(NewsDetail.class, shadowOf(kx).getNextStartedActivity()).setup().get();
		Stub.waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_title).length() > 0);
		return d;
	}

	@Test
	public void sectionVotesFavouriteFontAndRelated() throws Exception {
		NewsSckx kx = open(main().get(), R.id.business_kx, NewsSckx.class).get();
		final ListView lv = (ListView) kx.findViewById(R.id.list_news);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10);
		// The list reloads the first product 500 ms after showing every product's rows; idling 600
		// ms lets that reload start before article waits for its result.
		NewsSckxTest.idle(600);
		final NewsDetail d = article(kx);
		View root = d.getWindow().getDecorView();
		assertEquals("快讯", text(root, R.id.txt_category));
		assertTrue(text(root, R.id.tv_title).startsWith("05月26日SBR1712"));
		assertEquals("8", text(root, R.id.btn_action_up));
		assertEquals("3", text(root, R.id.btn_action_down));

		// favourite added, then removed: the local state follows the server's answers
		final FavsState favs = FavsState.getInstance(d);
		final CheckBox fav = (CheckBox) d.findViewById(R.id.btn_action_favor);
		fav.performClick();
		Stub.waitFor(() -> favs.getState("1013")
				&& d.getString(R.string.lan_favorite_success).equals(ShadowToast.getTextOfLatestToast()));
		fav.performClick();
		Stub.waitFor(() -> !favs.getState("1013")
				&& d.getString(R.string.lan_favorite_cancel).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh screen must show the box unchecked, which proves the removal reached the state
		// the screen reads when it opens.
		assertFalse(((CheckBox) article(kx).findViewById(R.id.btn_action_favor)).isChecked());

		// offline the vote fails: a tip, and the buttons take a vote again
		ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept for restoring later; setting null leaves the app with
		// no active network.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		d.findViewById(R.id.btn_action_up).performClick();
		// The up button is enabled again after the failure, so a later vote is still possible; the
		// toast carries the json_parser_null text.
		Stub.waitFor(() -> d.findViewById(R.id.btn_action_up).isEnabled());
		assertEquals(d.getString(R.string.json_parser_null), ShadowToast.getTextOfLatestToast());
		// and so does a favourite, whose box goes back
		ShadowToast.reset();
		fav.performClick();
		// Without a server answer the box goes back to unchecked and FavsState stays false.
		Stub.waitFor(() -> !fav.isChecked() && ShadowToast.getTextOfLatestToast() != null);
		assertFalse(favs.getState("1013"));
		shadowOf(cm).setActiveNetworkInfo(net);

		// vote up: the server's counts, and no further votes
		d.findViewById(R.id.btn_action_up).performClick();
		// Down is disabled at once by the click, before the reply; up stays locked after the count
		// shows 9 while down remains 3.
		assertFalse(d.findViewById(R.id.btn_action_down).isEnabled());
		Stub.waitFor(() -> "9".equals(text(root, R.id.btn_action_up)));
		assertEquals("3", text(root, R.id.btn_action_down));
		assertFalse(d.findViewById(R.id.btn_action_up).isEnabled());
		// the reload after it asks for the article, so reopened it shows the new count
		Stub.waitFor(() -> ((NewsResult) ((AppContext) d.getApplication()).readObject("newsdetail_1013")).Detail.NewsGoodNum == 9);
		// A reopened screen shows 9, read from the reloaded article rather than from the screen
		// that voted.
		assertEquals("9", text(article(kx).getWindow().getDecorView(), R.id.btn_action_up));

		// font and related as on the finance article
		WebView web = (WebView) d.findViewById(R.id.web_content);
		d.findViewById(R.id.btn_action_font).performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
		d.findViewById(R.id.btn_action_font).performClick();
		assertTrue(web.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT);
		((LinearLayout) d.findViewById(R.id.linear_related)).getChildAt(0).performClick();
		Intent rel = shadowOf(d).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), rel.getComponent().getClassName());
		// Related rows here carry app_id 1, against 7 on the finance article.
		assertEquals(1, rel.getIntExtra("app_id", 0));

		// opened in landscape, the full-screen view shows the body
		RuntimeEnvironment.setQualifiers("+land");
		// Building the screen under the land qualifier starts it in landscape, so the full-screen
		// WebView must load the body on its own.
		WebView full = (WebView) article(kx).findViewById(R.id.web_content_2);
		assertTrue(shadowOf(full).getLastLoadDataWithBaseURL().data.contains("主流成交价11960元/吨"));
		RuntimeEnvironment.setQualifiers("+port");
	}
}
