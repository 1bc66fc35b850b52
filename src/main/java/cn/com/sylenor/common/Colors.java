/*
 * Opaque ARGB colour ints for list text and value changes; the leading 0xff byte is full alpha.
 */
package cn.com.sylenor.common;

public class Colors {

	// 颜色差值 增加
	public static final int DIFF_UP = 0xffdf0000;

	// 颜色差值 下降
	public static final int DIFF_DOWN = 0xff269500;

	// 颜色差值 持平
	public static final int DIFF_GREEN = 0xff00a500;

	public static final int LISTITEM_CURR = 0xff666666;

	// 列表 蓝色
	public static final int listitem_blue = 0xff1d79b7;

	public static final int LISTITEM_GREEN = 0xff1d79b7;
	// 预警通文字项的内容颜色
	public static final int YJJ_CURR = 0xff80d5e5;

}
