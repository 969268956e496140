/*
 * Singleton registry of live activities in the order they were created. BaseActivity adds each one
 * on create and removes it on destroy. The finish methods and exit close activities from it, and
 * every method is synchronized on the single instance.
 */
package com.bellatro.szxystudent.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 已打开界面的栈，栈顶为最新打开的界面。
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 入栈
	 */
	public synchronized void addActivity(Activity activity) {
		// Duplicates are ignored, so each activity is in the stack at most once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 出栈（不结束界面），供界面销毁时调用
	 */
	public synchronized void removeActivity(Activity activity) {
		if (activity != null) {
			// Removing an activity that is not in the stack does nothing.
			activityStack.remove(activity);
		}
	}

	/**
	 * 最新打开的界面，栈为空时为null
	 */
	public synchronized Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		// add appends, so the last element is the newest activity.
		return activityStack.lastElement();
	}

	/**
	 * 结束最新打开的界面
	 */
	public synchronized void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束指定界面并将其出栈
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// An activity that is already finishing is not finished a second time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束全部界面
	 */
	public synchronized void exit() {
		// 先复制再清空，结束界面时的出栈回调不会影响遍历
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		// Activities are finished newest first.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized boolean isEmpty() {
		return activityStack.isEmpty();
	}
}
