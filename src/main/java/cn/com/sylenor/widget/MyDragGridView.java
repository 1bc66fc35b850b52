/*
 * GridView that turns a long press into a drag. The long-press listener records the cell and its
 * position and lifts it visually. From then on, onInterceptTouchEvent claims the gesture and
 * onTouchEvent moves the cell by the finger's offset from where it went down. On up or cancel the
 * cell is restored, the grid gets a synthetic cancel, and DropListener.drop(from, to) fires only
 * for an up over a different, valid cell.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的 GridView：a long press picks a cell up, the cell follows the finger, and the
 * release reports where it was dropped.
 */
public class MyDragGridView extends GridView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private View mDragView;
	private int mFrom;
	/**
	 * These hold the finger's position at ACTION_DOWN; move offsets are measured from it, so a
	 * drag starts with the cell at zero translation.
	 */
	private float mDownX, mDownY;

	public MyDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				mFrom = position;
				mDragView = v;
				v.setTranslationZ(10);
				v.setAlpha(0.7f);
				v.setScaleX(1.1f);
				v.setScaleY(1.1f);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		// Once a cell is lifted, every event is taken from the children so the drag keeps
		// receiving moves.
		return mDragView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		// Until a long press, the grid scrolls and clicks as normal.
		if (mDragView == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.setTranslationX(ev.getX() - mDownX);
			mDragView.setTranslationY(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View v = mDragView;
			mDragView = null;
			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setTranslationZ(0);
			v.setAlpha(1f);
			v.setScaleX(1f);
			v.setScaleY(1f);
			// The cell is back in place, so the point finds the cell under the finger.
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Lets the grid clear its own pressed and long-press state.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// A cancel ends the drag without a drop, and dropping on the starting cell counts as
			// no move.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != mFrom
					&& mDropListener != null)
				mDropListener.drop(mFrom, to);
			break;
		}
		return true;
	}
}
