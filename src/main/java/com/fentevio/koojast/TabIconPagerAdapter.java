/*
 * Backs a PagerSlidingTabStrip with icon tabs. The pageIcons array sets both the page count and
 * each tab's drawable. Each page is a centred TextView built from the owning
 * QuickContactFragment's activity and resources. The view itself is the key object:
 * instantiateItem returns it, isViewFromObject matches it by identity, and destroyItem removes it
 * from the container.
 */
package com.fentevio.koojast;

import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder pages, one per tab icon. getPageIconResId() supplies the icon for each tab.
 */
public final class TabIconPagerAdapter extends PagerAdapter implements
        com.astuetz.PagerSlidingTabStrip.IconTabProvider {
    final QuickContactFragment fragment;

    /**
     * Four entries, so four pages; a page's position is its index here.
     */
    private final int[] pageIcons = new int[]{R.drawable.ic_launcher_gplus,
            R.drawable.ic_launcher_gmail, R.drawable.ic_launcher_gmaps,
            R.drawable.ic_launcher_chrome};

    public TabIconPagerAdapter(final QuickContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getPageIconResId(final int page) {
        // A page outside 0..3 throws ArrayIndexOutOfBoundsException.
        return this.pageIcons[page];
    }

    @Override
    public final void destroyItem(final ViewGroup container,
                                  final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return this.pageIcons.length;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container,
                                        final int position) {
        final TextView textView = new TextView(this.fragment.getActivity());
        textView.setBackgroundResource(R.color.background_window);
        // Labels are 1-based, so position 0 shows "PAGE 1".
        textView.setText("PAGE " + (position + 1));
        // Converts 16 dp to pixels for the current screen, for example 32 px at density 2.0.
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.fragment
                        .getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        // Inserting at index 0 is fine because pages are looked up by identity, not by child
        // order.
        container.addView(textView, 0);
        return textView;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }
}
