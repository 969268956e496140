/*
 * Draws one stroke at a time onto a shared TiledBitmapCanvas. The first point of a stroke becomes
 * a filled dot, and each later point becomes a round-capped line from the previous point.
 * mInStroke and mLastX/mLastY carry that state from one add call to the next. A canvas must be set
 * before add draws anything, and finish ends the stroke so the next point starts with a dot again.
 * Eraser mode swaps a CLEAR transfer mode into the same paint, so both branches erase instead of
 * paint.
 */
package com.bellatro.lib.aswkplaylib.brush;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 一支笔刷：把一笔的各个点依次连成圆头线段画到共享的 TiledBitmapCanvas 上。
 * 线宽 = 笔宽 × 压力（压力不低于 MIN_PRESSURE），至少 1 像素；橡皮擦模式下清除像素。
 */
public class BrushesPlotter {
	public static final float MIN_PRESSURE = 0.3f;	//最小压力系数，避免压力为 0 时笔迹消失

	private TiledBitmapCanvas mTiledCanvas;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mPenSize = 2.0f;
	private boolean mEraser = false;
	private boolean mInStroke = false;		//当前是否在一笔之中
	private float mLastX;					//本笔上一个点
	private float mLastY;

	public BrushesPlotter(Context context) {
		// 画笔迹只用 android.graphics，不需要保存 context
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setTiledBitmapCanvas(TiledBitmapCanvas canvas) {
		mTiledCanvas = canvas;
	}

	public void setPenColor(int color) {
		mPaint.setColor(color);
	}

	public void setPenSize(float size) {
		mPenSize = size;
	}

	public void enableEraser() {
		mEraser = true;
		// CLEAR turns every covered pixel transparent whatever the paint color is.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void disableEraser() {
		mEraser = false;
		mPaint.setXfermode(null);
	}

	public boolean isInEraserMode() {
		return mEraser;
	}

	/**
	 * 加入一个点：一笔的第一个点画一个圆点，之后的点从上一个点画线到这里
	 */
	public void add(Spot spot) {
		if (mTiledCanvas == null || spot == null) {
			return;
		}
		// Example: size 4 with pressure 0.1 gives 4 × max(0.1, 0.3) = 1.2, and size 2 with
		// pressure 0.2 gives 0.6, which the outer max raises to 1.
		float size = spot.getSize() > 0 ? spot.getSize() : mPenSize;
		float width = Math.max(1f, size * Math.max(spot.getPressure(), MIN_PRESSURE));
		float x = spot.getX();
		float y = spot.getY();
		if (mInStroke) {
			// The style is set again on every segment because the dot branch leaves the paint in
			// FILL.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(width);
			mTiledCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			// The radius is half the line width, so the dot's diameter matches the lines that
			// follow it.
			mPaint.setStrokeWidth(0);
			mTiledCanvas.drawCircle(x, y, width / 2, mPaint);
			mInStroke = true;
		}
		// Kept as plain floats, so the caller may reuse the Spot for the next point.
		mLastX = x;
		mLastY = y;
	}

	/** 结束当前一笔，下一个点开始新的一笔 */
	public void finish(long time) {
		// Only the stroke flag changes; pixels already drawn stay on the canvas.
		mInStroke = false;
	}

	/** 把整个画布清成透明 */
	public void clearScreen() {
		// Ending the stroke first means the next point starts with a dot rather than a line from a
		// point drawn before the clear.
		finish(0);
		if (mTiledCanvas != null) {
			mTiledCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	/** 释放对画布的引用 */
	public void release() {
		finish(0);
		// After this, add returns at once until setTiledBitmapCanvas is called again.
		mTiledCanvas = null;
	}
}
