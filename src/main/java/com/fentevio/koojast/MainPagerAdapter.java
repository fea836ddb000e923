/*
 * Supplies the main screen's three ViewPager pages: settings, upgrade and guide fragments, with
 * Persian titles. The titles array alone decides the page count, and getItem maps each position to
 * a newly created fragment.
 */
package com.fentevio.koojast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;

    /**
     * Adding a title adds a page; getItem needs a matching case, or the new page falls back to
     * settings.
     */
    private final String[] titles = new String[]{"تنظیمات", "ارتقا", "راهنمایی"};

    public MainPagerAdapter(final MainActivity activity, final FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(final int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = frag_setting.newInstance();
                break;
            case 1:
                fragment = frag_inbilling.newInstance();
                break;
            case 2:
                fragment = frag_guide.newInstance();
                break;
            // Only reachable if getCount grows beyond three without a new case.
            default:
                fragment = frag_setting.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // A position outside 0..2 throws ArrayIndexOutOfBoundsException.
        return this.titles[position];
    }
}
