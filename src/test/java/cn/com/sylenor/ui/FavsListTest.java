/*
 * Follows the test user's favourites list through paging, opening an article, removing it from the
 * favourites and adding it back. A load shows 15 rows, and the 16th arrives after pulling past the
 * end. FavsState and ReadState for the opened article are read through getInstance. Each step
 * waits on those states or on the adapter count before rows are checked.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsSckxTest.main;
import static cn.com.sylenor.ui.NewsSckxTest.open;
import static cn.com.sylenor.ui.NewsSckxTest.pull;
import static cn.com.sylenor.ui.NewsSckxTest.title;
import static cn.com.sylenor.ui.NewsSckxTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.utils.FavsState;
import cn.com.sylenor.utils.ReadState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites, from the settings screen, against the stub (the test user starts with 16). */
@RunWith(RobolectricTestRunner.class)
public class FavsListTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	@Test
	public void listPullsOpensAndDropsARemovedArticle() throws Exception {
		Setting s = open(main().get(), R.id.main_footbar_set, Setting.class).get();
		FavsList f = open(s, R.id.set_myfav, FavsList.class).get();
		final ListView lv = (ListView) f.findViewById(R.id.list_news);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 15);
		// Scrolling to row 14, the last of the first 15, and idling puts the list at its end
		// before the pull below.
		lv.setSelection(14);
		NewsSckxTest.idle(100);
		// A negative pull at the end loads the rest, 15 + 1 = 16 rows.
		pull(f.findViewById(R.id.main_pull_refresh_view), -400);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 16);

		// the first row opens its article, where it is taken out of the favourites
		String first = title(lv, 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), i.getComponent().getClassName());
		// news_id is the key that FavsState and ReadState are queried with below.
		final String id = i.getStringExtra("news_id");
		NewsDetail d = Robolectric.buildActivity(NewsDetail.class, i).setup().get();
		final FavsState favs = FavsState.getInstance(d);
		CheckBox box = (CheckBox) d.findViewById(R.id.btn_action_favor);
		assertTrue(box.isChecked());
		box.performClick();
		Stub.waitFor(() -> !favs.getState(id));

		// its read row, recycled for an unread article, is not grey
		Stub.waitFor(() -> ReadState.getInstance(d).getState(id));
		// Row 0's view is passed as convertView for row 1, so a read styling left over from it
		// would show unless the adapter sets the unread colour again.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals(f.getResources().getColor(R.color.text), ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());

		// gone on the next load
		f = open(s, R.id.set_myfav, FavsList.class).get();
		final ListView lv2 = (ListView) f.findViewById(R.id.list_news);
		// A fresh FavsList loads from the stub again, now 15 rows without the removed article.
		Stub.waitFor(() -> lv2.getAdapter().getCount() == 15);
		for (int r = 0; r < 15; r++)
			assertNotEquals(first, title(lv2, r));

		// favoured again: pull down brings it back on top
		box.performClick();
		Stub.waitFor(() -> favs.getState(id));
		// The toast count is taken first, so the wait recognises a new toast rather than an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		pull(f.findViewById(R.id.main_pull_refresh_view), 400);
		Stub.waitFor(() -> ShadowToast.shownToastCount() > toasts && lv2.getAdapter().getCount() == 16);
		assertEquals(first, title(lv2, 0));
		// The toast reports exactly one new item.
		assertEquals(f.getString(R.string.new_data_toast_message, 1), toast());
	}
}
