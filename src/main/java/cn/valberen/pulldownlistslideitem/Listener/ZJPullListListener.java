/*
 * Callback interface for refresh and load-more events and their ends, plus reports of the current
 * top and bottom heights against their maximums.
 */
package cn.valberen.pulldownlistslideitem.Listener;

/**
 * 自定义下拉刷新接口
 */
public interface ZJPullListListener
{
    public void onRefresh();

    public void endRefresh();

    public void onLoadMore();

    public void endLoadMore();

    public void onTopHeightChange(int topHeight, int maxTopHeight);

    public void onBottomHeightChange(int bottomHeight, int maxBottomHeight);
}
