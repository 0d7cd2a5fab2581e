package cn.valberen.pulldownlistview.HeaderOrFooter;

/**
 * 下拉刷新头部、上拉加载底部的动画，与带侧滑列表的动画相同
 */
public interface ZJPullListAnimate extends cn.valberen.pulldownlistslideitem.HeaderOrFooter.ZJPullListAnimate
{
}
