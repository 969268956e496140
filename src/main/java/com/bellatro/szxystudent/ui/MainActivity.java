/*
 * Hosts the home screen as a two-tab TabHost whose tab content comes from DummyTabContent, while
 * the visible pages are fragments swapped inside R.id.realtabcontent. On each tab change the
 * listener hides both fragments, shows or adds the one for the chosen tab in a single transaction,
 * and recolours the tab titles. Creating the activity also starts HXService. A second back press
 * within three seconds exits the whole app through AppManager.
 */
package com.bellatro.szxystudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.framgents.StudyFragment;
import com.bellatro.szxystudent.framgents.UserFragment;
import com.bellatro.szxystudent.server.HXService;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.utils.DummyTabContent;

public class MainActivity extends BaseActivity {
	private TabHost tabHost;
	private TabWidget tabWidget;
	// tab按钮
	private RelativeLayout tabHome;
	private TextView tvTab1;
	private RelativeLayout relTabUser;
	private TextView tvTab2;
	/**
	 * Which tab is current: 1 for home, 2 for user, and 0 before the listener first runs. It is
	 * used to grey out the previous title and to pick a tab for an unknown id.
	 */
	private int CURRENT_TAB = 0;
	/** 记录第一次按下后退键的值 */
	private long firstTime = 0;

	private StudyFragment mainFragment;
	private UserFragment userFragment;
	private FragmentTransaction ft;

	private String TABHOME = "home";
	private String TABUSER = "tabUser";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		HXServiceInit();
		findTabView();
		// setup must run before tabs are added. The listener is set before initTab, so it is in
		// place for any change made while the tabs are added.
		tabHost.setup();
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();
		tabHost.setCurrentTab(0);

	}

	public void initTab() {
		TabHost.TabSpec tSpec;

		tSpec = tabHost.newTabSpec(TABHOME);
		tSpec.setIndicator(tabHome);
		tSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpec);

		tSpec = tabHost.newTabSpec(TABUSER);
		tSpec.setIndicator(relTabUser);
		tSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpec);

		
	}

	public void findTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		tabHome = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_main_item, tabWidget, false);
		tvTab1 = (TextView) tabHome.findViewById(R.id.tab_item_title);
		ImageView iv1 = (ImageView) tabHome
				.findViewById(R.id.tab_item_icon);
		iv1.setBackgroundResource(R.drawable.main_tab_study);
		tvTab1.setText(R.string.home_tab_study_tx);

		relTabUser = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_main_item, tabWidget, false);
		tvTab2 = (TextView) relTabUser.findViewById(R.id.tab_item_title);
		ImageView iv3 = (ImageView) relTabUser.findViewById(R.id.tab_item_icon);
		iv3.setBackgroundResource(R.drawable.main_tab_my);
		
		tvTab2.setText(R.string.home_tab_my_tx);
	}

	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {

			switch (CURRENT_TAB) {
			case 1:
				tvTab1.setTextColor(getResources().getColor(R.color.gray));
				break;
			case 2:
				tvTab2.setTextColor(getResources().getColor(R.color.gray));
				break;

			}

			// Fragments are looked up by tag on every change rather than kept from earlier, so
			// ones the FragmentManager re-created are reused instead of being added twice.
			FragmentManager fm = getSupportFragmentManager();
			mainFragment = (StudyFragment) fm
					.findFragmentByTag(TABHOME);
			userFragment = (UserFragment) fm
					.findFragmentByTag(TABUSER);
			// ft is a field shared with isTabHome and isTabUser, which may only be called between
			// this beginTransaction and the commit below.
			ft = fm.beginTransaction();

			if (mainFragment != null) {
				ft.hide(mainFragment);
			}
			if (userFragment != null) {
				ft.hide(userFragment);
			}

			if (tabId.equalsIgnoreCase(TABHOME)) {
				isTabHome();
				CURRENT_TAB = 1;
				tvTab1.setTextColor(getResources().getColor(
						R.color.bule_main_tx_n_color));
			} else if (tabId.equalsIgnoreCase(TABUSER)) {
				isTabUser();
				CURRENT_TAB = 2;
				tvTab2.setTextColor(getResources().getColor(
						R.color.bule_main_tx_n_color));
			} else {
				// An id that matches neither tag re-selects the last tab, falling back to home
				// when no tab was shown yet.
				switch (CURRENT_TAB) {
				case 1:
					isTabHome();
					tvTab1.setTextColor(getResources().getColor(
							R.color.bule_main_tx_n_color));
					break;
				case 2:
					isTabUser();
					tvTab2.setTextColor(getResources().getColor(
							R.color.bule_main_tx_n_color));
					break;

				default:
					isTabHome();
					break;
				}
			}

			ft.commit();
		}
	};

	public void isTabHome() {
		if (mainFragment == null) {
			ft.add(R.id.realtabcontent, new StudyFragment(), TABHOME);
		} else {
			ft.show(mainFragment);
		}

	}

	public void isTabUser() {
		if (userFragment == null) {
			ft.add(R.id.realtabcontent, new UserFragment(), TABUSER);
		} else {
			ft.show(userFragment);
		}
	}

	@Override
	public void onBackPressed() {

		// Example: a first press at time T shows the hint and stores T. A press at T+1500 ms then
		// exits, while one at T+3500 ms shows the hint again and restarts the window. firstTime
		// starts at 0, so the first press never exits.
		if ((System.currentTimeMillis() - firstTime) < 3000) {
			AppManager.getAppManager().exit();
		} else {
			firstTime = System.currentTimeMillis();
			Toast.makeText(getApplicationContext(), "再按一次退出",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void HXServiceInit() {
		Intent i = new Intent(getApplicationContext(), HXService.class);
		startService(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
