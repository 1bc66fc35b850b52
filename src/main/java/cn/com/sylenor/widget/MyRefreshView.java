/*
 * PullToRefreshView whose header listener is typed to MyRefreshView, so callers receive this
 * subclass without casting.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshView whose header listener receives a MyRefreshView.
 */
public class MyRefreshView extends PullToRefreshView {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(MyRefreshView view);
	}

	public MyRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener l) {
		// The adapter passes this view itself, the same instance the base class is refreshing.
		super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				l.onHeaderRefresh(MyRefreshView.this);
			}
		});
	}
}
