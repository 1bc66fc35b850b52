/*
 * Renders each ChildItem as a group: a button showing the group Name and a GridView listing its
 * childProduct entries through a new PCataLogAdapter. The context is kept so that nested adapter
 * can be built for each row. Rows reuse the holder from the view's tag. Each getView call builds
 * and sets a new inner adapter, so the grid always reflects the item at that position, even on a
 * recycled row.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.ChildItem;

import java.util.List;

/**
 * 栏目适配器
 */
public class PCataLogAdapter2 extends BaseAdapter {

	private List<ChildItem> listItems; // 视图列表

	private LayoutInflater listContainer; // 视图容器

	private int itemViewResource; // 自定义项视图源
	/**
	 * Kept only for building the nested PCataLogAdapter in getView.
	 */
	private Context mContext;

	static class ListItemView { // 自定义控件集合
		public Button btn_catalog;
		public GridView gv_list;
		public RelativeLayout rl_list;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param list
	 */
	public PCataLogAdapter2(Context context, List<ChildItem> list) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.product_catalog_item;
		this.listItems = list;
		this.mContext=context;
	}

	public int getCount() {
		return listItems.size();
	}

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
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			rowView = new ListItemView();
			// 获取控件对象
			rowView.btn_catalog = (Button) convertView.findViewById(R.id.btn_catalog);
			// 设置控件集到convertView
			rowView.gv_list = (GridView) convertView.findViewById(R.id.gv_list);
			rowView.rl_list = (RelativeLayout) convertView.findViewById(R.id.rl_list);
			convertView.setTag(rowView);
		} else {
			rowView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		ChildItem item = listItems.get(position);

		rowView.btn_catalog.setText(item.Name);
		// A new inner adapter is built on every call; keeping the grid's old adapter would show
		// the previous group's children in a recycled row. childProduct must be non-null, since
		// the inner adapter calls size() on it.
		PCataLogAdapter adapter=new PCataLogAdapter(mContext, item.childProduct);
		
		rowView.gv_list.setAdapter(adapter);
		return convertView;
	}

}
