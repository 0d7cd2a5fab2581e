/*
 * Holds one list row whose content layer slides left over a button area on the right. The owning
 * list calls slide on each move, settle on release and shrink to close, and the content view's
 * translation is the only slide state they share.
 */
package cn.valberen.pulldownlistslideitem;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可侧滑的列表项：内容左滑时露出右侧的按钮（如删除）
 */
public class SlideView extends FrameLayout
{
    private final FrameLayout contentView;
    private final View rightHolder;

    /**
     * @param mergeLayout 含内容、左侧和右侧按钮区的merge布局
     */
    public SlideView(Context context, int mergeLayout, int contentId, int leftHolderId, int rightHolderId)
    {
        super(context);
        inflate(context, mergeLayout, this);
        contentView = (FrameLayout) findViewById(contentId);
        rightHolder = findViewById(rightHolderId);
    }

    public void setContentView(View view)
    {
        contentView.addView(view);
    }

    // 内容随手指左移dx，露出右侧按钮
    void slide(float dx)
    {
        rightHolder.setVisibility(View.VISIBLE);
        // Clamped to 0..button width: a 300 drag with a 200-wide button stops at -200, and a
        // rightward drag gives 0.
        contentView.setTranslationX(-Math.max(0, Math.min(dx, rightHolder.getWidth())));
    }

    // 松手：拉出一半以上则展开，否则收起；返回是否展开
    boolean settle()
    {
        // Opens when at least half the button is shown: with width 200, an offset of 100 opens and
        // 99 closes.
        boolean open = -contentView.getTranslationX() * 2 >= rightHolder.getWidth();
        if (open)
        {
            contentView.setTranslationX(-rightHolder.getWidth());
        }
        else
        {
            shrink();
        }
        return open;
    }

    void shrink()
    {
        contentView.setTranslationX(0);
        rightHolder.setVisibility(View.GONE);
    }
}
