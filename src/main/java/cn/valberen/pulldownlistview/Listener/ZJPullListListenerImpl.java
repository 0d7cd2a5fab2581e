/*
 * Default listener that only drives the header and footer animations: onRefresh and onLoadMore
 * start them, the end calls stop them, and height changes become progress. The list view calls
 * endRefresh or endLoadMore from endingRefreshOrLoadMore.
 */
package cn.valberen.pulldownlistview.Listener;

import cn.valberen.pulldownlistslideitem.HeaderOrFooter.ZJPullListAnimate;
import cn.valberen.pulldownlistslideitem.Listener.ZJPullListListener;
import cn.valberen.pulldownlistview.ZJPullListView;

/**
 * 下拉刷新、上拉加载的默认监听：驱动头部和底部的动画，子类在onRefresh、onLoadMore中加载数据
 */
public class ZJPullListListenerImpl implements ZJPullListListener
{
    protected final ZJPullListView listView;
    private final ZJPullListAnimate header;
    private final ZJPullListAnimate footer;

    public ZJPullListListenerImpl(ZJPullListView listView, ZJPullListAnimate header, ZJPullListAnimate footer)
    {
        this.listView = listView;
        this.header = header;
        this.footer = footer;
    }

    @Override
    public void onRefresh()
    {
        header.startAnimate();
    }

    @Override
    public void endRefresh()
    {
        header.stopAnimate();
    }

    @Override
    public void onLoadMore()
    {
        footer.startAnimate();
    }

    @Override
    public void endLoadMore()
    {
        footer.stopAnimate();
    }

    @Override
    public void onTopHeightChange(int topHeight, int maxTopHeight)
    {
        // Height becomes degrees of the max: 30 of 60 gives 180, and any height past the max gives
        // over 360, which the hint shows as release.
        header.setProgress(360f * topHeight / maxTopHeight);
    }

    @Override
    public void onBottomHeightChange(int bottomHeight, int maxBottomHeight)
    {
        footer.setProgress(360f * bottomHeight / maxBottomHeight);
    }
}
