/*
 * Exercises Login and Register through their buttons against the stub, reading results from the
 * latest toast or dialog. login builds a fresh Login, fills both fields and clicks, so each call
 * is independent apart from what the app saves. The member test goes through an empty account, an
 * empty password, a wrong password and an unknown spaced account before it succeeds. It then
 * checks the token, flags and product list the app stores, and that a new Login is prefilled.
 * Register is checked for field validation and for a different reply to a second submit of the
 * same number.
 */
package cn.com.sylenor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.Stub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, guest and register against the stub. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void stub() {
		Stub.start();
	}

	static Login login(String account, String pwd) {
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) l.findViewById(R.id.edit_username)).setText(account);
		((EditText) l.findViewById(R.id.edit_password)).setText(pwd);
		l.findViewById(R.id.btn_login).performClick();
		return l;
	}

	static boolean dialogSays(String text) {
		// Reads the content text of the most recent dialog; if that dialog has no text_content
		// view, findViewById returns null and getText throws.
		TextView t = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content);
		return t.getText().toString().contains(text);
	}

	@Test
	public void loginChecksFailsThenSucceedsAndPrefillsNextTime() throws Exception {
		Login first = login("", "x");
		// The empty-field messages are read at once, without waiting, unlike the server replies
		// below.
		assertEquals(first.getString(R.string.login_check_account), ShadowToast.getTextOfLatestToast());
		login("13800138000", "");
		assertEquals(first.getString(R.string.login_check_pass), ShadowToast.getTextOfLatestToast());

		login("13800138000", "wrong");
		Stub.waitFor(() -> dialogSays("密码"));
		// A spaced form of the member's number is expected to get the not-registered dialog rather
		// than a login.
		login("138 0013 8000", "123456");
		Stub.waitFor(() -> dialogSays("尚未注册"));

		final Login l = login("13800138000", "123456");
		final AppContext ac = (AppContext) l.getApplication();
		Stub.waitFor(() -> ac.isLogin());
		assertEquals(l.getString(R.string.msg_login_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(ac.getProperty("user.TokenKey"));
		assertEquals("1", ac.AC_FXRss);
		assertTrue(ac.MyCppx(false).ProductList.size() > 0);
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());
	}

	@Test
	public void visitorOpensMainAsGuest() {
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		l.findViewById(R.id.btn_login_visitor).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!((AppContext) l.getApplication()).isLogin());
	}

	@Test
	public void registerChecksThenServerRegistersOnceOnly() throws Exception {
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		EditText tel = (EditText) r.findViewById(R.id.txt_tel);
		tel.setText("12345");
		r.findViewById(R.id.btn_register).performClick();
		assertEquals(r.getString(R.string.register_check_account), ShadowToast.getTextOfLatestToast());
		tel.setText("13912345678");
		r.findViewById(R.id.btn_register).performClick();
		assertEquals(r.getString(R.string.register_check_type), ShadowToast.getTextOfLatestToast());
		((CheckBox) r.findViewById(R.id.ck_pet)).setChecked(true);
		r.findViewById(R.id.btn_register).performClick();
		// The two validation toasts count as the first two, so the third is the reply to the first
		// real submit and the fourth the reply to the second.
		Stub.waitFor(() -> ShadowToast.shownToastCount() == 3);
		String first = ShadowToast.getTextOfLatestToast();
		r.findViewById(R.id.btn_register).performClick();
		Stub.waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertTrue(first + " / " + ShadowToast.getTextOfLatestToast(), !first.equals(ShadowToast.getTextOfLatestToast()));
	}
}
