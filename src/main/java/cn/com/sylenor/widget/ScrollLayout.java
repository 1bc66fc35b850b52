/*
 * ViewGroup pager that sizes every child to its own size, lays them out in a row and switches
 * screens by changing scrollX. Interception claims a move once it passes the slop, more across
 * than down. onTouchEvent then drags with the finger, clamped between the first and last screen.
 * On release it picks a screen by fling velocity or, failing that, by whichever screen is more
 * than half shown. snapToScreen animates through a Scroller stepped each frame, and it is where
 * mCurScreen and the listener are updated.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动切换屏幕：children side by side, each as wide as this view. A horizontal drag or fling
 * moves to the neighbouring screen; vertical drags are left to the children.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	/**
	 * Threshold in pixels per second, the unit computeCurrentVelocity(1000) reports.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private OnViewChangeListener mListener;
	/**
	 * Index of the screen the view is at or animating to; only snapToScreen changes it.
	 */
	private int mCurScreen;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		// Child i spans i*w to (i+1)*w, so screen i is shown at scrollX i*w; with w 480, screen 2
		// starts at 960.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.forceFinished(true);
		// Keeps the current screen in view after a resize, since the old scrollX would fall
		// between screens.
		scrollTo(mCurScreen * w, 0);
	}

	/** Scrolls to the given screen and, when it is another one, tells the listener. */
	public void snapToScreen(int whichScreen) {
		// Clamps into range; with no children this gives max(0, -1), which is screen 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// The duration equals the distance in pixels, capped at 600 ms, so a 200 px snap takes 200
		// ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 600));
		postOnAnimation(mScrollStep);
		// The listener hears of the change when the animation starts, not when it ends.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mListener != null)
				mListener.OnViewChange(whichScreen);
		}
	}

	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// mDragging carries over from interception to onTouchEvent and tells it whether moves
			// already count as a drag.
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	// Dragging starts once the finger has moved past the slop, more across than up or down.
	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
		// With a slop of 16, a move 20 across and 10 down starts a drag; 20 across and 30 down
		// does not.
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			mLastX = ev.getX();
			mScroller.forceFinished(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker lives from the first touch until up or cancel, where it is recycled.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !startDrag(ev))
				break;
			int max = (getChildCount() - 1) * getWidth();
			// A finger moving left raises scrollX and brings the next screen in.
			int x = getScrollX() + (int) (mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which goes back a screen. Without
			// a qualifying fling, even an undragged up snaps to the nearest screen: width 480 and
			// scrollX 250 give (250 + 240) / 480 = 1. The width check avoids dividing by zero
			// before layout.
			if (mDragging && vx > SNAP_VELOCITY && mCurScreen > 0)
				snapToScreen(mCurScreen - 1);
			else if (mDragging && vx < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1)
				snapToScreen(mCurScreen + 1);
			else if (getWidth() > 0)
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
