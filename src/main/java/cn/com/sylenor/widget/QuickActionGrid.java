/*
 * Fills the QuickActionProduct popup with a three-column grid of white, centred product names. A
 * tapped cell's position goes to onQuickActionClicked, which dismisses the popup and notifies the
 * listener.
 */
package cn.com.sylenor.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.sylenor.bean.ProductItem;

import java.util.List;

/**
 * QuickActionProduct showing the product names in a grid; a tap picks one and closes the popup.
 */
public class QuickActionGrid extends QuickActionProduct {

	public QuickActionGrid(Context context, List<ProductItem> items) {
		super(context, items);
		final int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setPadding(pad, pad, pad, pad);
		// Resource 0 is never inflated because getView builds its own TextView, and a recycled
		// convertView is reused with only its text changed.
		grid.setAdapter(new ArrayAdapter<ProductItem>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(getContext());
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setPadding(0, pad, 0, pad);
				}
				tv.setText(getItem(position).ProdName);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid's positions index the same mItems list, so getQuickAction(position)
				// returns the tapped product.
				onQuickActionClicked(position);
			}
		});
		setContentView(grid);
	}
}
