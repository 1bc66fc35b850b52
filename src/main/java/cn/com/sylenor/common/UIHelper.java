/*
 * Collects UI helpers the screens share: toasts, intents to the article, browser and login pages,
 * styled radio buttons for menus, and HTML wrapping for the article and chart WebViews. Several
 * helpers read or change AppContext state: initMyCppx stores the login reply's flags, service
 * number and product data, and ProductSort reads that data back to order a page's products and
 * clears the page's change flag. Article pages go through FilterHtml and then GetMHtm, and their
 * tap script works only after addWebImageShow registers the bridge under JS_IMAGE_LISTENER.
 */
package cn.com.sylenor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.LoginResult;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.PicItem;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.ui.BrowserActivity;
import cn.com.sylenor.ui.DataHq;
import cn.com.sylenor.ui.Login;
import cn.com.sylenor.ui.NewsDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {
	/** The name the article pages call the image listener by (see GetMHtm). */
	private final static String JS_IMAGE_LISTENER = "mWebViewImageListener";

	/**
	 * Caps images at the viewport width, so wide pictures shrink instead of forcing sideways
	 * scrolling.
	 */
	private final static String WEB_STYLE = "<style>body{margin:8px;line-height:1.6;word-wrap:break-word;color:#333333;}"
			+ "img{max-width:100%;height:auto;}</style>";

	/**
	 * On load, gives every img a click handler that passes its src to onImageClick when the bridge
	 * object exists; pages without the bridge simply ignore taps.
	 */
	private final static String WEB_SCRIPT = "<script type=\"text/javascript\">window.onload=function(){"
			+ "var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){"
			+ "imgs[i].onclick=function(){if(window." + JS_IMAGE_LISTENER + ")"
			+ JS_IMAGE_LISTENER + ".onImageClick(this.src);};}};</script>";

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLongMsg(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 返回内容为空
	 */
	public static void ToastIsNull(Context cont) {
		ToastMessage(cont, R.string.json_parser_null);
	}

	/**
	 * 联系客服: the dialer with the service number filled in
	 */
	public static void ContactUs(Activity activity) {
		AppContext ac = (AppContext) activity.getApplication();
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ac.SER_TEL)));
	}

	/**
	 * 订阅状态与我的产品: keeps the reply's subscription flags, service number and product lists
	 */
	public static void initMyCppx(LoginResult data, AppContext ac) {
		// The flags are copied on every call, while the service number and product data are kept
		// only when present, so a reply without them leaves the stored values alone.
		ac.AC_SQRss = data.SQRss;
		ac.AC_FXRss = data.FXRss;
		if (data.ServiceTel != null) {
			// Stored in the config file as well as in memory, so it survives a restart.
			ac.setProperty("user.ServiceTel", data.ServiceTel);
			ac.SER_TEL = data.ServiceTel;
		}
		if (data.ProductList != null && data.ProductList.size() > 0) {
			ac.setMyCppx(data);
		}
	}

	/**
	 * 缓存数据是否已过期: true for a cached result older than the given minutes or undated
	 */
	public static boolean Diff_Mi(int minutes, Date retTime, boolean isCache) {
		if (!isCache) {
			return false;
		}
		// minutes * 60000L is computed in long: 30 minutes is 1,800,000 ms, so a cached result
		// fetched 31 minutes ago counts as expired.
		return retTime == null || System.currentTimeMillis() - retTime.getTime() > minutes * 60000L;
	}

	/**
	 * 页面的产品列表 from the stored product order; 1 快讯, 2 价格, 3 月均价, 4 走势图, 5 评论,
	 * 6 利润, 7 产业运行, 8 进出口, in the order of the user's products (ProductList), the others
	 * after them. The page has now taken the current list, so its change flag is cleared.
	 */
	public static List<ProductItem> ProductSort(AppContext ac, int pageType) {
		List<ProductItem> list = null;
		// With no stored product data, the page gets an empty list.
		LoginResult data = ac.MyCppx(false);
		if (data != null) {
			// Any other pageType leaves list null, which also ends as an empty list.
			switch (pageType) {
			case 1:
				list = data.KXProductList;
				break;
			case 2:
				list = data.HQProductList;
				break;
			case 3:
				list = data.YJJProductList;
				break;
			case 4:
				list = data.ZSTProductList;
				break;
			case 5:
				list = data.XHProductList;
				break;
			case 6:
				list = data.LRProductList;
				break;
			case 7:
				list = data.CXProductList;
				break;
			case 8:
				list = data.JCKProductList;
				break;
			}
			// Collections.sort reorders the list object taken from data itself, not a copy.
			if (list != null && data.ProductList != null) {
				final List<String> order = new ArrayList<String>();
				for (ProductItem p : data.ProductList)
					order.add(p.ProdId);
				// The sort is stable, and every product missing from ProductList shares rank
				// order.size(), so those products follow the ranked ones in their stored order;
				// with order [B, A], the list [A, C, B] becomes [B, A, C].
				Collections.sort(list, new Comparator<ProductItem>() {
					public int compare(ProductItem a, ProductItem b) {
						return rank(order, a.ProdId) - rank(order, b.ProdId);
					}
				});
			}
		}
		// Runs even without data, so every call clears the flag.
		ac.SetPageStateChange(pageType, false);
		return list == null ? new ArrayList<ProductItem>() : list;
	}

	private static int rank(List<String> order, String prodId) {
		int i = order.indexOf(prodId);
		// An unknown id ranks one past every known index.
		return i < 0 ? order.size() : i;
	}

	/**
	 * 菜单按钮: 1 product strip, 2 sub-product, 10 chart tab, 11 trend/profit tab. No id: the
	 * RadioGroup gives it one.
	 */
	public static RadioButton GetRBtn(Activity activity, int type) {
		RadioButton rbt = new RadioButton(activity);
		// The padding values below are in dp and are multiplied by density: 14 dp at density 2
		// gives 28 px.
		float dp = activity.getResources().getDisplayMetrics().density;
		int normalBg, checkedBg, normalText;
		int h, v;
		float size;
		switch (type) {
		case 1:
			normalBg = 0xFFEFEFEF;
			checkedBg = 0xFF1F6FB5;
			normalText = 0xFF333333;
			h = 14;
			v = 8;
			size = 16;
			break;
		case 10:
		case 11:
			normalBg = 0xFFE0E0E0;
			checkedBg = 0xFF1F6FB5;
			normalText = 0xFF333333;
			h = 6;
			v = 8;
			size = 14;
			break;
		default:
			normalBg = 0xFFF2F2F2;
			checkedBg = 0xFFE8731C;
			normalText = 0xFF555555;
			h = 10;
			v = 5;
			size = 14;
			break;
		}
		// An empty StateListDrawable removes the radio circle, so only the text and background
		// show.
		rbt.setButtonDrawable(new StateListDrawable());
		rbt.setGravity(Gravity.CENTER);
		rbt.setSingleLine(true);
		rbt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		rbt.setPadding((int) (h * dp), (int) (v * dp), (int) (h * dp), (int) (v * dp));
		// The checked entry comes first because a state list takes the first match, and the empty
		// state set matches everything; the background list below follows the same order.
		rbt.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
				new int[] { Color.WHITE, normalText }));
		StateListDrawable bg = new StateListDrawable();
		GradientDrawable checked = new GradientDrawable();
		checked.setColor(checkedBg);
		checked.setCornerRadius(4 * dp);
		bg.addState(new int[] { android.R.attr.state_checked }, checked);
		bg.addState(new int[] {}, new ColorDrawable(normalBg));
		rbt.setBackgroundDrawable(bg);
		return rbt;
	}

	/**
	 * 新闻详情
	 */
	public static void showNewsDetail(Activity activity, NewsItem item) {
		Intent intent = new Intent(activity, NewsDetail.class);
		intent.putExtra("news_id", item.NewsId);
		intent.putExtra("app_id", item.AppId);
		activity.startActivity(intent);
	}

	/**
	 * 广告: the article when the picture names one, else the picture's page
	 */
	public static void showAD(Activity activity, PicItem item) {
		Intent intent;
		// A positive news id opens the article; 0 or below opens the picture's URL in the browser
		// page.
		if (item.getNewsId() > 0) {
			intent = new Intent(activity, NewsDetail.class);
			intent.putExtra("news_id", item.NewsId);
			intent.putExtra("app_id", item.AppId);
		} else {
			intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", item.Url);
			intent.putExtra("title", item.Title);
		}
		activity.startActivity(intent);
	}

	/**
	 * 是否登录: true when logged in; otherwise opens the login page (which returns to the price
	 * page when asked from there) and gives false
	 */
	public static boolean showLogin(Activity activity) {
		if (((AppContext) activity.getApplication()).isLogin()) {
			return true;
		}
		Intent intent = new Intent(activity, Login.class);
		if (activity instanceof DataHq) {
			intent.putExtra("LOGINTYPE", Login.LOGIN_DATA_PRICE);
		}
		activity.startActivity(intent);
		return false;
	}

	/**
	 * 文章正文: without its pictures when the "load article images" setting is off
	 */
	public static String FilterHtml(Activity activity, String html) {
		if (html == null) {
			return "";
		}
		if (!((AppContext) activity.getApplication()).isLoadImage()) {
			// (?i) catches upper-case tags too; each tag from "<img" up to its first ">" is
			// removed.
			html = html.replaceAll("(?is)<img[^>]*>", "");
		}
		return html;
	}

	/**
	 * 文章页面: the body in a whole page whose pictures fit the width and open when tapped
	 */
	public static String GetMHtm(String body) {
		// Declares UTF-8 and a device-width viewport, so the body is not laid out at desktop
		// width.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ WEB_STYLE + WEB_SCRIPT + "</head><body>" + (body == null ? "" : body)
				+ "</body></html>";
	}

	/**
	 * 点击文章图片: the picture opens in the app's browser page
	 */
	public static void addWebImageShow(final Activity activity, WebView webView) {
		// JavaScript must be on for WEB_SCRIPT to run and reach the bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new OnWebViewImageListener() {
			// Page script can call the method only with this annotation on API 17 and later.
			@JavascriptInterface
			@Override
			public void onImageClick(final String imageUrl) {
				if (StringUtils.isEmpty(imageUrl)) {
					return;
				}
				// Bridge calls arrive on a WebView background thread, so the activity start is
				// moved to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity, BrowserActivity.class);
						intent.putExtra("url", imageUrl);
						intent.putExtra("title", "图片");
						activity.startActivity(intent);
					}
				});
			}
		}, JS_IMAGE_LISTENER);
	}

	/**
	 * 横屏图表: the chart page with its heights fitted to the landscape view
	 */
	@SuppressWarnings("deprecation")
	public static void fullChart(Activity activity, String html, WebView webView) {
		if (html == null) {
			return;
		}
		int height = webView.getHeight();
		// Before layout the view reports height 0, so the screen height is used instead.
		if (height <= 0) {
			height = activity.getResources().getDisplayMetrics().heightPixels;
		}
		float scale = webView.getScale();
		if (scale <= 0) {
			scale = activity.getResources().getDisplayMetrics().density;
		}
		// Every "height:" followed by digits becomes 96% of the view height in CSS pixels, and any
		// unit after the digits is kept: a 720 px view at scale 2 gives about 345.6.
		String htm = html.replaceAll("(height:\\d+)", "height:" + 0.96 * (height / scale));
		// The asset base URL lets the chart html load its scripts and styles from the app's assets
		// by relative path.
		webView.loadDataWithBaseURL("file:///android_asset/", htm, "text/html", "utf-8", null);
	}
}
