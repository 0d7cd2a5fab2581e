/*
 * Tests the sender's order list and the screens it leads to: four tabs with paging and refresh,
 * row buttons that change with the order's state, payment, voiding, grabbing from the detail,
 * tracking on the map, complaints and ratings. Tests change orders in the store, before or after
 * the screen loads, to steer what the app shows. An inserted copy takes the next id, so the first
 * copy becomes order 7 and seven copies reach 13. row() finds an order by id and can draw it into
 * another row's view, which checks that a recycled view drops the state of the order it showed
 * before.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.telnotix.yidaisong.Model.Order;

import cn.valberen.pulldownlistview.ZJPullListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShipperListTest extends AppTest {

	private OrderListActivity orderList() {
		// Signs in as the sender and opens the order list from the menu.
		return menu(signIn("13800000001", "123456"), "发货订单", OrderListActivity.class);
	}

	/**
	 * Each copy of order 1 becomes a new order in the first tab.
	 */
	private void addOrders(int count) {
		for (int i = 0; i < count; i++) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(server.store.first("order", "orderId", 1));
			server.store.insert("order", "orderId", copy);
		}
	}

	/** The row of the order, drawn into the view of another row, as the list recycles it. */
	private static View row(ListView list, int orderId, View recycled) {
		// The loop has no bound, so the order must be in the list.
		int position = 0;
		while (((Order) list.getAdapter().getItem(position)).getOrderId() != orderId) {
			position++;
		}
		// Passing a view as convertView makes the adapter rebind that view instead of building a
		// new row.
		return list.getAdapter().getView(position, recycled, list);
	}

	@Test
	public void failedLoadMoreAsksForThePageAgain() {
		OrderListActivity activity = orderList();
		for (int i = 0; i < 4; i++) {
			View page = tab(activity, i);
			// In each of the four tabs, a refused load-more asks for page 2 again.
			assertEquals(Arrays.asList("2", "2"), loadMoreRefused(page.findViewById(R.id.pullDownListView), list(page), "order!displaym.do"));
		}
	}

	@Test
	public void tabsRefreshAfterTheScreenIsRecreated() {
		signIn("13800000001", "123456");
		OrderListActivity activity = recreated(OrderListActivity.class);
		server.store.first("order", "orderId", 2).put("orderStatus", 1);
		// Order 2 changes after recreation and tab 1 shows it, so the tab reloads when it is
		// selected.
		assertEquals(1, list(tab(activity, 1)).getAdapter().getCount());
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnButtons() {
		Map<String, Object> none = server.store.first("order", "orderId", 2);
		// Puts order 2 in a payment state for which its row shows no buttons.
		none.put("payStatus", 1);
		none.put("orderPayStatus", 4);
		// Two rated copies of order 4: order 7 with record 0 and order 8 with record 2.
		for (int record : new int[] {0, 2}) {
			Map<String, Object> rated = new LinkedHashMap<String, Object>(server.store.first("order", "orderId", 4));
			rated.put("recordId", record);
			rated.put("eval1", 1);
			server.store.insert("order", "orderId", rated);
		}
		OrderListActivity activity = orderList();
		ListView waiting = list(tab(activity, 1));
		View row = row(waiting, 1, null);
		assertEquals("付款", ((Button) row.findViewById(R.id.dilivery_item_first)).getText().toString());
		// Redraws order 1's payable row with order 2; all three buttons must be hidden, with none
		// left over from order 1.
		row(waiting, 2, row);
		for (int id : new int[] {R.id.dilivery_item_first, R.id.dilivery_item_second, R.id.dilivery_item_three}) {
			assertEquals(View.GONE, row.findViewById(id).getVisibility());
		}
		// a rated order's button rates nothing; an order without a courier's record has no such button
		int[][] tabs = {{0, R.id.dilivery_item_first}, {3, R.id.dilivery_item_second}};
		for (int[] tab : tabs) {
			ListView list = list(tab(activity, tab[0]));
			Button rate = row(list, 4, null).findViewById(tab[1]);
			assertTrue(rate.hasOnClickListeners());
			// The button's grandparent is the row view, so order 8 is drawn into the row that
			// order 4 just used.
			row(list, 8, (View) rate.getParent().getParent());
			assertEquals("已评价", rate.getText().toString());
			// A rated order shows the rated label, and its button has no click handler.
			assertFalse(rate.hasOnClickListeners());
			row(list, 7, (View) rate.getParent().getParent());
			// Order 7 has no courier record, so the button is hidden.
			assertEquals(View.GONE, rate.getVisibility());
		}
	}

	@Test
	public void pullRefreshesAndLoadsMore() {
		addOrders(7);
		OrderListActivity activity = orderList();
		ListView list = list(tab(activity, 0));
		ZJPullListView pullList = page(activity, 0).findViewById(R.id.pullDownListView);
		// 5 fixture orders plus 7 copies make 12 in tab 0; the first page holds 10, with the
		// highest id, 13, on top.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(13, ((Order) list.getAdapter().getItem(0)).getOrderId());

		loadMore(pullList, list);
		// Loading more brings the remaining 2.
		assertEquals(12, list.getAdapter().getCount());

		addOrders(1);
		list.setSelection(0);
		// Scrolls to the top and lays out the list so that the pull starts at its head.
		shadowOf(Looper.getMainLooper()).idle();
		pull(pullList, 400);
		waitForLoading();
		// A refresh reloads only the first page, so the count drops back to 10, with the new order
		// 14 on top.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(14, ((Order) list.getAdapter().getItem(0)).getOrderId());

		server.store.first("order", "orderId", 4).put("orderDelete", 1);
		tab(activity, 3);
		// Once order 4 is flagged as deleted, tab 3 has no rows and shows its empty view.
		assertEquals(View.VISIBLE, page(activity, 3).findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void actionsMoveOrdersAndRefusalsShowTheMessage() {
		OrderListActivity activity = orderList();
		ListView list = list(tab(activity, 1));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("付款", button(list, 1, R.id.dilivery_item_first).getText().toString());
		button(list, 1, R.id.dilivery_item_first).performClick();
		// The pay button opens the pay screen with order 1's id.
		assertEquals(1, next(activity, PayOrderActivity.class).getIntent().getIntExtra("orderId", 0));

		button(list, 1, R.id.dilivery_item_second).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the second button removes that order from the waiting tab.
		waitFor(() -> list.getAdapter().getCount() == 1);

		// Order 2 is taken without the app knowing, so voiding it is refused with the server's
		// message; after reloading, tab 2 shows it and tab 1 is empty.
		server.store.first("order", "orderId", 2).put("orderStatus", 1);
		button(list, 0, R.id.dilivery_item_three).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("该订单已被接单，不能作废", toast());
		assertEquals(3, list(tab(activity, 2)).getAdapter().getCount());
		tab(activity, 1);
		assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void detailLetsACourierGrab() {
		signIn("13800000002", "123456");
		// The courier opens order 2, set back to waiting, straight from an intent carrying its id.
		server.store.first("order", "orderId", 2).put("orderStatus", 0);
		android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("orderId", 2).putExtra("activityId", 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		waitForLoading();
		assertEquals("钱七", text(detail, R.id.order_detail_txv));
		assertEquals("¥ 10.0", text(detail, R.id.order_detail_fr_value));
		assertEquals("线下-发货人付", text(detail, R.id.order_detail_zf_status_value));
		// A non-null text in the first base row stops the grab and shows up as the toast; set back
		// to null, the grab asks for confirmation.
		server.store.table("base").get(0).put("baseCtx", "暂停抢单");
		ShadowToast.reset();
		detail.findViewById(R.id.order_detail_btn).performClick();
		assertEquals("暂停抢单", toast());
		server.store.table("base").get(0).put("baseCtx", null);
		ShadowToast.reset();
		detail.findViewById(R.id.order_detail_btn).performClick();
		waitForLoading();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("抢单成功", toast());
		assertTrue(detail.isFinishing());
		// The order now records user 2, the signed-in courier, as its taker.
		assertEquals(2, server.store.first("order", "orderId", 2).get("recordUserId"));
	}

	@Test
	public void trackShowsRouteAndCourier() {
		OrderListActivity activity = orderList();
		ListView list = list(tab(activity, 2));
		button(list, 0, R.id.dilivery_item_first).performClick();
		GuijiActivity guiji = next(activity, GuijiActivity.class);
		waitForLoading();
		BaiduMap map = ((MapView) guiji.findViewById(R.id.bmapsView)).getMap();
		// The map's overlays are read by reflection from its overlays field; the second overlay is
		// the courier's marker.
		List<?> overlays = ReflectionHelpers.getField(map, "overlays");
		assertEquals(2, overlays.size());
		com.baidu.mapapi.model.LatLng courier = ReflectionHelpers.getField(overlays.get(1), "position");
		assertEquals(39.925, courier.latitude, 1e-9);
		assertEquals(116.418, courier.longitude, 1e-9);
	}

	@Test
	public void complaintIsStored() {
		OrderListActivity activity = orderList();
		button(list(tab(activity, 2)), 0, R.id.dilivery_item_second).performClick();
		TousuActivity tousu = next(activity, TousuActivity.class);
		tousu.findViewById(R.id.tou_su_jb_btn).performClick();
		type(tousu, R.id.tou_su_edit, "送货太慢");
		tousu.findViewById(R.id.common_top_right).performClick();
		assertEquals("投诉成功，我们会尽快处理", toast());
		Map<String, Object> cscr = server.store.table("cscr").get(0);
		// The complaint row stores the order id as text.
		assertEquals("6", cscr.get("orderId"));
		assertEquals("送货太慢", cscr.get("cscrCtx"));
	}

	@Test
	public void ratingShowsTheOrderRated() {
		OrderListActivity activity = orderList();
		ListView list = list(tab(activity, 3));
		assertEquals("待评价", button(list, 0, R.id.dilivery_item_second).getText().toString());
		button(list, 0, R.id.dilivery_item_second).performClick();
		AddEvalActivity eval = next(activity, AddEvalActivity.class);
		// Clicks the three star buttons in order; the level stored afterwards is 0.
		for (int star : new int[] {R.id.add_eval_first_btn, R.id.add_eval_second_btn, R.id.add_eval_three_btn}) {
			eval.findViewById(star).performClick();
		}
		type(eval, R.id.tou_su_edit, "很慢");
		eval.findViewById(R.id.add_eval_btn).performClick();
		assertEquals("评价成功", toast());
		assertEquals(0, server.store.first("eval", "evalId", 2).get("evalLeavel"));
		// The order's eval1 becomes 2, and back on the list the button reads as rated.
		assertEquals(2, server.store.first("order", "orderId", 4).get("eval1"));
		back(activity, eval);
		waitFor(() -> "已评价".equals(button(list, 0, R.id.dilivery_item_second).getText().toString()));
	}
}
