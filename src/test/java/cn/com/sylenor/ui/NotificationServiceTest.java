/*
 * Checks the notice flow. AppStart starts NotificationService, and the test builds the service
 * from that recorded intent and then sleeps in real time while the service polls the stub. The
 * first notice must open NewsDetailEx on the same article title, and a later poll must replace it
 * with another article rather than add a second notice. Because the sleeps follow the service's 20
 * s period, the test runs for well over twenty seconds.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppStart;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Notices: AppStart starts the service, which polls the stub every 20 s and posts one notice per article. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	@Test
	public void newArticlesArePostedOnceEachAndOpenTheirDetail() throws Exception {
		final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		AppStart a = Robolectric.buildActivity(AppStart.class).setup().get();
		ServiceController<NotificationService> service = Robolectric
				.buildService(NotificationService.class, shadowOf(a).getNextStartedService()).create();
		final NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
		// A 19 s real sleep plus the wait covers the first 20 s poll, after which exactly one
		// notice is expected.
		Thread.sleep(19000);
		Stub.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification first = shadowOf(nm).getAllNotifications().get(0);
		final String title = first.extras.getCharSequence(Notification.EXTRA_TEXT).toString();

		// getSavedIntent returns the intent held by the PendingIntent, and the test launches it
		// itself as a tap would.
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(NewsDetailEx.class.getName(), tap.getComponent().getClassName());
		final NewsDetailEx detail = Robolectric.buildActivity(NewsDetailEx.class, tap).setup().get();
		Stub.waitFor(() -> title.equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));

		Thread.sleep(4000);
		// The extra sleep and this wait give the next poll time to post a different notice in
		// place of the first.
		Stub.waitFor(() -> !first.equals(shadowOf(nm).getAllNotifications().get(0)));
		// Still one notice: the new article replaces the old notice instead of being added beside
		// it.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertNotEquals(title, shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The news count held in MessageNotice is 0 once both notices have been posted.
		assertEquals(0, ac.MessageNotice().Newsnum);
		// destroy ends the service's lifecycle before the test returns.
		service.destroy();
	}
}
