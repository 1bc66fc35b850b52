/*
 * LinearLayout that stacks a header bar, the content and a footer bar, and pulls by scrolling
 * itself: a negative scrollY reveals the header and a positive one the footer. Interception starts
 * a pull when the content cannot scroll further that way. onTouchEvent then scrolls by half the
 * finger's travel and switches the bar to RELEASE once it is fully shown. Letting go there enters
 * REFRESHING and calls the listener, which must later call the matching onXRefreshComplete to
 * scroll back. The mState entry per bar, mPull and a Scroller stepped each frame tie these steps
 * together.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.sylenor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多。Wraps the content child from XML: a header above it and a footer below
 * it, both out of sight until the content is pulled past its top or bottom edge.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * HEADER and FOOTER index every per-bar array; PULL, RELEASE and REFRESHING index the label
	 * rows in LABELS.
	 */
	private static final int HEADER = 0, FOOTER = 1;
	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
	private static final int[][] LABELS = {
			{ R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
					R.string.pull_to_refresh_refreshing_label },
			{ R.string.pull_to_refresh_footer_pull_label, R.string.pull_to_refresh_footer_release_label,
					R.string.pull_to_refresh_footer_refreshing_label } };

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	private final int mBarHeight, mTouchSlop;
	private final int[] mState = new int[2];
	private final ImageView[] mArrow = new ImageView[2];
	private final ProgressBar[] mProgress = new ProgressBar[2];
	private final TextView[] mLabel = new TextView[2];
	private TextView mUpdate;
	private View mContent;

	private final Scroller mScroller;
	private float mDownY;
	private int mPull = -1; // HEADER or FOOTER while a pull is under way

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The bar is 60 dp tall; at density 2 that is 120 px, so because travel is halved, the
		// finger must move 240 px before a release refreshes.
		mBarHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		// The negative top margin keeps the header above the top edge until scrollY goes negative.
		lp.topMargin = -mBarHeight;
		addView(buildBar(HEADER, R.drawable.ic_pulltorefresh_arrow), lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first XML child sits at index 1, after the header added in the constructor.
		mContent = getChildAt(1);
		// The content fills the view, so the footer lies just below the visible area.
		mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(buildBar(FOOTER, R.drawable.ic_pulltorefresh_arrow_up),
				new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	/**
	 * Builds the arrow, spinner and label column for one bar and stores each in the slot for
	 * which. Only the header gets the last-update line, which stays hidden until
	 * onHeaderRefreshCompleteT.
	 */
	private View buildBar(int which, int arrowRes) {
		Context c = getContext();
		LinearLayout bar = new LinearLayout(c);
		bar.setGravity(Gravity.CENTER);
		mArrow[which] = new ImageView(c);
		mArrow[which].setImageResource(arrowRes);
		bar.addView(mArrow[which]);
		mProgress[which] = new ProgressBar(c, null, android.R.attr.progressBarStyleSmall);
		bar.addView(mProgress[which]);
		LinearLayout texts = new LinearLayout(c);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(mBarHeight / 4, 0, 0, 0);
		mLabel[which] = new TextView(c);
		mLabel[which].setTextColor(Color.DKGRAY);
		texts.addView(mLabel[which]);
		if (which == HEADER) {
			mUpdate = new TextView(c);
			mUpdate.setTextColor(Color.GRAY);
			mUpdate.setVisibility(View.GONE);
			texts.addView(mUpdate);
		}
		bar.addView(texts);
		// Starts each bar in the PULL look, with the spinner hidden and the arrow upright.
		setState(which, PULL);
		return bar;
	}

	private void setState(int which, int state) {
		mState[which] = state;
		mArrow[which].setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// In RELEASE the arrow turns half a turn to signal that letting go will refresh.
		mArrow[which].setRotation(state == RELEASE ? 180 : 0);
		mProgress[which].setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mLabel[which].setText(LABELS[which][state]);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mHeaderListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mFooterListener = l;
	}

	/** Shows the header refreshing and runs the header listener, as a pull-down does. */
	public void headerRefreshing() {
		setState(HEADER, REFRESHING);
		// Scrolls until the header is fully visible; it stays there while refreshing.
		scrollSmooth(-mBarHeight);
		if (mHeaderListener != null)
			mHeaderListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		setState(FOOTER, REFRESHING);
		// This is reached only from a released pull; the footer has no public trigger.
		scrollSmooth(mBarHeight);
		if (mFooterListener != null)
			mFooterListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		// Acts only during a refresh, so a repeated or stray completion call is ignored.
		if (mState[HEADER] == REFRESHING) {
			setState(HEADER, PULL);
			scrollSmooth(0);
		}
	}

	/** As onHeaderRefreshComplete, and shows the time of this update under the label. */
	public void onHeaderRefreshCompleteT() {
		// Shows month, day, hours and minutes in the default time zone, with no year.
		String now = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		mUpdate.setText(getContext().getString(R.string.pull_to_refresh_update, now));
		mUpdate.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		if (mState[FOOTER] == REFRESHING) {
			setState(FOOTER, PULL);
			scrollSmooth(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Reset for each gesture so that a pull from an earlier gesture never carries over.
			mPull = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY());
		}
		return false;
	}

	// A pull starts past the touch slop, at the matching edge of the content, when none runs.
	private boolean startPull(float y) {
		float dy = y - mDownY;
		// Both bars are locked while either one refreshes, so only one refresh runs at a time.
		if (Math.abs(dy) < mTouchSlop || mContent == null || mState[HEADER] == REFRESHING
				|| mState[FOOTER] == REFRESHING)
			return false;
		// canScrollVertically(-1) false means the content is at its top, so a pull down there
		// opens the header; a bar without a listener is never pulled.
		if (dy > 0 && mHeaderListener != null && !mContent.canScrollVertically(-1))
			mPull = HEADER;
		else if (dy < 0 && mFooterListener != null && !mContent.canScrollVertically(1))
			mPull = FOOTER;
		else
			return false;
		// Rebases the start so the offset counts from here and the slop does not show up as a
		// jump.
		mDownY = y;
		// Stops any scroll-back still running, so the finger takes over from the current position.
		mScroller.forceFinished(true);
		// Keeps ancestors from taking the rest of this gesture.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// Reached when no child took the down, e.g. over empty space; returning true keeps the
		// move events coming.
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = -1;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves can arrive here before any pull has started when no child took the down, so
			// the start check is repeated.
			if (mPull < 0 && !startPull(ev.getY()))
				return true;
			// Half the finger's travel, as resistance.
			int off = Math.max(0, (int) ((ev.getY() - mDownY) / 2) * (mPull == HEADER ? 1 : -1));
			// Dragging 300 px down on a header pull gives off 150 and scrollY -150, which is
			// RELEASE with a 120 px bar. Moving back past the start clamps off at 0.
			scrollTo(0, mPull == HEADER ? -off : off);
			setState(mPull, off >= mBarHeight ? RELEASE : PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull < 0)
				return true;
			// A cancel, or a release before the bar is fully shown, only slides back.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mState[mPull] == RELEASE) {
				if (mPull == HEADER)
					headerRefreshing();
				else
					footerRefreshing();
			} else {
				setState(mPull, PULL);
				scrollSmooth(0);
			}
			mPull = -1;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Steps the Scroller once per frame and reposts itself until the scroll finishes; only
	 * scrollSmooth starts it.
	 */
	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	private void scrollSmooth(int y) {
		// Stops any running animation and drops a queued step first, so two animations never
		// compete for scrollY.
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// Animates from the current scrollY to y over 300 ms; callers pass -mBarHeight, 0 or
		// mBarHeight.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		postOnAnimation(mScrollStep);
	}
}
