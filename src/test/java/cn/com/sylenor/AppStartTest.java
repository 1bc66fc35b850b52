/*
 * Robolectric tests of the launch path, with Stub started once before all tests. Each launch
 * builds AppStart and waits for product data and, on later launches, the stored splash picture. It
 * then idles the main looper four seconds and reads which activity AppStart started as it
 * finished. The first test depends on order within one application, since properties set between
 * launches choose Guide, Login or MainActivity. The second drives the Guide pager directly and
 * checks its dots and last-page button.
 */
package cn.com.sylenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.sylenor.ui.Guide;
import cn.com.sylenor.ui.Login;
import cn.com.sylenor.ui.MainActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Splash and guide, from the launcher against the stub. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	private Intent launch() throws Exception {
		final ActivityController<AppStart> c = Robolectric.buildActivity(AppStart.class).setup();
		final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		// Waits until MyCppx(false) has a product list, so the splash data is loaded before the
		// clock is advanced.
		Stub.waitFor(() -> ac.MyCppx(false).ProductList != null);
		if (ac.getProperty("init_guide_01") != null) // a later launch shows the picture stored by the first
			Stub.waitFor(() -> ((BitmapDrawable) ((ImageView) c.get().findViewById(R.id.img_splash_ad)).getDrawable()).getBitmap().getWidth() == 320);
		// Four seconds of looper time lets delayed work run; AppStart must be finishing by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(c.get().isFinishing());
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenLoginAndStoresSplashData() throws Exception {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		assertEquals(Guide.class.getName(), launch().getComponent().getClassName());
		assertNotNull(ac.getProperty("splash"));
		assertEquals("1", ac.AC_SQRss);
		// Marking the guide as seen sends the next launch to Login, and a stored TokenKey then
		// sends the one after to MainActivity.
		ac.setProperty("init_guide_01", "YES");
		assertEquals(Login.class.getName(), launch().getComponent().getClassName());
		ac.setProperty("user.TokenKey", "k");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void guideDotsFollowPagesAndLastButtonEnters() {
		Guide g = Robolectric.buildActivity(Guide.class).setup().get();
		ViewPager vp = (ViewPager) g.findViewById(R.id.vp_list);
		LinearLayout dots = (LinearLayout) g.findViewById(R.id.linear_dot);
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Selecting the last page should move the focused dot to index 3 and reset the first dot
		// to normal.
		vp.setCurrentItem(3);
		assertEquals(R.drawable.dot_guide_focused, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Tapping the button should start MainActivity and store init_guide_01 as YES.
		vp.getChildAt(vp.getChildCount() - 1).findViewById(R.id.iv_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertEquals("YES", ((AppContext) g.getApplication()).getProperty("init_guide_01"));
	}
}
