/*
 * Reuses the plain list's refresh and load-more listener unchanged for the slidable list; the
 * constructor only forwards the list, header and footer to it.
 */
package cn.valberen.pulldownlistslideitem.Listener;

import cn.valberen.pulldownlistslideitem.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistslideitem.ZJPullListView;

/**
 * 可侧滑列表的下拉刷新、上拉加载监听，与普通列表相同
 */
public class ZJPullListListenerImpl extends cn.valberen.pulldownlistview.Listener.ZJPullListListenerImpl
{
    public ZJPullListListenerImpl(ZJPullListView listView, ZJPullListAnimate header, ZJPullListAnimate footer)
    {
        super(listView, header, footer);
    }
}
