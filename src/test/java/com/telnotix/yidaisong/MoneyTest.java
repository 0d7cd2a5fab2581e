/*
 * Tests the money screens: the bill list with paging, colours and swipe-to-delete, the bill
 * detail, withdrawal with its form checks, and the coupon list. User 1 starts with a balance of
 * 200 and 2 bills, and tests add copies of bill 1 to go past the first page of 10. Withdrawal
 * tests ask for an SMS code and then read it from the server's sms table for that phone. Results
 * are checked against the balance and bill rows the server writes.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valberen.pulldownlistslideitem.ZJPullListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MoneyTest extends AppTest {

	private MybillActivity bills() {
		return menu(signIn("13800000001", "123456"), "账单信息", MybillActivity.class);
	}

	/** Swipes the list item at y to the left. */
	private void swipeLeft(View list, float y) {
		// Every event uses the same timestamp: the pointer goes down at x 300, moves left to 280,
		// 220, 160 and 100, and lifts at 100, a 200-pixel swipe at one height.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 100; x -= 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
			// Runs pending main-thread work after each move so that the list handles the moves one
			// at a time.
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y, 0));
	}

	@Test
	public void billsShowSignedAmountsPageAndDelete() {
		for (int i = 0; i < 10; i++) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(server.store.first("bill", "billId", 1));
			server.store.insert("bill", "billId", copy);
		}
		MybillActivity activity = bills();
		ZJPullListView pullList = activity.findViewById(R.id.pullDownListView);
		ListView list = pullList.getListView();
		// 2 fixture bills plus 10 copies make 12; the first page shows 10 and loading more brings
		// the last 2.
		waitFor(() -> list.getAdapter().getCount() == 10);
		loadMore(pullList, list);
		assertEquals(12, list.getAdapter().getCount());
		// These are the page numbers requested: after the refused load, page 3 is asked for again
		// rather than skipped.
		assertEquals(Arrays.asList("3", "3"), loadMoreRefused(pullList, list, "userBill!list.do"));
		TextView paid = list.getAdapter().getView(10, null, list).findViewById(R.id.my_bill_item_money);
		// Outgoing amounts show with a minus sign in red; deposits show in blue.
		assertEquals("-8.0元", paid.getText().toString());
		assertEquals(Color.parseColor("#ff6664"), paid.getCurrentTextColor());
		TextView deposit = list.getAdapter().getView(0, null, list).findViewById(R.id.my_bill_item_money);
		assertEquals(Color.parseColor("#66bbf7"), deposit.getCurrentTextColor());

		list.setSelection(0);
		// Idling lays out the list so that the first row has a real position and height to aim the
		// touch at.
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		// The y is the centre of the row, in the coordinates of the pull view that receives the
		// events.
		swipeLeft(pullList, list.getTop() + first.getTop() + first.getHeight() / 2f);
		View delete = first.findViewById(R.id.delete);
		// The swipe reveals the container that holds the delete button.
		assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
		delete.performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", toast());
		// One of the 12 bills is gone from the store, and the list reloads its first page of 10.
		assertEquals(11, server.store.table("bill").size());
		waitFor(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void billDetailHidesTheOrderOfADeposit() {
		MybillActivity activity = bills();
		ListView list = ((ZJPullListView) activity.findViewById(R.id.pullDownListView)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 1 is the deposit bill.
		list.performItemClick(null, 1, 0);
		MyBillDetailActivity detail = next(activity, MyBillDetailActivity.class);
		waitForLoading();
		assertEquals("充值", text(detail, R.id.my_bill_detail_bill_style));
		assertEquals("208.0", text(detail, R.id.my_bill_detail_bill_zh_right));
		assertEquals("已付款", text(detail, R.id.my_bill_detail_bill_jyzt_right));
		// A deposit has no order, so the order-number row stays invisible.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.my_bill_detail_ddh_index).getVisibility());
	}

	private TxActivity withdrawal(String phone) {
		TxActivity tx = menu(signIn(phone, "123456"), "提现", TxActivity.class);
		// Waits for the available amount to load before any input.
		waitForLoading();
		return tx;
	}

	private void submit(TxActivity tx) {
		// Clears earlier toasts so that the caller's assertion reads only this submission's toast.
		ShadowToast.reset();
		tx.findViewById(R.id.tx_btn).performClick();
	}

	@Test
	public void withdrawalMovesTheMoneyAndWritesABill() {
		TxActivity tx = withdrawal("13800000001");
		// The available 200.00 minus the 50 withdrawn leaves 150.0, and the bill records -50.
		assertEquals("200.00", text(tx, R.id.ktxje_tx));
		tx.findViewById(R.id.txType_cck).performClick();
		type(tx, R.id.txje_edit, "50");
		type(tx, R.id.zsxm_edit, "张三");
		type(tx, R.id.zh_edit, "6222021234567890");
		tx.findViewById(R.id.tx_yzm_btn).performClick();
		assertEquals("验证码发送成功，请注意查收", toast());
		// Types whatever code the server stored for this phone.
		type(tx, R.id.tx_yzm_txt, String.valueOf(server.store.first("sms", "phone", "13800000001").get("code")));
		submit(tx);
		assertEquals("提现成功，2个工作日到账", toast());
		assertTrue(tx.isFinishing());
		assertEquals(150.0, server.store.first("user", "userId", 1).get("userMoney"));
		assertEquals("CASH", lastBill().get("billStyle"));
		assertEquals(-50.0, lastBill().get("billNum"));
		// A bank row is stored for the user, with the bank name matched to the card number.
		assertEquals("中国工商银行", server.store.first("bank", "userId", 1).get("bankName"));
	}

	@Test
	public void withdrawalFormChecks() {
		TxActivity tx = withdrawal("13800000001");
		// Each row fills amount, name, account and code, then names the expected toast; 300 is
		// more than the 200 available, and the fields are checked in this order.
		String[][] steps = {
				{"", "", "", "", "请输入提现金额！"},
				{"300", "", "", "", "提现金额不能大于可提现金额！"},
				{"50", "", "", "", "请输入真实姓名！"},
				{"50", "张三", "", "", "请输入账号或者卡号！"},
				{"50", "张三", "6200001234", "", "请输入短信验证码！"},
		};
		int[] fields = {R.id.txje_edit, R.id.zsxm_edit, R.id.zh_edit, R.id.tx_yzm_txt};
		for (String[] step : steps) {
			for (int i = 0; i < fields.length; i++) {
				type(tx, fields[i], step[i]);
			}
			submit(tx);
			assertEquals(step[4], toast());
		}
		tx.findViewById(R.id.tx_yzm_btn).performClick();
		waitForLoading();
		String code = String.valueOf(server.store.first("sms", "phone", "13800000001").get("code"));
		type(tx, R.id.zh_edit, "6222021234567890");
		// Chooses a code that differs from the stored one, whatever that is.
		type(tx, R.id.tx_yzm_txt, "000000".equals(code) ? "111111" : "000000");
		submit(tx);
		assertEquals("短信验证码输入错误！", toast());
		type(tx, R.id.zh_edit, "6200001234");
		type(tx, R.id.tx_yzm_txt, String.valueOf(server.store.first("sms", "phone", "13800000001").get("code")));
		tx.findViewById(R.id.txType_xyk).performClick();
		submit(tx);
		// With the right code, an account number that matches no bank name and the other type
		// chosen, the withdrawal is refused and the balance stays at 200.
		assertEquals("无法匹配开户行名称，请重新输入！", toast());
		assertEquals(200.0, server.store.first("user", "userId", 1).get("userMoney"));

		TxActivity fullTime = withdrawal("13800000004");
		// The full-time user is refused at once, on an empty form.
		submit(fullTime);
		assertEquals("很抱歉，您是全职人员不能提现！", toast());
	}

	@Test
	public void myCouponsAreListed() {
		MyselfInforActivity self = menu(signIn("13800000001", "123456"), "个人信息", MyselfInforActivity.class);
		self.findViewById(R.id.self_infor_yhj_all).performClick();
		CouponsListActivity coupons = next(self, CouponsListActivity.class);
		// The coupon screen uses a different pull-list class from the bill list.
		ListView list = ((cn.valberen.pulldownlistview.ZJPullListView) coupons.findViewById(R.id.pullDownListView)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("10", text(item, R.id.coupons_item_yhq_value));
		// Row 1 shows a value of 10 and a usable range of 20 to 200.
		assertEquals("可使用区间(20-200)元", text(item, R.id.coupons_item_qj));
	}
}
