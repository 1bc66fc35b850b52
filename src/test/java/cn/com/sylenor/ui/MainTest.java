/*
 * Drives Main, the older main screen, after a splash run, through its business and analyze tabs.
 * It loads more rows by pulling up, filters by a category from a popup grid and by a picked date,
 * switches tab by intent and checks timer threads across pause and resume. The popups are private
 * fields read by reflection, so popup must be given the exact field name. The second test sets up
 * a NewsSckx screen first, then checks that Main still loads and opens its category popup.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.NewsItem;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Main, the older main screen, started directly after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	static ActivityController<Main> open() throws Exception {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		final LinearLayout hots = (LinearLayout) c.get().findViewById(R.id.frame_linear_toplist);
		Stub.waitFor(() -> hots.getChildCount() > 0);
		return c;
	}

	static PopupWindow popup(Main m, String name) throws Exception {
		Field f = Main.class.getDeclaredField(name);
		f.setAccessible(true);
		// Returns null if the field holds no popup yet; the cast accepts null.
		return (PopupWindow) f.get(m);
	}

	static String title(ListView lv, int i) {
		return ((NewsItem) lv.getAdapter().getItem(i)).Title;
	}

	@Test
	public void mainShowsTabsPickerDatesMoreReadsTypeAndStopsTimerOnPause() throws Exception {
		MainActivityTest.start();
		ActivityController<Main> c = open();
		final Main m = c.get();
		m.findViewById(R.id.main_footbar_business).performClick();
		final ListView lv = (ListView) m.findViewById(R.id.list_business_news);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10);
		// Selecting the last of ten rows puts the list at its end, so the upward drag that follows
		// loads more.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View pull = m.findViewById(R.id.kx_pull_refresh_view);
		MainActivityTest.drag(pull, 100, pull.getHeight() - 10, 100, 10);
		Stub.waitFor(() -> lv.getAdapter().getCount() > 10);

		m.findViewById(R.id.layout_business_category).performClick();
		PopupWindow popup = popup(m, "gridKx");
		assertTrue(popup.isShowing());
		((GridView) popup.getContentView()).performItemClick(null, 1, 1);
		assertEquals("聚丙烯", ((TextView) m.findViewById(R.id.txt_business_category)).getText().toString());
		Stub.waitFor(() -> lv.getAdapter().getCount() == 4 && title(lv, 0).contains("拉丝PP"));

		m.findViewById(R.id.btn_business_calendar).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 shows as 05 in the button text asserted
		// below.
		dlg.updateDate(2025, 4, 29);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> lv.getAdapter().getCount() == 1 && title(lv, 0).contains("05月29日共聚PP"));
		assertEquals("2025/05/29", ((TextView) m.findViewById(R.id.btn_business_calendar)).getText().toString());

		m.findViewById(R.id.main_footbar_analyze).performClick();
		final ListView lx = (ListView) m.findViewById(R.id.list_analyze_news);
		Stub.waitFor(() -> lx.getAdapter().getCount() == 8);
		m.findViewById(R.id.btn_analyze_calendar).performClick();
		dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(2025, 4, 28);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> lx.getAdapter().getCount() == 2);

		// A type extra of 1, delivered through onNewIntent, selects the business tab.
		c.newIntent(new Intent(m, Main.class).putExtra("type", 1));
		assertTrue(((RadioButton) m.findViewById(R.id.main_footbar_business)).isChecked());

		// Taken after all loads, so only timers added by the pause/resume cycles would change the
		// count.
		long timers = MainActivityTest.timers();
		c.pause().resume().pause().resume();
		Stub.waitFor(() -> MainActivityTest.timers() == timers);
	}

	@Test
	public void tabAndPickerWorkAfterAHostTookTheProductList() throws Exception {
		MainActivityTest.start();
		// NewsSckx is set up first and left running, so Main's tab and category popup are checked
		// after that screen's own loading.
		Robolectric.buildActivity(NewsSckx.class).setup();
		Main m = open().get();
		m.findViewById(R.id.main_footbar_business).performClick();
		final ListView lv = (ListView) m.findViewById(R.id.list_business_news);
		Stub.waitFor(() -> lv.getAdapter().getCount() == 10);
		MainActivityTest.settle();
		m.findViewById(R.id.layout_business_category).performClick();
		assertTrue(popup(m, "gridKx").isShowing());
	}
}
