/*
 * Lists ProductItem names in rows whose layout the constructor's type chooses once: 2 picks
 * calalog_sort_item, and any other value picks calalog_item. getView fills the cached title
 * TextView and stores the ProductItem in its tag, so the product can be recovered from the view.
 * Unlike PCataLogAdapter, getItem returns the real item.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.ProductItem;

import java.util.List;

/**
 * 栏目适配器
 */
public class PTAdapter extends BaseAdapter {
	private List<ProductItem> listItems; // 视图列表

	private LayoutInflater listContainer; // 视图容器

	private int itemViewResource; // 自定义项视图源

	/**
	 * Holder for the single title view, cached in the row's tag.
	 */
	public class ListItemView { // 自定义控件集合

		public TextView title;

	}

	/**
	 * 实例化视图
	 * 
	 * @param context
	 * @param list
	 * @param type
	 */
	public PTAdapter(Context context, List<ProductItem> list, int type) {

		listItems = list;

		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

		// For example, type 2 gives calalog_sort_item, while 0, 1 or any other value gives
		// calalog_item. Both layouts need a tv_title view, which getView looks up.
		switch (type) {
		case 2:
			itemViewResource = R.layout.calalog_sort_item;
			break;
		default:
			itemViewResource = R.layout.calalog_item;
			break;
		}
	}

	public int getCount() {
		return listItems.size();
	}

	public ProductItem getItem(int position) {
		return listItems.get(position);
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
		ProductItem item = listItems.get(position);

		rowView.title.setText(item.ProdName);
		// The tag carries the ProductItem so the item can be read back from the title view.
		rowView.title.setTag(item);

		return convertView;
	}

}
