package com.bellatro.lib.aswkplaylib.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Region;

import com.bellatro.lib.aswkplaylib.brush.BrushesPlotter;
import com.bellatro.lib.aswkplaylib.brush.Spot;
import com.bellatro.lib.aswkplaylib.brush.TiledBitmapCanvas;

import java.lang.ref.WeakReference;

/**
 * Ten brushes share one tiled canvas, and penIndex selects the brush. An index outside 0..9 throws
 * ArrayIndexOutOfBoundsException.
 */
public class BrushManager {
	private WeakReference<Context> mContext;
	public final int MAX_POINTERS=10;											//在屏幕最多允许几个手指按下
    private BrushesPlotter[] mStrokes;											//10个笔刷对象
    private TiledBitmapCanvas mTiledCanvas;    
	private Spot mTmpSpot=new Spot();
	private int penColor = Color.BLACK;											//画笔颜色 默认为黑色
    private float penWidth = 2.0f;												//画笔宽度 默认为2.0f
	protected boolean inReaserMode = false;										//是否处在橡皮擦模式
	
	public BrushManager(Context context){
		if(null == mContext){
			mContext = new WeakReference<Context>(context);
		}
	}
	
	/**
	 * 初始化笔迹画板和笔刷
	 * @param w
	 * @param h
	 */
	public void initManager(int w, int h){
		// Only the first call builds the canvas and brushes. Later calls with a new size are
		// ignored while the canvas exists.
		if(null == mTiledCanvas){
	        //-------mTiledCanvas-------start
	        mTiledCanvas = new TiledBitmapCanvas(w, h, Bitmap.Config.ARGB_8888);
	        if ( mTiledCanvas == null ) {
	            throw new RuntimeException( "onSizeChanged: Unable to allocate main buffer (" 
	                    + w + "x" + h + ")" );
	        }
	        //--------mTiledCanvas------end
	        
	        //----------mStrokes----------start初始化10个笔刷
	        mStrokes = new BrushesPlotter[MAX_POINTERS];
	        for ( int i = 0; i < mStrokes.length; i++ ) {
	        	// If the context has been collected, that slot stays null. commitStroke and
	        	// release skip null slots.
	        	if(mContext != null && null != mContext.get()){
		        	mStrokes[i] =  new BrushesPlotter(mContext.get());
		            mStrokes[i].setTiledBitmapCanvas( mTiledCanvas );		//将画布 赋予每一个 笔刷
		            mStrokes[i].setPenColor(penColor);
		            mStrokes[i].setPenSize(penWidth);
	        	}
	        }
		}
	}
	
	public TiledBitmapCanvas getTiledBitmapCanvas(){
		return this.mTiledCanvas;
	}
	
	public BrushesPlotter[] getBrushesPlotter(){
		return this.mStrokes;
	}
	
	/**
	 * 使用第 penIndex 笔刷移到到（x,y）位置，并记录此对象的压力等信息
	 * @param penIndex
	 * @param x
	 * @param y
	 * @param prePressure
	 * @param pressure
	 * @param size 画笔宽度
	 * @param color 画笔颜色
	 * @param state 画笔状态
	 */
	public void drawPathMoveTo(int penIndex,float x, float y, int prePressure,int pressure, float size, int color,String state){
		if(mStrokes != null){
			// A new down on any pen commits the canvas and finishes every brush, so strokes in
			// progress on other pens end here.
			this.commitStroke();//笔迹下载画布
			// Records the brush's own eraser state before this point overrides it, so
			// drawPathComplete can restore it. The field is shared by all pens, so the last down
			// on any pen decides.
			inReaserMode = mStrokes[penIndex].isInEraserMode();
			// state must not be null. Any value other than "Eraser" draws with the given color.
			if(state.equals("Eraser")){
				mStrokes[penIndex].enableEraser();
			}else{
				mStrokes[penIndex].setPenColor(color);
				mStrokes[penIndex].disableEraser();//未启用 橡皮擦 修改画笔
			}
			mStrokes[penIndex].setPenSize(size);//修改画笔
			mTmpSpot.update(x, y, 0, computePressure(prePressure, pressure), 0,1);//更新对象
			mStrokes[penIndex].add(mTmpSpot);//画点
		}
	}
	
	/**ACTION_MOVE
	 * 用第 penIndex 笔刷绘制贝塞尔曲线，并记录此对象的压力等信息
	 * @param penIndex 10个笔刷中的索引
	 * @param preX
	 * @param preY
	 * @param x
	 * @param y
	 * @param prePressure
	 * @param pressure
	 * @param size
	 * @param state 记录画笔当前状态
	 */
	public void drawPathQuadTo(int penIndex,float preX,float preY,float x,float y,int prePressure,int pressure,float size,int color,String state){
		if(mStrokes != null){
			if(state.equals("Eraser")){
				mStrokes[penIndex].enableEraser();
			}else{
				mStrokes[penIndex].setPenColor(color);
				mStrokes[penIndex].disableEraser();//未启用 橡皮擦 修改画笔
			}
			mStrokes[penIndex].setPenSize(size);
			mTmpSpot.update(x, y, 0, computePressure(prePressure, pressure), 0,1);
			mStrokes[penIndex].add(mTmpSpot);//画点
		}
	}
	
	/**
	 * ACTION_UP
	 * 笔刷 penIndex 的绘制线程完成
	 * @param penIndex
	 */
	public void drawPathComplete(int penIndex){
		if(mStrokes != null){
			mStrokes[penIndex].finish(0);
			// Restores the eraser state recorded by the latest down, undoing the per-point override.
			if(inReaserMode){
				mStrokes[penIndex].enableEraser();
			}else{
				mStrokes[penIndex].disableEraser();//重新设置 橡皮擦状态（因为其他点有修改）
			}
		}
	}

	/**
	 * 将笔迹上的新笔画转移到画布上
	 */
    public void commitStroke() {
    	if ( mTiledCanvas == null ) {
    		Throwable tmpT = new Throwable();
			tmpT.fillInStackTrace();
        	
    	} else {
	    	mTiledCanvas.commit();
	        if ( mStrokes != null ) {
		        for ( BrushesPlotter stroke : mStrokes ) {
		        	if ( stroke != null )
		        		stroke.finish(0);
		        }
	        }
    	}
    }
    
    /**
     * The two readings are summed and scaled to a float. For example, 300 and 500 give 0.8f.
     */
    private float computePressure(int prePressure, int pressure) {//将整型的压力值 转为 float型的用于计算
		return (prePressure + pressure) / 1000.0f;
	}
	
    /**
     * 修改笔迹上被修改过的脏区，更新到画布显示
     * @param canvas
     * @param mDirtyRegion 脏区
     */
	public void onPaintDraw(Canvas canvas,Region mDirtyRegion){
		if ( mTiledCanvas != null ) {
            // Restricts this draw to the changed area and empties the region for the next frame.
            // An empty region means the whole canvas is redrawn.
            if (!mDirtyRegion.isEmpty()) {
            	canvas.clipPath(mDirtyRegion.getBoundaryPath());
            	mDirtyRegion.setEmpty();
            }
            mTiledCanvas.drawTo( canvas, 0, 0, null,false);
		}
	}
	

	public void setPaintColor(int color){
		this.penColor = color;
		if(mStrokes != null){
			for (BrushesPlotter arg : mStrokes) {
				arg.setPenColor(color);
			}
		}
	}
	
	public int getPaintColor() {
		return penColor;
	}
	
	public void setPaintWidth(float width){
		this.penWidth = width;
		if(mStrokes != null){
			for (BrushesPlotter arg : mStrokes) {
				arg.setPenSize(width);
			}
		}
	}
	
	public float getPaintWidth() {
		return penWidth;
	}
	
	/**
	 * 启用橡皮擦
	 */
	public boolean enableEraser(){
		boolean ret = false;
		if(mStrokes != null){
			for (BrushesPlotter arg : mStrokes) {
				arg.enableEraser();
			}
			ret = true;
		}
		return ret;
	}
	
	public boolean disableEraser(){
		boolean ret = false;
		if(mStrokes != null){
			for (BrushesPlotter arg : mStrokes) {
				arg.disableEraser();
			}
			ret = true;
		}
		return ret;
	}
	
	public boolean isInEraserMode(){
		boolean ret = false;
		if(mStrokes != null){
			// Only brush 0 is asked. enableEraser and disableEraser set every brush alike.
			ret = mStrokes[0].isInEraserMode();
		}
		return ret;
	}
	/**
	 * 清除画布
	 */
    public boolean clearScreen() {
    	boolean ret = false;
    	try {
    		if ( mTiledCanvas != null ) {
		        // Pending strokes are committed first so they are wiped too and not written back
		        // afterwards.
		        this.commitStroke();
		        // SRC replaces the pixels, alpha included, so the canvas becomes fully
		        // transparent. Blending transparent over them would change nothing.
		        mTiledCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		        if(mStrokes != null){
		        	if(mStrokes.length > 0){
		        		mStrokes[0].clearScreen();
		        	}
		        }
		        ret = true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return ret;
    }
    
    /**
     * 把对象释放 设置为null
     */
    public void release(){
    	if(mStrokes != null){
    		for (BrushesPlotter arg : mStrokes) {
    			if(arg != null){
    				arg.release();
    			}
    		}
    		mStrokes = null;
    	}
    	
    	if(null != mContext){
    		mContext.clear();
    		mContext = null;
    	}
    	
    	mTmpSpot = null;
    	
    	if(null != mTiledCanvas){
    		mTiledCanvas.release();
    		mTiledCanvas = null;
    	}
    }
}
