/*
 * Interface for an animation that is given a float progress value and can be started or stopped.
 */
package cn.valberen.pulldownlistslideitem.HeaderOrFooter;

public interface ZJPullListAnimate
{
    public void setProgress(float arc);

    public void startAnimate();

    public void stopAnimate();
}
