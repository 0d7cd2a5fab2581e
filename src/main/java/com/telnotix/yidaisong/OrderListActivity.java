/*
 * Hosts four tabbed order lists (全部, 待接单, 发货中, 完成) for the shipping orders screen. A
 * PagerSlidingTabStrip is bound to a ViewPager, and the pager's adapter returns four fragment
 * instances created once with the activity. Page changes reach this activity through the strip,
 * and each selected page has its fragment's initData called so its list reloads.
 */
package com.telnotix.yidaisong;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.DensityUtil;
import com.telnotix.yidaisong.fhddfragement.DjdFragement;
import com.telnotix.yidaisong.fhddfragement.FhzFragement;
import com.telnotix.yidaisong.fhddfragement.OrderAllFragement;
import com.telnotix.yidaisong.fhddfragement.WcFragment;

/**
 * 配送订单-发货订单中
 */
public class OrderListActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private Context context;
	private TextView titleTxv;
	private ImageView leftImg;
	
	private PagerSlidingTabStrip tabs;//页签
    private ViewPager pager;
    private MyPagerAdapter adapter;
    
    /**
     * getItem returns these four in this order for positions 0 to 3, and onPageSelected casts by
     * the same order.
     */
    private OrderAllFragement orderAllFragement=new OrderAllFragement();
    private DjdFragement djdFragement=new DjdFragement();
    private FhzFragement fhzFragement=new FhzFragement();
    private WcFragment wcFragment=new WcFragment();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.order_list);
		
		CloseAllActivityUtil.getInstance().addActivity(this);
		
		initView();
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The strip forwards page-change events to this activity, which is how onPageSelected gets
		// called.
		tabs.delegatePageListener = this;
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // 0 dip converts to 0 px, so the pages sit with no gap between them.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        
        // setViewPager comes after setAdapter because the strip builds its tabs from the adapter's
        // count and titles.
        tabs.setViewPager(pager);
        tabs.setIndicatorHeight(6);
    	tabs.setTextColor(Color.parseColor("#747475"));
    	tabs.setIndicatorColor(Color.parseColor("#249df3"));
        // The text size is the result of DensityUtil.dip2px for 14.
        tabs.setTextSize(DensityUtil.dip2px(context, 14)); 
        
	}
	
	public void initView(){
		titleTxv = (TextView) findViewById(R.id.common_top_center);
		titleTxv.setText("发货订单");
		leftImg=(ImageView) findViewById(R.id.common_top_left);
		leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back(v);
			}
		});
		
	}
	
	//返回页面
	private void back(View v) {
		finish();
		overridePendingTransition(0, R.anim.scroll_right_out);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// instantiateItem returns the fragment the FragmentManager already holds for that
		// position, so initData reloads that page's list. Positions 3 and above go to WcFragment.
		if(position ==0){
			((OrderAllFragement) adapter.instantiateItem(pager, position)).initData();
    	}else if(position ==1){
    		((DjdFragement) adapter.instantiateItem(pager, position)).initData();
    	}else if(position==2){
    		((FhzFragement) adapter.instantiateItem(pager, position)).initData();
    	}else{
    		((WcFragment) adapter.instantiateItem(pager, position)).initData();
    	}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * TITLES sets both the tab labels and getCount. Adding a tab therefore needs a new title,
         * a fragment in getItem and a case in onPageSelected.
         */
        private final String[] TITLES = { "全部", "待接单","发货中","完成" };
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
        	return position == 0 ? orderAllFragement : position == 1 ? djdFragement : position == 2 ? fhzFragement:wcFragment;
        }
    }
}
