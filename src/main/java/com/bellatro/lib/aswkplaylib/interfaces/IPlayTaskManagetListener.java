/*
 * Declares the events a playback task reports: image-item changes, initialization and completion,
 * per-pen brush down, move and up, page changes, progress, screen clearing, background switches
 * and the touch dialog. The brush events carry the same arguments, in the same order, as
 * BrushManager's drawPathMoveTo, drawPathQuadTo and drawPathComplete, so each one can be handed
 * straight on to it.
 */
package com.bellatro.lib.aswkplaylib.interfaces;

import java.util.ArrayList;

public interface IPlayTaskManagetListener {
	/**
	 * 添加图片item
	 * @param pageIndex 页码
	 * @param type 地址 类型
	 * @param x 位置x偏移
	 * @param y 位置y偏移
	 * @param width 宽度
	 * @param height 高度 
	 */
	public void onAddImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id, int pageCount,double scale,float angle);
	public void onUpImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void onScaleImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void onMoveImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void onAngleImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void onRemoveImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	
	/**
	 * 初始化完毕
	 */
	public void wKInitDone(int infoSize);
	
	/**
	 * 没有笔迹要画了
	 */
	public void onPlayComplete(int recordTime);
	/**
	 * When forwarded to BrushManager, a type of "Eraser" puts the pen in eraser mode, penIndex
	 * must be 0 to 9, and the two pressures combine as (prePressure + pressure) / 1000, so 300 and
	 * 500 give 0.8.
	 */
	public boolean onBrushPlayDown(int penIndex,float x, float y, int prePressure,int pressure, float width,int color,String type);
	public boolean onBrushPlayMove(int penIndex,float preX,float preY,float x,float y,int prePressure,int pressure,float width,int color,String type);
	public boolean onBrushPlayUp(int penIndex);

	public void onPageChange(ArrayList<Object> pagesList, int nowPage, long recordTimeSS);
	public void onProgressUpdate(int progress,int total);

	public void onClearScreen();
	public void onSwitchPageBackground(String url);
	public void showTouchDialog(boolean isOpen);
	

}
