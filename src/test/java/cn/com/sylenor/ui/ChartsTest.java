/*
 * Checks that the chart activities load Highcharts pages from the stub into their WebViews and
 * switch chart when a footer tab is tapped. In landscape they must hide the main panel and show
 * the current chart full screen in a second WebView. page reads the last HTML a WebView received,
 * tab taps a tab and waits on that page, and start builds the extras for the directly started
 * activities. The waits use DataHqTest.until, so the looper clock advances while waiting.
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
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.ChartsResult;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Charts: DataZst, DataLr, DataCxFx from AppStart; DataCharts and DataCashFlow started with their extras. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/** The chart page a WebView was given, with the app's script paths under the assets base; "" before any. */
	static String page(Activity a, int web) {
		// Robolectric records the last loadDataWithBaseURL call; null means the WebView has not
		// been given a page yet.
		ShadowWebView.LoadDataWithBaseURL l = shadowOf((WebView) a.findViewById(web)).getLastLoadDataWithBaseURL();
		if (l == null)
			return "";
		assertEquals("file:///android_asset/", l.baseUrl);
		// Every page must reference the local jQuery script and a script whose path starts with
		// js/high, both relative to the assets base checked above.
		assertTrue(l.data.contains("src=\"js/jquery-1.7.2.min.js\"") && l.data.contains("src=\"js/high"));
		return l.data;
	}

	/** Taps footer tab i and waits for the page that names it. */
	static void tab(final Activity a, int i, final String shown) throws Exception {
		((RadioGroup) a.findViewById(R.id.content_footer)).getChildAt(i).performClick();
		// The chart arrives asynchronously, so the wait ends only when the page text contains the
		// tab's expected label.
		until(() -> page(a, R.id.web_content).contains(shown));
	}

	/**
	 * Only AppId differs between callers (3 or 5 here). CpId "101" and CpName are fixed, and the
	 * cached-chart test relies on that CpId.
	 */
	static Intent start(Class<?> c, int appId) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("AppId", appId).putExtra("CpId", "101")
				.putExtra("CpName", "聚乙烯");
	}

	@Test
	public void trendProfitProductionChartsWithTheirTabsAndFullScreenInLandscape() throws Exception {
		MainActivity m = main(true);
		final DataZst zst = open(m, R.id.business_zst, DataZst.class).get();
		until(() -> page(zst, R.id.web_content).contains("近30日"));
		// The header values must parse as numbers ordered low ≤ last ≤ high with low strictly
		// below high, and the sample field must end with a percent sign.
		double high = Double.parseDouble(((TextView) zst.findViewById(R.id.text_high)).getText().toString());
		double low = Double.parseDouble(((TextView) zst.findViewById(R.id.text_low)).getText().toString());
		double last = Double.parseDouble(((TextView) zst.findViewById(R.id.text_new)).getText().toString());
		assertTrue(low <= last && last <= high && low < high);
		assertTrue(((TextView) zst.findViewById(R.id.text_sample)).getText().toString().endsWith("%"));
		tab(zst, 1, "近15日");

		final DataLr lr = open(m, R.id.analyze_lr, DataLr.class).get();
		until(() -> page(lr, R.id.web_content).contains("年利润"));
		// Footer tab 1 of the profit screen is labelled with a year, and its chart must name that
		// label followed by 利润.
		String year = ((RadioButton) ((RadioGroup) lr.findViewById(R.id.content_footer)).getChildAt(1)).getText().toString();
		tab(lr, 1, year + "利润");

		final DataCxFx cx = open(m, R.id.analyze_cx, DataCxFx.class).get();
		until(() -> page(cx, R.id.web_content).contains("开工率"));
		tab(cx, 1, "库存");

		final ActivityController<DataCharts> charts = Robolectric.buildActivity(DataCharts.class, start(DataCharts.class, 3)).setup();
		final ActivityController<DataCashFlow> flow = Robolectric.buildActivity(DataCashFlow.class, start(DataCashFlow.class, 5)).setup();
		// Both directly started activities load at once, and the wait covers each one's first
		// chart before any tab is touched.
		until(() -> page(charts.get(), R.id.web_content).contains("近30日") && page(flow.get(), R.id.web_content).contains("年利润"));
		tab(charts.get(), 2, "近7日");
		// +land adds landscape to the current qualifiers. The running activities only see it once
		// configurationChange hands them the new configuration.
		RuntimeEnvironment.setQualifiers("+land");
		for (ActivityController<?> c : new ActivityController<?>[] { charts, flow }) {
			c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
			assertEquals(View.GONE, c.get().findViewById(R.id.linear_mian_panel).getVisibility());
			assertEquals(View.VISIBLE, c.get().findViewById(R.id.line_chart_2).getVisibility());
			String full = page(c.get(), R.id.web_content_2);
			// The full-screen page follows the chart that was current before turning. That is the
			// tab-2 chart for DataCharts and the first profit chart for DataCashFlow, and the page
			// must have no height:300px style.
			assertTrue(full.contains(c == charts ? "近7日" : "年利润") && !full.contains("height:300px"));
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void chartsStartedInLandscapeShowTheFullScreenChartOnceItArrives() throws Exception {
		// The qualifier is already landscape when the activity is built, so its first chart has to
		// go straight into the full-screen WebView.
		final DataCharts c = Robolectric.buildActivity(DataCharts.class, start(DataCharts.class, 3)).setup().get();
		until(() -> page(c, R.id.web_content_2).contains("近30日"));
	}

	/** Turned before a picked tab's chart arrives: the full-screen chart follows it once it does. */
	@Test
	public void turnedBeforeAPickedChartArrivesShowsItFullScreen() throws Exception {
		final ActivityController<DataCharts> charts = Robolectric.buildActivity(DataCharts.class, start(DataCharts.class, 3)).setup();
		final ActivityController<DataCashFlow> flow = Robolectric.buildActivity(DataCashFlow.class, start(DataCashFlow.class, 5)).setup();
		until(() -> page(charts.get(), R.id.web_content).contains("近30日") && page(flow.get(), R.id.web_content).contains("年利润"));
		RadioGroup years = flow.get().findViewById(R.id.content_footer);
		// The year label is read while still in portrait, before its tab is tapped.
		final String year = ((RadioButton) years.getChildAt(1)).getText() + "利润";
		// The qualifiers change first and the taps follow with no idling in between. The
		// configuration change therefore reaches both activities while the newly picked charts are
		// still loading.
		RuntimeEnvironment.setQualifiers("+land");
		((RadioGroup) charts.get().findViewById(R.id.content_footer)).getChildAt(2).performClick();
		years.getChildAt(1).performClick();
		for (ActivityController<?> c : new ActivityController<?>[] { charts, flow })
			c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// Passes only if charts that arrive after the turn are routed into the full-screen
		// WebViews.
		until(() -> page(charts.get(), R.id.web_content_2).contains("近7日") && page(flow.get(), R.id.web_content_2).contains(year));
	}

	/** A profit chart cached over 30 minutes ago is shown and then quietly replaced. */
	@Test
	public void staleCachedProfitChartReloadsQuietly() throws Exception {
		ChartsResult old = new ChartsResult();
		old.IsSuccess = true;
		// The cached Html uses bracketed placeholders for the scripts. page asserts the js/ paths,
		// so any page loaded from this cache must have them substituted.
		old.Html = "<script src=\"[jquery.min.js]\"></script><script src=\"[highcharts.js]\"></script>旧图";
		// 31 minutes back is just over the 30-minute limit, so this cached chart counts as stale.
		old.RetTime = new Date(System.currentTimeMillis() - 31 * 60000L);
		((AppContext) RuntimeEnvironment.getApplication()).saveObject(old, "charts_result_5_101__dd");
		final DataCashFlow f = Robolectric.buildActivity(DataCashFlow.class, start(DataCashFlow.class, 5)).setup().get();
		// The cached page contains 旧图, not 年利润, so the wait ends only when the fresh chart from
		// the stub has replaced it.
		until(() -> page(f, R.id.web_content).contains("年利润"));
	}
}
