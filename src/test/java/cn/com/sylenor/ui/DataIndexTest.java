/*
 * Tests the two index screens against the stub. DataIndex is reached from the main screen's
 * base-info strip and must show signed changes with up or down backgrounds. It must also reload
 * for a day picked in the date dialog and use a cached list's age to decide whether to reload.
 * DataIndexEx groups rows under header rows in an expandable list, and its cached-list case shows
 * that headers with no rows still keep their group. Both screens read the cache key
 * inform_result_2___dd.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsDetailExTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.InformResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Index screens: DataIndex from the main screen's base strip, DataIndexEx started directly. */
@RunWith(RobolectricTestRunner.class)
public class DataIndexTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	static View row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a fresh row, so the row reflects current
		// data rather than a recycled view.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void indexShowsBaseStripSignedChangesAndAPickedDay() throws Exception {
		MainActivity m = MainActivityTest.open(false).get();
		m.findViewById(R.id.linear_baseinfo).performClick();
		final DataIndex d = Robolectric.buildActivity(DataIndex.class, shadowOf(m).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) d.findViewById(R.id.list_news);
		// The stub answers with six rows; the mask is only checked once they are shown.
		Stub.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
		assertEquals(View.GONE, d.findViewById(R.id.linear_mask).getVisibility());
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.linear_baseinfo)).getChildCount());
		assertEquals("综合指数", text(row(lv, 0), R.id.tv_title));
		View down = row(lv, 1), up = row(lv, 4);
		// Row 1 joins title, price, change and today's MM/dd date. Its negative change gets the
		// diff_down background, and row 4's change gets diff_up.
		assertEquals("塑料指数 1011.2 -1.42 " + new SimpleDateFormat("MM/dd").format(new Date()), text(down, R.id.tv_title) + " " + text(down, R.id.tv_price) + " "
				+ text(down, R.id.tv_diff) + " " + text(down, R.id.tv_time));
		assertEquals(R.drawable.diff_down, shadowOf(down.findViewById(R.id.tv_diff).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.diff_up, shadowOf(up.findViewById(R.id.tv_diff).getBackground()).getCreatedFromResId());

		d.findViewById(R.id.btn_calendar).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Ten days back is 10 × 86,400,000 ms = 864,000,000 ms before now.
		final Date day = new Date(System.currentTimeMillis() - 10 * 86400000L);
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reload is complete when row 1's date column shows the picked day in MM/dd form. The
		// calendar button then shows only its day of month.
		Stub.waitFor(() -> new SimpleDateFormat("MM/dd").format(day).equals(text(row(lv, 1), R.id.tv_time)));
		assertEquals(new SimpleDateFormat("dd").format(day), ((TextView) d.findViewById(R.id.btn_calendar)).getText().toString());
	}

	/** A cached list older than 30 minutes is shown and then quietly replaced; a younger one stays. */
	@Test
	public void staleCachedIndexReloadsQuietly() throws Exception {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// 29 minutes is under the 30-minute limit and 31 is over it. Each round writes the same
		// key, so the second round's entry replaces the first.
		for (int minutes : new int[] { 29, 31 }) {
			InformResult old = new InformResult();
			old.IsSuccess = true;
			// A single cached row tells the cached list (1 row) apart from the stub's reply (6
			// rows).
			old.List = Collections.singletonList(Arrays.asList("旧指数", "1", "0", "05/01"));
			old.RetTime = new Date(System.currentTimeMillis() - minutes * 60000L);
			ac.saveObject(old, "inform_result_2___dd");
			DataIndex d = Robolectric.buildActivity(DataIndex.class).setup().get();
			final ListView lv = (ListView) d.findViewById(R.id.list_news);
			Stub.waitFor(() -> lv.getAdapter() != null);
			// The mask is gone as soon as the cached list is shown, whether or not a reload
			// follows.
			assertEquals(View.GONE, d.findViewById(R.id.linear_mask).getVisibility());
			MainActivityTest.settle();
			// Counted after settling, so a reload has had its chance: 31 minutes gives the 6 fresh
			// rows and 29 keeps the 1 cached row.
			assertEquals(minutes > 30 ? 6 : 1, lv.getAdapter().getCount());
		}
	}

	@Test
	public void indexExShowsTheRowsGrouped() throws Exception {
		DataIndexEx d = Robolectric.buildActivity(DataIndexEx.class).setup().get();
		final ExpandableListView ex = (ExpandableListView) d.findViewById(R.id.ex_list);
		Stub.waitFor(() -> ex.getExpandableListAdapter() != null);
		ExpandableListAdapter a = ex.getExpandableListAdapter();
		assertEquals(Arrays.asList("综合指数", "相关市场"), Arrays.asList(a.getGroup(0), a.getGroup(1)));
		// Group 0 starts expanded.
		assertTrue(ex.isGroupExpanded(0));
		assertEquals(2, a.getChildrenCount(1));
		assertEquals(Arrays.asList("原油(美元/桶)", "64.19", "+0.33", new SimpleDateFormat("MM/dd").format(new Date())), a.getChild(1, 0));
		View row = a.getChildView(0, 0, false, null, ex);
		// A falling value's price is prefixed with ↓ and drawn in the opaque colour 0xFF00A500.
		assertEquals("↓1011.2", text(row, R.id.tv_price));
		assertEquals(0xFF00A500, ((TextView) row.findViewById(R.id.tv_price)).getCurrentTextColor());
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.linear_baseinfo)).getChildCount());

		// groups with no rows that day keep their place, so the others keep their own rows
		InformResult cached = new InformResult();
		cached.IsSuccess = true;
		// A RetTime of now keeps this cached list fresh, so no reload replaces it before the
		// counts are read.
		cached.RetTime = new Date();
		// Rows with empty value columns act as group headers. 综合指数 is followed directly by another
		// header, so group 0 has no rows. The crude-oil row falls under 相关市场 as group 1's only
		// row, and 其他 ends the list with none, giving counts 0, 1, 0.
		cached.List = Arrays.asList(Arrays.asList("综合指数", "", "", ""), Arrays.asList("相关市场", "", "", ""),
				Arrays.asList("原油(美元/桶)", "64.19", "+0.33", "05/30"), Arrays.asList("其他", "", "", ""));
		((AppContext) d.getApplication()).saveObject(cached, "inform_result_2___dd");
		final ExpandableListView ex2 = (ExpandableListView) Robolectric.buildActivity(DataIndexEx.class).setup().get().findViewById(R.id.ex_list);
		Stub.waitFor(() -> ex2.getExpandableListAdapter() != null);
		a = ex2.getExpandableListAdapter();
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(a.getChildrenCount(0), a.getChildrenCount(1), a.getChildrenCount(2)));
		assertEquals("原油(美元/桶)", ((List<?>) a.getChild(1, 0)).get(0));
	}
}
