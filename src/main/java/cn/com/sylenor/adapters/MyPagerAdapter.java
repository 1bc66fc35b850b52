/*
 * Feeds a ViewPager from a list of ready-made views: each page is the view at its position, added
 * to the container when created and removed when destroyed. Because getItemPosition always answers
 * POSITION_NONE, notifyDataSetChanged makes the pager drop every page and rebuild it from the
 * current list.
 */
package cn.com.sylenor.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 页面适配器。The list is the caller's own: it is filled or cleared after setAdapter and
 * followed by notifyDataSetChanged.
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public MyPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position indexes the list directly, so the list must not shrink without a following
		// notifyDataSetChanged.
		View v = mViews.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the match.
		return view == object;
	}

	// The list is rebuilt with new views on every load, so no old page is kept.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
