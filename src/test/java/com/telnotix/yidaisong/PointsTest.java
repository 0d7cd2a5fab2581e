/*
 * Tests points and invitations: exchanging points for money, point records by kind with paging,
 * the invitation code with its QR image and share intent, the rules, and the ranking. Tests steer
 * the server in three ways: by copying rows in the store, by replacing one request's handler
 * through server.on, and by extending the static base address so that a request gets an answer
 * that is not JSON. User 1 starts with 120 points and a balance of 200.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnotix.yidaisong.common.HttpUrlClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import server.AppServer;

public class PointsTest extends AppTest {

	@Test
	public void exchangePointsForMoney() {
		JiFenActivity jifen = menu(signIn("13800000001", "123456"), "我的积分", JiFenActivity.class);
		waitForLoading();
		assertEquals("120", text(jifen, R.id.jf_txt_val));
		// The first option exchanges 100 points for 1.0: 120 points leave 20, the balance goes
		// from 200 to 201, and an exchange bill is written.
		jifen.findViewById(R.id.jfdh_first).performClick();
		assertEquals("兑换成功，100积分兑换了1.0元", toast());
		assertEquals(20, server.store.first("user", "userId", 1).get("userIntegral"));
		assertEquals(201.0, server.store.first("user", "userId", 1).get("userMoney"));
		assertEquals("EXCHANGE", lastBill().get("billStyle"));
	}

	@Test
	public void pointRecordsByKind() {
		JiFenActivity jifen = menu(signIn("13800000001", "123456"), "我的积分", JiFenActivity.class);
		jifen.findViewById(R.id.jf_second).performClick();
		IntegralActivity records = next(jifen, IntegralActivity.class);
		// These are the expected rows in the three tabs; tab 2 holds the exchange records.
		int[] counts = {3, 2, 1};
		for (int i = 0; i < counts.length; i++) {
			ListView list = list(tab(records, i));
			assertEquals(counts[i], list.getAdapter().getCount());
		}
		ListView exchanges = list(page(records, 2));
		View item = exchanges.getAdapter().getView(0, null, exchanges);
		assertEquals("支出", text(item, R.id.integral_item_type));
		// An exchange shows as an expense, with the points negative.
		assertEquals("-100", text(item, R.id.integral_item_money));
	}

	@Test
	public void pointRecordsLoadAgainAfterAFailureOrARefresh() {
		JiFenActivity jifen = menu(signIn("13800000001", "123456"), "我的积分", JiFenActivity.class);
		jifen.findViewById(R.id.jf_second).performClick();
		IntegralActivity records = next(jifen, IntegralActivity.class);
		for (int i = 0; i < 3; i++) {
			View page = tab(records, i);
			// In each tab, a refused load-more asks for page 2 again.
			assertEquals(Arrays.asList("2", "2"), loadMoreRefused(page.findViewById(R.id.pullDownListView), list(page), "memberIntegral!list.do"));
		}
		// 兑换记录: no more after the last page, until a refresh finds more
		View exchanges = page(records, 2);
		// The single exchange record fills less than a page, so loading more finds nothing.
		loadMore(exchanges.findViewById(R.id.pullDownListView), list(exchanges));
		for (int i = 0; i < 10; i++) {
			server.store.insert("ilog", "ilogId", new LinkedHashMap<String, Object>(server.store.first("ilog", "ilogId", 3)));
		}
		// A pull refresh lets more pages load again: with 10 copies there are 11 records, 10 on
		// the first page and 1 after loading more.
		pull(exchanges.findViewById(R.id.pullDownListView), 400);
		waitForLoading();
		loadMore(exchanges.findViewById(R.id.pullDownListView), list(exchanges));
		assertEquals(11, list(exchanges).getAdapter().getCount());
	}

	@Test
	public void pointTabsRefreshAfterTheScreenIsRecreated() {
		signIn("13800000001", "123456");
		IntegralActivity activity = recreated(IntegralActivity.class);
		Map<String, Object> reward = new LinkedHashMap<String, Object>(server.store.first("ilog", "ilogId", 1));
		server.store.insert("ilog", "ilogId", reward);
		// The copy is inserted after recreation, so showing 3 rows means the tab loads again when
		// it is selected.
		assertEquals(3, list(tab(activity, 1)).getAdapter().getCount());
	}

	@Test
	public void invitationPageRefusedLetsTheScreenGo() {
		// Makes the QR request fail with a message.
		server.on("user!pushQrcode.do", p -> AppServer.result(false, "用户不存在"));
		menu(signIn("13800000001", "123456"), "推荐有奖", TuijianActivity.class);
		assertEquals("用户不存在", toast());
		waitForLoading();
		// No dialog may stay open after the refusal.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void invitationCodeQrAndShare() {
		TuijianActivity tuijian = menu(signIn("13800000001", "123456"), "推荐有奖", TuijianActivity.class);
		View mine = tab(tuijian, 0);
		ImageView qrView = mine.findViewById(R.id.tjyj_wdyq_img);
		// The QR image is set only once the answer arrives, so the test waits for a drawable.
		waitFor(() -> qrView.getDrawable() != null);
		assertEquals("YQ0001", text(mine, R.id.tjyj_ndyqm_right));
		assertEquals("1", text(mine, R.id.tjyj_rs_num));
		assertEquals("50", text(mine, R.id.tjyj_jj_num));
		BitmapDrawable qr = (BitmapDrawable) qrView.getDrawable();
		assertEquals(200, qr.getBitmap().getWidth());

		mine.findViewById(R.id.fx_btn).performClick();
		// Sharing wraps a send intent in a chooser, and its text ends with the test server's
		// address on any port.
		Intent chooser = shadowOf(tuijian).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("我正在使用易代送推荐有奖活动.*http://127.0.0.1:\\d+/yidaisong/"));
	}

	@Test
	public void rulesOfTheInvitation() {
		TuijianActivity tuijian = menu(signIn("13800000001", "123456"), "推荐有奖", TuijianActivity.class);
		View rules = tab(tuijian, 1);
		assertEquals("推荐有奖活动规则", text(rules, R.id.tjyj_hdgz_title));
	}

	@Test
	public void rankingAnsweredWithNoJsonEndsTheLoading() {
		TuijianActivity tuijian = menu(signIn("13800000001", "123456"), "推荐有奖", TuijianActivity.class);
		// The first tab must finish loading before the address is changed, so that only the
		// ranking request fails.
		waitForLoading();
		HttpUrlClient.BASE_URL += "none/";
		tab(tuijian, 2);
		assertEquals("请求的地址不存在", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rankingBadgesTheFirstThree() {
		TuijianActivity tuijian = menu(signIn("13800000001", "123456"), "推荐有奖", TuijianActivity.class);
		ListView list = tab(tuijian, 2).findViewById(R.id.tjyj_phb_list);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("张三", text(first, R.id.phb_nc_top));
		assertEquals("138****0001", text(first, R.id.phb_sjh_bottom));
		assertEquals("已邀请1位", text(first, R.id.tjyj_ndyqm_right));
		// The top row carries a badge and a masked phone number; the fourth row has no badge and
		// shows its rank as a number.
		assertEquals(View.VISIBLE, first.findViewById(R.id.phbImg).getVisibility());
		View fourth = list.getAdapter().getView(3, null, list);
		assertEquals(View.GONE, fourth.findViewById(R.id.phbImg).getVisibility());
		assertEquals("4", text(fourth, R.id.phb_pm));
	}
}
