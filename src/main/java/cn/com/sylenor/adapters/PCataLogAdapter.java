/*
 * Shows the Name of each BaseItem in a single-TextView row from calalog_item. Titles whose RssFlag
 * is 1 are colored blue and all others black. Rows reuse the ListItemView holder kept in the
 * view's tag. getItem returns null and getItemId returns 0, so items have to be read from the list
 * itself rather than through the adapter.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.BaseItem;

import java.util.List;

/**
 * 栏目适配器
 */
public class PCataLogAdapter extends BaseAdapter {

	private List<BaseItem> listItems; // 视图列表

	private LayoutInflater listContainer; // 视图容器

	private int itemViewResource; // 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView title;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param list
	 */
	public PCataLogAdapter(Context context, List<BaseItem> list) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.calalog_item;
		this.listItems = list;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null for every position; getView reads listItems directly instead.
	 */
	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView rowView;

		if (convertView == null) {
			rowView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			rowView.title = (TextView) convertView.findViewById(R.id.tv_title);

			// 设置控件集到convertView
			convertView.setTag(rowView);
		} else {
			rowView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		BaseItem item = listItems.get(position);

		rowView.title.setText(item.Name);
		// Black is set before the RssFlag test so a recycled row that was blue does not keep that
		// color for an unflagged item.
		rowView.title.setTextColor(Color.BLACK);
		if (item.RssFlag == 1) {
			// Opaque ARGB blue (alpha 0xFF) only for RssFlag 1; any other value, such as 0 or 2,
			// stays black.
			rowView.title.setTextColor(0xFF1D79B7);
		}
		return convertView;
	}

}
