/*
 * Lenient string checks and conversions: null input is tolerated, and a failed conversion gives
 * false or 0 instead of throwing.
 */
package cn.com.sylenor.common;

import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {
	/**
	 * Anchored: exactly 11 digits, the first being 1, with nothing before or after.
	 */
	private final static Pattern mobile = Pattern.compile("^1\\d{10}$");

	/**
	 * 判断字符串是否为空: null or ""
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 字符串转布尔值
	 */
	public static boolean toBool(String b) {
		// Only "true", in any case, counts; "1" or "yes" give false.
		return b != null && Boolean.parseBoolean(b.trim());
	}

	/**
	 * 字符串转整数, 0 when it is not a number
	 */
	public static int toInt(String str) {
		try {
			// A null str throws at trim and is caught, so it gives 0, as do "1.5" and "abc"; a
			// real 0 and a failure look the same.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 字符串转双精度, 0 when it is not a number
	 */
	public static double toDouble(String str) {
		try {
			// As in toInt, null or unparsable input gives 0.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 判断是不是手机号码: 11 digits starting with 1
	 */
	public static boolean isMobile(String tel) {
		return tel != null && mobile.matcher(tel.trim()).matches();
	}

	/**
	 * 截取摘要: at most max characters, "..." added when cut
	 */
	public static String CutWord(String s, int max) {
		if (s == null) {
			return "";
		}
		s = s.trim();
		if (s.length() <= max) {
			return s;
		}
		// The result can be max+3 long after trimming: CutWord("abcdef", 4) gives "abcd...".
		return s.substring(0, max) + "...";
	}

	/**
	 * 栏目标题
	 */
	public static String getAppName(int appId) {
		// Ids outside the listed ones get the generic column title.
		switch (appId) {
		case 1:
			return "快讯";
		case 2:
			return "价格";
		case 3:
			return "走势图";
		case 4:
			return "评论";
		case 5:
			return "利润";
		case 6:
			return "产业运行";
		case 7:
			return "每日财经";
		case 8:
			return "进出口";
		case 100:
			return "热点";
		default:
			return "资讯";
		}
	}
}
