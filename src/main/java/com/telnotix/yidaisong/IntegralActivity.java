/*
 * Hosts a three-tab pager of points records (all, rewards and exchanges), each backed by one
 * fragment created along with the activity. The tab strip takes its titles from MyPagerAdapter and
 * passes page changes to this activity, which asks the fragment on the newly selected page to load
 * its data. Leaving through the top-left arrow reports RESULT_OK, which JiFenActivity uses as its
 * cue to reload the points total.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telnotix.yidaisong.IntegralFragment.DhJlFragement;
import com.telnotix.yidaisong.IntegralFragment.JfAllFragement;
import com.telnotix.yidaisong.IntegralFragment.JfJlFragement;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.DensityUtil;

public class IntegralActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private Context context;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    /**
     * Created once per activity instance and handed out by getItem, so each page keeps the same
     * fragment object.
     */
    private JfAllFragement jfAllFragement = new JfAllFragement();
    private JfJlFragement jfJlFragement = new JfJlFragement();
    private DhJlFragement dhJlFragement = new DhJlFragement();
    private TextView titleTxv;
    private ImageView leftImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.integral);
        CloseAllActivityUtil.getInstance().addActivity(this);
        this.initView();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Page-change events reach this activity through the strip's delegate field;
        // tabs.setViewPager below links the strip to the pager.
        tabs.delegatePageListener = this;

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 0 dp converts to 0 px on any screen, so pages sit flush with no gap.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setIndicatorHeight(6);
        tabs.setTextColor(Color.parseColor("#747475"));
        tabs.setIndicatorColor(Color.parseColor("#249df3"));
        // dip2px turns 14 dp into pixels for the current display before it is passed as the text
        // size.
        tabs.setTextSize(DensityUtil.dip2px(context, 14));
    }

    public void initView() {
        titleTxv = (TextView) findViewById(R.id.common_top_center);
        titleTxv.setText("积分记录");
        leftImg = (ImageView) findViewById(R.id.common_top_left);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });
    }

    private void back(View v) {
        Intent intent = new Intent();
        // RESULT_OK lets the calling screen refresh; the system back key, not overridden here,
        // finishes without setting it.
        this.setResult(RESULT_OK, intent);
        this.finish();
        this.overridePendingTransition(0, R.anim.scroll_right_out);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"全部积分记录", "奖励记录", "兑换记录"};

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
            // Positions 0 and 1 map to the first two fragments; any other position, in practice 2,
            // gets the exchange fragment.
            return position == 0 ? jfAllFragement : position == 1 ? jfJlFragement : dhJlFragement;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        // instantiateItem returns the fragment the FragmentManager already holds for that position
        // and calls getItem only if none exists, so initData runs on the instance that is actually
        // on screen.
        if (position == 0) {
            ((JfAllFragement) adapter.instantiateItem(pager, position)).initData();

        } else if (position == 1) {
            ((JfJlFragement) adapter.instantiateItem(pager, position)).initData();

        } else {
            ((DhJlFragement) adapter.instantiateItem(pager, position)).initData();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {


    }
}
