/*
 * Drives the courier's delivery screens under Robolectric and checks both what the views show and
 * the rows the test server's store holds afterwards. Each test opens the list through
 * deliveries(), acts on a row's buttons, follows the screen that opens, and comes back to see the
 * list reload. Tab 0 holds deliveries still in progress and tab 1 finished ones, as the counts
 * that move between them show. Some tests edit the store before the screen loads so that the app
 * shows the changed data.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.telnotix.yidaisong.common.HttpUrlClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DeliveryTest extends AppTest {

	/**
	 * Signs in with the courier account and opens the delivery list from the menu, so each test
	 * starts from the same user and screen.
	 */
	private DiliveryActivity deliveries() {
		return menu(signIn("13800000002", "123456"), "送货订单", DiliveryActivity.class);
	}

	@Test
	public void openDeliveriesCallRouteAndDetail() {
		DiliveryActivity activity = deliveries();
		ListView list = list(tab(activity, 0));
		// Two deliveries start in progress: on row 0 the shared button still offers the pickup,
		// and on row 1 it waits for the receiver's code.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("取货", button(list, 0, R.id.dilivery_item_qh).getText().toString());
		assertEquals("送达验证", button(list, 1, R.id.dilivery_item_qh).getText().toString());

		// Tapping the phone number starts a call intent to the sender's number; the app does not
		// dial it itself.
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_dilivery_fhdh_value).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		button(list, 0, R.id.dilivery_item_xl).performClick();
		next(activity, XianluActivity.class);
		// Clicking the index of a freshly built row opens the order detail, which must finish
		// loading before the receiver's phone can be read.
		list.getAdapter().getView(0, null, list).findViewById(R.id.dilivery_item_index).performClick();
		OrderDetailActivity detail = next(activity, OrderDetailActivity.class);
		waitForLoading();
		assertEquals("13900000006", text(detail, R.id.order_detail_sh_ren_phone));
	}

	@Test
	public void deliverWithTheReceiversCodeEarnsTheFee() {
		DiliveryActivity activity = deliveries();
		ListView list = list(tab(activity, 0));
		button(list, 1, R.id.dilivery_item_qh).performClick();
		SongdaActivity songda = next(activity, SongdaActivity.class);
		// A wrong code comes first: the screen must stay open and show the server's refusal.
		type(songda, R.id.song_da_edit, "111111");
		songda.findViewById(R.id.common_top_right).performClick();
		assertEquals("验证码错误，请向收货人核对", toast());
		// Clears the recorded toasts so that the next assertion reads only the toast from the
		// second submission.
		ShadowToast.reset();
		type(songda, R.id.song_da_edit, "345678");
		songda.findViewById(R.id.common_top_right).performClick();
		assertEquals("送达成功", toast());
		back(activity, songda);
		// Back on the list, the in-progress tab reloads and drops from 2 rows to 1, while the
		// finished tab grows from 1 to 2.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(2, list(tab(activity, 1)).getAdapter().getCount());
		// The delivery pays courier user 2: the balance and points change, and the last bill
		// written is income.
		assertEquals(58.0, server.store.first("user", "userId", 2).get("userMoney"));
		assertEquals("INCOME", lastBill().get("billStyle"));
		assertEquals(10, server.store.first("user", "userId", 2).get("userIntegral"));
	}

	@Test
	public void giveUpLetsTheSenderRepublish() {
		DiliveryActivity activity = deliveries();
		ListView list = list(tab(activity, 0));
		button(list, 0, R.id.dilivery_item_qx).performClick();
		CancelActivity cancel = next(activity, CancelActivity.class);
		// A reason button must be picked before submitting; the typed text is extra.
		cancel.findViewById(R.id.cancel_wflx_btn).performClick();
		type(cancel, R.id.tou_su_edit, "电话打不通");
		cancel.findViewById(R.id.common_top_right).performClick();
		assertEquals("已放弃本单", toast());
		back(activity, cancel);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Giving up sets order 6 to status 5 and the courier's record 3 to status 2, both read
		// back from the store.
		assertEquals(5, server.store.first("order", "orderId", 6).get("orderStatus"));
		assertEquals(2, server.store.first("record", "recordId", 3).get("recordStatus"));

		// Signs in again as the sender to see the same order from the other side, marked as
		// cancelled, with buttons to void it or publish it again.
		OrderListActivity orders = menu(signIn("13800000001", "123456"), "发货订单", OrderListActivity.class);
		ListView sent = list(tab(orders, 0));
		assertEquals("接单取消", text(sent.getAdapter().getView(0, null, sent), R.id.order_detail_zdzt_value));
		assertEquals("此单作废", button(sent, 0, R.id.dilivery_item_second).getText().toString());
		Button republish = button(sent, 0, R.id.dilivery_item_first);
		assertEquals("重新发布", republish.getText().toString());
		republish.performClick();
		// Republishing waits until the row reloads and shows the order as waiting to be taken,
		// which is status 0 in the store.
		waitFor(() -> "待接单".equals(text(sent.getAdapter().getView(0, null, sent), R.id.order_detail_zdzt_value)));
		assertEquals(0, server.store.first("order", "orderId", 6).get("orderStatus"));
	}

	@Test
	public void tabsRefreshAfterTheScreenIsRecreated() {
		signIn("13800000002", "123456");
		// The store is changed only after the screen was recreated, so a count of 2 proves that
		// the finished tab fetches again when it is selected.
		DiliveryActivity activity = recreated(DiliveryActivity.class);
		server.store.first("record", "recordId", 3).put("recordStatus", 1);
		assertEquals(2, list(tab(activity, 1)).getAdapter().getCount());
	}

	@Test
	public void finishedDeliveriesAreListed() {
		ListView list = list(tab(deliveries(), 1));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("D201612040001", text(list.getAdapter().getView(0, null, list), R.id.order_dilivery_ddbh_value));
	}

	@Test
	public void pickUpTellsWhoPays() {
		// Turns order 6 into an order the receiver pays, with 3.0 left to pay, before the list
		// loads it.
		Map<String, Object> order = server.store.first("order", "orderId", 6);
		order.put("payType", 1);
		order.put("orderPayStatus", 1);
		order.put("noMoney", 3.0);
		DiliveryActivity activity = deliveries();
		ListView list = list(tab(activity, 0));
		button(list, 0, R.id.dilivery_item_qh).performClick();
		// Confirming the pickup sends a request and opens a second dialog whose message says who
		// pays and how much, 3.0 here.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, server.store.first("order", "orderId", 6).get("orderStatus"));
		assertEquals("该单需（收货人）支付3.0元代送费用", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("取货成功", toast());
		// After the second confirmation, the row's button turns into the delivery check.
		waitFor(() -> "送达验证".equals(button(list, 0, R.id.dilivery_item_qh).getText().toString()));
	}

	@Test
	public void deliverAndGiveUpFormChecks() {
		DiliveryActivity activity = deliveries();
		ListView list = list(tab(activity, 0));
		button(list, 1, R.id.dilivery_item_qh).performClick();
		SongdaActivity songda = next(activity, SongdaActivity.class);
		songda.findViewById(R.id.common_top_right).performClick();
		// An empty code is refused before any request; a five-digit code fails the format check,
		// while the code accepted in the other test has six digits.
		assertEquals("请输入验证码！", toast());
		ShadowToast.reset();
		type(songda, R.id.song_da_edit, "34567");
		songda.findViewById(R.id.common_top_right).performClick();
		assertEquals("验证码的格式错误！", toast());

		button(list, 0, R.id.dilivery_item_qx).performClick();
		CancelActivity cancel = next(activity, CancelActivity.class);
		ShadowToast.reset();
		cancel.findViewById(R.id.common_top_right).performClick();
		assertEquals("请选择放弃的原因", toast());
		// With no reason picked, the give-up screen shows a prompt and stays open.
		assertTrue(!cancel.isFinishing());

		// an answer that is no JSON, such as an error page
		HttpUrlClient.BASE_URL += "none/";
		cancel.findViewById(R.id.cancel_wflx_btn).performClick();
		ShadowToast.reset();
		// Now that requests carry an extra path segment, submitting must show the not-found
		// message and close the loading dialog.
		cancel.findViewById(R.id.common_top_right).performClick();
		assertEquals("请求的地址不存在", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
