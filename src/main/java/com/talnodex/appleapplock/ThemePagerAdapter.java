/*
 * Supplies the two theme tabs: position 0 is the passcode grid and position 1 the pattern grid,
 * each titled from tabTitles at the same index.
 */
package com.talnodex.appleapplock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ThemePagerAdapter extends FragmentPagerAdapter {
    private String tabTitles[] = new String[] { "Passcode", "Pattern" };
    // number of tabs
    final int pageCount = 2;
	public ThemePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
        switch (position) {
		case 0:
			fragment = new PasscodeFragment();
			break;
		case 1:
			fragment = new PatternFragment();
			break;
		}
    	
        // Positions other than 0 and 1 return null here and throw in getPageTitle; the pager asks
        // only for positions below getCount.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabTitles[position];
    }

}
