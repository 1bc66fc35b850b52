/*
 * Lists NewsItem entries with title and time, plus a bracketed category when the list type is 1.
 * The constructor's resource argument acts as the list type. Values 0, 1 and 2 select built-in
 * layouts, and any other value is used directly as a layout id. Each bind colours the time red
 * when it is a short clock-style value. It also greys the title when ReadState marks the item's
 * NewsId as read.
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
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.utils.ReadState;

import java.util.List;

/**
 * 自定义ListView适配
 * 
 */
public class NewsListAdapter extends BaseAdapter {
	public class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView time;
		public TextView category;
	}

	private LayoutInflater listContainer; // 视图容器
	private Context mContext;
	private int itemViewResource; // 自定义项视图源
	private List<NewsItem> listItems;
	/**
	 * Kept after construction only to decide whether the category is filled in.
	 */
	private int mResource = 0;// 列表类型，1时显示分类

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public NewsListAdapter(Context context, List<NewsItem> data, int resource) {
		this.mContext = context;
		mResource = resource;
		listItems = data;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		switch (resource) {
		case 0:
			itemViewResource = R.layout.news_list_item;
			break;
		case 1:
			itemViewResource = R.layout.finance_list_item;
			break;
		case 2:// 收藏
			itemViewResource = R.layout.fav_list_item;
			break;
		default:
			// Any other value is treated as a layout resource id itself.
			itemViewResource = resource;
		}
	}

	@Override
	public int getCount() {
		// The data list must not be null.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = listContainer.inflate(itemViewResource, null);

			// 获取控件对象
			ItemView.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			ItemView.time = (TextView) convertView.findViewById(R.id.tv_time);
			// Looked up in every layout but written to only when mResource is 1.
			ItemView.category = (TextView) convertView
					.findViewById(R.id.tv_category);
			// 设置控件集到convertView
			convertView.setTag(ItemView);
		} else {
			ItemView = (ListItemView) convertView.getTag();
		}

		// Items are read straight from the list here rather than through getItem.
		NewsItem Item = listItems.get(position);
		ItemView.title.setText(Item.Title);
		// The NewsItem is attached to the title view as its tag.
		ItemView.title.setTag(Item);
		ItemView.time.setText(Item.Time);
		// A value of five characters or fewer that contains a colon, such as "9:05", is red;
		// longer values are gray even with a colon.
		if (Item.Time.contains(":") && Item.Time.length() < 6) {
			ItemView.time.setTextColor(Color.RED);
		} else {
			ItemView.time.setTextColor(Color.GRAY);
		}
		// For other types the category view is left untouched.
		if (mResource == 1) {
			ItemView.category.setText("[" + Item.Category + "]");
		}

		// 判断为已读或未读
		if (ReadState.getInstance(mContext).getState(Item.NewsId)) {
			ItemView.title.setTextColor(mContext.getResources().getColor(R.color.gray));
		} else {
			ItemView.title.setTextColor(mContext.getResources().getColor(R.color.text));
		}

		return convertView;
	}
}
