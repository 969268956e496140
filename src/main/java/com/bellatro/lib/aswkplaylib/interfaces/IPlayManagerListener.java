/*
 * Declares the callbacks a playback host implements: notices as text or as an int code, clearing
 * the screen and setting a background from a file path, progress and page changes, six image-item
 * events that share one parameter list, toggling a touch dialog, switching a page background by
 * URL, and looking up a View by id.
 */
package com.bellatro.lib.aswkplaylib.interfaces;

import android.view.View;

import java.util.ArrayList;

public interface IPlayManagerListener {
	
	/**
	 * Two overloads let a notice arrive either as ready text or as an int code that the
	 * implementer maps to a message.
	 */
	public void toastNotice(String errInfo);
	public void toastNotice(int error);
	public boolean clearScreen();
	/**
	 * 背景加载成功
	 * @param file
	 */
	public boolean setBackGroundWithFile(String file);
	
	/**
	 * 提醒进度条有没有更新
	 * @param progress 当前进度
	 * @param total 总进度
	 */
	public void onProgressUpdate(int progress,int total);
	
	public void initWkDone(int stationID);
	public void pageChange(ArrayList<Object> pagesList,int nowPageIndex,long recordTime);
	
	public void addImageItem( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id, int pageCount,double scale,float angle);
	public void upImage( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void scaleImageItem( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void moveImageItem( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void angleImageItem( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void removeImageItem( int pageIndex, int type, int index, float x,
			float y, float width,float height,final String Id,int pageCount, double scale,float angle);
	public void showTouchDialog(boolean isOpen);
	public void onSwitchPageBackground(String url);
	public View findView(int id);
}
