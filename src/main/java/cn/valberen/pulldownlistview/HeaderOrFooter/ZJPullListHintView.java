/*
 * Shows a one-line hint as the header or footer animation: the pull text while dragging, the
 * release text once progress reaches a full turn, a loading text while busy, and the pull text
 * again when stopped.
 */
package cn.valberen.pulldownlistview.HeaderOrFooter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 头部或底部的文字提示：拉动中、可以松开、加载中
 */
public class ZJPullListHintView extends TextView implements ZJPullListAnimate
{
    private final String pullText;
    private final String releaseText;

    public ZJPullListHintView(Context context, String pullText, String releaseText)
    {
        super(context);
        this.pullText = pullText;
        this.releaseText = releaseText;
        setGravity(Gravity.CENTER);
        setText(pullText);
    }

    // arc：拉动的角度，满360度时松开即刷新或加载
    @Override
    public void setProgress(float arc)
    {
        // 360 is the release threshold, matching the height at which the list starts refreshing or
        // loading.
        setText(arc >= 360 ? releaseText : pullText);
    }

    @Override
    public void startAnimate()
    {
        setText("正在加载...");
    }

    @Override
    public void stopAnimate()
    {
        setText(pullText);
    }
}
