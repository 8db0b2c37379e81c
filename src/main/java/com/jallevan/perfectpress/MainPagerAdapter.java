/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page is added to the container
 * when the pager instantiates it and removed when it is destroyed. The view is its own key object,
 * so isViewFromObject is an identity check. Titles are one-based, so position 0 shows "1".
 */
package com.jallevan.perfectpress;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The catalog's pages, one view of nine thumbnails each, built by CreateChooser. The tab
 * indicator titles each page with its number.
 */
public class MainPagerAdapter extends PagerAdapter {

    /**
     * The caller's list instance is held as given, so getCount reports whatever that list holds at
     * the time of the call.
     */
    private List<View> pages;

    public MainPagerAdapter(Context context, List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position + 1);
    }
}
