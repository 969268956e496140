/*
 * Shows a paged welcome screen and closes itself three seconds after creation, with back presses
 * ignored, so it leaves only on its own timer. Before its state is saved, it writes the tag of
 * each of up to four pager fragments into the bundle, which the adapter receives again on
 * recreation.
 */
package com.bellatro.szxystudent.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.adapters.WelcomPagerAdapter;

public class WelcomeActivity extends FragmentActivity {
	public static final String SAVE_INSTANCE_ONE_FRAGMENT_TAG = "SAVE_INSTANCE_ONE_FRAGMENT_TAG";
	public static final String SAVE_INSTANCE_TWO_FRAGMENT_TAG = "SAVE_INSTANCE_TWO_FRAGMENT_TAG";
	public static final String SAVE_INSTANCE_THREE_FRAGMENT_TAG = "SAVE_INSTANCE_THREE_FRAGMENT_TAG";
	public static final String SAVE_INSTANCE_FOUR_FRAGMENT_TAG = "SAVE_INSTANCE_FOUR_FRAGMENT_TAG";
	private WelcomPagerAdapter mWelcomPagerAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_layout);
		mViewPager = (ViewPager) findViewById(R.id.container_viewpager);
		mWelcomPagerAdapter = new WelcomPagerAdapter(
				this.getSupportFragmentManager(), savedInstanceState);
		mViewPager.setAdapter(mWelcomPagerAdapter);
		// Message 0 triggers finish after 3000 ms, and a recreated instance posts its own delay
		// again.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int pageCounts = mWelcomPagerAdapter.getCount();
		// Only pages 0 to 3 have keys; any further pages fall to the default case and are not
		// saved.
		for (int i = 0; i < pageCounts; i++) {
			switch (i) {
			case 0:
				outState.putString(SAVE_INSTANCE_ONE_FRAGMENT_TAG,
						mWelcomPagerAdapter.getItem(i).getTag());
				break;
			case 1:
				outState.putString(SAVE_INSTANCE_TWO_FRAGMENT_TAG,
						mWelcomPagerAdapter.getItem(i).getTag());
				break;
			case 2:
				outState.putString(SAVE_INSTANCE_THREE_FRAGMENT_TAG,
						mWelcomPagerAdapter.getItem(i).getTag());
				break;
			case 3:
				outState.putString(SAVE_INSTANCE_FOUR_FRAGMENT_TAG,
						mWelcomPagerAdapter.getItem(i).getTag());
				break;
			default:
				break;
			}
		}
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 0:
				finish();
				break;
			}
			return true;
		}
	});

	@Override
	public void onBackPressed() {
	}

}
