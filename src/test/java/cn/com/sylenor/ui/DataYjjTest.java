/*
 * Tests the monthly-average screens. DataYjj lists averages in an expandable list with every group
 * expanded and the current month in its own colour. DataMonthAvg shows one product's table and
 * reloads when another sub-product is picked. It is driven through its lifecycle step by step, so
 * a data-set observer can count its loads from the very first one.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.DataHqTest.main;
import static cn.com.sylenor.ui.DataHqTest.until;
import static cn.com.sylenor.ui.NewsSckxTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.Stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Monthly averages: DataYjj from AppStart, DataMonthAvg started with its extras. */
@RunWith(RobolectricTestRunner.class)
public class DataYjjTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	@Test
	public void averagesGroupedExpandedWithCurrentMonthMarkedAndOneSubProductsTable() throws Exception {
		DataYjj yjj = open(main(true), R.id.business_yjj, DataYjj.class).get();
		final ExpandableListView groups = yjj.findViewById(R.id.ex_list);
		until(() -> groups.getExpandableListAdapter() != null);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		assertTrue(a.getGroupCount() > 1);
		for (int g = 0; g < a.getGroupCount(); g++)
			assertTrue(groups.isGroupExpanded(g));
		String month = new SimpleDateFormat("yyyy/MM").format(new Date());
		// Child 0 of group 0 is the current month and has the marking colour; child 1 is an
		// earlier month in black.
		TextView now = a.getChildView(0, 0, false, null, groups).findViewById(R.id.tv_time);
		TextView before = a.getChildView(0, 1, true, null, groups).findViewById(R.id.tv_time);
		assertEquals(month, now.getText().toString());
		assertEquals(0xff80d5e5, now.getCurrentTextColor());
		assertEquals(Color.BLACK, before.getCurrentTextColor());

		Intent i = new Intent(RuntimeEnvironment.getApplication(), DataMonthAvg.class).putExtra("CpId", "101")
				.putExtra("CpName", "聚乙烯");
		// Only create runs here, so the list adapter already exists and can be observed before
		// start and resume begin loading.
		ActivityController<DataMonthAvg> built = Robolectric.buildActivity(DataMonthAvg.class, i).create();
		DataMonthAvg avg = built.get();
		final ListView table = avg.findViewById(R.id.list_news);
		RadioGroup subs = avg.findViewById(R.id.rg_plist_small);
		// A one-element array gives the anonymous observer a counter it can change.
		final int[] loads = { 0 };
		table.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		built.start().postCreate(null).resume().visible();
		// the first load, then the one its checked first product starts, before another product is picked
		until(() -> loads[0] == 2);
		// The title is CpName followed by -月均价.
		assertEquals("聚乙烯-月均价", ((TextView) avg.findViewById(R.id.txt_category)).getText().toString());
		// Row 0 is the table's header row, and row 1 starts the data with the current month.
		assertEquals("月份", ((List<?>) table.getAdapter().getItem(0)).get(0));
		final List<?> first = (List<?>) table.getAdapter().getItem(1);
		assertEquals(month, first.get(0));
		assertTrue(subs.getChildCount() > 1);
		subs.getChildAt(1).performClick();
		// Column 1 of row 1 must change once sub-product 1's table replaces the first one.
		until(() -> !((List<?>) table.getAdapter().getItem(1)).get(1).equals(first.get(1)));
	}
}
