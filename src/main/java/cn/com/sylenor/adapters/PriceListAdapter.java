/*
 * Binds each PriceItem's title, price and description into a row. The constructor's type either
 * selects price_list_item (when 0) or is itself used as the layout resource id. Any custom layout
 * must therefore contain tv_title, tv_price and tv_description views. getView looks these up on
 * the first inflation and caches them in the holder tag.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.PriceItem;

import java.util.List;

/**
 * 价格体系适配器
 */

public class PriceListAdapter extends BaseAdapter {
	private List<PriceItem> listItems;// 视图列表

	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	public class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView price;
		public TextView des;
	}

	public PriceListAdapter(Context context, List<PriceItem> data, int type) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		// 根据type值 选择渲染模板，非0时type即为布局资源
		switch (type) {
		case 0:
			itemViewResource = R.layout.price_list_item;
			break;
		default:
			// A nonzero type is passed straight to inflate, so a value that is not a layout id
			// fails there in getView, not in the constructor.
			itemViewResource = type;
			break;
		}
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {

		// Returns the PriceItem typed as Object, so callers cast it.
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView rowView;

		if (convertView == null) {
			rowView = new ListItemView();
			convertView = listContainer.inflate(this.itemViewResource, null);

			rowView.title = (TextView) convertView.findViewById(R.id.tv_title);
			rowView.price = (TextView) convertView.findViewById(R.id.tv_price);
			rowView.des = (TextView) convertView.findViewById(R.id.tv_description);

			// 设置控件集到convertView
			convertView.setTag(rowView);
		} else {
			rowView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		PriceItem aitem = listItems.get(position);
		rowView.title.setText(aitem.Title);
		// The title's tag holds the PriceItem so it can be recovered from the view.
		rowView.title.setTag(aitem);
		rowView.price.setText(aitem.Price);
		rowView.des.setText(aitem.Description);
		return convertView;
	}

}
