/*
 * Follows one user from guest to member through MemberIntro, ProductCatalog, NewsSckx and
 * ProductSort. It checks that each screen shows the member's products and that a reorder in
 * ProductSort reaches the NewsSckx strip. memberIntro and catalog build a screen and wait for its
 * mask to hide. texts reads the titles of a group's children, taking a child itself when it is a
 * TextView and its tv_title otherwise. The second test ages the cached catalogue and reopens it,
 * checking that the refresh adds no duplicate category rows.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;
import cn.com.sylenor.bean.PCatalogResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Member intro, catalogue and product order, from AppStart against the stub. */
@RunWith(RobolectricTestRunner.class)
public class MemberIntroTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	static List<String> texts(ViewGroup g) {
		List<String> out = new ArrayList<String>();
		// If a child is neither a TextView nor holds a tv_title, findViewById returns null and
		// getText throws.
		for (int i = 0; i < g.getChildCount(); i++)
			out.add(((TextView) (g.getChildAt(i) instanceof TextView ? g.getChildAt(i)
					: g.getChildAt(i).findViewById(R.id.tv_title))).getText().toString());
		return out;
	}

	static MemberIntro memberIntro() throws Exception {
		final MemberIntro mi = Robolectric.buildActivity(MemberIntro.class).setup().get();
		Stub.waitFor(() -> mi.findViewById(R.id.linear_mask).getVisibility() == View.GONE);
		// One more second of looper time lets work posted after the mask hides run before the
		// checks.
		NewsSckxTest.idle(1000);
		return mi;
	}

	static ProductCatalog catalog() throws Exception {
		final ProductCatalog pc = Robolectric.buildActivity(ProductCatalog.class).setup().get();
		Stub.waitFor(() -> pc.findViewById(R.id.linear_mask).getVisibility() == View.GONE);
		return pc;
	}

	@Test
	public void memberIntroCatalogueAndOrderFollowTheUser() throws Exception {
		final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// The Login screen stays open while a guest visits MemberIntro and is then used to log in,
		// so both views of the intro come from the same app state.
		Login l = Robolectric.buildActivity(Login.class, MainActivityTest.start()).setup().get();

		MemberIntro guest = memberIntro();
		assertTrue(((CheckBox) guest.findViewById(R.id.mem_ck_1)).isChecked());
		assertFalse(((CheckBox) guest.findViewById(R.id.mem_ck_2)).isChecked());
		guest.findViewById(R.id.linear_nologin).performClick();
		assertEquals(Register.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		((EditText) l.findViewById(R.id.edit_username)).setText("13800138000");
		((EditText) l.findViewById(R.id.edit_password)).setText("123456");
		l.findViewById(R.id.btn_login).performClick();
		Stub.waitFor(() -> ac.isLogin());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		m.findViewById(R.id.main_header_state).performClick();
		assertEquals(MemberIntro.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		MemberIntro mi = memberIntro();
		// After login the intro shows member content: the web mark, the subscribed product grid
		// and the second check box ticked.
		assertTrue(shadowOf((WebView) mi.findViewById(R.id.tv_mark_1)).getLastLoadDataWithBaseURL().data.contains("<b>VIP会员</b>"));
		assertEquals(Arrays.asList("丁苯橡胶", "聚乙烯", "聚丙烯"), texts((ViewGroup) mi.findViewById(R.id.gv_list)));
		assertEquals(View.VISIBLE, mi.findViewById(R.id.gv_list).getVisibility());
		assertTrue(((CheckBox) mi.findViewById(R.id.mem_ck_2)).isChecked());
		assertTrue(((TextView) mi.findViewById(R.id.tv_vip)).getText().toString().contains("进出口"));
		assertEquals(View.VISIBLE, mi.findViewById(R.id.linear_islogin).getVisibility());
		mi.findViewById(R.id.btn_customer_service).performClick();
		assertEquals("tel:400-000-0000", shadowOf(mi).getNextStartedActivity().getDataString());

		// The catalogue button is on the Login screen kept from above.
		l.findViewById(R.id.btn_product_catalog).performClick();
		ProductCatalog pc = catalog();
		LinearLayout rows = (LinearLayout) pc.findViewById(R.id.linear_list);
		assertEquals(2, rows.getChildCount());
		View resin = rows.getChildAt(0), rubber = rows.getChildAt(1);
		assertEquals("合成橡胶", ((Button) rubber.findViewById(R.id.btn_catalog)).getText().toString());
		ViewGroup rubberGrid = (ViewGroup) rubber.findViewById(R.id.gv_list);
		assertEquals(Arrays.asList("丁苯橡胶", "顺丁橡胶"), texts(rubberGrid));
		// In the rubber grid the first product, which is in the member's list asserted above, is
		// coloured differently from the second, which is not.
		assertEquals(0xFF1D79B7, ((TextView) rubberGrid.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView) rubberGrid.getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor());
		assertEquals(Arrays.asList("聚乙烯", "聚丙烯"), texts((ViewGroup) resin.findViewById(R.id.gv_list)));

		ActivityController<NewsSckx> news = Robolectric.buildActivity(NewsSckx.class).setup();
		NewsSckxTest.idle(1000);
		RadioGroup strip = (RadioGroup) news.get().findViewById(R.id.rg_plist_big);
		// The strip lists the member's three products first, then the remaining catalogue product.
		assertEquals(Arrays.asList("丁苯橡胶", "聚乙烯", "聚丙烯", "顺丁橡胶"), texts(strip));

		mi.findViewById(R.id.linear_mem_sort).performClick();
		ProductSort ps = Robolectric.buildActivity(ProductSort.class, shadowOf(mi).getNextStartedActivity()).setup().get();
		ViewGroup grid = (ViewGroup) ps.findViewById(R.id.gride2);
		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		long t = SystemClock.uptimeMillis();
		// Pressing the first cell, idling a second and releasing over the third drags it, so the
		// first product ends last and the other two move up.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		NewsSckxTest.idle(1000);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		NewsSckxTest.idle(1000);
		assertEquals(Arrays.asList("聚乙烯", "聚丙烯", "丁苯橡胶"), texts(grid));

		// A new intent after the sort makes NewsSckx rebuild the strip in the new order, with the
		// product outside the member's list still last and the first button checked.
		news.newIntent(new Intent(ps, NewsSckx.class));
		NewsSckxTest.idle(1000);
		assertEquals(Arrays.asList("聚乙烯", "聚丙烯", "丁苯橡胶", "顺丁橡胶"), texts(strip));
		assertTrue(((RadioButton) strip.getChildAt(0)).isChecked());
	}

	@Test
	public void catalogueRefreshedFromStaleCacheListsEachCategoryOnce() throws Exception {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		catalog();
		PCatalogResult old = (PCatalogResult) ac.readObject("product_catalog");
		// An epoch RetTime makes the cache look stale, so the next catalogue open fetches again;
		// the wait ends when the saved time is set again.
		old.RetTime = new Date(0);
		ac.saveObject(old, "product_catalog");
		final LinearLayout rows = (LinearLayout) catalog().findViewById(R.id.linear_list);
		Stub.waitFor(() -> ((PCatalogResult) ac.readObject("product_catalog")).RetTime.getTime() > 0);
		// The real sleep and the looper idle let both the cached and the refreshed results be
		// drawn before counting; two rows means each category appears once.
		Thread.sleep(300);
		NewsSckxTest.idle(0);
		assertEquals(2, rows.getChildCount());
	}
}
