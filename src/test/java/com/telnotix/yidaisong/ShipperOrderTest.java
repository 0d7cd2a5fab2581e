/*
 * Drives the shipper's side of the app through Robolectric: placing an order, the form's checks,
 * and each way the pay screen settles an order. Each test signs in as user 1, works the screens,
 * and checks both what they show and the rows of the in-test server's store. The Billing stub
 * answers unpaid until setPaid(true) is called. That flag and the default time zone are static
 * state that the tests change, so the @After method puts both back before the next test.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;

import billing.Billing;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class ShipperOrderTest extends AppTest {

	/**
	 * Read when JUnit builds this test instance, before the test changes the default zone, so it
	 * holds the zone to restore afterwards.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void unpaid() {
		// Billing's flag is static; alipayAnswersUnpaidUntilPaid leaves it true, which would make
		// every later payment succeed.
		Billing.setPaid(false);
		TimeZone.setDefault(zone);
	}

	/** Picks an address in AddressActivity, dragging its map by dy pixels first. */
	private void address(AddOrderActivity add, int button, String name, float dy) {
		add.findViewById(button).performClick();
		AddressActivity address = next(add, AddressActivity.class);
		View map = address.findViewById(R.id.bmapsView);
		// The down event gives the drag its starting point, so the move that follows drags the map
		// by exactly dy pixels. With dy 0 the address stays wherever the map opened.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
		type(address, R.id.address_name, name);
		address.findViewById(R.id.address_btn).performClick();
		back(add, address);
	}

	@Test
	public void placeOrderOpensPayment() {
		AddOrderActivity add = menu(signIn("13800000001", "123456"), "我要发货", AddOrderActivity.class);
		assertEquals("张三", text(add, R.id.add_order_alias));
		add.findViewById(R.id.history_img).performClick();
		HistroryAdressActivity history = next(add, HistroryAdressActivity.class);
		ListView list = history.findViewById(R.id.hostory_address_list);
		// The history list fills after the screen opens, so the click waits until its single
		// address is present.
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		back(add, history);
		assertEquals("北京市东城区东长安街", text(add, R.id.add_order_addr));
		assertEquals("1号", text(add, R.id.add_order_addrInfor));

		// Dragging 1500 pixels puts the receiver some distance from the sender, which the test
		// later checks lies between 3 and 4 km.
		address(add, R.id.add_order_shaddr, "北京市东城区灯市口", 1500);
		waitFor(() -> text(add, R.id.left_glv).length() > 0);
		// 20:00 here, an hour past noon, when the 12-hour field would end the picker the day after tomorrow
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// java.time (the server's clock) takes offsets of -18 to +18 only: past +12, go the other way round
		int offset = (44 - hour) % 24;
		// The zone must change before the box is checked, because the picker's limit comes from
		// the clock at that moment. Example: at 05 UTC, (44-5)%24 = 15, which is past 12, so GMT-9
		// is used and the local time is 20:00 the day before. At 10 UTC the zone is GMT+10, also
		// giving 20:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
		((CheckBox) add.findViewById(R.id.checkBox2)).setChecked(true);
		// Built after setDefault, so both this date and the formatters below use the same shifted
		// zone as the picker.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		long last = ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).getMaxDate();
		// The limit must be the end of tomorrow, not of the day after.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 23:59:59",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		String bespeak = text(add, R.id.add_order_yu_yue_time);
		assertTrue(bespeak.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		type(add, R.id.add_order_sh_alias, "赵六");
		type(add, R.id.add_order_shphone, "13900000001");
		type(add, R.id.add_order_wpgz, "200");
		add.findViewById(R.id.fk_btn).performClick();
		// Submitting goes through the server, so the pay screen exists only once the form has
		// finished.
		waitFor(add::isFinishing);
		PayOrderActivity pay = next(add, PayOrderActivity.class);

		// The order id travels to the pay screen as an intent extra. If it were missing, the
		// default 0 would match no order.
		Map<String, Object> order = server.store.first("order", "orderId", pay.getIntent().getIntExtra("orderId", 0));
		double km = Double.parseDouble(text(add, R.id.left_glv));
		assertEquals(km, (Double) order.get("orderGoodDis"), 0.001);
		assertTrue(km > 3 && km < 4);
		assertEquals(10.0, order.get("orderPay"));
		assertEquals("北京市东城区灯市口", order.get("orderRecverAddr"));
		assertEquals(0, order.get("orderStatus"));
		assertEquals(bespeak, order.get("bespeakTimes"));
		waitFor(() -> text(pay, R.id.pay_order_money).equals("订单金额：10.00元"));
	}

	@Test
	public void orderFormChecks() {
		AddOrderActivity add = menu(signIn("13800000001", "123456"), "我要发货", AddOrderActivity.class);
		// the address screen ended with no answer
		add.findViewById(R.id.history_img).performClick();
		// Answering the history screen with a cancel and no data must leave the sender address
		// empty.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("", text(add, R.id.add_order_addr));
		// Ten digits, one short, so the phone check fails first.
		type(add, R.id.add_order_phone, "1380000000");
		add.findViewById(R.id.fk_btn).performClick();
		assertEquals("手机号格式不正确！", toast());
		type(add, R.id.add_order_phone, "13800000001");
		// Cleared so that toast() reads the message from this click, not the previous one.
		ShadowToast.reset();
		add.findViewById(R.id.fk_btn).performClick();
		assertEquals("请选择发货地址！", toast());
		address(add, R.id.add_order_addr, "北京市东城区东长安街", 0);
		address(add, R.id.add_order_shaddr, "北京市东城区东长安街", 0);
		type(add, R.id.add_order_sh_alias, "赵六");
		// Eleven digits, but starting with 2, so the receiver's phone is still rejected.
		type(add, R.id.add_order_shphone, "23900000001");
		ShadowToast.reset();
		add.findViewById(R.id.fk_btn).performClick();
		assertEquals("收货人手机号格式不正确！", toast());
		type(add, R.id.add_order_shphone, "13900000001");
		waitFor(() -> text(add, R.id.left_glv).length() > 0);
		ShadowToast.reset();
		add.findViewById(R.id.fk_btn).performClick();
		assertEquals("物品距离计算错误！", toast());
		// A non-empty baseCtx in the first base row pauses ordering, and its own text becomes the
		// toast.
		server.store.table("base").get(0).put("baseCtx", "暂停下单");
		ShadowToast.reset();
		add.findViewById(R.id.fk_btn).performClick();
		assertEquals("暂停下单", toast());
		// The copy inserted in secondPaymentUsesTheBalanceLeft lands at id 7, which puts the
		// stored orders at six: none of the refused submits added one.
		assertEquals(6, server.store.table("order").size());
	}

	private PayOrderActivity payScreen() {
		signIn("13800000001", "123456");
		return payScreen(1);
	}

	/** The pay screen of an order of 14.00 yuan, for the user signed in. */
	private PayOrderActivity payScreen(int orderId) {
		// setClass is needed because buildActivity starts the activity from this intent, which
		// would otherwise name no component.
		android.content.Intent intent = new android.content.Intent().putExtra("orderId", orderId).putExtra("activityId", 2);
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PayOrderActivity.class);
		PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
		// The amount arrives from the server, so the screen is ready only when order 1's 14.00 is
		// shown.
		waitFor(() -> text(pay, R.id.pay_order_money).equals("订单金额：14.00元"));
		return pay;
	}

	@Test
	public void couponLowersWhatTheBalancePays() {
		PayOrderActivity pay = payScreen();
		pay.findViewById(R.id.pay_order_coupon).performClick();
		CouponsActivity coupons = next(pay, CouponsActivity.class);
		ListView list = coupons.findViewById(R.id.coupons_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		back(pay, coupons);
		// The picked coupon takes 5.00 off the 14.00 order, leaving 9.00.
		assertEquals("应付金额：9.00元", text(pay, R.id.pay_order_pay_money));

		pay.findViewById(R.id.pay_order_zh).performClick();
		pay.findViewById(R.id.pay_order_btn).performClick();
		assertEquals("支付成功", toast());
		assertTrue(pay.isFinishing());
		Map<String, Object> order = server.store.first("order", "orderId", 1);
		assertEquals(4, order.get("orderPayStatus"));
		assertEquals(3, order.get("payType"));
		// The balance drops by the 9.00 paid: 200 - 9 = 191. The bill's -9.0 records the same sum.
		assertEquals(191.0, server.store.first("user", "userId", 1).get("userMoney"));
		assertEquals(1, server.store.first("coupon", "eid", 1).get("eused"));
		assertEquals(-9.0, lastBill().get("billNum"));
	}

	@Test
	public void alipayAnswersUnpaidUntilPaid() {
		PayOrderActivity pay = payScreen();
		pay.findViewById(R.id.pay_order_zfb).performClick();
		pay.findViewById(R.id.pay_order_btn).performClick();
		// With Billing unpaid, the whole 14.0 is still owed.
		assertEquals("支付未完成，还需支付14.0元，可在发货订单中继续付款", toast());
		Map<String, Object> order = server.store.first("order", "orderId", 1);
		assertEquals(1, order.get("orderPayStatus"));
		assertEquals(2, order.get("payStatus"));
		assertEquals(0, order.get("payType"));

		Billing.setPaid(true);
		PayOrderActivity again = payScreen();
		again.findViewById(R.id.pay_order_zfb).performClick();
		ShadowToast.reset();
		again.findViewById(R.id.pay_order_btn).performClick();
		assertEquals("支付成功", toast());
		// order is the row read before, so these checks see the server updating that same map in
		// place.
		assertEquals(4, order.get("orderPayStatus"));
		assertEquals(4, order.get("payType"));
		assertEquals("ALIPAY", lastBill().get("billStyle"));
	}

	@Test
	public void secondPaymentUsesTheBalanceLeft() {
		server.store.first("user", "userId", 1).put("userMoney", 20.0);
		// A copy, so the new order is a separate map and not order 1's row.
		server.store.insert("order", "orderId", new LinkedHashMap<String, Object>(server.store.first("order", "orderId", 1)));
		PayOrderActivity pay = payScreen();
		pay.findViewById(R.id.pay_order_zh).performClick();
		pay.findViewById(R.id.pay_order_btn).performClick();
		assertEquals("支付成功", toast());

		PayOrderActivity again = payScreen(7);
		// Paying order 1's 14.00 from the balance of 20.00 leaves 6.00.
		assertEquals("账户余额（6.0元）", ((CheckBox) again.findViewById(R.id.pay_order_zh)).getText().toString());
		again.findViewById(R.id.pay_order_zh).performClick();
		ShadowToast.reset();
		again.findViewById(R.id.pay_order_btn).performClick();
		// The balance covers 6.00 of the new order's 14.00, so the remaining 8.00 must go to
		// Alipay or WeChat.
		assertEquals("请选择支付宝或微信支付余下的8.00元！", toast());
	}

	@Test
	public void payChecksTheWayToPay() {
		PayOrderActivity pay = payScreen();
		pay.findViewById(R.id.pay_order_btn).performClick();
		// With no way to pay chosen, the whole amount is reported as remaining.
		assertEquals("请选择支付宝或微信支付余下的14.00元！", toast());
		pay.findViewById(R.id.pay_order_offline).performClick();
		ShadowToast.reset();
		pay.findViewById(R.id.pay_order_btn).performClick();
		assertEquals("请选择发货人付款或收货人付款！", toast());
		pay.findViewById(R.id.pay_order_shr).performClick();
		pay.findViewById(R.id.pay_order_fhr).performClick();
		// The two payer boxes exclude each other, so ticking the sender's box clears the
		// receiver's.
		assertTrue(!((android.widget.CheckBox) pay.findViewById(R.id.pay_order_shr)).isChecked());
		ShadowToast.reset();
		pay.findViewById(R.id.pay_order_btn).performClick();
		assertEquals("下单成功，请发货人当面付款", toast());
		Map<String, Object> order = server.store.first("order", "orderId", 1);
		assertEquals(3, order.get("orderPayStatus"));
		assertEquals(0, order.get("payType"));
	}
}
