/*
 * Checks the import/export screens against the stub: DataJck opened from the main screen's analyze
 * button, and Imports started directly with a product id and name. Both go through
 * tablesThenArticle. It waits for the import and export tables, checks the month heading and
 * checks that the last import row totals the rows between it and the header. It then switches to
 * the last sub-tab and opens the first article. The intent it returns starts ImportDetail, whose
 * title and web body are checked.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.DataHqTest.main;
import static cn.com.sylenor.ui.DataHqTest.until;
import static cn.com.sylenor.ui.NewsSckxTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.ImportMfItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Import/export: DataJck from AppStart and ImportDetail; Imports started with its extras. */
@RunWith(RobolectricTestRunner.class)
public class ImportsTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/**
	 * Reads the text of column col in row row; each row must be a ViewGroup whose children are
	 * TextViews, or the casts throw.
	 */
	static String cell(ViewGroup table, int row, int col) {
		return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	/** The import table with its month and a total that sums its rows; then the articles, opening the first. */
	static Intent tablesThenArticle(final Activity a, int subs) throws Exception {
		final LinearLayout imports = a.findViewById(R.id.linear_import);
		// More than two children means a header, at least one data row and the total row are
		// present in both tables.
		until(() -> imports.getChildCount() > 2 && ((LinearLayout) a.findViewById(R.id.linear_export)).getChildCount() > 2);
		assertTrue(((TextView) a.findViewById(R.id.tv_import)).getText().toString().matches("\\d{4}/\\d\\d进口数据"));
		int last = imports.getChildCount() - 1;
		double sum = 0;
		// Row 0 is skipped as the header and the last row as the total, so with rows 1 to 3
		// holding 1.5, 2 and 3 the total cell must read 6.5 within 0.001.
		for (int r = 1; r < last; r++)
			sum += Double.parseDouble(cell(imports, r, 1));
		assertEquals("总计", cell(imports, last, 0));
		assertEquals(sum, Double.parseDouble(cell(imports, last, 1)), 0.001);

		RadioGroup tabs = a.findViewById(subs);
		// The last radio button in the given group is the articles tab for both screens, so each
		// caller passes its own group id.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		final ListView articles = a.findViewById(R.id.list_news);
		until(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 0);
		View row = articles.getAdapter().getView(0, null, articles);
		articles.performItemClick(row, 0, 0);
		// The clicked row's title must turn the gray colour, checked on the same row view that was
		// passed to the click.
		assertEquals(a.getResources().getColor(R.color.gray), ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(((ImportMfItem) articles.getAdapter().getItem(0)).List_ID, detail.getStringExtra("news_id"));
		return detail;
	}

	@Test
	public void tablesWithDateAndTotalsChartArticlesAndTheirText() throws Exception {
		final DataJck jck = open(main(true), R.id.analyze_jck, DataJck.class).get();
		final WebView chart = jck.findViewById(R.id.web_content);
		until(() -> ((LinearLayout) jck.findViewById(R.id.linear_import)).getChildCount() > 0);
		jck.findViewById(R.id.footbar_charts).performClick();
		until(() -> shadowOf(chart).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("进出口数量"));
		jck.findViewById(R.id.footbar_data).performClick();
		// Switching back to the data footer hides the mask again before the tables are read.
		until(() -> jck.findViewById(R.id.linear_mask).getVisibility() == View.GONE);
		Intent article = tablesThenArticle(jck, R.id.rg_plist_small);

		final ImportDetail d = Robolectric.buildActivity(ImportDetail.class, article).setup().get();
		final WebView body = d.findViewById(R.id.web_content);
		until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
		assertTrue(((TextView) d.findViewById(R.id.tv_title)).getText().toString().contains("进口成本测算"));
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("进口成本约为"));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), Imports.class).putExtra("CpId", "101")
				.putExtra("CpName", "聚乙烯");
		Imports one = Robolectric.buildActivity(Imports.class, i).setup().get();
		assertEquals("聚乙烯-进出口", ((TextView) one.findViewById(R.id.txt_category)).getText().toString());
		tablesThenArticle(one, R.id.radio_group);
	}
}
