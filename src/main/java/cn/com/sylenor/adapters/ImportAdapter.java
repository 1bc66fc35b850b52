/*
 * Shows string rows as a simple table. Position 0 is drawn with a header layout and white text.
 * Every later row uses the item layout, and even positions get a light gray background. Each call
 * inflates a fresh row and adds one new TextView per cell, so convertView is never reused.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sylenor.R;

import java.util.List;

public class ImportAdapter extends ArrayAdapter<List<String>> {
	private LayoutInflater _layoutInflater;
	
	public ImportAdapter(Context context, List<List<String>> objects) {
		super(context, 0, objects);
		_layoutInflater = LayoutInflater.from(context);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup layout = null;
		// 第一行为表头，其余为隔行变色的数据行
		if(position == 0){
			 layout = (ViewGroup)_layoutInflater.inflate(R.layout.title_list_header, null);
		}else{
			 layout = (ViewGroup)_layoutInflater.inflate(R.layout.title_list_item, null);
			 // Positions 2, 4, 6… are shaded; odd positions keep the layout's own background.
			 if(position%2==0){
				layout.setBackgroundColor(Color.LTGRAY);
			 }
		}
		
		List<String> cells = getItem(position);
		for (int i = 0; i < cells.size(); i++) {
			TextView tv = new TextView(this.getContext());
			tv.setText(cells.get(i));
			if(position == 0){
				tv.setTextColor(Color.WHITE);
			}else{
				tv.setTextColor(0xff010101);
			}
			// The first column gets weight 2 and every other column weight 3.
			int weight = (i==0)?2:3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
					weight);
			tv.setLayoutParams(layoutParams);
			layout.addView(tv);
		}
		return layout;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
