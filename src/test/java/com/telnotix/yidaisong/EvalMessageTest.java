/*
 * Checks the two pages of the evaluation screen, ratings received and ratings given, and then the
 * activity messages on the home pager. Tests copy fixture evaluation 1 into new rows with a
 * different giver, rated user and level. userId is the one who rates and evalUserId the one rated,
 * as the given page shows. Star images are compared by the drawable resource they were created
 * from.
 */
package com.telnotix.yidaisong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnotix.yidaisong.Model.Eval;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class EvalMessageTest extends AppTest {

	@Test
	public void evaluationsGotAndGiven() {
		EvalActivity eval = menu(signIn("13800000001", "123456"), "我的评价", EvalActivity.class);
		ListView got = list(page(eval, 0));
		// Received ratings load asynchronously, so the test waits for the single fixture row
		// before reading it.
		waitFor(() -> got.getAdapter().getCount() == 1);
		View item = got.getAdapter().getView(0, null, got);
		assertEquals("发货人很准时", text(item, R.id.my_other_item_context));
		assertEquals("D201612040001", text(item, R.id.my_other_item_order_code));
		assertEquals("李四", text(item, R.id.my_other_item_pjr_value));
		// A three-star rating fills the third star.
		assertEquals(R.drawable.zj_star_above,
				shadowOf(((ImageView) item.findViewById(R.id.my_other_item_three_btn)).getDrawable()).getCreatedFromResId());
		// Nothing has been given yet, so the second page shows its empty view.
		waitFor(() -> page(eval, 1).findViewById(R.id.noData).getVisibility() == View.VISIBLE);

		Map<String, Object> mine = new LinkedHashMap<String, Object>(server.store.first("eval", "evalId", 1));
		mine.put("userId", 1);
		mine.put("userAlias", "张三");
		mine.put("evalUserId", 2);
		mine.put("evalLeavel", 1);
		// The row is inserted before the page is switched, so that showing page 1 loads it.
		server.store.insert("eval", "evalId", mine);
		((ViewPager) eval.findViewById(R.id.pager)).setCurrentItem(1);
		ListView given = list(page(eval, 1));
		waitFor(() -> given.getAdapter().getCount() == 1);
		View other = given.getAdapter().getView(0, null, given);
		assertEquals("李四", text(other, R.id.my_other_item_pjr_value));
		// A one-star rating leaves the second star as its background image.
		assertEquals(R.drawable.zj_star_background,
				shadowOf(((ImageView) other.findViewById(R.id.my_other_item_second_btn)).getDrawable()).getCreatedFromResId());
	}

	/** The position of the first rating of that level in the list. */
	private static int of(ListView list, int level) {
		// The loop has no bound, so the level must exist in the list.
		int position = 0;
		while (((Eval) list.getAdapter().getItem(position)).getEvalLeavel() != level) {
			position++;
		}
		return position;
	}

	@Test
	public void recycledRowsShowTheirOwnStars() {
		// 李四 rated 张三 with 3 stars (evalId 1); one more of 1 star, and two that 张三 gave to 李四
		int[][] ratings = {{2, 1, 1}, {1, 2, 3}, {1, 2, 1}};
		for (int[] rating : ratings) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(server.store.first("eval", "evalId", 1));
			copy.put("userId", rating[0]);
			copy.put("evalUserId", rating[1]);
			copy.put("evalLeavel", rating[2]);
			server.store.insert("eval", "evalId", copy);
		}
		EvalActivity eval = menu(signIn("13800000001", "123456"), "我的评价", EvalActivity.class);
		for (int i = 0; i < 2; i++) {
			ListView list = list(tab(eval, i));
			// Draws the 3-star row and then redraws that same view with the 1-star rating, as a
			// recycling list would; the second star must go back to the background image.
			View row = list.getAdapter().getView(of(list, 3), null, list);
			list.getAdapter().getView(of(list, 1), row, list);
			assertEquals(R.drawable.zj_star_background,
					shadowOf(((ImageView) row.findViewById(R.id.my_other_item_second_btn)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void evaluationTabsRefreshAfterTheScreenIsRecreated() {
		signIn("13800000001", "123456");
		EvalActivity activity = recreated(EvalActivity.class);
		Map<String, Object> given = new LinkedHashMap<String, Object>(server.store.first("eval", "evalId", 1));
		given.put("userId", 1);
		given.put("evalUserId", 2);
		server.store.insert("eval", "evalId", given);
		// The row is added after recreation, so showing 1 means the given tab loads again when it
		// is selected.
		assertEquals(1, list(tab(activity, 1)).getAdapter().getCount());
	}

	@Test
	public void activityMessagesRefresh() {
		IndexActivity index = signIn("13800000001", "123456");
		((ViewPager) index.findViewById(R.id.pager)).setCurrentItem(2);
		ListView messages = list(page(index, 2));
		// Two messages come from the fixtures before any insert.
		waitFor(() -> messages.getAdapter().getCount() == 2);
		View first = messages.getAdapter().getView(1, null, messages);
		assertEquals("新用户首单立减", text(first, R.id.message_title));
		assertEquals("活动日期：2026-12-01 至 2026-12-31", text(first, R.id.message_date));

		Map<String, Object> message = new LinkedHashMap<String, Object>(server.store.first("message", "mnId", 2));
		message.put("mnName", "周末加价");
		server.store.insert("message", "mnId", message);
		// A 400-pixel pull refreshes the list; the copied message then appears at position 0,
		// ahead of the existing ones.
		pull(page(index, 2).findViewById(R.id.pullDownListView), 400);
		waitFor(() -> messages.getAdapter().getCount() == 3);
		assertEquals("周末加价", text(messages.getAdapter().getView(0, null, messages), R.id.message_title));
	}
}
