/*
 * Lists BaseItem entries, each showing Name, Value on a RadioButton, and OffsetValue. The button
 * state and an arrow are chosen from the sign of OffsetValue. The button's inflated background is
 * captured once per new view and restored on every bind. That way a recycled row does not keep the
 * gray fill given to a zero row.
 */
package cn.com.sylenor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.BaseItem;

import java.util.List;

public class MainBaseAdapter extends BaseAdapter {
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView diff;
		public RadioButton btnVal;
		public ImageView iarr;
		/**
		 * The button's original background, saved before any bind can replace it.
		 */
		public Drawable btnBg;
	}

	private List<BaseItem> listItems;
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param list
	 */
	public MainBaseAdapter(Activity context, List<BaseItem> list) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.base_item;

		listItems = list;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public BaseItem getItem(int position) {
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

		if (convertView == null) {
			ItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			ItemView.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			ItemView.btnVal = (RadioButton) convertView
					.findViewById(R.id.btn_val);
			// Captured here, once per inflated view, before setBackgroundColor can overwrite it.
			ItemView.btnBg = ItemView.btnVal.getBackground();
			ItemView.diff = (TextView) convertView.findViewById(R.id.tv_diff);
			ItemView.iarr = (ImageView) convertView
					.findViewById(R.id.img_arrow);
			// 设置控件集到convertView
			convertView.setTag(ItemView);
		} else {
			ItemView = (ListItemView) convertView.getTag();
		}

		BaseItem Item = getItem(position);

		ItemView.title.setText(Item.Name);
		ItemView.btnVal.setText(Item.Value);
		ItemView.diff.setText(Item.OffsetValue);
		// OffsetValue must be a parseable number; Double.valueOf throws NumberFormatException
		// otherwise.
		Double diffValue = Double.valueOf(Item.OffsetValue);
		// All four states are reset first so each branch starts from the defaults, whatever the
		// recycled row showed.
		ItemView.iarr.setVisibility(View.VISIBLE);
		ItemView.btnVal.setChecked(false);
		ItemView.btnVal.setClickable(true);
		ItemView.btnVal.setBackgroundDrawable(ItemView.btnBg);
		// 比较值大小，显示相应图标
		if (diffValue < 0) {
			ItemView.btnVal.setChecked(true);
		} else if (diffValue > 0) {
			ItemView.btnVal.setClickable(false);
		} else {
			ItemView.btnVal.setBackgroundColor(Color.GRAY);
			ItemView.iarr.setVisibility(View.GONE);
		}
		return convertView;
	}

}
