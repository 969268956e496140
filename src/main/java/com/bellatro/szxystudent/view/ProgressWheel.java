/*
 * Draws a spinner: a faint full ring with a 90-degree round-capped arc on top. spin() and
 * stopSpinning() only toggle a flag and request a draw. While the flag is set, onDraw moves the
 * arc by the elapsed uptime and posts the next frame, so the animation exists only as repeated
 * draws. onSizeChanged must place the ring's square bounds inside the padding before anything
 * meaningful is drawn.
 */
package com.bellatro.szxystudent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载指示：一圈浅色底环上有一段圆弧，spin()后圆弧按时间匀速转动，stopSpinning()后停住。
 */
public class ProgressWheel extends View {

    /** 默认直径（dp） */
    private static final int DEFAULT_SIZE_DP = 40;
    /** 圆环宽度（dp） */
    private static final int RIM_WIDTH_DP = 3;
    /** 圆弧长度（度） */
    private static final float BAR_LENGTH = 90f;
    /** 转速（度/秒） */
    private static final float SPIN_SPEED = 270f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private boolean spinning = false;
    /** 圆弧起始角度 */
    private float progress = 0f;
    /** 上一帧时间，0表示下一帧重新计时 */
    private long lastTimeAnimated = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This is the stroke width in pixels: 3 dp at density 2.0 gives 6 px. Ring and arc share
        // it, so they overlap exactly.
        float width = RIM_WIDTH_DP * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF3F9FE8);
    }

    public void spin() {
        if (!spinning) {
            spinning = true;
            // Zeroing the last frame time makes the first frame after starting skip the advance,
            // so the time spent stopped does not make the arc jump.
            lastTimeAnimated = 0;
            invalidate();
        }
    }

    public void stopSpinning() {
        spinning = false;
        lastTimeAnimated = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds 40 dp to pixels: at density 1.5 that is 60 + 0.5, which truncates to 60.
        // resolveSize then gives way to an exact or at-most size from the parent.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        int w = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by half the stroke so the stroke stays inside the view. For example, 100x60
        // content centres a 60 px square 20 px from the left, then moves each edge 3 px inward for
        // a 6 px stroke.
        float half = rimPaint.getStrokeWidth() / 2f;
        int contentW = w - getPaddingLeft() - getPaddingRight();
        int contentH = h - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(contentW, contentH);
        float left = getPaddingLeft() + (contentW - diameter) / 2f;
        float top = getPaddingTop() + (contentH - diameter) / 2f;
        circleBounds.set(left + half, top + half, left + diameter - half, top + diameter - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            if (lastTimeAnimated != 0) {
                // At 270 degrees per second, a 16 ms frame adds 4.32 degrees. The modulo keeps
                // progress in [0, 360).
                progress = (progress + (now - lastTimeAnimated) * SPIN_SPEED / 1000f) % 360f;
            }
            lastTimeAnimated = now;
        }
        // drawArc puts 0 degrees at 3 o'clock, so subtracting 90 starts the arc at 12 o'clock when
        // progress is 0. After stopping, the arc stays drawn at its last angle.
        canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
        if (spinning) {
            // 只在转动时请求下一帧
            postInvalidateOnAnimation();
        }
    }
}
