/*
 * TextView that joins the overlay of the target's parent as soon as it is built, so the target
 * must already sit in a ViewGroup. It moves itself on every layout change of the target and on
 * show(). Each time, it measures its text with no constraint and puts its top-right corner mMargin
 * pixels inside the target's top-right corner.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 提示小红点：drawn over the target's top-right corner, in the overlay of the target's parent, so
 * the target keeps its place among its siblings. Hidden until show().
 */
public class BadgeView extends TextView {

	private View mTarget;
	private int mMargin;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		setVisibility(View.GONE);
		((ViewGroup) target.getParent()).getOverlay().add(this);
		target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				place();
			}
		});
	}

	public void setBadgeMargin(int margin) {
		mMargin = margin;
	}

	public void show() {
		place();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	// Overlay views are not laid out by the parent, so the badge places itself.
	private void place() {
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The target's bounds are in the parent's coordinates, which the overlay shares, so they
		// need no conversion. With right 200, top 0, margin 4 and a 20x16 badge, the badge lands
		// at (176,4)-(196,20).
		int right = mTarget.getRight() - mMargin;
		int top = mTarget.getTop() + mMargin;
		layout(right - getMeasuredWidth(), top, right, top + getMeasuredHeight());
	}
}
