/*
 * Feeds an expandable list with one group per ProductItem and that item's data rows as its
 * children. The constructor keeps the given list and copies each item's data reference into
 * childData in the same order, so group and child indexes line up. Child views show the second and
 * third cells. They highlight a row when its third cell equals the current month, which is
 * formatted as yyyy/MM once when the adapter is built. Group views show the product name and the
 * expand icon, and the count field is hidden.
 */
package cn.com.sylenor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.ProductItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ExYjjAdapter extends BaseExpandableListAdapter {
	/**
	 * Current month as "yyyy/MM", fixed at construction; an adapter kept alive past the month end
	 * still highlights the old month.
	 */
	private String mDate;
	/**
	 * This initial list is replaced by the constructor's argument.
	 */
	private List<ProductItem> groupData = new ArrayList<>();
	private List<List<List<String>>> childData = new ArrayList<List<List<String>>>();
	private Context mContext;
	private LayoutInflater _layoutInflater;

	public ExYjjAdapter(Context context,
			List<ProductItem> list) {
		mContext = context;
		mDate = new SimpleDateFormat("yyyy/MM").format(new Date());
		_layoutInflater = LayoutInflater.from(context);
		// The caller's list is held as is, and it must not be null because the loop below reads
		// its size.
		groupData = list;

		// childData holds each item's own data list, so changes to an item's rows show up in its
		// children.
		for (int i = 0; i < list.size(); i++) {
			childData.add(list.get(i).data);
		}

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public List<String> getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public ProductItem getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return groupData.size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = _layoutInflater.inflate(R.layout.data_yjj_list_item,
					null);

			listItemView.time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Each child row needs at least three cells; only the second and third are displayed.
		List<String> item = getChild(groupPosition, childPosition);
		// 当月数据高亮显示
		if(item.get(2).equals(mDate)){
			listItemView.price.setTextColor(0xff80d5e5);
			listItemView.time.setTextColor(0xff80d5e5);
		}else{
			listItemView.price.setTextColor(Color.BLACK);
			listItemView.time.setTextColor(Color.BLACK);
		}
		listItemView.price.setText(item.get(1));
		listItemView.time.setText(item.get(2));
		return convertView;
	}

	public class ListItemView { // 自定义控件集合
		public TextView time;
		public TextView price;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.data_index_listview, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.content_001);

		title.setText(getGroup(groupPosition).ProdName);
		TextView count = (TextView) convertView.findViewById(R.id.content_002);
		count.setText(String.valueOf(getChildrenCount(groupPosition)) + "条");
		// The count text is still filled in but the view is hidden for these groups.
		count.setVisibility(View.GONE);
		ImageView icon = (ImageView) convertView.findViewById(R.id.tubiao);
		if (isExpanded)
			icon.setBackgroundResource(R.drawable.btn_browser2);
		else
			icon.setBackgroundResource(R.drawable.btn_browser);
		return convertView;
	}
}
