/*
 * Keeps stroke pixels in bitmap tiles that are created lazily and addressed in whole-canvas
 * coordinates. Each draw call pads its bounds and asks canvasesIn for the tiles those bounds
 * touch. canvasesIn creates missing tiles through tileCanvas and grows the dirty rectangle. The
 * same draw is then repeated on every returned tile canvas, and each tile's translation and bitmap
 * bounds clip it to that tile. drawTo copies the allocated tiles, or only their dirty parts, onto
 * a target canvas, and commit empties the dirty rectangle. After release, draws and drawTo do
 * nothing.
 */
package com.bellatro.lib.aswkplaylib.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 笔迹画布。画布不大于一块瓦片（TILE x TILE）时用一张位图保存；更大时切成 TILE 大小的瓦片
 * （边上的瓦片裁到画布边界），瓦片在第一次被画到时才分配，所以只占用画过的区域。
 * 坐标都是整个画布的坐标；自上次 commit() 以来画过的区域记在脏区里。
 */
public class TiledBitmapCanvas {
	public static final int TILE = 256;

	private final int mWidth;
	private final int mHeight;
	private final Bitmap.Config mConfig;
	private final int mTileW;			//瓦片宽（单张位图时为画布宽）
	private final int mTileH;			//瓦片高
	private final int mCols;
	private final int mRows;
	private Bitmap[] mBitmaps;
	private Canvas[] mCanvases;
	private final Rect mDirty = new Rect();	//自上次提交以来的脏区

	public TiledBitmapCanvas(int w, int h, Bitmap.Config config) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("bad canvas size " + w + "x" + h);
		}
		mWidth = w;
		mHeight = h;
		mConfig = config;
		// The long math keeps the product from overflowing int. Example: 200×300 = 60000 ≤ 65536
		// gives one bitmap, while 300×300 is split into tiles.
		if ((long) w * h <= (long) TILE * TILE) {//一张位图不比一块瓦片大：不分块
			mTileW = w;
			mTileH = h;
		} else {
			mTileW = TILE;
			mTileH = TILE;
		}
		// Ceiling division: a width of 600 with 256-wide tiles gives 3 columns, the last one 88
		// pixels wide.
		mCols = (w + mTileW - 1) / mTileW;
		mRows = (h + mTileH - 1) / mTileH;
		mBitmaps = new Bitmap[mCols * mRows];
		mCanvases = new Canvas[mCols * mRows];
	}

	/** 画线（用画笔的宽度、线帽和混合模式） */
	public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
		// The pad adds half the stroke width plus one pixel, so round caps and anti-aliased edges
		// reach every tile they touch.
		float pad = paint.getStrokeWidth() / 2 + 1;
		for (Canvas c : canvasesIn(Math.min(x0, x1) - pad, Math.min(y0, y1) - pad,
				Math.max(x0, x1) + pad, Math.max(y0, y1) + pad)) {
			c.drawLine(x0, y0, x1, y1, paint);
		}
	}

	/** 画圆 */
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		// For a FILL dot the stroke width is 0, so the pad is just radius + 1.
		float pad = radius + paint.getStrokeWidth() / 2 + 1;
		for (Canvas c : canvasesIn(cx - pad, cy - pad, cx + pad, cy + pad)) {
			c.drawCircle(cx, cy, radius, paint);
		}
	}

	/** 整个画布涂色 */
	public void drawColor(int color, PorterDuff.Mode mode) {
		if (mBitmaps == null) {
			return;
		}
		// 未分配的瓦片是全透明的；只有涂色后不再透明时才需要分配它
		Bitmap probe = Bitmap.createBitmap(1, 1, mConfig);
		int blank = probe.getPixel(0, 0);
		new Canvas(probe).drawColor(color, mode);
		boolean fillsBlank = probe.getPixel(0, 0) != blank;
		probe.recycle();
		for (int i = 0; i < mBitmaps.length; i++) {
			if (mBitmaps[i] != null) {
				mCanvases[i].drawColor(color, mode);
			} else if (fillsBlank) {
				tileCanvas(i).drawColor(color, mode);
			}
		}
		// The whole canvas is marked dirty even when no tile was allocated.
		mDirty.set(0, 0, mWidth, mHeight);
	}

	/** 提交：到此为止的笔迹已落到画布上，清空脏区 */
	public void commit() {
		mDirty.setEmpty();
	}

	/**
	 * 把画布内容画到 canvas 的 (left, top) 处；dirtyOnly 时只画脏区
	 */
	public void drawTo(Canvas canvas, float left, float top, Paint paint, boolean dirtyOnly) {
		// With dirtyOnly and nothing drawn since commit, nothing is copied.
		if (mBitmaps == null || (dirtyOnly && mDirty.isEmpty())) {
			return;
		}
		Rect area = new Rect();
		Rect src = new Rect();
		RectF dst = new RectF();
		for (int i = 0; i < mBitmaps.length; i++) {
			if (mBitmaps[i] == null) {
				continue;
			}
			// Tiles are stored row-major. With 3 columns, index 4 is column 1, row 1, which gives
			// origin (256, 256).
			int tx = (i % mCols) * mTileW;
			int ty = (i / mCols) * mTileH;
			// The bitmap's real size is used because edge tiles can be smaller than the tile size.
			area.set(tx, ty, tx + mBitmaps[i].getWidth(), ty + mBitmaps[i].getHeight());
			// Rect.intersect trims area to the overlap in place and returns false when there is
			// none.
			if (dirtyOnly && !area.intersect(mDirty)) {
				continue;
			}
			// src is the same area in tile-local pixels, and dst shifts it by left/top on the
			// target.
			src.set(area.left - tx, area.top - ty, area.right - tx, area.bottom - ty);
			dst.set(left + area.left, top + area.top, left + area.right, top + area.bottom);
			canvas.drawBitmap(mBitmaps[i], src, dst, paint);
		}
	}

	/** 回收位图 */
	public void release() {
		if (mBitmaps != null) {
			for (Bitmap b : mBitmaps) {
				if (b != null) {
					b.recycle();
				}
			}
		}
		mBitmaps = null;
		mCanvases = null;
		mDirty.setEmpty();
	}

	/** 与区域相交的瓦片画布（按需分配），并把区域并入脏区 */
	private ArrayList<Canvas> canvasesIn(float l, float t, float r, float b) {
		ArrayList<Canvas> list = new ArrayList<Canvas>();
		// floor and ceil widen the bounds to whole pixels, so partly covered pixels are included.
		Rect area = new Rect((int) Math.floor(l), (int) Math.floor(t), (int) Math.ceil(r), (int) Math.ceil(b));
		if (mBitmaps == null || !area.intersect(0, 0, mWidth, mHeight)) {
			return list;
		}
		mDirty.union(area);
		// right and bottom are exclusive, so (bottom − 1) keeps an area ending at 256 in row 0.
		for (int row = area.top / mTileH; row <= (area.bottom - 1) / mTileH; row++) {
			for (int col = area.left / mTileW; col <= (area.right - 1) / mTileW; col++) {
				list.add(tileCanvas(row * mCols + col));
			}
		}
		return list;
	}

	private Canvas tileCanvas(int i) {
		if (mBitmaps[i] == null) {
			int tx = (i % mCols) * mTileW;
			int ty = (i / mCols) * mTileH;
			// Edge tiles are trimmed to the canvas: width 600 with tx 512 gives 88.
			mBitmaps[i] = Bitmap.createBitmap(Math.min(mTileW, mWidth - tx), Math.min(mTileH, mHeight - ty), mConfig);
			mCanvases[i] = new Canvas(mBitmaps[i]);
			mCanvases[i].translate(-tx, -ty);//瓦片画布使用整个画布的坐标
		}
		return mCanvases[i];
	}
}
