/*
 * Turns a flat table of string rows into groups and children for an expandable list. The
 * constructor does the split once. A row whose fourth cell is empty starts a group titled by its
 * first cell, and each later row becomes a child of that group. groupData and childData therefore
 * share indexes. Child views show four cells and mark the price with an arrow and colour chosen by
 * the sign of the third cell. Group views show the title, the child count and an icon that follows
 * the expanded state.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExAdapter extends BaseExpandableListAdapter {
	/**
	 * Group titles, one per header row; index i here matches index i in childData.
	 */
	private List<String> groupData = new ArrayList<>();
	/**
	 * For each group, its child rows, each kept as the whole source row.
	 */
	private List<List<List<String>>> childData = new ArrayList<List<List<String>>>();
	private Context mContext;

	public ExAdapter(Context context, List<List<String>> list) {

		mContext = context;
		if (list != null) {
			// Rows that come before the first header go into this list, but it is never added
			// because no group exists yet, so those rows are dropped.
			List<List<String>> childitem = new ArrayList<List<String>>();
			// 第4列为空的行是分组标题，其后的行归入该组
			for (List<String> li : list) {
				// Every row needs at least four cells or get(3) throws. Example: rows
				// [A,"","",""], [x,1,2,t], [B,"","",""] give group A with child x and group B with
				// no children.
				if (li.get(3).equals("")) {
					// The previous group's children are stored only when a new header arrives and
					// a group already exists.
					if (groupData.size() > 0) {
						childData.add(childitem);
					}
					groupData.add(li.get(0).toString());
					childitem = new ArrayList<List<String>>();
				} else {
					childitem.add(li);
				}
			}
			// Stores the last group's children; without this the final group would have no
			// childData entry.
			if (groupData.size() > 0) {
				childData.add(childitem);
			}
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
	public Object getGroup(int groupPosition) {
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
		// The views are inflated and looked up only for a new view; a recycled view brings its
		// holder back through its tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.data_index_list_item, null);

			listItemView.time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemView.price = (TextView) convertView
					.findViewById(R.id.tv_price);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			listItemView.diff = (TextView) convertView
					.findViewById(R.id.tv_diff);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		try {
			List<String> item = getChild(groupPosition, childPosition);

			// Only the sign of the parsed third cell decides the price styling; the text shown is
			// always the raw cell. Example: cells [x, 12.5, -0.3, t] show "↓12.5" in the fixed
			// down colour.
			double diffValue = StringUtils.toDouble(item.get(2));
			listItemView.title.setText(item.get(0));
			listItemView.diff.setText(item.get(2));
			listItemView.time.setText(item.get(3));
			if (diffValue > 0) {
				listItemView.price.setText("↑" + item.get(1));
				listItemView.price.setTextColor(Color.RED);
			} else if (diffValue < 0) {
				listItemView.price.setText("↓" + item.get(1));
				listItemView.price.setTextColor(0xFF00A500);
			} else {
				listItemView.price.setText(item.get(1));
				listItemView.price.setTextColor(Color.BLACK);
			}
		} catch (Exception e) {

		}
		return convertView;
	}

	public class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView time;
		public TextView diff;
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

		title.setText(getGroup(groupPosition).toString());
		TextView count = (TextView) convertView.findViewById(R.id.content_002);
		// Shows the group's child count followed by "条".
		count.setText(String.valueOf(getChildrenCount(groupPosition)) + "条");

		ImageView icon = (ImageView) convertView.findViewById(R.id.tubiao);
		// Swaps the icon drawable on each bind so recycled headers show the current state.
		if (isExpanded)
			icon.setBackgroundResource(R.drawable.btn_browser2);
		else
			icon.setBackgroundResource(R.drawable.btn_browser);
		return convertView;
	}
}
