/*
 * Shows the user's evaluations as two fragment tabs in a ViewPager with a PagerSlidingTabStrip,
 * below a title bar whose left area finishes the activity. MyPagerAdapter returns the two
 * fragments built with the activity, and changing tabs calls initData on the fragment that becomes
 * visible. The strip relays pager events to this activity through delegatePageListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telnotix.yidaisong.common.CloseAllActivityUtil;
import com.telnotix.yidaisong.common.DensityUtil;
import com.telnotix.yidaisong.evalfragement.MyEvalFragement;
import com.telnotix.yidaisong.evalfragement.OtherEvalFragement;

public class EvalActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private Context context;
    private TextView parentTitle, childTitle;
    private LinearLayout leftll;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    /**
     * Built together with the activity and reused by the adapter: this one for position 0 and
     * otherEvalFragement for position 1.
     */
    private MyEvalFragement myEvalFragement = new MyEvalFragement();
    private OtherEvalFragement otherEvalFragement = new OtherEvalFragement();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.eval);
        CloseAllActivityUtil.getInstance().addActivity(this);

        initView();

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Must be set before tabs.setViewPager, so pager events the strip takes over are still
        // forwarded to onPageSelected.
        tabs.delegatePageListener = this;
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 0 dip converts to 0 pixels on every screen, so neighbouring pages touch.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setIndicatorHeight(6);
        tabs.setTextColor(Color.parseColor("#747475"));
        tabs.setIndicatorColor(Color.parseColor("#249df3"));
        // The size passed is whatever DensityUtil.dip2px returns for 14 with this context.
        tabs.setTextSize(DensityUtil.dip2px(context, 14));
    }

    public void initView() {
        parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
        parentTitle.setText("个人中心");
        childTitle = (TextView) findViewById(R.id.common_second_top_center);
        childTitle.setText("我的评价");

        leftll = (LinearLayout) findViewById(R.id.common_second_top_left_all);
        leftll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back(arg0);
            }
        });

    }

    /**
     * Finishes without a result and replaces the transition with no enter animation and the
     * slide-out exit.
     */
    private void back(View v) {
        this.finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"评价我的",
                "我评价的"};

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

        /**
         * Only called when no fragment exists yet for the position; any position other than 0
         * yields otherEvalFragement.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = myEvalFragement;
            } else {
                fragment = otherEvalFragement;
            }
            return fragment;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // For example, swiping to tab 1 makes instantiateItem return the fragment at position 1,
        // which getItem maps to OtherEvalFragement, and that fragment then reloads through
        // initData.
        if (arg0 == 0) {
            ((MyEvalFragement) adapter.instantiateItem(pager, arg0)).initData();
        } else {
            ((OtherEvalFragement) adapter.instantiateItem(pager, arg0)).initData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
