/*
 * FrameLayout that stacks optional left and right panes under a full-size centre view, and reveals
 * one by shifting the centre's translationX by four fifths of the width. slide() reads mState, the
 * pane fields and mSmsMask, which callers assign directly; every step skips a view that is still
 * null. onMeasure gives the panes the same four-fifths width, and onSizeChanged reapplies the
 * offset so an open pane stays open after a resize.
 */
package cn.com.sylenor.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 左右侧滑菜单：left and right panes lie under the centre view, which slides aside to show one of
 * them. The centre fragment hands over its mask, shown while a pane is open.
 */
public class MySlidingMenu extends FrameLayout {

	/**
	 * The states double as the sign of the centre's offset: LEFT (1) moves it right to uncover the
	 * left pane, RIGHT (-1) moves it left, and CENTER (0) puts it back.
	 */
	private static final int CENTER = 0, LEFT = 1, RIGHT = -1;

	public LinearLayout mSmsMask;

	private View mLeft, mRight, mCenter;
	private int mState = CENTER;

	public MySlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View v) {
		mLeft = addPane(v, Gravity.LEFT);
	}

	public void setRightView(View v) {
		mRight = addPane(v, Gravity.RIGHT);
	}

	public void setCenterView(View v) {
		mCenter = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// Panes go under whatever is already added, so the centre stays on top.
	private View addPane(View v, int gravity) {
		v.setVisibility(View.INVISIBLE);
		addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return v;
	}

	/** Opens the left pane, or closes it when open. */
	public void showLeftView() {
		slide(mState == LEFT ? CENTER : LEFT);
	}

	/** Opens the right pane, or closes it when open. */
	public void showRightView() {
		slide(mState == RIGHT ? CENTER : RIGHT);
	}

	public void showMianView() {
		slide(CENTER);
	}

	private int paneWidth(int width) {
		return width * 4 / 5;
	}

	private void slide(int state) {
		mState = state;
		// When closing, the panes are left as they are, so the visible one stays shown while the
		// centre slides back over it.
		if (state != CENTER) {
			if (mLeft != null)
				mLeft.setVisibility(state == LEFT ? View.VISIBLE : View.INVISIBLE);
			if (mRight != null)
				mRight.setVisibility(state == RIGHT ? View.VISIBLE : View.INVISIBLE);
		}
		if (mSmsMask != null)
			mSmsMask.setVisibility(state == CENTER ? View.INVISIBLE : View.VISIBLE);
		// On a 500 px wide menu, opening LEFT animates the centre to 1 * 400 = 400 px, and RIGHT
		// animates it to -400.
		if (mCenter != null)
			mCenter.animate().translationX(state * paneWidth(getWidth())).setDuration(300);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pane width is set here rather than in addPane because the parent's width is only
		// known at measure time.
		int w = paneWidth(MeasureSpec.getSize(widthMeasureSpec));
		if (mLeft != null)
			mLeft.getLayoutParams().width = w;
		if (mRight != null)
			mRight.getLayoutParams().width = w;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mCenter != null && mState != CENTER)
			mCenter.setTranslationX(mState * paneWidth(w));
	}
}
