/*
 * Referral screen with three swipeable tabs: my invitations, activity rules and the ranking. One
 * fragment instance for each tab is created with the activity. MyPagerAdapter hands those
 * instances to the ViewPager by position, and PagerSlidingTabStrip takes the tab titles from
 * TITLES. initView sets up the two-level header and its back action before the pager is wired.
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
import com.telnotix.yidaisong.tjyjfragement.ActivityFragement;
import com.telnotix.yidaisong.tjyjfragement.MyYaoqingFragment;
import com.telnotix.yidaisong.tjyjfragement.RankFragement;

public class TuijianActivity extends FragmentActivity {//推荐有奖界面：我的邀请，活动规则，排行榜
    private Context context;
    private MyPagerAdapter adapter;
    private MyYaoqingFragment myYaoqingFragment=new MyYaoqingFragment();//我的邀请
    private ActivityFragement activityFragement=new ActivityFragement();//活动规则
    private RankFragement rankFragement=new RankFragement();//排行榜

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    private LinearLayout leftll;//左侧的布局
    private TextView parentTitle;//头部第一个标题
    private TextView childTitle;//头部第二个标题
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.tui_jian);
        //添加当前的activity到栈中，用作关闭Activity
        CloseAllActivityUtil.getInstance().addActivity(this);
        initView();
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen, e.g. 8 px at density 2.0; the int cast
        // drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Must come after pager.setAdapter, since the tab strip reads its titles and tab count
        // from the pager's adapter.
        tabs.setViewPager(pager);
        // Indicator height is a raw pixel value, unlike the text size, which is passed through
        // DensityUtil.
        tabs.setIndicatorHeight(6);
        tabs.setTextColor(Color.parseColor("#747475"));
        tabs.setIndicatorColor(Color.parseColor("#249df3"));
        tabs.setTextSize(DensityUtil.dip2px(context,14));
    }
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Its length sets getCount, so adding a tab needs both a title here and a branch in
         * getItem.
         */
        private final String[] TITLES = {"我的邀请","活动规则","排行榜"};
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
            // Any position other than 0 or 1 falls through to rankFragement; with getCount fixed
            // at 3, position 2 is the only such case.
            return position == 0 ? myYaoqingFragment : position == 1 ? activityFragement : rankFragement ;
        }

    }
    public void initView(){
        parentTitle = (TextView) findViewById(R.id.common_second_top_left_txv);
        parentTitle.setText("个人中心");
        childTitle=(TextView) findViewById(R.id.common_second_top_center);
        childTitle.setText("推荐有奖");

        leftll=(LinearLayout)findViewById(R.id.common_second_top_left_all);
        leftll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });
    }
    //返回上一级页面
    private void back(View view){
        // Closes without setting a result and plays scroll_right_out with no enter animation.
        finish();
        overridePendingTransition(0, R.anim.scroll_right_out);
    }

}
