/*
 * Drives the account screens end to end against the test server that AppTest starts. Each test
 * builds activities with Robolectric, types into fields, clicks, and follows started intents with
 * next and back. It then checks toasts, shown text and the rows the server stored. SMS codes are
 * read back from the server's sms table, so no valid code is hard-coded, and wrong codes are
 * derived from the real one. Tests needing a signed-in user enter through signIn and the home
 * menu.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.common.HttpUrlClient;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

public class AccountTest extends AppTest {

	/**
	 * Reads the code the server stored for this phone from the first matching sms row, as a
	 * string, so it can be typed like user input.
	 */
	private String smsCode(String phone) {
		return String.valueOf(server.store.first("sms", "phone", phone).get("code"));
	}

	/**
	 * Register and forgot-password screens share these view ids, so one helper sends the code on
	 * either and asserts the success toast.
	 */
	private void sendCode(android.app.Activity activity, String phone) {
		type(activity, R.id.forget_pwd_sjh_right, phone);
		activity.findViewById(R.id.forgete_pwd_yzm_btn).performClick();
		assertEquals("验证码发送成功，请注意查收", toast());
	}

	/**
	 * Resetting toasts first makes a later toast() wait for the answer to this click, not a toast
	 * left over from an earlier step.
	 */
	private void submit(android.app.Activity activity, String code, String pwd, String confirm) {
		ShadowToast.reset();
		type(activity, R.id.forget_pwd_yzm_txt, code);
		type(activity, R.id.forget_pwd_mm_txt, pwd);
		type(activity, R.id.forget_pwd_qrmm_txt, confirm);
		activity.findViewById(R.id.forget_btn).performClick();
	}

	@Test
	public void registerThenSignIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.zhuce).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		sendCode(register, "13900000009");
		// Builds a code that cannot match. A stored "000000" gives "111111"; any other stored
		// code, for example "482913", gives "000000".
		submit(register, "000000".equals(smsCode("13900000009")) ? "111111" : "000000", "abcdef", "abcdef");
		assertEquals("验证码错误", toast());
		submit(register, smsCode("13900000009"), "abcdef", "abcdef");
		assertEquals("注册成功", toast());
		// The register screen must close itself on success; signIn then proves the new account
		// works with its password.
		assertTrue(register.isFinishing());
		signIn("13900000009", "abcdef");
	}

	@Test
	public void forgotPasswordSetsNewOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		sendCode(forget, "13800000002");
		Button codeBtn = forget.findViewById(R.id.forgete_pwd_yzm_btn);
		assertFalse(codeBtn.isClickable());
		// Moving the main looper's clock 61 seconds ahead must restore the 重新获取 text and make the
		// code button clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", codeBtn.getText().toString());
		assertTrue(codeBtn.isClickable());

		String code = smsCode("13800000002");
		submit(forget, "000000".equals(code) ? "111111" : "000000", "newpass", "newpass");
		assertEquals("验证码错误", toast());
		// The code is right and only the confirmation differs ("newpas"), so the mismatch message
		// is the one expected.
		submit(forget, code, "newpass", "newpas");
		assertEquals("两次输入的密码不一致！", toast());
		submit(forget, code, "newpass", "newpass");
		assertEquals("修改成功", toast());
		next(forget, LoginActivity.class);

		// A fresh login with the old password 123456 must now be refused; the new password then
		// signs in.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userPhone, "13800000002");
		type(login, R.id.userPassword, "123456");
		ShadowToast.reset();
		login.findViewById(R.id.denglu).performClick();
		assertEquals("手机号或密码错误", toast());
		signIn("13800000002", "newpass");
	}

	@Test
	public void personalInfoAndSignOut() throws Exception {
		MyselfInforActivity self = menu(signIn("13800000001", "123456"), "个人信息", MyselfInforActivity.class);
		// Waits for the phone field to fill, meaning the info request has answered. The expected
		// amounts come from the server's data file, and each field keeps its own number format
		// ("200.0" against "200.00").
		waitFor(() -> text(self, R.id.phone_right).length() > 0);
		assertEquals("200.0", text(self, R.id.gr_top_right));
		assertEquals("200.00", text(self, R.id.kyje_right));
		assertEquals("100.0", text(self, R.id.hykje_right));
		assertEquals("已激活", text(self, R.id.zhjh_top_right));
		assertEquals(View.VISIBLE, self.findViewById(R.id.self_infor_ysm_all).getVisibility());

		self.findViewById(R.id.exit_btn).performClick();
		// Confirming the exit dialog must finish the screen, open LoginActivity and clear
		// UserObject.userJson.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(self::isFinishing);
		next(self, LoginActivity.class);
		assertNull(UserObject.userJson);
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		MyselfInforActivity self = menu(signIn("13800000001", "123456"), "个人信息", MyselfInforActivity.class);
		self.findViewById(R.id.xgmm_six).performClick();
		UpdatePwdActivity update = next(self, UpdatePwdActivity.class);
		// On this screen the field with this id takes the old password; a wrong one, 654321, is
		// refused with 原密码输入错误.
		type(update, R.id.update_pwd_sjh_right, "654321");
		type(update, R.id.update_pwd_mm_txt, "abc123");
		type(update, R.id.update_pwd_qrmm_txt, "abc123");
		update.findViewById(R.id.update_btn).performClick();
		assertEquals("原密码输入错误", toast());
		ShadowToast.reset();
		type(update, R.id.update_pwd_sjh_right, "123456");
		update.findViewById(R.id.update_btn).performClick();
		waitFor(update::isFinishing);
		next(update, LoginActivity.class);
		signIn("13800000001", "abc123");
	}

	@Test
	public void editInfoIsShownAgain() throws Exception {
		MyselfInforActivity self = menu(signIn("13800000001", "123456"), "个人信息", MyselfInforActivity.class);
		self.findViewById(R.id.bjgrzl_seven).performClick();
		UpdateInforActivity update = next(self, UpdateInforActivity.class);
		// The nickname field starts filled from the signed-in user.
		assertEquals("张三", text(update, R.id.update_infor_nc_txt));
		// an answer that is no JSON, such as an error page
		String base = HttpUrlClient.BASE_URL;
		// Appending "none/" points the request at a missing path whose answer is not JSON. The app
		// must show 请求的地址不存在 and close its loading dialog; restoring BASE_URL lets the next click
		// reach the real action.
		HttpUrlClient.BASE_URL += "none/";
		update.findViewById(R.id.update_btn).performClick();
		assertEquals("请求的地址不存在", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		HttpUrlClient.BASE_URL = base;
		type(update, R.id.update_infor_nc_txt, "张老三");
		((RadioButton) update.findViewById(R.id.female)).setChecked(true);
		update.findViewById(R.id.update_btn).performClick();
		waitFor(update::isFinishing);
		back(self, update);
		// Handing the result back to the info screen must update UserObject.userJson with the new
		// alias.
		waitFor(() -> "张老三".equals(UserObject.userJson.optString("userAlias")));
		// A new edit screen must read the new name and the female choice again, not the values
		// from the first load.
		UpdateInforActivity again = Robolectric.buildActivity(UpdateInforActivity.class).setup().get();
		assertEquals("张老三", text(again, R.id.update_infor_nc_txt));
		assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
	}

	@Test
	public void activationUploadsThreePhotos() throws Exception {
		// Writes a 7 × 5 PNG named card.jpg into a temporary folder and names that folder in
		// galleryfinal.dir, so the picker can list it.
		File dir = Files.createTempDirectory("photos").toFile();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "card.jpg"))) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("galleryfinal.dir", dir.getPath());
		MyselfInforActivity self = menu(signIn("13800000003", "123456"), "个人信息", MyselfInforActivity.class);
		// User 3 starts 未激活, which the activation screen needs.
		waitFor(() -> text(self, R.id.zhjh_top_right).equals("未激活"));
		self.findViewById(R.id.zhjhall).performClick();
		UserActiveActivity active = next(self, UserActiveActivity.class);
		type(active, R.id.user_active_xm_right, "王五");
		type(active, R.id.user_active_sfzh_txt, "110101199303031234");
		// For each of the three photo slots: open the picker, check it lists card.jpg, pick the
		// first row, and hand the result back. The preview must then hold a bitmap 7 pixels wide,
		// which shows it is the picked file.
		for (int id : new int[] {R.id.user_active_img_zm, R.id.user_active_img_fm, R.id.user_active_img_sc}) {
			active.findViewById(id).performClick();
			PhotoSelectActivity picker = next(active, PhotoSelectActivity.class);
			ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("card.jpg", ((android.widget.TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
			list.performItemClick(null, 0, 0);
			back(active, picker);
			waitForLoading();
			ImageView preview = active.findViewById(id);
			waitFor(() -> preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 7);
		}
		active.findViewById(R.id.user_active_btn).performClick();
		// After submitting, the info screen must read 激活中 and the server's user row must store 3
		// in userImgs.
		assertEquals("提交成功，请等待审核", toast());
		back(self, active);
		waitFor(() -> text(self, R.id.zhjh_top_right).equals("激活中"));
		assertEquals(3, server.store.first("user", "userId", 3).get("userImgs"));
	}

	@Test
	public void invitationCodeHidesTheRow() {
		MyselfInforActivity self = menu(signIn("13800000001", "123456"), "个人信息", MyselfInforActivity.class);
		waitFor(() -> self.findViewById(R.id.self_infor_ysm_all).getVisibility() == View.VISIBLE);
		self.findViewById(R.id.self_infor_ysm_all).performClick();
		YqCodeActivity yq = next(self, YqCodeActivity.class);
		type(yq, R.id.yq_code_txt, "YQ0001");
		yq.findViewById(R.id.yq_code_btn).performClick();
		// YQ0001 must be refused and YQ0002 accepted; back on the info screen the invitation row
		// must become GONE.
		assertEquals("邀请码不存在", toast());
		ShadowToast.reset();
		type(yq, R.id.yq_code_txt, "YQ0002");
		yq.findViewById(R.id.yq_code_btn).performClick();
		assertEquals("邀请码提交成功", toast());
		back(self, yq);
		waitFor(() -> self.findViewById(R.id.self_infor_ysm_all).getVisibility() == View.GONE);
	}
}
