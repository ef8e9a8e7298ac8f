/*
 * Pages come straight from a list of ready-made views: instantiateItem adds the view at a position
 * to the pager and returns that same view as the page key, and destroyItem removes it again.
 * onPageSelected passes the new position to the fragment's switchTab, but only when this object is
 * registered as the pager's page-change listener.
 */
package cn.norlenor.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.norlenor.android.fragment.HomePageFragment;

import java.util.LinkedList;

/**
 * The home page's two tab pages. A page change recolors the fragment's tab titles.
 */
public class HomePageViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String TAG = "HomePageViewPager";
    private HomePageFragment mFragment;
    private ViewPager mViewPager;
    /**
     * Positions index this list directly, so its order is the tab order passed to switchTab.
     */
    private LinkedList<View> mViewList;

    public HomePageViewPagerAdapter(HomePageFragment fragment, ViewPager viewPager, LinkedList<View> views) {
        mFragment = fragment;
        mViewPager = viewPager;
        mViewList = views;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mFragment.switchTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
