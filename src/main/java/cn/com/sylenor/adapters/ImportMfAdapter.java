/*
 * Shows each ImportMfItem as a row with its List_Title and Time. The row layout is inflated only
 * when no recycled view is given, and the holder travels in the view's tag. ArrayAdapter keeps the
 * list and provides getItem and the count.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.ImportMfItem;

import java.util.List;

/**
 * 自定义ListView适配
 * 
 */
public class ImportMfAdapter extends ArrayAdapter<ImportMfItem> {
	public class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView time;
	}

	private LayoutInflater mLayoutInflater; // 视图容器

	public ImportMfAdapter(Context context, List<ImportMfItem> data) {
		// Resource id 0 is passed because getView below inflates its own layout.
		super(context, 0, data);
		this.mLayoutInflater = LayoutInflater.from(context); // 创建视图容器并设置上下文
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = mLayoutInflater.inflate(R.layout.import_mf_list_item,
					null);
			// 获取控件对象
			listItemView.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			listItemView.time = (TextView) convertView
					.findViewById(R.id.tv_time);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled view must have been built by this adapter, or the tag cast fails.
			listItemView = (ListItemView) convertView.getTag();
		}
		ImportMfItem item = getItem(position);
		// Both fields are set on every bind, overwriting the recycled row's text.
		listItemView.time.setText(item.Time);
		listItemView.title.setText(item.List_Title);
		return convertView;
	}
}
