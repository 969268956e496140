/*
 * Registers every activity that extends it with AppManager, adding it after creation and removing
 * it before destruction, so AppManager's stack only holds live screens.
 */
package com.bellatro.szxystudent.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bellatro.szxystudent.tool.AppManager;

/**
 * 所有界面的基类：创建时加入AppManager的栈，销毁时移出。
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate, once the activity is set up.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// 只移出栈，不再调用finish
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
