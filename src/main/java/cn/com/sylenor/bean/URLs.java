/*
 * Holds the request endpoint constants, each built by appending a file name to HOST, which comes
 * from a system property with a built-in default. It also turns a link string into a typed
 * reference. parseURL normalises the input with formatURL and rejects hosts outside the main
 * domain. It then picks a type by substring tests on the whole URL and fills objId with a number
 * or objKey with text, using parseObjId or parseObjKey. Any exception during parsing makes it
 * return null.
 */
package cn.com.sylenor.bean;

import cn.com.sylenor.common.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 链接实体类
 */
public class URLs implements Serializable {

	// 数据请求地址-API地址
	public static final String HOST = System.getProperty("sylenor.host", "http://datahub.example/v5/data/");
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	public static final String NEWS_LIST = HOST + "news.json";
	public static final String SOFT_VERSION = HOST + "version.json";
	public static final String PRODUCT_LIST = HOST + "inform.json";
	public static final String COMMENTS_LIST = HOST + "comments.json";
	public static final String IMPORT_LIST = HOST + "import.json";
	public static final String CHARTS_LIST = HOST + "charts.json";
	public static final String LOGIN_LIST = HOST + "login.json";
	public static final String NEWS_NOTIFY =HOST+ "adupdatenews.json";
	public static final String UPDATE_TIP=HOST+"update.json";

	// login_validate
	public final static String LOGIN_VALIDATE_HTTP = HOST + "action/api/login_validate";

	/**
	 * These are the values parseURL stores in objType; with OTHER, objKey holds the whole
	 * normalised URL instead of an extracted part.
	 */
	public static final int URL_OBJ_TYPE_OTHER = 0;  // 其他
	public static final int URL_OBJ_TYPE_NEWS = 1;  // 咨询
	public static final int URL_OBJ_TYPE_SOFTWARE = 2;  // 软件
	public static final int URL_OBJ_TYPE_QUESTION = 3;  // 问答
	public static final int URL_OBJ_TYPE_ZONE = 4;  // 个人空间
	public static final int URL_OBJ_TYPE_BLOG = 5; // 博客
	public static final int URL_OBJ_TYPE_TWEET = 6;// 动弹
	public static final int URL_OBJ_TYPE_QUESTION_TAG = 7;// 问答标签
	private int objType;
	private String objKey = "";
	private int objId;
	private static final String URL_SPLITTER = "/";
	private static final String URL_UNDERLINE = "_";
	private static final String URL_HOST = "datahub.example";
	private static final String URL_MY_HOST = "my.datahub.example";
	private static final String URL_WWW_HOST = "www.datahub.example";
	/**
	 * The news, software, question and zone markers include their host prefix, while blog and
	 * tweet are bare paths tested only after the URL is known to contain the my host.
	 */
	private static final String URL_TYPE_NEWS = URL_WWW_HOST + "/news/";
	private static final String URL_TYPE_SOFTWARE = URL_WWW_HOST + "/p/";
	private static final String URL_TYPE_QUESTION = URL_WWW_HOST + "/question/";
	private static final String URL_TYPE_ZONE = URL_MY_HOST + "/u/";
	private static final String URL_TYPE_BLOG = "/blog/";
	private static final String URL_TYPE_TWEET = "/tweet/";
	private static final String URL_TYPE_QUESTION_TAG = URL_TYPE_QUESTION + "tag/";

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public static final URLs parseURL(String url) {
		// Null or empty input returns null before any parsing.
		if (StringUtils.isEmpty(url))
			return null;
		URLs urls = null;
		String tmpUrl = formatURL(url);
		try {
			URL u = new URL(tmpUrl);
			// The host check is a substring test, so both subdomains and the bare main domain
			// pass; any other host returns null.
			if (!u.getHost().contains(URL_HOST))
				return null;
			urls = new URLs();
			// 以URL类型作区分
			if (tmpUrl.contains(URL_WWW_HOST)) {
				if (tmpUrl.contains(URL_TYPE_NEWS)) {
					String objId = parseObjId(tmpUrl, URL_TYPE_NEWS);
					urls.setObjId(StringUtils.toInt(objId));
					urls.setObjType(URL_OBJ_TYPE_NEWS);
				} else if (tmpUrl.contains(URL_TYPE_SOFTWARE)) {
					String objKey = parseObjKey(tmpUrl, URL_TYPE_SOFTWARE);
					urls.setObjKey(objKey);
					urls.setObjType(URL_OBJ_TYPE_SOFTWARE);
				} else if (tmpUrl.contains(URL_TYPE_QUESTION)) {
					// Tag links also contain the plain question marker, so they can only be told
					// apart inside this branch.
					if (tmpUrl.contains(URL_TYPE_QUESTION_TAG)) {
						String objKey = parseObjKey(tmpUrl,
								URL_TYPE_QUESTION_TAG);
						urls.setObjKey(objKey);
						urls.setObjType(URL_OBJ_TYPE_QUESTION_TAG);
					} else {
						String objId = parseObjId(tmpUrl, URL_TYPE_QUESTION);
						// The part after the first underscore becomes objId: for example
						// "/question/12_345" gives "12_345", then 345. With no underscore, index 1
						// is out of range and the catch returns null.
						String[] _temp = objId.split(URL_UNDERLINE);
						urls.setObjId(StringUtils.toInt(_temp[1]));
						urls.setObjType(URL_OBJ_TYPE_QUESTION);
					}
				} else {//www域下其它链接,另存为objKey
					urls.setObjKey(tmpUrl);
					urls.setObjType(URL_OBJ_TYPE_OTHER);
				}
			} else if (tmpUrl.contains(URL_MY_HOST)) {
				if (tmpUrl.contains(URL_TYPE_BLOG)) {
					String objId = parseObjId(tmpUrl, URL_TYPE_BLOG);
					urls.setObjId(StringUtils.toInt(objId));
					urls.setObjType(URL_OBJ_TYPE_BLOG);
				} else if (tmpUrl.contains(URL_TYPE_TWEET)) {
					String objId = parseObjId(tmpUrl, URL_TYPE_TWEET);
					urls.setObjId(StringUtils.toInt(objId));
					urls.setObjType(URL_OBJ_TYPE_TWEET);
				} else if (tmpUrl.contains(URL_TYPE_ZONE)) {
					String objId = parseObjId(tmpUrl, URL_TYPE_ZONE);
					urls.setObjId(StringUtils.toInt(objId));
					urls.setObjType(URL_OBJ_TYPE_ZONE);
				} else {
					// Falls back to the first path segment after the my host: a single segment
					// such as "/abc" becomes objKey with type ZONE, while a deeper path is stored
					// whole as OTHER.
					int index = tmpUrl.indexOf(URL_MY_HOST + URL_SPLITTER);
					index += (URL_MY_HOST + URL_SPLITTER).length();
					String objZone = tmpUrl.substring(index);
					if (!objZone.contains(URL_SPLITTER)) {
						urls.setObjKey(objZone);
						urls.setObjType(URL_OBJ_TYPE_ZONE);
					} else {//my域下其它链接,另存为objKey
						urls.setObjKey(tmpUrl);
						urls.setObjType(URL_OBJ_TYPE_OTHER);
					}
				}
			} else { //主域下其他链接,另存为objKey
				urls.setObjKey(tmpUrl);
				urls.setObjType(URL_OBJ_TYPE_OTHER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return urls;
	}

	/**
	 * Returns the text after the first occurrence of the marker, up to the next slash. For
	 * example, marker "/news/" on "/news/123/more" gives "123", and a tail with no slash is
	 * returned whole. Callers check that the marker is present first, since indexOf would
	 * otherwise return -1 and shift the offset.
	 */
	private static final String parseObjId(String url, String url_type) {
		int index = url.indexOf(url_type);
		index += url_type.length();
		String tmp = url.substring(index);
		if (tmp.contains(URL_SPLITTER))
			tmp = tmp.split(URL_SPLITTER)[0];
		return tmp;
	}

	/**
	 * Like parseObjId, but it percent-decodes the URL first and cuts at the query string instead
	 * of a slash, so a key may contain slashes. For example, "/p/abc?x=1" gives "abc".
	 */
	private static final String parseObjKey(String url, String url_type) {
		url = URLDecoder.decode(url);
		int index = url.indexOf(url_type);
		index += url_type.length();
		String tmp = url.substring(index);
		if (tmp.contains("?"))
			tmp = tmp.split("\\?")[0];
		return tmp;
	}

	/**
	 * Input without an http or https prefix is URL-encoded as a whole and then prefixed with http;
	 * input that already has either scheme is returned unchanged.
	 */
	private static final String formatURL(String url) {
		if (!(url.startsWith(HTTP) || url.startsWith(HTTPS)))
			url = HTTP + URLEncoder.encode(url);
		return url;
	}
}
