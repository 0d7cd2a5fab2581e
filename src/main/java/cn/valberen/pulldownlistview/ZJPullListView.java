/*
 * Stacks a header hint, a ListView and a footer hint and turns an overscroll drag at either end
 * into refresh or load-more. track sees every event and moves the state from NONE to a pull once
 * the drag passes touchSlop at the matching edge; from then on onInterceptTouchEvent takes the
 * gesture and onTouchEvent grows the hint and reports heights. Releasing past the threshold enters
 * REFRESHING or LOADING until endingRefreshOrLoadMore resets the state and collapses both hints.
 */
package cn.valberen.pulldownlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.valberen.pulldownlistslideitem.Listener.ZJPullListListener;
import cn.valberen.pulldownlistview.HeaderOrFooter.ZJPullListHintView;

/**
 * 下拉刷新、上拉加载更多的列表：头部(R.id.listHeaderView)、列表、底部(R.id.listFooterView)
 */
public class ZJPullListView extends LinearLayout
{
    /**
     * Only NONE lets track start a pull, so a refresh or load in progress blocks new pulls until
     * it ends.
     */
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private final ListView listView;
    private final ZJPullListHintView headerView;
    private final ZJPullListHintView footerView;
    private final int maxHeight;
    private final int touchSlop;
    private ZJPullListListener listener;
    private float downY;
    private int state = NONE;

    public ZJPullListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both the hint height cap and the release threshold: 60dp, e.g. 120 pixels at density 2.
        maxHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new ZJPullListHintView(context, "下拉刷新", "松开刷新");
        headerView.setId(R.id.listHeaderView);
        footerView = new ZJPullListHintView(context, "上拉加载更多", "松开加载更多");
        footerView.setId(R.id.listFooterView);
        listView = new ListView(context);
        // The hints start at zero height, and the list's weight of 1 gives it all remaining space.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public ListView getListView()
    {
        return listView;
    }

    /**
     * Every pull calls this listener, so it must be set before the user can pull.
     */
    public void setOnPullHeightChangeListener(ZJPullListListener listener)
    {
        this.listener = listener;
    }

    /**
     * 刷新或加载结束，收起头部和底部
     */
    public void endingRefreshOrLoadMore()
    {
        if (state == REFRESHING)
        {
            listener.endRefresh();
        }
        else if (state == LOADING)
        {
            listener.endLoadMore();
        }
        state = NONE;
        setHeight(headerView, 0);
        setHeight(footerView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        track(ev);
        // True only while pulling, which takes the rest of the gesture from the list; otherwise
        // the list scrolls and receives taps as usual.
        return state == PULL_DOWN || state == PULL_UP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        track(ev);
        // Half the finger travel, truncated: a 250-pixel drag gives 125, so a 120 threshold needs
        // 240 pixels of travel.
        int height = (int) Math.abs(ev.getY() - downY) / 2;
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE)
        {
            if (state == PULL_DOWN)
            {
                // The hint stops at maxHeight, but the listener gets the uncapped height so its
                // progress can pass 360.
                setHeight(headerView, Math.min(height, maxHeight));
                listener.onTopHeightChange(height, maxHeight);
            }
            else if (state == PULL_UP)
            {
                setHeight(footerView, Math.min(height, maxHeight));
                listener.onBottomHeightChange(height, maxHeight);
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // On reaching the threshold the hint keeps its full height while refreshing; a shorter
            // pull snaps back to NONE.
            if (state == PULL_DOWN && height >= maxHeight)
            {
                state = REFRESHING;
                listener.onRefresh();
            }
            else if (state == PULL_UP && height >= maxHeight)
            {
                state = LOADING;
                listener.onLoadMore();
            }
            else if (state == PULL_DOWN || state == PULL_UP)
            {
                state = NONE;
                setHeight(headerView, 0);
                setHeight(footerView, 0);
            }
        }
        return true;
    }

    // 记录按下的位置，拉动超过touchSlop时判断是下拉还是上拉
    private void track(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downY = ev.getY();
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && state == NONE)
        {
            float dy = ev.getY() - downY;
            // Downward travel at the top means pull down and upward travel at the bottom means
            // pull up; anything else leaves NONE so the list scrolls.
            if (dy > touchSlop && isAtTop())
            {
                state = PULL_DOWN;
            }
            else if (dy < -touchSlop && isAtBottom())
            {
                state = PULL_UP;
            }
        }
    }

    private boolean isAtTop()
    {
        // True when item 0 is the first visible row and it is not scrolled above the list's top
        // edge.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
    }

    private boolean isAtBottom()
    {
        int count = listView.getChildCount();
        // An empty list counts as at the bottom; otherwise the last item must be visible and end
        // within the list's height.
        return count == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(count - 1).getBottom() <= listView.getHeight());
    }

    private static void setHeight(ZJPullListHintView view, int height)
    {
        // Edits the existing layout params in place, then requests layout so the new height takes
        // effect.
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
}
