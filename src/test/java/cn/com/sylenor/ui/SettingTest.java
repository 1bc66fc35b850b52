/*
 * Tests the Setting screen for a guest and for a logged-in user. openSetting reaches it as a
 * person would, through Login's visitor button and the home screen's settings button, while other
 * steps build Setting directly once the login state is set. The guest test covers cache clearing,
 * the service phone line, the rows that start other screens, the notice toggle, the menu popup,
 * and the update offer with its download and install. The other tests cover a version that is
 * already current, and logging out and back in. started and menuKey wrap the shared
 * click-and-read-intent and menu-key steps.
 */
package cn.com.sylenor.ui;

import static cn.com.sylenor.ui.NewsSckxTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, from AppStart through the home screen's settings button, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	/** AppStart as a returning guest, Login's visitor button, then the home screen's settings button. */
	static Setting openSetting() throws Exception {
		Login l = Robolectric.buildActivity(Login.class, MainActivityTest.start()).setup().get();
		l.findViewById(R.id.btn_login_visitor).performClick();
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		m.findViewById(R.id.main_footbar_set).performClick();
		return Robolectric.buildActivity(Setting.class, shadowOf(m).getNextStartedActivity()).setup().get();
	}

	static String started(Setting st, int id) {
		st.findViewById(id).performClick();
		// Returns the class name of the screen the row starts, so each row is a one-line check; if
		// nothing was started, the call chain throws a NullPointerException.
		return shadowOf(st).getNextStartedActivity().getComponent().getClassName();
	}

	static void menuKey(Setting st) {
		// Down and up are both sent, as a real key press is; idle(0) then runs posted work, so the
		// popup is showing when it is read.
		st.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		st.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(0);
	}

	@Test
	public void guestSettingsWork() throws Exception {
		final Setting st = openSetting();
		final AppContext ac = (AppContext) st.getApplication();
		final TextView cache = (TextView) st.findViewById(R.id.tv_cacheSize);
		// The cache must start non-empty; otherwise the 0KB check after clearing would prove
		// nothing.
		assertTrue(cache.getText().toString(), !cache.getText().toString().equals("0KB"));
		st.findViewById(R.id.set_clear_cache).performClick();
		// Clearing finishes on a later looper pass, so each poll first advances the main looper by
		// 100 ms.
		Stub.waitFor(() -> {
			idle(100);
			return "缓存清除成功".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals("0KB", cache.getText().toString());

		st.findViewById(R.id.set_ser_tel).performClick();
		Intent dial = shadowOf(st).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());

		assertEquals(View.VISIBLE, st.findViewById(R.id.set_login).getVisibility());
		assertEquals(View.GONE, st.findViewById(R.id.set_quit).getVisibility());
		assertEquals(Login.class.getName(), started(st, R.id.set_login));
		assertEquals(FavsList.class.getName(), started(st, R.id.set_myfav));
		assertEquals(ProductSort.class.getName(), started(st, R.id.set_plist));
		assertEquals(About.class.getName(), started(st, R.id.set_about));

		// The notice row toggles: the first click stops NotificationService and the second starts
		// it again.
		st.findViewById(R.id.set_msg_notice).performClick();
		assertEquals(NotificationService.class.getName(),
				shadowOf(ac).getNextStoppedService().getComponent().getClassName());
		st.findViewById(R.id.set_msg_notice).performClick();
		assertEquals(NotificationService.class.getName(),
				shadowOf(ac).getNextStartedService().getComponent().getClassName());

		menuKey(st);
		// The popup is found through the application's shadow, since it is a PopupWindow and not a
		// dialog.
		PopupWindow pop = shadowOf(ac).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.btn_menu_share).performClick();
		Intent sms = shadowOf(st).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").length() > 0);
		// The menu is opened again before the scan button in the same popup is used.
		menuKey(st);
		pop.getContentView().findViewById(R.id.btn_menu_scan).performClick();
		assertEquals(AppScan.class.getName(), shadowOf(st).getNextStartedActivity().getComponent().getClassName());

		st.findViewById(R.id.set_newcheck).performClick();
		// The update check replies asynchronously; the offer dialog appears once the stub's answer
		// arrives, and its message lists the new version's notes.
		Stub.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0\n1. 新增进出口数据图表"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the offer is accepted, the download comes before the install intent, so the test
		// waits until any activity has been started.
		Stub.waitFor(() -> shadowOf(st).peekNextStartedActivity() != null);
		Intent install = shadowOf(st).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Matching the stub's file length shows the whole package was downloaded before the
		// install was offered.
		assertEquals(new File("stubs/files/sylenor-2.0.apk").length(), new File(install.getData().getPath()).length());

		// A freshly built Setting shows version 2.0 in red here, while in the up-to-date case
		// below the version text is black.
		TextView version = (TextView) Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.tv_verison);
		assertEquals("2.0", version.getText().toString());
		assertEquals(Color.RED, version.getCurrentTextColor());
	}

	@Test
	public void checkUpdateWhenNewestSaysSo() throws Exception {
		Setting st = openSetting();
		// With the installed versionCode set to 2, the app counts itself current: the check only
		// toasts lan_update_newest and opens no dialog.
		shadowOf(st.getPackageManager()).getInternalMutablePackageInfo(st.getPackageName()).versionCode = 2;
		st.findViewById(R.id.set_newcheck).performClick();
		Stub.waitFor(() -> st.getString(R.string.lan_update_newest).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(Color.BLACK, ((TextView) st.findViewById(R.id.tv_verison)).getCurrentTextColor());
	}

	@Test
	public void userSeesQuitAndQuitLogsOutAfterConfirmThenLogsInAgain() throws Exception {
		AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
		LoginTest.login("13800138000", "123456");
		Stub.waitFor(() -> ac.isLogin());
		ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class).setup();
		Setting st = sc.get();
		assertEquals(View.VISIBLE, st.findViewById(R.id.set_quit).getVisibility());
		assertEquals(View.GONE, st.findViewById(R.id.set_login).getVisibility());
		st.findViewById(R.id.set_quit).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button cancels the logout, so the user stays logged in.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(ac.isLogin());
		st.findViewById(R.id.set_quit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(ac.isLogin());
		// Logging out also removes the stored user.TokenKey property.
		assertEquals(null, ac.getProperty("user.TokenKey"));
		assertEquals(View.VISIBLE, st.findViewById(R.id.set_login).getVisibility());
		assertEquals(View.GONE, st.findViewById(R.id.set_quit).getVisibility());

		// logging in again from here: the panels show once the user is back
		st.findViewById(R.id.set_login).performClick();
		// Pausing and stopping Setting while Login is in front follows real navigation, so the
		// restart below runs Setting's return path.
		sc.pause().stop();
		Login l = Robolectric.buildActivity(Login.class, shadowOf(st).getNextStartedActivity()).setup().get();
		((EditText) l.findViewById(R.id.edit_username)).setText("13800138000");
		((EditText) l.findViewById(R.id.edit_password)).setText("123456");
		l.findViewById(R.id.btn_login).performClick();
		Stub.waitFor(() -> ac.isLogin());
		// Restarting, starting and resuming Setting after the new login must swap the panels back
		// to quit shown and login hidden.
		sc.restart().start().resume();
		assertEquals(View.VISIBLE, st.findViewById(R.id.set_quit).getVisibility());
		assertEquals(View.GONE, st.findViewById(R.id.set_login).getVisibility());
	}
}
