/*
 * Shows a pager of four guide images with a dot indicator and advances it on a timer. initView
 * attaches an adapter over the still-empty listViews, then pageswitch inflates one dot and one
 * page per image. While the activity is started, a single-thread scheduler runs ScrollTask every 8
 * seconds. ScrollTask moves currentItem on its own thread and hands the index to picHandler, which
 * turns the page. onPageSelected writes manual swipes back into currentItem, so swipes and the
 * timer share one position.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Guide extends Activity {

	private MyPagerAdapter myAdapter;
	private ViewPager myViewPager;
	private List<View> listViews = new ArrayList<View>();
	private LayoutInflater mInflater;
	int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorServic;
	private Activity activity;
	LinearLayout mDots;
	AppContext appContext;

	int[] imgs = { 
			R.drawable.ic_guide_01, R.drawable.ic_guide_02, R.drawable.ic_guide_03,
			R.drawable.ic_guide_04 
	};

	private void initView() {

		mDots = (LinearLayout) findViewById(R.id.linear_dot);
		myViewPager = (ViewPager) findViewById(R.id.vp_list);
		myAdapter = new MyPagerAdapter(listViews);
		myViewPager.setAdapter(myAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Resets every dot, then highlights the selected one; dots are indexed by page, so
			// mDots must hold one child per entry of imgs, as pageswitch builds it.
			public void onPageSelected(int position) {
				int pageNo = position % imgs.length;
				// 点陈效果
				for (int i = 0; i < imgs.length; i++) {
					mDots.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
				}
				currentItem = pageNo;
				mDots.getChildAt(pageNo).setBackgroundResource(R.drawable.dot_guide_focused);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		pageswitch();
	}

	private void pageswitch() {
		// 点陈
		mDots.removeAllViews();
		View view = null;
		//轮播
		for (int i = 0; i < imgs.length; i++) {
			// 点陈
			LinearLayout v_dot = (LinearLayout) View.inflate(activity, R.layout.item_dot, null);
			// Dot size and gap are raw pixels: 14 by 14 with a 5 px left margin.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(14, 14);
			margin.leftMargin = 5;
			v_dot.setLayoutParams(margin);
			mDots.addView(v_dot);

			// 滚动图片
			view = mInflater.inflate(R.layout.guide_item, null);
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_pic);
			ImageView iv_btn = (ImageView) view.findViewById(R.id.iv_btn);
						 
			iv_img.setImageResource(imgs[i]);
			
			// Only the final page keeps its button; it opens MainActivity, stores init_guide_01 =
			// YES through AppContext and finishes the guide.
			if(i == imgs.length -1) {
				iv_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent preintent = new Intent(activity, MainActivity.class);
						startActivity(preintent);
						appContext.setProperty("init_guide_01", "YES");
						finish();
					}
				});
			} else {
				iv_btn.setVisibility(View.GONE);
			}
			
			listViews.add(view);
		}
		mDots.getChildAt(0).setBackgroundResource(R.drawable.dot_guide_focused);
		// The adapter was set in initView before these pages were added, so it must be told the
		// list changed.
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide);

		activity = this;
		appContext = (AppContext) getApplication();
		mInflater = LayoutInflater.from(activity);
		
		initView();
	}

	@Override
	protected void onStart() {
		// A new executor is made on each start because onStop shuts the previous one down, and a
		// shut-down executor accepts no tasks.
		scheduledExecutorServic = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorServic.scheduleAtFixedRate(new ScrollTask(), 8, 8, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		scheduledExecutorServic.shutdown();
		super.onStop();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (myViewPager) {
				// Wraps around: with four images, currentItem 3 becomes (3 + 1) % 4 = 0, the first
				// page.
				currentItem = (currentItem + 1) % imgs.length;
				picHandler.obtainMessage(currentItem).sendToTarget();
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so the pager is moved there;
	 * msg.what carries the page index.
	 */
	private Handler picHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			myViewPager.setCurrentItem(msg.what);
		};
	};

}
