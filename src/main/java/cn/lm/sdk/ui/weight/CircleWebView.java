/*
 * Each draw rebuilds one reused rounded-rectangle path over the visible area, clips the canvas to
 * it while the WebView paints, then restores the canvas.
 */
package cn.lm.sdk.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.lm.sdk.util.DimensionUtil;

/**
 * 圆角 WebView：绘制时按圆角矩形裁剪，支付页用它显示收银台。
 */
public class CircleWebView extends WebView {
    /**
     * Kept as fields and reset on each draw, so no path or rectangle is allocated per frame.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public CircleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once; e.g. density 3 gives a 30px corner.
        radius = DimensionUtil.dip2px(context, 10);
    }

    @Override
    public void draw(Canvas canvas) {
        // 裁剪区域跟随滚动位置，圆角始终落在可见区域的四角
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to this count removes the clip again, so drawing after the WebView is not cut.
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
