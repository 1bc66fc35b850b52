/*
 * PopupWindow around a content view that must contain btn_menu_share and btn_menu_scan; clicks on
 * both go to the one listener given.
 */
package cn.com.sylenor.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.sylenor.R;

/**
 * 弹出菜单：the given content, full width at the bottom, with its share and scan buttons sent to
 * itemsOnClick.
 */
public class PopWin extends PopupWindow {

	public PopWin(View contentView, Activity context, View.OnClickListener itemsOnClick) {
		// Full width and only as tall as its content; where it appears is left to whoever shows
		// it.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.btn_menu_share).setOnClickListener(itemsOnClick);
		contentView.findViewById(R.id.btn_menu_scan).setOnClickListener(itemsOnClick);
		// A background lets a touch outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
	}
}
