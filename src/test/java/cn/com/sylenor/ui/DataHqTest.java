/*
 * Tests the price screen and provides two helpers that other test classes reuse. main reaches
 * MainActivity the way the app does, through AppStart and, for a visitor, through Login. until
 * advances the main looper's clock in 100 ms steps so delayed posts fire, checking its condition
 * after each step. The tests open DataHq from the main screen and drive its sub-product buttons,
 * date picker, product buttons and guest login prompt, waiting after each action for the adapter
 * or a label to change.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsSckxTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppStart;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.PriceItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Prices (DataHq) from AppStart against the stub; the helpers open the main screen as the app does and let its clock run. */
@RunWith(RobolectricTestRunner.class)
public class DataHqTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/** MainActivity as AppStart opens it: for the test user (both flags), or for a visitor through Login. */
	static MainActivity main(boolean login) throws Exception {
		final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// Set before AppStart is built, so the splash's next activity is one of the two handled
		// below.
		ac.setProperty("init_guide_01", "YES");
		if (login) {
			// Logging in first means the splash starts with a logged-in user; waitFor holds until
			// the app reports the login.
			LoginTest.login("13800138000", "123456");
			Stub.waitFor(() -> ac.isLogin());
		}
		AppStart s = Robolectric.buildActivity(AppStart.class).setup().get();
		// Four seconds of looper time lets the splash's delayed start fire before its intent is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(s).getNextStartedActivity();
		// A visitor lands on Login, whose visitor button starts MainActivity; that intent replaces
		// the splash's.
		if (!login) {
			Login l = Robolectric.buildActivity(Login.class, next).setup().get();
			l.findViewById(R.id.btn_login_visitor).performClick();
			next = shadowOf(l).getNextStartedActivity();
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Lets the clock run (the screens select their product 500 ms after building) until the condition holds. */
	static void until(Callable<Boolean> done) throws Exception {
		// 300 steps of 100 ms give up to 30 seconds of looper time, and the short real sleep lets
		// worker threads finish between steps. Unlike Stub.waitFor, an exception from the
		// condition propagates.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void pricesWithChangeAndDayReloadForSubProductPickedDateAndIndex() throws Exception {
		DataHq hq = open(main(true), R.id.business_hq, DataHq.class).get();
		final ListView prices = hq.findViewById(R.id.list_news);
		final Button date = hq.findViewById(R.id.btn_calendar);
		RadioGroup subs = hq.findViewById(R.id.rg_plist_small);
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		Calendar when = Calendar.getInstance();
		until(() -> prices.getAdapter() != null);
		assertEquals(day.format(when.getTime()), date.getText().toString());
		// At first there is one price row per sub-product button, and row 0 belongs to the first
		// button.
		assertEquals(subs.getChildCount(), prices.getAdapter().getCount());
		PriceItem first = (PriceItem) prices.getAdapter().getItem(0);
		assertEquals(((RadioButton) subs.getChildAt(0)).getText(), first.Title);
		// Description must be a signed or unsigned decimal such as +12 or -3.5.
		assertTrue(first.Description, first.Description.matches("[+-]?\\d+(\\.\\d+)?"));

		// The adapter is kept by identity, and a reload is detected when the list gets a new
		// adapter object.
		final ListAdapter all = prices.getAdapter();
		subs.getChildAt(1).performClick();
		until(() -> prices.getAdapter() != all);
		// Picking sub-product 1 narrows the list to that one product's row.
		assertEquals(1, prices.getAdapter().getCount());
		assertEquals(((RadioButton) subs.getChildAt(1)).getText(), ((PriceItem) prices.getAdapter().getItem(0)).Title);

		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add rolls month and year, so the first of a month goes back to the last day of
		// the previous month.
		when.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String yesterday = day.format(when.getTime());
		// The date button must take the picked day in the same yyyy/MM/dd form.
		until(() -> date.getText().toString().equals(yesterday));

		RadioGroup products = hq.findViewById(R.id.rg_plist_big);
		// The last product button switches the screen to its index list, which replaces the price
		// list.
		products.getChildAt(products.getChildCount() - 1).performClick();
		final ListView index = hq.findViewById(R.id.list_index);
		until(() -> index.getVisibility() == View.VISIBLE && index.getAdapter() != null);
		assertEquals(View.GONE, prices.getVisibility());
		// Index rows are lists read by column: row 0 has an empty fourth column and row 1 a
		// numeric third column.
		assertEquals("", ((List<?>) index.getAdapter().getItem(0)).get(3));
		assertTrue(((List<?>) index.getAdapter().getItem(1)).get(2).toString().matches("[+-]?[\\d.]+"));
	}

	@Test
	public void guestTappingAPriceIsAskedToLogInAndTheScreenReloadsAfterLogin() throws Exception {
		ActivityController<DataHq> c = open(main(false), R.id.business_hq, DataHq.class);
		final ListView prices = c.get().findViewById(R.id.list_news);
		until(() -> prices.getAdapter() != null);
		// getView with a null convertView builds a row to pass as the clicked view. For a visitor,
		// the tap starts Login.
		prices.performItemClick(prices.getAdapter().getView(0, null, prices), 0, 0);
		Intent ask = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Login.class.getName(), ask.getComponent().getClassName());

		Login l = Robolectric.buildActivity(Login.class, ask).setup().get();
		((EditText) l.findViewById(R.id.edit_username)).setText("13800138000");
		((EditText) l.findViewById(R.id.edit_password)).setText("123456");
		l.findViewById(R.id.btn_login).performClick();
		// peek leaves the intent queued, so the get below still receives it.
		Stub.waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
		Intent back = shadowOf(l).getNextStartedActivity();
		assertEquals(DataHq.class.getName(), back.getComponent().getClassName());
		final ListAdapter before = prices.getAdapter();
		// newIntent hands the returned intent to the same DataHq instance, which must reload and
		// so give the list a new adapter.
		c.newIntent(back);
		until(() -> prices.getAdapter() != before);
	}
}
