/*
 * Tests the courier side: listening for orders on the home's first page, orders pushed through
 * JPush broadcasts, grabbing from the list page and the nearby screen, and the push setting.
 * Broadcasts go to the app's own package with JPush's extra JSON. Time moves on the main looper's
 * clock, so countdowns and periodic reports run without real waiting. Tests check the screens, the
 * rows the server stored, and the static state in LoadData and LocationApplication that AppTest
 * resets before each test.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.valberen.pulldownlistview.ZJPullListView;

import com.baidu.mapapi.map.MapView;
import com.telnotix.yidaisong.Model.UserObject;
import com.telnotix.yidaisong.application.LocationApplication;
import com.telnotix.yidaisong.common.LoadData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CourierTest extends AppTest {

	/** Taps the listening button of the first page, VoiceFragement. */
	private View listen(IndexActivity index) {
		View voice = page(index, 0);
		voice.findViewById(R.id.voice_list).performClick();
		// Idling runs what the click posted, so the page text and LocationApplication flags are
		// current when the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return voice;
	}

	/** Delivers a JPush broadcast to the app, as JPush does. */
	private void push(String action, String orderId) {
		Application app = RuntimeEnvironment.getApplication();
		// The package and the category set to the package name aim the broadcast at the app's own
		// receivers. The extra carries type 4, orderId and userIdSend 2; only orderId changes
		// between tests.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"4\",\"orderId\":\"" + orderId + "\",\"userIdSend\":\"2\"}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listeningSendsThePosition() {
		View voice = listen(signIn("13800000001", "123456"));
		assertEquals("听单中", text(voice, R.id.voice_txt_first));
		assertTrue(LocationApplication.isLISTENING);
		// Ten seconds of looper time must produce a position report; the server's gps row for user
		// 1 must then hold these coordinates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> server.store.first("gps", "userId", 1) != null);
		assertEquals("116.403963,39.915119", server.store.first("gps", "userId", 1).get("gpsXy"));
	}

	@Test
	public void listeningNeedsActivationAndSignIn() {
		IndexActivity index = signIn("13800000003", "123456");
		listen(index);
		// User 3 is not activated, so listening is refused and the button state stays STARTLIST.
		// Once userJson is cleared, the same tap must open LoginActivity.
		assertEquals("抱歉，您还未激活成功，不能听单哦 ", toast());
		assertEquals(LocationApplication.BtnStatus.STARTLIST, LocationApplication.btnStatus);
		UserObject.userJson = null;
		listen(index);
		next(index, LoginActivity.class);
	}

	@Test
	public void pushedOrderIsShownCountedDownAndGrabbed() {
		IndexActivity index = signIn("13800000001", "123456");
		View voice = listen(index);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "5");
		waitFor(() -> LoadData.voiceList.size() == 1);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.id_scrollview).getVisibility());
		assertEquals("北京市东城区南河沿大街", text(voice, R.id.common_top_middle_qd_center));
		assertTrue(LoadData.isSpeaking);
		// A notification for the same order must add to staticList while voiceList stays at one
		// entry.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "5");
		waitForLoading();
		assertEquals(1, LoadData.staticList.size());
		assertEquals(1, LoadData.voiceList.size());

		// Five seconds in, the button shows a one-digit count followed by 秒; seven seconds later
		// it reads 抢单.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(text(voice, R.id.voice_txt_first).matches("\\d秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals("抢单", text(voice, R.id.voice_txt_first));
		// Tapping 抢单 and confirming must assign order 5 to user 1 on the server and empty
		// voiceList.
		voice.findViewById(R.id.voice_list).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("抢单成功", toast());
		next(index, DiliveryActivity.class);
		assertEquals(1, server.store.first("order", "orderId", 5).get("recordUserId"));
		assertEquals(0, LoadData.voiceList.size());
	}

	@Test
	public void orderNotGrabbedIsDroppedWhenReadOut() {
		View voice = listen(signIn("13800000001", "123456"));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "5");
		waitFor(() -> LoadData.voiceList.size() == 1);
		// Thirty seconds without a grab must empty voiceList, hide the order panel and restore
		// 听单中.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(0, LoadData.voiceList.size());
		assertEquals(View.GONE, voice.findViewById(R.id.id_scrollview).getVisibility());
		assertEquals("听单中", text(voice, R.id.voice_txt_first));
	}

	@Test
	public void openedNotificationBringsHomeUp() {
		signIn("13800000001", "123456");
		// An opened notification must set isOpenByReceive and make the application start
		// IndexActivity.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "5");
		assertTrue(LoadData.isOpenByReceive);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void listPageGrabsAndRefusesWhatIsTaken() {
		IndexActivity index = signIn("13800000004", "123456");
		((android.support.v4.view.ViewPager) index.findViewById(R.id.pager)).setCurrentItem(1);
		ListView list = list(page(index, 1));
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("0.25", text(list.getAdapter().getView(0, null, list), R.id.my_dilivery_junin_value));
		// While the base row's baseCtx holds text, a grab is refused with that text as the toast;
		// setting it back to null lets grabs through.
		server.store.table("base").get(0).put("baseCtx", "暂停抢单");
		ShadowToast.reset();
		button(list, 0, R.id.qd_btn).performClick();
		assertEquals("暂停抢单", toast());
		server.store.table("base").get(0).put("baseCtx", null);
		ShadowToast.reset();
		button(list, 0, R.id.qd_btn).performClick();
		// The confirm dialog appears only after the click's request answers, so loading must
		// settle before the dialog is clicked.
		waitForLoading();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("抢单成功", toast());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		next(index, DiliveryActivity.class);
		waitFor(() -> list.getAdapter().getCount() == 1);

		// Marking order 2 as taken on the server must turn the grab into 手慢了，该订单已被抢.
		server.store.first("order", "orderId", 2).put("orderStatus", 1);
		ShadowToast.reset();
		button(list, 0, R.id.qd_btn).performClick();
		waitForLoading();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("手慢了，该订单已被抢", toast());

		// Both refused load-more attempts must ask for page "2", so a refused answer leaves the
		// next page number unchanged.
		assertEquals(Arrays.asList("2", "2"), loadMoreRefused(page(index, 1).findViewById(R.id.pullDownListView), list, "order!listmore.do"));

		button(list, 0, R.id.my_dilivery_lx).performClick();
		XianluActivity route = next(index, XianluActivity.class);
		// The route screen must end up with one overlay on its map, read by reflection from the
		// map's overlays field.
		waitFor(() -> ((List<?>) ReflectionHelpers.getField(((MapView) route.findViewById(R.id.bmapsView)).getMap(), "overlays")).size() == 1);
	}

	@Test
	public void nearbyOrdersGrabAndDetail() {
		MyDiliveryActivity nearby = menu(signIn("13800000004", "123456"), "我要送货", MyDiliveryActivity.class);
		ListView list = ((ZJPullListView) nearby.findViewById(R.id.pullDownListView)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Tapping the middle of row 1 opens the detail of order 2. Grabbing row 0 and choosing the
		// negative button afterwards keeps the list screen, which shrinks to one row, and order 5
		// goes to user 4.
		list.getAdapter().getView(1, null, list).findViewById(R.id.my_dilivery_middle).performClick();
		assertEquals(2, next(nearby, OrderDetailActivity.class).getIntent().getIntExtra("orderId", 0));
		button(list, 0, R.id.qd_btn).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("抢单成功", toast());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(4, server.store.first("order", "orderId", 5).get("recordUserId"));
	}

	@Test
	public void pushSettingNeedsActivation() {
		SettingActivity setting = menu(signIn("13800000003", "123456"), "设置", SettingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Turning the switch off must clear JPush's tags and store "" under ischecked. For
		// unactivated user 3 a second tap is refused, while for user 1 the tap restores the tag
		// and stores "true".
		assertEquals(Set.of("yidaisong"), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
		setting.findViewById(R.id.setting_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Set.of(), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
		assertEquals("", setting.getSharedPreferences("config", 0).getString("ischecked", null));
		setting.findViewById(R.id.setting_right).performClick();
		assertEquals("抱歉，您还未激活成功，不能设置消息推送哦 ", toast());

		SettingActivity courier = menu(signIn("13800000001", "123456"), "设置", SettingActivity.class);
		courier.findViewById(R.id.setting_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Set.of("yidaisong"), ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
		assertEquals("true", courier.getSharedPreferences("config", 0).getString("ischecked", null));
	}
}
