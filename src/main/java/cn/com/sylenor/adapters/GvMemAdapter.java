/*
 * Fills a grid with one cell per ProductItem, each showing its ProdName in black. The cell layout
 * is inflated only when no recycled view is passed in. Otherwise the cell's holder is read back
 * from the view's tag.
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
import cn.com.sylenor.bean.ProductItem;

import java.util.List;

/**
 * 自定义GridView适配
 * 
 */
public class GvMemAdapter extends BaseAdapter {
	/**
	 * Holds the cell's title view so recycled cells skip findViewById.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView title;
	}

	private List<ProductItem> listItems;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param mList
	 */
	public GvMemAdapter(Context context, List<ProductItem> mList) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.calalog_item;
		// The caller's list is kept by reference, so getCount follows its current size.
		listItems = mList;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public ProductItem getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView ItemView = null;

		// New cell: inflate the layout and attach a holder; recycled cell: reuse the attached
		// holder.
		if (convertView == null) {
			ItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			ItemView.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			// 设置控件集到convertView
			convertView.setTag(ItemView);
		} else {
			ItemView = (ListItemView) convertView.getTag();
		}

		ProductItem Item = getItem(position);
		ItemView.title.setText(Item.ProdName);
		// Colour is set on every bind so a reused cell never keeps a different colour.
		ItemView.title.setTextColor(Color.BLACK);
		
		return convertView;
	}
}
