/*
 * Gives TabHost an empty view for each tab, because TabHost needs content while the real pages are
 * fragments.
 */
package com.bellatro.szxystudent.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * TabHost要求每个tab有内容，这里给一个空的View；真正的内容由fragment放进realtabcontent。
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// A new zero-size view is made for each tab, so it takes no space.
		View v = new View(mContext);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
