/*
 * Adds horizontal row swiping on top of the pull-to-refresh list by filtering touches in
 * dispatchTouchEvent before the parent sees them. A mostly horizontal drag over a SlideView row
 * claims the gesture, cancels the list's own touch and feeds later moves to that row; on release
 * the row settles and, if open, becomes the opened row. The item click listener and shrink share
 * that opened row, so a tap while a row is open only closes it.
 */
package cn.valberen.pulldownlistslideitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.valberen.pulldownlistslideitem.Listener.ZJListItemClickListener;

/**
 * 下拉刷新、上拉加载更多，列表项(SlideView)可左滑露出按钮的列表
 */
public class ZJPullListView extends cn.valberen.pulldownlistview.ZJPullListView
{
    private final int touchSlop;
    private float downX;
    private float downY;
    private SlideView sliding;
    /**
     * At most one row stays open, because startSlide closes it before another row begins sliding.
     */
    private SlideView opened;
    private int slidingPosition;
    /**
     * -1 until a row is first opened; shrink does not reset it, so it keeps the last opened row's
     * position.
     */
    private int clickPosition = -1;

    public ZJPullListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 点击列表项（不是左滑的按钮）时的监听；有展开的项时先收起
     */
    public void setListItemClickListener(final ZJListItemClickListener listener)
    {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (opened != null)
                {
                    shrink();
                }
                else
                {
                    listener.zjitemClick(position);
                }
            }
        });
    }

    /**
     * 展开的列表项的位置，按钮点击时用
     */
    public int getClickPosition()
    {
        return clickPosition;
    }

    /**
     * 收起展开的列表项
     */
    public void shrink()
    {
        if (opened != null)
        {
            opened.shrink();
            opened = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        float dx = ev.getX() - downX;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Needs more than touchSlop of horizontal travel and more horizontal than vertical
                // travel, so vertical scrolls and pulls pass through.
                if (sliding == null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
                {
                    startSlide();
                }
                if (sliding != null)
                {
                    // Leftward travel makes dx negative, so -dx is the slide distance; returning
                    // true keeps the move from the list and the pull logic.
                    sliding.slide(-dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding != null)
                {
                    if (sliding.settle())
                    {
                        opened = sliding;
                        clickPosition = slidingPosition;
                    }
                    sliding = null;
                    // Consuming the release keeps the list from treating the swipe as an item
                    // click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 横向拉动按下处的列表项：收起已展开的项，取消列表自身的触摸
    private void startSlide()
    {
        ListView listView = getListView();
        // pointToPosition takes list coordinates, so downY is shifted by the list's top inside
        // this layout, where the header sits above it.
        int position = listView.pointToPosition((int) downX, (int) downY - listView.getTop());
        View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (position != AdapterView.INVALID_POSITION && item instanceof SlideView)
        {
            shrink();
            sliding = (SlideView) item;
            slidingPosition = position;
            // A synthetic cancel sent through the parent's dispatch makes the list drop any press
            // or scroll it began for this gesture.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
    }
}
