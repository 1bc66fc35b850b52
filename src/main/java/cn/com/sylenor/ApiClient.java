/*
 * Wraps the app's HTTP calls to the backend for update checks, login, registration, catalogue,
 * member, news, quote, chart and notice queries. Each public query puts its fields into a map and
 * builds a GET URL through _MakeURL. It fetches the body with http_get and hands the text and a
 * result class to Call.dataCallback. Login alone goes through _post, which sends a multipart POST
 * and saves any cookies the server returns. Those cookies, kept in appCookie and in the "cookie"
 * property of AppContext, are sent as the Cookie header on later requests, together with a cached
 * user-agent string.
 */
package cn.com.sylenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.com.sylenor.bean.ChartsResult;
import cn.com.sylenor.bean.CommentItem;
import cn.com.sylenor.bean.ImportResult;
import cn.com.sylenor.bean.InformResult;
import cn.com.sylenor.bean.LoginResult;
import cn.com.sylenor.bean.MainResult;
import cn.com.sylenor.bean.MemberInfo;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.NoticeResult;
import cn.com.sylenor.bean.PCatalogResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductPrice;
import cn.com.sylenor.bean.URLs;
import cn.com.sylenor.bean.Update;
import cn.com.sylenor.bean.UpdateResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Stateless apart from two static caches, so every method is static and a fresh HttpClient is made
 * per attempt; cookies therefore travel only through appCookie and the Cookie header, not through
 * a shared client state.
 */
public class ApiClient {
	public static final String UTF_8 = "UTF-8";
	public static final String DESC = "descend";
	public static final String ASC = "ascend";
	
	/**
	 * Total attempts per request, not extra retries: with 2, a failed first try sleeps one second
	 * and tries once more, then the exception is thrown.
	 */
	private static final int RETRY_TIME = 2;
	
	/**
	 * Cookie header value shared by all requests; filled lazily from the "cookie" property and
	 * replaced by _post after a successful POST that yields cookies.
	 */
	private static String appCookie;
	/**
	 * Built once by getUserAgent and reused for the process lifetime, so later changes to the app
	 * version string are not picked up until restart.
	 */
	private static String appUserAgent;

	/**
	 * The empty value makes the next getCookie call read the stored "cookie" property again.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}
	
	/**
	 * Returns the in-memory cookie, loading it from the AppContext "cookie" property when the
	 * cache is null or the empty literal; the result may still be null if nothing was stored.
	 */
	private static String getCookie(AppContext appContext) {
		if(appCookie == null || appCookie == ""){
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * Joins device model, SDK, OS release, the R.string.version text and the package versionCode
	 * with '|' separators after the "Android" prefix; login also URL-encodes this string into its
	 * MobileInfo parameter.
	 */
	private static String getUserAgent(AppContext appContext) {
		if(appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("Android");
		    ua.append("|手机型号:" + Build.MODEL); //手机型号  
	        ua.append("|SDK:" + android.os.Build.VERSION.SDK);//SDK版本
			ua.append("|系统版本:" + android.os.Build.VERSION.RELEASE);//手机系统版本  
		    ua.append("|App版本:" + appContext.getResources().getString(R.string.version));//软件版本
		    ua.append("|App版本号:" + appContext.getPackageInfo().versionCode);
		    appUserAgent = ua.toString(); 
		}
		return appUserAgent;
	}
	
	/**
	 * Each client uses browser-compatible cookie handling, the library's default retry handler,
	 * 5000 ms connect and read timeouts, and UTF-8 as content charset.
	 */
	private static HttpClient getHttpClient() {        
        HttpClient httpClient = new HttpClient();
        // 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置 默认的超时重试处理策略
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
        // 设置 读数据超时时间 
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(5000);
        // 设置 字符集
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }
	
	/**
	 * Builds a GET carrying the shared headers; getNetBitmap passes null cookie and user agent
	 * here.
	 */
	private static GetMethod getHttpGet(String url, String cookie, String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		// 设置 请求超时时间
		httpGet.getParams().setSoTimeout(5000);
		httpGet.setRequestHeader("Host", "http://api.example/v5/data/");
		httpGet.setRequestHeader("Connection","Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}
	
	/**
	 * Same header set as getHttpGet, used for the multipart POST in _post.
	 */
	private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		// 设置 请求超时时间
		httpPost.getParams().setSoTimeout(5000);
		httpPost.setRequestHeader("Host", "http://api.example/v5/data/");
		httpPost.setRequestHeader("Connection","Keep-Alive");
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}
	
	private static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		// Only adds '?' when the base has none, so bases that already carry a query string are
		// extended with '&'.
		if(url.indexOf("?")<0)
		    url.append('?');

		for(String name : params.keySet()){
		    url.append('&');
		    url.append(name);
		    url.append('=');
		    try {
		        url.append(URLEncoder.encode(String.valueOf(params.get(name)), UTF_8));
		    } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		    }
		}
		//参数值按 UTF-8 做 URLEncoder 处理

		return url.toString().replace("?&", "?");
	}
	
	/**
	 * 更新软件时候检查版本 checkVersion
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static Update checkVersion(final AppContext appContext) throws AppException {
		// Sends the fixed Language and EquipmentType codes with the installed versionCode so the
		// server can compare versions.
		final String url = _MakeURL(URLs.SOFT_VERSION, new HashMap<String, Object>() {
			{
				put("Language", "1");																						
				put("EquipmentType", "2");
				put("SoftVersion", appContext.getPackageInfo().versionCode);
			}
		});
		return Call.dataCallback(http_get(appContext, url), Update.class);
	}
	
	/**
	 * 栏目目录接口
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static PCatalogResult PCatalog(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Every LOGIN_LIST query selects its operation with the "t" field; this one asks for the
		// catalogue, authenticated by the token pair and Imsi.
		final String url = _MakeURL(URLs.LOGIN_LIST, new HashMap<String, Object>() {
			{
				put("t", "product_dir");
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
			}
		});
		return Call.dataCallback(http_get(appContext, url), PCatalogResult.class);
	}
	
	/**
	 * 获取会员信息接口
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static MemberInfo GetMemberInfo(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Same endpoint and credentials as PCatalog, but "t" selects the member information
		// operation.
		final String url = _MakeURL(URLs.LOGIN_LIST, new HashMap<String, Object>() {
			{
				put("t", "member_intro");
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
			}
		});
		return Call.dataCallback(http_get(appContext, url), MemberInfo.class);
	}
	
	/**
	 * 登陆接口 login
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static LoginResult login(final AppContext appContext, final ParmRequst param) throws AppException {
		// The user agent is placed in the URL as MobileInfo, while the credentials go in the
		// multipart body.
		final String userAgent = getUserAgent(appContext);
		final String version = appContext.getString(R.string.version);
		String mobileInfo = "";
		try {
			mobileInfo = URLEncoder.encode(userAgent, ApiClient.UTF_8);
			// URLEncoder turns spaces into '+', so removing every '+' drops the spaces from
			// MobileInfo; an encoded literal plus stays as %2B and is kept.
			mobileInfo = mobileInfo.replaceAll("\\+", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//账号和密码放在 POST 请求体中，不进 URL
		final Map<String, Object> params = new HashMap<String, Object>() {
			{
				put("Mobile", param.account);
				put("Password", param.pwd);
				put("EquipmentType", param.EquipmentType);
				put("Imsi", param.Imsi);
				put("SoftVersion", version);
			}
		};
		// LOGIN_LIST is used here without a "t" field; MobileInfo is the only query parameter.
		String newUrl = URLs.LOGIN_LIST + "?MobileInfo=" + mobileInfo;
		// The "\\A" delimiter makes the scanner return the whole stream as one token; an empty
		// response has no token and yields "".
		java.util.Scanner body = new java.util.Scanner(_post(appContext, newUrl, params, null)).useDelimiter("\\A");
		return Call.dataCallback(body.hasNext() ? body.next() : "", LoginResult.class);
	}
	
	/**
	 * 注册账号 Register
	 * @param appContext
	 * @param param
	 * @return
	 * @throws AppException
	 */
	public static LoginResult Register(final AppContext appContext, final ParmRequst param) throws AppException {
		// Registration uses GET, so the values sent as Mobile and cate, taken from account and
		// pwd, appear in the URL.
		final String url = _MakeURL(URLs.LOGIN_LIST, new HashMap<String, Object>() {
			{
				put("t", "reg");
				put("Mobile", param.account);
				put("cate", param.pwd);
				put("Imsi", param.Imsi);
			}
		});
		return Call.dataCallback(http_get(appContext, url), LoginResult.class);
	}
	
	/**
	 * 获取评论初始信息 getComment
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static CommentItem getComment(final AppContext appContext, final ParmRequst parm) throws AppException {
		// The "updatenewsnum" operation sends parm.ZSType as GoodOrBad together with the news id.
		final String url = _MakeURL(URLs.COMMENTS_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("NewsId", parm.NewsId);
				put("t", "updatenewsnum");
				put("GoodOrBad", parm.ZSType);
			}
		});
		return Call.dataCallback(http_get(appContext, url), CommentItem.class);
	}
	
	/**
	 * 初始化接口 Splash
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static LoginResult Splash(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Uses the "init" operation with the stored token pair; it is parsed as a LoginResult like
		// login and Register.
		final String url = _MakeURL(URLs.LOGIN_LIST, new HashMap<String, Object>() {
			{
				put("t", "init");
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
			}
		});
		return Call.dataCallback(http_get(appContext, url), LoginResult.class);
	}
	
	/**
	 * 检测服务端版本更新接口 UpdateTip
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static UpdateResult checkNew(final AppContext appContext, final ParmRequst parm) throws AppException {
		// ClassId is fixed to "000000" here and in MessageNotice, while SoftVersion is the
		// installed versionCode.
		final String url = _MakeURL(URLs.UPDATE_TIP, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("ClassId", "000000");
				put("EquipmentType", parm.EquipmentType);
				put("SoftVersion", appContext.getPackageInfo().versionCode);
			}
		});
		return Call.dataCallback(http_get(appContext, url), UpdateResult.class);
	}
	
	/**
	 * 禀要列表接口 getYjjList
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static InformResult getYjjList(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Unlike getInformList, always sends all=1 and passes StartDate and EndDate even when
		// empty.
		final String newUrl = _MakeURL(URLs.PRODUCT_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("all", 1);
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				put("CpId", parm.CpId);
				put("ProdId", parm.ProdId);
				put("TimeType", parm.TimeType);
				put("StartDate", parm.StartDate);
				put("EndDate", parm.EndDate);
			}
		});
		return Call.dataCallback(http_get(appContext, newUrl), InformResult.class);
	}
	
	/**
	 * 标准发报 getInformList
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static InformResult getInformList(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Date, StartDate and EndDate are sent only when not the empty string; they must be
		// non-null, because equals is called on them.
		final String newUrl = _MakeURL(URLs.PRODUCT_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				put("CpId", parm.CpId);
				put("ProdId", parm.ProdId);
				put("TimeType", parm.TimeType);
				if(!parm.Date.equals(""))
					put("Date", parm.Date);
				if(!parm.StartDate.equals(""))
					put("StartDate", parm.StartDate);
				if(!parm.EndDate.equals(""))
					put("EndDate", parm.EndDate);
			}
		});
		
		return Call.dataCallback(http_get(appContext, newUrl), InformResult.class);
	}
	
	/**
	 * 获取进口报价综合信息 getImportResult
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static ImportResult getImportResult(final AppContext appContext, final ParmRequst parm) throws AppException {
		// The optional fields are left out when they hold the empty literal.
		final String newUrl = _MakeURL(URLs.IMPORT_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				if(parm.CpId != "")
				  put("CpId", parm.CpId);
				if(parm.ProdId != "")
				  put("ProdId", parm.ProdId);
				if(parm.Date != "")
				  put("Date", parm.Date);
				// A positive news id switches the request to the detail form by adding NewsId and
				// MFt=detail; zero or negative lists without them.
				if(parm.getNewsID() > 0){
					put("NewsId", parm.NewsId);
					put("MFt", "detail");
				}
				put("t", parm.T);
				put("EquipmentType", parm.EquipmentType);
			}
		});
		return Call.dataCallback(http_get(appContext, newUrl), ImportResult.class);
	}
	
	/**
	 * 获取价格走势图list getProductCharts
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static ChartsResult getProductCharts(final AppContext appContext, final ParmRequst parm) throws AppException {
		// The optional fields are sent only when set; ZSType counts as set only when greater than
		// zero.
		final String newUrl = _MakeURL(URLs.CHARTS_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				put("CpId", parm.CpId);
				if(parm.ProdId != "")
				put("ProdId", parm.ProdId);
				if(parm.Date != "")
				put("Date", parm.Date);
				if(parm.ZSType > 0)
				put("ZSType", parm.ZSType);
				if(parm.IndexId != "")
				put("IndexId", parm.IndexId);
				if(parm.TimeType != "")
				put("TimeType", parm.TimeType);
				put("EquipmentType", parm.EquipmentType);
			}
		});
		return Call.dataCallback(http_get(appContext, newUrl), ChartsResult.class);
	}
	
	/**
	 * 获取报价信息 getProPrice
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static ProductPrice getProPrice(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Queries the same PRODUCT_LIST endpoint as the inform lists, but with a single Date and
		// parsed as a ProductPrice.
		final String newUrl = _MakeURL(URLs.PRODUCT_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				put("CpId", parm.CpId);
				put("Date", parm.Date);
			}
		});
		return Call.dataCallback(http_get(appContext, newUrl), ProductPrice.class);
	}
	
	/**
	 * 获取新闻列表 getNewsList
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static NewsResult getNewsList(final AppContext appContext, final ParmRequst parm) throws AppException {
		// NewsId is added only for a positive getNewsID(); paging comes from Page and PerPage.
		final String newUrl = _MakeURL(URLs.NEWS_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("t", parm.T);
				if(parm.getNewsID() > 0){
					put("NewsId", parm.NewsId);
				}
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				put("CpId", parm.CpId);
				put("Date", parm.Date);
				put("Page", parm.Page);
				put("PerPage", parm.PerPage);
			}
		});
		final String json = http_get(appContext, newUrl);
		return Call.dataCallback(json, NewsResult.class);
	}
	
	/**
	 * 获取主页标准报价信息 getMainList
	 * @param appContext
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public static MainResult getMainList(final AppContext appContext, final ParmRequst parm) throws AppException {
		// Same NEWS_LIST endpoint and fields as getNewsList without NewsId, parsed as MainResult.
		final String newUrl = _MakeURL(URLs.NEWS_LIST, new HashMap<String, Object>() {
			{
				put("TokenKey", parm.TokenKey);
				put("TokenSecret", parm.TokenSecret);
				put("Imsi", parm.Imsi);
				put("t", parm.T);
				put("AppId", parm.AppId);
				put("ClassId", parm.ClassId);
				put("CpId", parm.CpId);
				put("Date", parm.Date);
				put("Page", parm.Page);
				put("PerPage", parm.PerPage);
			}
		});
		return Call.dataCallback(http_get(appContext, newUrl), MainResult.class);
	}
	
	/**
	 * 咨询消息通知 NewsNotify
	 * @param appContext
	 * @param param
	 * @return
	 * @throws AppException
	 */
	public static NoticeResult MessageNotice(final AppContext appContext, final ParmRequst param) throws AppException {
		// Polls for notices with only the credentials and the fixed ClassId.
		final String newUrl = _MakeURL(URLs.NEWS_NOTIFY, new HashMap<String, Object>() {
			{
				put("TokenKey", param.TokenKey);
				put("TokenSecret", param.TokenSecret);
				put("Imsi", param.Imsi);
				put("ClassId", "000000");
			}
		});
		return Call.dataCallback(http_get(appContext, newUrl), NoticeResult.class);
	}
	
	/**
	 * Downloads an image with no cookie or user agent and the same two-attempt retry as http_get;
	 * returns null when the body is not a decodable image.
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		Bitmap bitmap = null;
		int time = 0;
		do {
			GetMethod httpGet = null;
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, null, null);			
				int statusCode = httpClient.executeMethod(httpGet);
				if(statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				InputStream inStream = httpGet.getResponseBodyAsStream();
				// BitmapFactory.decodeStream returns null rather than throwing when the stream
				// cannot be decoded, and that null is returned as is.
				bitmap = BitmapFactory.decodeStream(inStream);
				inStream.close();
				break;
			} catch (HttpException e) {
				time++;
				// After the first HttpException or IOException, waits one second and tries again;
				// the second failure is rethrown wrapped in AppException.
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生致命的异常
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection(); 
			}
		} while(time < RETRY_TIME);
		return bitmap;
	}
	
	/**
	 * Returns the response body of a 200 reply as a string, trying at most RETRY_TIME times.
	 * Cookie and user agent are read once, before the loop, so both attempts send the same
	 * headers. Only HttpException and IOException lead to a retry. A non-200 status raises
	 * AppException.http(statusCode) inside the try.
	 */
	private static String http_get(AppContext appContext, String url) throws AppException {
		String responseBody = "";
		int time = 0;
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		do {
			GetMethod httpGet = null;
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, cookie, userAgent);
				// The finally block releases the connection after every attempt, including the one
				// that breaks out with the body.
				int statusCode = httpClient.executeMethod(httpGet);
				if(statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				responseBody = httpGet.getResponseBodyAsString();
				break;	
			} catch (HttpException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生致命的异常
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection(); 
			}
		} while(time < RETRY_TIME);
		return responseBody;
	}
	
	/**
	 * 以 multipart 方式提交参数和文件，返回去除控制字符后的响应内容
	 * @param appContext
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 * @throws AppException
	 */
	private static InputStream _post(AppContext appContext, String url, Map<String, Object> params, Map<String, File> files) throws AppException {
		// Returns an in-memory stream over the response text with control characters removed. On a
		// 200 reply it saves the cookies the client holds into both the "cookie" property and
		// appCookie, so later GETs send them. Files that cannot be opened are skipped instead of
		// failing the call.
		String responseBody = "";
		int time = 0;
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		// Sized for every param and file; the array is trimmed later if some files are skipped.
		int msize = (params==null ? 0 : params.size()) + (files==null ? 0 : files.size());
		Part[] parts = new Part[msize];
		int i = 0;
		if(params != null) {
			for(String name : params.keySet()) {
				parts[i++] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
			}
		}
		
		if(files != null) {
			for(String file : files.keySet()) {
				try {
					// i only advances after the FilePart is built, so a missing file leaves no gap
					// in the array.
					parts[i] = new FilePart(file, files.get(file));
					i++;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Cuts off unused slots, e.g. 5 params plus 2 files with one missing gives 6 parts, not 7
		// with a null entry.
		parts = java.util.Arrays.copyOf(parts, i);
		do {
			PostMethod httpPost = null;
			try {
				HttpClient httpClient = getHttpClient();
				httpPost = getHttpPost(url, cookie, userAgent);
				// The same parts array is reused on the retry attempt.
				httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));  
				int statusCode = httpClient.executeMethod(httpPost);
				if(statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				} else if(statusCode == HttpStatus.SC_OK) {
					// The client is new for this request, so its state holds only cookies set by
					// this response; each becomes "cookie;" in the joined string.
					Cookie[] cookies = httpClient.getState().getCookies();
					String tmpcookies = "";
					for (Cookie ck : cookies) {
						tmpcookies += ck.toString()+";";
					}
					// Cookies are stored only when some were received, so a reply without
					// Set-Cookie keeps the previous session cookie.
					if(appContext != null && tmpcookies != ""){
						appContext.setProperty("cookie", tmpcookies);
						appCookie = tmpcookies;
					}
				}
				responseBody = httpPost.getResponseBodyAsString();
				break;	
			} catch (HttpException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生致命的异常
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if(time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpPost.releaseConnection(); 
			}
		} while(time < RETRY_TIME);
		// Removes every character matching \p{Cntrl}, including newlines and tabs, from the body
		// before it is returned.
		responseBody = responseBody.replaceAll("\\p{Cntrl}", "");
		
		// getBytes uses the platform default charset, and login reads the stream back with the
		// Scanner's default charset.
		return new ByteArrayInputStream(responseBody.getBytes());
	}
	
	
	
}
