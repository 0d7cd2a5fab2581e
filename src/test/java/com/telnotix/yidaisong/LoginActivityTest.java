/*
 * Covers sign-in: a good login fills the static user JSON and prefills the next login screen,
 * missing fields are caught before any request, and a wrong password shows the server's message.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telnotix.yidaisong.Model.UserObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTest {

	@Test
	public void signInOpensHomeAndIsRemembered() throws Exception {
		signIn("13800000001", "123456");
		assertEquals("张三", UserObject.userJson.getString("userAlias"));
		assertEquals(2, UserObject.userJson.getInt("userActive"));

		// A login screen built from scratch must find the phone and password saved by the first
		// sign-in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", text(again, R.id.userPhone));
		assertEquals("123456", text(again, R.id.userPassword));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.denglu).performClick();
		assertEquals("请输入您的手机号！", toast());
		type(login, R.id.userPhone, "13800000001");
		login.findViewById(R.id.denglu).performClick();
		assertEquals("请输入您的登录密码！", toast());
		// No dialog was ever shown, so both empty-field checks ran without a request.
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.userPassword, "wrong1");
		login.findViewById(R.id.denglu).performClick();
		// Waits for the loading dialog to close, which means the server has answered.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("手机号或密码错误", toast());
		assertFalse(login.isFinishing());
		// A refused login stores no user and keeps the screen open.
		assertNull(UserObject.userJson);
	}
}
