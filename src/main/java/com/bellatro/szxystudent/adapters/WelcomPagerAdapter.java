/*
 * Supplies the fragment for a welcome pager that has exactly one page, showing one of four images
 * chosen at random. If saved state names a fragment tag, the fragment already held by the
 * FragmentManager under that tag is reused instead of creating a second one. The random choice
 * runs on every construction, so a restored fragment also gets a newly drawn image.
 */
package com.bellatro.szxystudent.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellatro.szxystudent.framgents.WelcomeFragment;
import com.bellatro.szxystudent.ui.R;
import com.bellatro.szxystudent.ui.WelcomeActivity;

import java.util.Random;

/**
 * 描述：Welcome Pages Fragments build
 */

public class WelcomPagerAdapter extends FragmentPagerAdapter {

    private WelcomeFragment welcomeOne;

    /**
     * The random index ranges over this array, so adding an entry here makes it a possible pick
     * with no other change.
     */
    private final int[] ICONS = new int[]{
            R.drawable.welcome_one_pic,
            R.drawable.welcome_two_pic,
            R.drawable.welcome_three_pic,
            R.drawable.welcome_four_pic
    };

    public WelcomPagerAdapter(FragmentManager fm, Bundle savedInstanceState) {
        super(fm);

        if (savedInstanceState != null) {
            // The tag is read under a key defined by WelcomeActivity, which has to store the
            // fragment's tag under that same key when it saves its state.
            String tag = savedInstanceState.getString(WelcomeActivity.SAVE_INSTANCE_ONE_FRAGMENT_TAG);
            if (tag != null) {
                welcomeOne = (WelcomeFragment) fm.findFragmentByTag(tag);
            }
        }

        if (welcomeOne == null) {
            welcomeOne = new WelcomeFragment();
        }

        // pick one of the welcome images at random
        Random random = new Random();
        // nextInt(4) returns 0 to 3, matching the four entries.
        int randomId = random.nextInt(ICONS.length);

        welcomeOne.setImageId(ICONS[randomId]);
    }

    @Override
    public int getCount() {
        // A single page means getItem is only asked for position 0.
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Both branches return the same fragment, so any position gets the one welcome page.
        switch (position) {
            case 0:
                fragment = welcomeOne;
                break;
            default:
                fragment = welcomeOne;
                break;
        }
        return fragment;
    }
}
