/*
 * PopupWindow base for product pickers. It fixes full width, content height, a dark translucent
 * background and outside-touch dismissal, and keeps the product list for position lookups. A
 * subclass supplies the content view and calls onQuickActionClicked with a list position, which
 * dismisses the popup first and then reports to the listener.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.sylenor.bean.ProductItem;

import java.util.List;

/**
 * 产品选择弹出框，shown under an anchor; subclasses lay out the products and report a pick
 * through onQuickActionClicked.
 */
public class QuickActionProduct extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionProduct widget, int position);
	}

	protected final List<ProductItem> mItems;
	private OnQuickActionClickListener mListener;

	public QuickActionProduct(Context context, List<ProductItem> items) {
		super(context);
		mItems = items;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xEE333333));
		setOutsideTouchable(true);
		// Focusable, so the popup takes the back key and input focus while shown.
		setFocusable(true);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener l) {
		mListener = l;
	}

	public ProductItem getQuickAction(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return mItems.get(position);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	protected void onQuickActionClicked(int position) {
		dismiss();
		if (mListener != null)
			mListener.onQuickActionClicked(this, position);
	}
}
