/*
 * Binds a list of NewsItem objects to rows inflated from news_digest_item, showing title, time,
 * author and a content digest. getView reuses a recycled row through the ListItemView holder
 * stored in the view's tag, so findViewById runs only when a row is first inflated. Every branch
 * sets each view's text, color or visibility, because a recycled row still carries the previous
 * item's state. The adapter keeps the caller's list by reference rather than copying it.
 */
package cn.com.sylenor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.common.StringUtils;

import java.util.List;

/**
 * 新闻适配器
 */
public class NewsScKxAdapter extends BaseAdapter {
	private List<NewsItem> listItems;// 视图列表
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * Holder for the four TextViews, cached in the row's tag so recycled rows skip the lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView date;
		public TextView author;
		public TextView content;
	}

	public NewsScKxAdapter(Activity context, List<NewsItem> data) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.news_digest_item;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public NewsItem getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		// Every position reports 0; ids are not used to tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView rowView;

		if (convertView == null) {
			rowView = new ListItemView();
			convertView = listContainer.inflate(this.itemViewResource, null);

			rowView.title = (TextView) convertView.findViewById(R.id.tv_title);
			rowView.date = (TextView) convertView.findViewById(R.id.tv_time);
			rowView.author = (TextView) convertView.findViewById(R.id.tv_author);
			rowView.content = (TextView) convertView.findViewById(R.id.tv_content);

			// 设置控件集到convertView
			convertView.setTag(rowView);
		} else {
			rowView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		NewsItem aitem = getItem(position);
		rowView.title.setText(aitem.Title);
		// The NewsItem is stored on the title view's tag so it can be read back from that view.
		rowView.title.setTag(aitem);

		rowView.date.setText(aitem.Time);

		// 仅有时分（HH:mm）的时间标红显示
		 if(aitem.Time != null && aitem.Time.length() == 5 && aitem.Time.contains(":")){
			 // Reached only for 5-character values containing a colon, e.g. "09:30"; "12345" has
			 // no colon and falls to black.
			 rowView.date.setTextColor(Color.RED);
		 }else{
			 // Resetting to black is needed because a recycled row may still be red from an
			 // earlier item.
			 rowView.date.setTextColor(Color.BLACK);
		 }

		// getAuth turns a null Auth into "", so this equals call cannot throw; an empty author
		// clears the text left by a recycled row.
		if((!aitem.getAuth().equals(""))){
			rowView.author.setText("作者："+aitem.getAuth());
		}else{
			rowView.author.setText("");
		}
		// Null or empty content sets the view to GONE so it takes no space; VISIBLE is set again
		// because a recycled row may have been hidden.
		if (aitem.Content != null && !aitem.Content.equals("")) {
			// The digest is StringUtils.CutWord applied to the content with a limit of 300.
			String digest = StringUtils.CutWord(aitem.Content, 300);
			rowView.content.setVisibility(View.VISIBLE);
			rowView.content.setText(digest);
		}else{
			rowView.content.setVisibility(View.GONE);
		}
		return convertView;
	}

}
