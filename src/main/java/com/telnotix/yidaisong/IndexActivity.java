/*
 * Main screen with three swipeable tabs and an options menu that opens the other screens. onCreate
 * fills the title bar, turns the right-hand text into a menu button, and links a ViewPager to the
 * tab strip through MyPagerAdapter, which serves fixed titles and fragments. Menu items come from
 * MENUS with each id equal to its index, and selecting one starts the activity at that index in
 * SCREENS.
 */
package com.telnotix.yidaisong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.DensityUtil;
import com.telnotix.yidaisong.inforfragement.HdFragement;
import com.telnotix.yidaisong.yyfragement.ListBrowsFragement;
import com.telnotix.yidaisong.yyfragement.VoiceFragement;

/**
 * 首页：听单、订单列表、活动消息，菜单进入各功能页面
 */
public class IndexActivity extends FragmentActivity {
	private Context context;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private TextView titleTxv;

	private final String[] TITLES = {"听单", "订单", "消息"};
	/**
	 * Created once per activity and returned by getItem; index i pairs with TITLES[i], so both
	 * arrays must keep the same length and order.
	 */
	private final Fragment[] FRAGMENTS = {new VoiceFragement(), new ListBrowsFragement(), new HdFragement()};

	// 菜单：名称与对应页面
	private static final String[] MENUS = {"我要发货", "发货订单", "我要送货", "送货订单", "个人信息", "我的评价", "账单信息", "我的积分", "推荐有奖", "提现", "设置"};
	/**
	 * Must match MENUS in length and order, because a menu item's id is used as the index here.
	 */
	private static final Class<?>[] SCREENS = {AddOrderActivity.class, OrderListActivity.class, MyDiliveryActivity.class,
			DiliveryActivity.class, MyselfInforActivity.class, EvalActivity.class, MybillActivity.class, JiFenActivity.class,
			TuijianActivity.class, TxActivity.class, SettingActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.index);
		CloseAllActivityUtil.getInstance().addActivity(this);

		titleTxv = (TextView) findViewById(R.id.common_top_center);
		titleTxv.setText("易代送");
		// INVISIBLE hides the left control but keeps its space in the layout.
		findViewById(R.id.common_top_left).setVisibility(View.INVISIBLE);
		TextView menuTxv = (TextView) findViewById(R.id.common_top_right);
		menuTxv.setText("菜单");
		menuTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		tabs.setIndicatorHeight(6);
		tabs.setTextColor(Color.parseColor("#747475"));
		tabs.setIndicatorColor(Color.parseColor("#249df3"));
		tabs.setTextSize(DensityUtil.dip2px(context, 14));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENUS.length; i++) {
			// Id and order both equal the index, so the menu shows items in array order.
			menu.add(0, i, i, MENUS[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids are only 0 to 10, as added above, so they index SCREENS directly.
		startActivity(new Intent(context, SCREENS[item.getItemId()]));
		overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
		return true;
	}

	/**
	 * Inner class, so it reads this activity's TITLES and FRAGMENTS.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return FRAGMENTS[position];
		}
	}
}
