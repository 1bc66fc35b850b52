/*
 * Shows rows of four string cells: title, price, difference and time. The rows sit in a flat list
 * and none of them is enabled. The parsed sign of the difference picks its badge. Positive shows
 * the up drawable with white text, negative shows the down drawable with white text, and zero
 * clears the background and uses black text. Views are recycled through a holder kept in the
 * view's tag.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.common.StringUtils;

import java.util.List;

public class IndexAdapter extends ArrayAdapter<List<String>> {
	public class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView time;
		public TextView diff;
		public TextView price;
	}
	private LayoutInflater inflater; // 视图容器
	public IndexAdapter(Context context,
			List<List<String>> data) {
		// Resource id 0 is unused because getView inflates its own layout.
		super(context, 0, data);
		inflater = LayoutInflater.from(context); // 创建视图容器并设置上下文
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.data_index_list_item, null);
			// 获取控件对象
			listItemView.time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			listItemView.diff = (TextView) convertView
					.findViewById(R.id.tv_diff);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		try {
		List<String> item = getItem(position);
		// The parsed value only drives the badge; the diff text shown is the raw third cell.
		// Example: "0.00" parses to zero and shows plain black text.
		double diffValue = StringUtils.toDouble(item.get(2));
		listItemView.title.setText(item.get(0));
		listItemView.price.setText(item.get(1));
		listItemView.diff.setText(item.get(2));
		listItemView.time.setText(item.get(3));
		if (diffValue > 0) {
			listItemView.diff.setBackgroundResource(R.drawable.diff_up);
			listItemView.diff.setTextColor(Color.WHITE);
		} else if (diffValue < 0) {
			listItemView.diff.setBackgroundResource(R.drawable.diff_down);
			listItemView.diff.setTextColor(Color.WHITE);
		} else {
			// Resource 0 removes a badge left on a recycled row.
			listItemView.diff.setBackgroundResource(0);
			listItemView.diff.setTextColor(Color.BLACK);
		}
		}catch (Exception e) {
		}
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
