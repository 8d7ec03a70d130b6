/*
 * Drawable that draws the drawer-toggle icon: three horizontal bars that turn into a back arrow as
 * progress goes from 0 to 1. The constructor reads colour, thickness, spin, bar gap, size and bar
 * lengths from the theme's DrawerArrowToggle style. Each setter changes a single value and
 * invalidates only when the value actually changes. draw() interpolates every dimension by
 * progress, rebuilds one path holding all three bars, and then translates and rotates the canvas
 * according to the resolved direction and the spin and flip flags.
 */
package support.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.LayoutDirection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 绘制抽屉开关图标的{@link Drawable}：三条横条根据进度（0-1）在菜单图标与箭头之间过渡
 */
public class DrawerArrowDrawable extends Drawable {

    /**
     * 箭头指向左
     */
    public static final int DIRECTION_LEFT = 0;
    /**
     * 箭头指向右
     */
    public static final int DIRECTION_RIGHT = 1;
    /**
     * 自动选择正确的方向（在RTL支持中更改）
     */
    public static final int DIRECTION_AUTO = 2;
    /**
     * 使用START或END定义绘图方向（在RTL支持中更改）
     */
    public static final int DIRECTION_START = 3;
    /**
     * 45 degrees in radians.
     */
    private static final float ARROW_ANGLE = (float) Math.toRadians(45);
    /**
     * 在所有布尔状态下绘制箭头的路径
     */
    private final Path path = new Path();
    /**
     * 设置将用于在箭头下绘制所有形状的画笔
     */
    private final Paint paint = new Paint();
    /**
     * Intrinsic width and height of the drawable
     */
    private final int size;
    /**
     * 0-1的百分比表示从转弯箭头到箭头的转换
     */
    private float progress;
    /**
     * 如果启用，在变换期间会有所旋转，否则它会立即采用旋转箭头的方式
     */
    private boolean spin;
    /**
     * 翻转整个画布
     */
    private boolean flip = false;
    /**
     * The gap between the 3 bars of the arrow
     */
    private float barGap;
    /**
     * 箭头的当前方向
     */
    private int direction = DIRECTION_AUTO;
    /**
     * Bar length  (Length of 3 bars drawn in arrow)  Default {0}
     */
    private float barLength;
    /**
     * Length of middle bar (base of the arrow). 默认 {0}
     */
    private float arrowShaftLength;
    /**
     * Length of base of the arrow head  默认 {0}
     */
    private float arrowHeadLength;
    /**
     * Offset of 3 bars for arrow head Calculated based on thickness of bars {0}
     */
    private float barOffset;

    /**
     * 使用主题中提供的值为主题中的给定上下文构造新的 {@link DrawerArrowDrawable }
     */
    public DrawerArrowDrawable(Context context) {
        // 默认描边风格，斜接连接，平头
        paint.setStyle(Paint.Style.STROKE);
        // A miter join and butt caps keep the bar ends square.
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);

        // Values come from the theme's drawerArrowStyle, falling back to the AppCompat base
        // DrawerArrowToggle style, with 0 or true as defaults when an attribute is missing.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(null, appcompat.R.styleable.DrawerArrowToggle,
                appcompat.R.attr.drawerArrowStyle, appcompat.R.style.Base_Widget_AppCompat_DrawerArrowToggle);

        // 从主题中设置属性
        setColor(ta.getColor(appcompat.R.styleable.DrawerArrowToggle_color, 0));
        // Goes through setThickness rather than setting the stroke width directly, so barOffset is
        // derived as well; the invalidateSelf calls made during construction have no effect while
        // no callback is attached.
        setThickness(ta.getDimension(appcompat.R.styleable.DrawerArrowToggle_thickness, 0));
        // 是否一边绘制一边转动
        setSpinEnabled(ta.getBoolean(appcompat.R.styleable.DrawerArrowToggle_spinBars, true));
        // 三个bar之间的间隙
        setGapBetweenBars(Math.round(ta.getDimension(appcompat.R.styleable.DrawerArrowToggle_gapBetweenBars, 0)));
        // 区域的长度：也就是抽屉箭头绘制的范围有多长
        size = ta.getDimensionPixelSize(appcompat.R.styleable.DrawerArrowToggle_drawableSize, 0);
        // 总长度
        barLength = Math.round(ta.getDimension(appcompat.R.styleable.DrawerArrowToggle_barLength, 0));
        // 上面那竖条长度
        arrowHeadLength = Math.round(ta.getDimension(appcompat.R.styleable.DrawerArrowToggle_arrowHeadLength, 0));
        // 中间那竖条长度
        arrowShaftLength = ta.getDimension(appcompat.R.styleable.DrawerArrowToggle_arrowShaftLength, 0);

        // The TypedArray must be recycled and not read afterwards, so every value is copied out
        // above.
        ta.recycle();
    }

    /***************************************Start: 设置箭头头部长度****************************************/
    public void setArrowHeadLength(float arrowHeadLength) {
        // Like every setter here, it redraws only on a real change, so repeated calls with the
        // same value cost nothing.
        if (this.arrowHeadLength != arrowHeadLength) {
            this.arrowHeadLength = arrowHeadLength;
            invalidateSelf();
        }
    }

    public float getArrowHeadLength() {
        return arrowHeadLength;
    }

    /***************************************End: 设置箭头头部长度******************************************/

    /***************************************Start: 设置箭头中间部分长度*************************************/
    public void setArrowShaftLength(float arrowShaftLength) {
        if (this.arrowShaftLength != arrowShaftLength) {
            this.arrowShaftLength = arrowShaftLength;
            invalidateSelf();
        }
    }

    public float getArrowShaftLength() {
        return arrowShaftLength;
    }

    /***************************************End: 设置箭头中间部分长度***************************************/

    /***************************************Start: 设置竖条长度*******************************************/

    public float getBarLength() {
        return barLength;
    }

    public void setBarLength(float barLength) {
        if (this.barLength != barLength) {
            this.barLength = barLength;
            invalidateSelf();
        }
    }

    /***************************************End: 设置竖条长度********************************************/

    /***************************************Start: 设置颜色********************************************/

    /**
     * 设置绘制箭头的颜色
     */
    public void setColor(@ColorInt int color) {
        // A colour includes its alpha, so this also replaces any alpha set earlier through
        // setAlpha.
        if (color != paint.getColor()) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    /**
     * 获取当前颜色
     */
    @ColorInt
    public int getColor() {
        return paint.getColor();
    }

    /***************************************End: 设置颜色*******************************************/

    /***************************************Start: 设置粗细*******************************************/

    /**
     * 获取宽度
     */
    public float getThickness() {
        return paint.getStrokeWidth();
    }

    /**
     * 设置宽度
     */
    public void setThickness(float thickness) {
        if (paint.getStrokeWidth() != thickness) {
            paint.setStrokeWidth(thickness);
            // Half the stroke width times cos 45°. Example: thickness 2 gives about 0.707, and
            // draw rounds its interpolated value to 1 at progress 1. draw uses it both to trim the
            // middle bar and as the final vertical offset of the two head bars.
            barOffset = (float) ((thickness / 2.0f) * Math.cos(ARROW_ANGLE));
            invalidateSelf();
        }
    }

    /***************************************End: 设置粗细*******************************************/

    /***************************************Start: 设置三个条之间的间隙*******************************************/

    public float getGapBetweenBars() {
        return barGap;
    }

    /**
     * Set the gap between the three bars of the arrow
     */
    public void setGapBetweenBars(float barGap) {
        if (barGap != this.barGap) {
            this.barGap = barGap;
            invalidateSelf();
        }
    }

    /***************************************End: 设置三个条之间的间隙*******************************************/

    /***************************************Start: 设置方向*******************************************/

    public void setDirection(int direction) {
        // Takes any int; draw treats values other than LEFT, RIGHT and START like DIRECTION_AUTO.
        if (direction != this.direction) {
            this.direction = direction;
            invalidateSelf();
        }
    }

    /***************************************End: 设置方向*******************************************/

    /***************************************Start: 设置是否转动*******************************************/

    /**
     * 当箭头状态之间切换时，条是否转动
     */
    public boolean isSpinEnabled() {
        return spin;
    }

    public void setSpinEnabled(boolean spin) {
        if (this.spin != spin) {
            this.spin = spin;
            invalidateSelf();
        }
    }

    /***************************************End: 设置是否转动*******************************************/

    /***************************************Start: 为了RTL支持*******************************************/

    /**
     * 获取绘制箭头的方向
     *
     * @return 箭头的当前方向可以是{@link #DIRECTION_LEFT}，{@link #DIRECTION_RIGHT}，
     * {@link #DIRECTION_AUTO}或{@link #DIRECTION_START}
     */
    public int getDirection() {
        return direction;
    }

    /**
     * 翻转整个画布（主要用于RTL布局）
     */
    public void setFlipped(boolean flipped) {
        // Flip is read only when spin is enabled, where it reverses the rotation direction.
        if (flip != flipped) {
            flip = flipped;
            invalidateSelf();
        }
    }

    /***************************************End: 为了RTL支持*******************************************/

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // true means the finished arrow should point right: the unrotated path points left, and
        // either spin or a fixed 180° turn reverses it.
        final boolean rtl;

        // 确定箭头方向
        switch (direction) {
            case DIRECTION_LEFT:
                rtl = false;
                break;
            case DIRECTION_RIGHT:
                rtl = true;
                break;
            case DIRECTION_START:
                // START：在LTR布局下箭头朝右
                rtl = DrawableCompat.getLayoutDirection(this) == LayoutDirection.LTR;
                break;
            default:
                // 使用当前布局方向
                rtl = DrawableCompat.getLayoutDirection(this) == LayoutDirection.RTL;
                break;
        }

        // 绘制竖条
        final float arrowHeadHalf = (float) Math.sqrt(arrowHeadLength * arrowHeadLength * 2);
        // Head bars shrink from the full bar length to that value. Example: barLength 18 gives 18
        // at progress 0 and 11.31 at progress 1.
        final float arrowWidth = interpolate(barLength, arrowHeadHalf, progress);
        // The middle bar goes from barLength to arrowShaftLength, for example from 18 to 16.
        final float arrowSize = interpolate(barLength, arrowShaftLength, progress);
        // Rounded to whole pixels, so with thickness 2 the trim is 0 until the interpolated value
        // reaches 0.5, and 1 after that.
        final float barOffset = Math.round(interpolate(0, this.barOffset, progress));
        // The head bars' angle in radians, from flat to 45°.
        final float rotation = interpolate(0, ARROW_ANGLE, progress);
        // Degrees of canvas rotation used when spinning: for LTR it goes from -180 to 0, for RTL
        // from 0 to 180, so the bars make half a turn over the transition.
        final float canvasRotate = interpolate(rtl ? 0 : -180, rtl ? 180 : 0, progress);
        // The rounded x and y extent of each head bar. Example: 11.31 at 45° gives 8 and 8; at
        // progress 0 it gives 18 and 0, which is a flat bar.
        final float arrowWidthRound = Math.round(arrowWidth * Math.cos(rotation));
        final float arrowHeightRound = Math.round(arrowWidth * Math.sin(rotation));

        // Clears the previous frame's lines and keeps the path's storage for reuse, since draw
        // runs on every frame.
        path.rewind();

        // 上下两条的纵向偏移，随进度从间隙收拢到箭头位置
        final float topBottomArrowSize = interpolate(barGap + paint.getStrokeWidth(), -this.barOffset, progress);
        // 竖条左端的x坐标
        final float arrowEdge = -arrowSize / 2f;
        // 画出中间竖条
        path.moveTo(arrowEdge + barOffset, 0);
        // At progress 0 this spans the whole bar; at progress 1 it is trimmed by barOffset at each
        // end. Example: shaft 16, trim 1 runs from -7 to 7.
        path.rLineTo(arrowSize - barOffset * 2, 0);
        // 画出上面的竖条
        path.moveTo(arrowEdge, topBottomArrowSize);
        // Head bars start from the middle bar's left end; at progress 0 they are flat lines barGap
        // + stroke width away (e.g. 3 + 2 = 5), and at progress 1 they meet near the tip at about
        // ±0.7.
        path.rLineTo(arrowWidthRound, arrowHeightRound);
        // 画出下面的竖条
        path.moveTo(arrowEdge, -topBottomArrowSize);
        path.rLineTo(arrowWidthRound, -arrowHeightRound);
        path.close();

        // save and restore keep the translate and rotate from affecting anything else drawn on the
        // canvas.
        canvas.save();
        // 将画布平移到水平中心、垂直方向对齐三条横条的位置
        final float strokeWidth = paint.getStrokeWidth();
        // Vertical space left after three strokes and two gaps. Example: height 24, stroke 2, gap
        // 3 gives 24 - 6 - 6 = 12.
        final float height = bounds.height() - 3 * strokeWidth - barGap * 2;
        // Half of the free space, rounded down to a whole even number: (int)(12 / 4) * 2 = 6; a
        // height of 13 gives 6 as well.
        final float extraMove = ((int) (height / 4)) * 2;
        // Adds half the bars' own height to center the middle bar: 6 + 3 + 3 = 12, the middle of a
        // 24-pixel bounds.
        final float absoluteTranslateMove = (float) (extraMove + (strokeWidth * 1.5 + barGap));
        canvas.translate(bounds.centerX(), absoluteTranslateMove);
        if (spin) {
            // Spin makes the arrow's rotation follow progress. In RTL the rotation is negated, and
            // flip negates it once more. Example: LTR without flip at progress 0.5 rotates -90°;
            // RTL without flip reaches -180° at progress 1, so the arrow points right.
            canvas.rotate(canvasRotate * ((rtl ^ flip) ? -1 : 1));
        } else if (rtl) {
            // (为了支持从右向左的布局)，将画布180度方向反转
            canvas.rotate(180);
        }
        // 绘制类似于 "<" 的path
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Redraws only when the alpha actually changes.
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Always invalidates, even when the same filter is set again.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only antialiased strokes are drawn over an otherwise transparent area, so the result has
        // partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The same size is used for both width and height, so the drawable is square; it is 0 when
        // the theme does not provide drawableSize.
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @FloatRange(from = 0, to = 1)
    public float getProgress() {
        return progress;
    }

    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        // 0 draws the three bars and 1 the full arrow. Nothing clamps the value: FloatRange is
        // only checked by tooling, so a value like 1.5 extrapolates every interpolated length and
        // angle beyond the arrow shape.
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    private static float interpolate(float start, float end, float amount) {
        // Linear interpolation; for example interpolate(18, 16, 0.5) = 17, and an amount outside 0
        // to 1 extrapolates.
        return start + amount * (end - start);
    }

    /**
     * Kept only in source, so this annotation has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArrowDirection {
    }

}
