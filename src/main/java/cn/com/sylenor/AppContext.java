/*
 * Android application object that acts as the app-wide hub: it sends data requests to ApiClient,
 * keeps successful results as serialized files in app-private storage, and holds login state and
 * preferences through AppConfig. Most fetch methods share one path: build a cache file name from
 * request fields, let isRefresh choose between network and disk, save a successful network result,
 * or read the file back and mark it IsCache when online. Parm stamps the IMSI and, when logged in,
 * the stored token pair onto each request before ApiClient sees it. onCreate installs the crash
 * handler and then runs init, so the image path and IMSI are set before other calls use them. The
 * public isChange flags are shared reload markers that SetPageStateChange writes and screens read.
 */
package cn.com.sylenor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.CacheManager;

import cn.com.sylenor.bean.BaseInfo;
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
import cn.com.sylenor.bean.UpdateResult;
import cn.com.sylenor.common.CyptoUtils;
import cn.com.sylenor.common.MethodsCompat;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.Utility;
import cn.com.sylenor.ui.NotificationService;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;

@SuppressLint("DefaultLocale")
public class AppContext extends Application {

	/**
	 * Return codes of getNetworkType; it returns 0 when there is no active network or a mobile
	 * network reports no extra info.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public static  final int PAGE_SIZE = 20;// 默认分页大小
	/**
	 * 60*60000 ms is 3,600,000 ms, one hour; in this class only isCacheDataFailure compares file
	 * ages against it.
	 */
	private static final int CACHE_TIME = 60*60000;//缓存失效时间

	/**
	 * Kept in memory only: set by initLoginInfo and saveLoginInfo, cleared by Logout and
	 * cleanLoginInfo; it decides whether Parm sends tokens and which keys initSplash, MyCppx and
	 * setMyCppx use.
	 */
	private boolean isLogin=false;
	/**
	 * Read once in init and copied onto every request by Parm.
	 */
	private String _imsi;
	private String saveImagePath;//保存图片路径
	public String NewVersionName = "";
	/**
	 * Replaced by initLoginInfo when a stored user.ServiceTel exists.
	 */
	public String SER_TEL = "000-00000000";

	/**
	 * Set through setServiceHandler; notifyMessage and cancelNotify do nothing while it is null.
	 */
	private Handler mServiceHandler = null;
	/**
	 * 是否需要刷新
	 */
	public boolean isChangeKx = true;
	/**
	 * With isChangeKx above, one flag per page type 1 to 8 of SetPageStateChange, in declaration
	 * order; all start true.
	 */
	public boolean isChangeHq = true;
	public boolean isChangeYjj = true;
	public boolean isChangeZst = true;
	public boolean isChangeXh = true;
	public boolean isChangeLr = true;
	public boolean isChangeCx = true;
	public boolean isChangeJck = true;
	/**
	 * Filled by MyCppx from the product result and reset to "0" when that result cannot be read.
	 */
	public String AC_SQRss="0";
	public String AC_FXRss="0";


	/**
	 * 缓存机制 hashtable
	 */
	private Hashtable<String, Object> memCacheRegion=new Hashtable<String, Object>();

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 * @param versionCode
	 * @return
	 */
	public static boolean isMethodsCompat(int versionCode) {
		// Example: isMethodsCompat(Build.VERSION_CODES.BASE) compares against 1, so it is true on
		// every device.
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		return currentVersion >= versionCode;
	}

	/**
	 * 递归删除文件夹
	 * @param dir 目录
	 * @param curTime 早于此时间修改的文件被删除
	 * @return 删除的文件数
	 */
	private int clearCacheFolder(File dir,long curTime) {
		// Recurses into a subdirectory before testing the subdirectory itself, so the count covers
		// nested files; an exception, such as listFiles returning null, stops the loop for that
		// directory and returns the count so far.
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				for (File child:dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					// A directory is deleted here only if the recursive pass emptied it, because
					// File.delete fails on a non-empty directory.
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//注册App异常崩溃处理器
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		// Runs after the crash handler is installed, so failures during init reach that handler.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The default is written back as a property, so later launches read a stored value instead
		// of taking this branch.
		saveImagePath = getProperty("save_image_path");
		if (StringUtils.isEmpty(saveImagePath)) {
			setProperty("save_image_path", AppConfig.DEFAULT_SAVE_IMAGE_PATH);
			saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
		}
		_imsi=Utility.getImsi(this);
	}

	/**
	 * No caching here; returns null when offline or when ApiClient throws, since the exception is
	 * only printed.
	 */
	public NewsResult FavsManage(ParmRequst parm){
		NewsResult data = null;
		if(isNetworkConnected()) {
			try {
				data = ApiClient.getNewsList(this,Parm(parm));
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 退出登录
	 */
	public void Logout(){
		//清空cookie
		ApiClient.cleanCookie();
		// Clears both the cookie ApiClient holds and the persisted "cookie" property; stored
		// tokens stay, unlike cleanLoginInfo.
		cleanCookie();
		isLogin = false;
	}

	/**
	 * 获取消息通知
	 * @return
	 * @throws AppException
	 */
	public NoticeResult MessageNotice() throws AppException{
		// Sends an otherwise empty request; returns null when offline.
		ParmRequst parm = new ParmRequst();
		NoticeResult data = null;
		if(isNetworkConnected()) {
			data = ApiClient.MessageNotice(this,Parm(parm));
		}
		return data;
	}

	/**
	 * Mutates and returns the same object passed in. Example: logged in but no stored TokenKey, so
	 * both token fields are sent as empty strings.
	 */
	public ParmRequst Parm(ParmRequst parm){
		parm.Imsi = this._imsi;
		//初始化登录参数
		if(isLogin){
			parm.TokenKey = this.getProperty("user.TokenKey");
			parm.TokenSecret = this.getProperty("user.TokenSecret");
			if(parm.TokenKey==null){
				parm.TokenKey = "";
				parm.TokenSecret = "";
			}
		}else{
			parm.TokenKey = "";
			parm.TokenSecret = "";
		}
		return parm;
	}

	/**
	 * 产品目录
	 * @param parm
	 * @return
	 * @throws AppException
	 */
	public PCatalogResult PCatalog(ParmRequst parm) throws AppException {
		// One fixed file name, so a single catalog is cached whatever the request fields are.
		String cachefile = "product_catalog" ;
		PCatalogResult data = null;
		// Network path: a null or unsuccessful result is returned but not saved. Disk path: the
		// result is null if the file is missing or unreadable.
		if(isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.PCatalog(this,Parm(parm));
			if(data != null && data.IsSuccess){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (PCatalogResult) readObject(cachefile);
			// IsCache is set only when online, i.e. when the cache was chosen over an available
			// network; offline reads come back unflagged.
			if(data !=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public MemberInfo GetMemberInfo(ParmRequst parm) throws AppException {
		// Unlike the other cached fetches, no RetTime is stamped and IsCache is never set.
		String cachefile = "member_info" ;
		MemberInfo data = null;
		if(isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.GetMemberInfo(this,Parm(parm));
			if(data != null && data.IsSuccess){
				saveObject(data, cachefile);
			}
		}else{
			data = (MemberInfo) readObject(cachefile);
		}
		return data;
	}

	public LoginResult Register(ParmRequst parm) throws AppException {
		return ApiClient.Register(this,Parm(parm));
	}
	public LoginResult initSplash(ParmRequst parm) throws AppException {
		// Logged-in and guest results use separate files, so changing login state never serves the
		// other state's result.
		String cachefile = "inint_Splash_0" ;
		if(isLogin){
			cachefile = "inint_Splash_1";
		}
		LoginResult data = null;
		if(isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.Splash(this,Parm(parm));
			if(data != null && data.IsSuccess){
				saveObject(data, cachefile);
			}
		}else{
			data = (LoginResult) readObject(cachefile);
		}
		return data;
	}

	/**
	 * 取消通知
	 */
	public void cancelNotify() {
		if(mServiceHandler != null){
			// Sends the same message code as notifyMessage but with no text attached.
			mServiceHandler.obtainMessage(R.id.MESSAGE_NOTIFY).sendToTarget();
		}
	}

	/**
	 * 检查更新
	 * @return
	 * @throws AppException
	 */
	public UpdateResult checkNew() throws AppException{
		UpdateResult data = null;
		if(isNetworkConnected()){
			ParmRequst parm = new ParmRequst();
			data = ApiClient.checkNew(this,Parm(parm));
		}
		return data;
	}

	/**
	 *清除保存的cookie
	 */
	public void cleanCookie() {
		removeProperty("cookie");
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		// Order: drop the flag, delete stored password and tokens, mark every page for reload (0
		// reaches the default branch), then clear caches, which also removes saved result files.
		this.isLogin = false;
		removeProperty("user.Pwd","user.TokenSecret","user.TokenKey");
		SetPageStateChange(0,true);
		this.clearAppCache();
	}

	/**
	 * 清除app缓存
	 */
	public void clearAppCache() {
		// 清除webview缓存
		File file = CacheManager.getCacheFileBaseDir();
		// Only direct children are deleted, so the directory itself is removed only if none of
		// them was a non-empty folder.
		if (file != null && file.exists() && file.isDirectory()) {
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}
		// Removes the WebView databases and their -shm and -wal journal companions by name.
		this.deleteDatabase("webview.db");
		this.deleteDatabase("webview.db-shm");
		this.deleteDatabase("webview.db-wal");
		this.deleteDatabase("webviewCache.db");
		this.deleteDatabase("webviewCache.db-shm");
		this.deleteDatabase("webviewCache.db-wal");
		//清除数据缓存
		this.clearCacheFolder(this.getFilesDir(), System.currentTimeMillis());
		this.clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
		//清除外部缓存目录
		if(isMethodsCompat(android.os.Build.VERSION_CODES.BASE)){			
			// The external cache directory, which may be null; clearCacheFolder returns 0 for
			// null.
			this.clearCacheFolder(MethodsCompat.getExternalCacheDir(this),System.currentTimeMillis());
		}
		//清除编辑器保存的临时内容
		Properties props = getProperties();
		// Every stored property whose key starts with "temp" is removed.
		for(Object key : props.keySet()) {
			String _key = key.toString();
			if(_key.startsWith("temp"))
				removeProperty(_key);
		}
	}

	public boolean containsProperty(String key) {
		Properties props = getProperties();
		return props.containsKey(key);
	}

	/**
	 * Generated once and persisted, so later calls return the same value until the property is
	 * removed.
	 */
	public String getAppId() {
		String uniqueID = getProperty("APP_UNIQUEID");
		if(StringUtils.isEmpty(uniqueID)){
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/**
	 * Reads the whole file of "cache_<key>.data" in one call, sized by available(), and decodes it
	 * with the default charset, matching setDiskCache's getBytes; a missing file surfaces as
	 * FileNotFoundException.
	 */
	public String getDiskCache(String key) throws IOException {
		FileInputStream fis = null;
		try {
			fis = openFileInput("cache_"+key+".data");
			byte[] datas = new byte[fis.available()];
			fis.read(datas);
			return new String(datas);
		}finally{
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	public CommentItem getComment(ParmRequst parm)throws AppException {
		CommentItem data = null;
		if(isNetworkConnected()) {
			data = ApiClient.getComment(this,Parm(parm));
		}
		return data;
	}

	public NewsResult getFavsList(ParmRequst parm)throws AppException {
		// The request type is forced before sending, and only a first page (Page below 2) is
		// saved, so the one file always holds page 1.
		NewsResult data = new NewsResult();
		parm.T="Collection_List";
		String cachefile = "collection_list";
		if(isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getNewsList(this,Parm(parm));
			if(data != null && data.IsSuccess && parm.Page < 2){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (NewsResult) readObject(cachefile);
			if(data !=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public ImportResult getImportResult(ParmRequst parm)throws AppException {
		// Example: AppId "1", CpId "2", ProdId "3", TimeType "d", T "x" gives
		// "import_result_1_2_3_d_x"; a positive news id replaces this with a per-news name.
		String cachefile = "import_result_"+parm.AppId+"_"+parm.CpId+"_"+parm.ProdId+"_"+parm.TimeType+"_"+parm.T;
		ImportResult data = null;
		if(parm.getNewsID() > 0){
			cachefile = "import_newsdtl_"+parm.NewsId;
		}
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getImportResult(this,Parm(parm));
			if(data != null && data.IsSuccess){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (ImportResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public InformResult getInformList(ParmRequst parm)throws AppException {
		// parm.Date must not be null. A non-empty Date switches to one fixed name that is never
		// written, because saving requires an empty Date; such requests always go to the network
		// when online and return null offline.
		String cachefile = "inform_result_"+parm.AppId+"_"+parm.CpId+"_"+parm.ProdId+"_"+parm.TimeType;
		if(!parm.Date.equals("")){
			cachefile = "InformResult_date";
		}
		InformResult data = null;
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getInformList(this,Parm(parm));
			if(data != null && data.IsSuccess && "".equals(parm.Date)){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (InformResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public InformResult getYjjList(ParmRequst parm)throws AppException {
		// Same pattern as getInformList but with its own file prefix and no date-specific name.
		String cachefile = "inform_yjj_"+parm.AppId+"_"+parm.CpId+"_"+parm.ProdId+"_"+parm.TimeType;
		InformResult data = null;
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getYjjList(this,Parm(parm));
			if(data != null && data.IsSuccess && "".equals(parm.Date)){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (InformResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public BaseInfo getLoginInfo() {
		BaseInfo loginInfo = new BaseInfo();
		// Decodes the stored password with CyptoUtils and the same fixed key saveLoginInfo encodes
		// with.
		String pwd = CyptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", getProperty("user.Pwd"));
		loginInfo.setAccount(getProperty("user.Account"));
		loginInfo.setPwd(pwd);
		loginInfo.TokenKey=getProperty("user.TokenKey");
		loginInfo.TokenSecret=getProperty("user.TokenSecret");
		loginInfo.ServiceTel = getProperty("user.ServiceTel");
		return loginInfo;
	}

	public Object getMemCache(String key){
		return memCacheRegion.get(key);
	}

	/**
	 * Maps the active network to a NETTYPE code.
	 */
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// On mobile the extra info is compared case-insensitively with "cmnet"; any other
			// non-empty value gives NETTYPE_CMWAP, an empty one leaves 0.
			String extraInfo = networkInfo.getExtraInfo();
			if(!StringUtils.isEmpty(extraInfo)){
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	public NewsResult getNewsList(ParmRequst parm)throws AppException {
		// Example: AppId "1", CpId "2", Page 1, PerPage 20 gives "newslist_1_2_1_20"; the detail
		// name matches the one loadDtl writes, so prefetched details are read back here.
		String cachefile = "newslist_"+parm.AppId+"_"+parm.CpId+"_"+parm.Page+"_"+parm.PerPage;
		if(!parm.Date.equals(""))
			cachefile = "newslist_data";
		if(parm.T == "detail")
			cachefile = "newsdetail_"+parm.NewsId;
		NewsResult data = null;
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getNewsList(this,Parm(parm));
			if(data != null && data.IsSuccess && "".equals(parm.Date)){
				data.RetTime = new Date();
				// Only page 1 or lower is saved, so files for later pages never exist and those
				// pages are fetched whenever online.
				if (parm.Page <= 1 && "".equals(parm.Date)) {
					saveObject(data, cachefile);
				}
			}
		}else{
			data = (NewsResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public MainResult getMainList(ParmRequst parm)throws AppException {
		// One file per AppId, regardless of page or other fields.
		String cachefile = "mainresult_"+parm.AppId;
		MainResult data = null;
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getMainList(this,Parm(parm));
			if(data != null && data.IsSuccess && "".equals(parm.Date)){
				data.RetTime = new Date();
				if(parm.Page <=1 && "".equals(parm.Date)){
					saveObject(data, cachefile);
				}
			}
		}else{
			data = (MainResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public PackageInfo getPackageInfo() {
		PackageManager packageManager = getPackageManager();
	    packageManager.getInstalledPackages(0);
		PackageInfo info = null;
		try {
			// When the package is not found, an empty PackageInfo is returned instead of null.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	public InformResult getProMain(ParmRequst parm)throws AppException {
		// Uses the same ApiClient call as getInformList but under its own file name.
		String cachefile = "product_main_"+parm.AppId+"_"+parm.CpId+"_"+parm.ProdId;
		InformResult data = null;
		if(parm.CpId == ""){
			parm.TimeType = "";
		}
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getInformList(this,Parm(parm));
			if(data != null && data.IsSuccess){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (InformResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public ProductPrice getProPrice(ParmRequst parm)throws AppException {
		// Saved only for a first page with an empty date; no RetTime is stamped.
		ProductPrice data = new ProductPrice();
		String cachefile = "product_price_"+parm.AppId+"_"+parm.ProdId+"_"+parm.CpId;
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getProPrice(this,Parm(parm));
			if(data != null && data.IsSuccess && parm.Page <= 1 && "".equals(parm.Date)){
				saveObject(data, cachefile);
			}
		}else{
			data = (ProductPrice) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public ChartsResult getProductCharts(ParmRequst parm)throws AppException {
		// Example of the date suffix: "1-2 3" keeps its digits and becomes "_123"; a positive
		// ZSType adds one more suffix, so each variant gets its own file.
		String cachefile = "charts_result_"+parm.AppId+"_"+parm.CpId+"_"+parm.ProdId+"_"+parm.IndexId+"_"+parm.TimeType;
		if(parm.Date != ""){
			//日期只保留数字部分作为缓存文件名
			cachefile = cachefile+"_"+parm.Date.replaceAll("[^\\d+]", "");
		}
		if(parm.ZSType > 0){
			cachefile = cachefile+"_"+parm.ZSType;
		}
		ChartsResult data = null;
		if(this.isRefresh(cachefile,parm.isRefresh)) {
			data = ApiClient.getProductCharts(this,Parm(parm));
			if(data != null && data.IsSuccess){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}else{
			data = (ChartsResult) readObject(cachefile);
			if(data!=null && isNetworkConnected()){
				data.IsCache = true;
			}
		}
		return data;
	}

	public Properties getProperties() {
		// Both property readers go through AppConfig.getAppConfig for this context.
		return AppConfig.getAppConfig(this).get();
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public String getSaveImagePath() {
		return saveImagePath;
	}

	public Handler getServiceHandler() {
		return mServiceHandler;
	}

	public Bitmap getUserFace(String key) throws AppException {
		FileInputStream fis = null;
		try {
			// Any failure, including a missing file, is rethrown wrapped by AppException.run;
			// decodeStream returns null for data it cannot decode.
			fis = openFileInput(key);
			return BitmapFactory.decodeStream(fis);
		}catch(Exception e){
    		throw AppException.run(e);
    	}finally{
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 初始化登录信息
	 */
	public void initLoginInfo(){
		// Logged in exactly when a stored TokenKey exists; otherwise Logout clears the cookies.
		// The service number is copied first in both cases.
		BaseInfo user = getLoginInfo();
		if(user.ServiceTel != null)
			SER_TEL = user.ServiceTel;
		if(user!=null && user.TokenKey != null ){
			isLogin = true;
		}else{
			Logout();
		}
	}
	/**
	 * 是否打开声音
	 * 
	 * @return
	 */
	public boolean isAppSound() {
		// True only if the ringer is in normal mode and the voice preference is on.
		return isAudioNormal() && isVoice();
	}
	/**
	 * 判断当前系统铃声模式是否为普通模式
	 * 
	 * @return
	 */
	public boolean isAudioNormal() {
		AudioManager mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public boolean isCacheDataFailure(String cachefile){
    	boolean failure = false;
		File data = getFileStreamPath(cachefile);
		// Example: a file modified 90 minutes ago is 5,400,000 ms old, above 3,600,000, so it
		// counts as stale; a missing file is stale too.
		if(data.exists() && (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME)
			failure = true;
		else if(!data.exists())
			failure = true;
		return failure;
    }
	
	/**
	 * 是否自动更新
	 * 
	 * @return
	 */
	public boolean isCheckUp() {
		// Each perf_ getter returns its default when the property is empty and otherwise passes
		// the text to StringUtils.toBool.
		String perf_checkup = getProperty("perf_checkup");
		// 默认是开启
		if (StringUtils.isEmpty(perf_checkup))
			return true;
		else
			return StringUtils.toBool(perf_checkup);
	}
	
	/**
	 * 是否Https登录
	 * 
	 * @return
	 */
	public boolean isHttpsLogin() {
		// Unlike check-up, image loading and notices, this preference defaults to off.
		String perf_httpslogin = getProperty("perf_httpslogin");
		// 默认是关闭
		if (StringUtils.isEmpty(perf_httpslogin))
			return false;
		else
			return StringUtils.toBool(perf_httpslogin);
	}
	
	/**
	 * 是否加载显示文章图片
	 * 
	 * @return
	 */
	public boolean isLoadImage() {
		String perf_loadimage = getProperty("perf_loadimage");
		// 默认是开启
		if (StringUtils.isEmpty(perf_loadimage))
			return true;
		else
			return StringUtils.toBool(perf_loadimage);
	}
	public boolean isLogin() {
		return isLogin;
	}

	public boolean isMsgNotice() {
		String str = this.getProperty("perf_ms_notice");
		// 默认是开启
		if (StringUtils.isEmpty(str))
			return true;
		else
			return StringUtils.toBool(str);
	}

	/**
	 * 判断是否有网络
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Connecting counts as connected, so a network still being set up sends requests to
		// ApiClient.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public boolean isRefresh(String cachefile,boolean isRefresh) {
		// Offline it is always false, so callers read disk. Online: readable cache and no forced
		// refresh gives false; no cache or forced refresh gives true.
		return this.isNetworkConnected() && (!this.isReadDataCache(cachefile) || isRefresh);
	}
	
	private boolean isReadDataCache(String cachefile) {
		// Deserializes the whole file just to test it, so a cache hit reads the file twice, here
		// and in readObject.
		return readObject(cachefile) != null;
	}
	
	/**
	 * 是否滚动
	 * 
	 * @return
	 */
	public boolean isScroll() {
		String perf_scroll = this.getProperty("perf_scroll");
		// 默认是关闭
		if (StringUtils.isEmpty(perf_scroll))
			return false;
		else
			return StringUtils.toBool(perf_scroll);
	}
	
	/**
	 * 是否打开声音
	 * 
	 * @return
	 */
	public boolean isVoice() {
		String perf_voice = this.getProperty("perf_voice");
		// 默认是开启
		return StringUtils.isEmpty(perf_voice) ? true : StringUtils
				.toBool(perf_voice);
	}

	/**
	 * 检测是否存在缓存
	 * @param cachefile
	 * @return
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	public void LoadDtls(final ParmRequst parm,final List<String> newsIds){
		// Does nothing for a null or empty list, or when offline or logged out.
		if(newsIds==null || newsIds.size() == 0)
			return;
		if(this.isNetworkConnected() && this.isLogin){
			new Thread(){
				public void run() {
					try {
						// The loop reuses the caller's parm, overwriting T and NewsId on each
						// pass, so the caller sees the last id afterwards; the first exception
						// ends the remaining downloads.
						for (String newsId : newsIds) {
							parm.T="detail";
							parm.NewsId=newsId;
							loadDtl(parm);
						}
					}catch (Exception e) {
						try {
							Thread.currentThread().interrupt();
						} catch (Exception e2) {}
					}
				}
			}.start();
		}
	}

	public void loadDtl(ParmRequst parm)throws AppException {
		// Never forces refresh, so a detail already on disk is skipped; the file name matches
		// getNewsList's detail name.
		String cachefile = "newsdetail_"+parm.NewsId;
		if(this.isRefresh(cachefile,false)) {
			NewsResult data = ApiClient.getNewsList(this,Parm(parm));
			if(data != null && data.IsSuccess){
				data.RetTime = new Date();
				saveObject(data, cachefile);
			}
		}
	}

	public LoginResult loginVerify(ParmRequst parm) throws AppException {
		return ApiClient.login(this,Parm(parm));
	}
	
	public void notifyMessage(int textId){
		notifyMessage(getString(textId));
	}
	
	public void notifyMessage(String text){
		if(mServiceHandler != null){
			// The text travels as the message object; cancelNotify sends the same code without
			// one.
			mServiceHandler.obtainMessage(R.id.MESSAGE_NOTIFY,text).sendToTarget();
		}
	}
	
	/**
	 * 读取序列化的缓存对象
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file){
		// Returns null when the file is missing or cannot be read. An InvalidClassException means
		// the stored class no longer matches, so the file is deleted and the next isRefresh
		// fetches fresh data; other failures keep it.
		if(!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try{
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable)ois.readObject();
		}catch(FileNotFoundException e){
		}catch(Exception e){
			e.printStackTrace();
			if(e instanceof InvalidClassException){
				File data = getFileStreamPath(file);
				data.delete();
			}
		}finally{
			try {
				// Either stream may still be null here; the catch blocks absorb that.
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}

	public void saveLoginInfo(final BaseInfo user){
		// The password is encoded before storage. Properties is a Hashtable, so a null account,
		// password or token makes setProperty throw NullPointerException.
		this.isLogin = true;
		String pwd = CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", user.getPwd());
		Properties props = new Properties(){{
			setProperty("user.Account", user.getAccount());
			setProperty("user.Pwd", pwd);
			setProperty("user.TokenKey", user.TokenKey);
			setProperty("user.TokenSecret", user.TokenSecret);
		}};
		setProperties(props);
	}

	public boolean saveObject(Serializable ser, String file) {
		boolean result = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try{
			// MODE_PRIVATE replaces any earlier file of that name; a failure returns false, which
			// the fetch methods ignore.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * 是否自动更新
	 * 
	 */
	public void setConfigCheckUp(boolean b) {
		setProperty("perf_checkup", String.valueOf(b));
	}
	
	/**
	 * Https安全登录
	 * 
	 * @param isCheck
	 */
	public void setConfigHttpsLogin(boolean isCheck) {
		this.setProperty("perf_httpslogin", String.valueOf(isCheck));
	}
	
	/**
	 * 设置是否加载文章图片
	 * 
	 */
	public void setConfigLoadimage(boolean b) {
		setProperty("perf_loadimage", String.valueOf(b));
	}

	/**
	 * 设置是否显示消息提醒
	 * 
	 * @param b
	 */
	public void setConfigMsgNotice(boolean b) {
		// Besides storing the choice, it starts or stops NotificationService to match it.
		this.setProperty("perf_ms_notice", String.valueOf(b));
		if (b) {
			startService(new Intent(this, NotificationService.class));
		}else{
			stopService(new Intent(this, NotificationService.class));
		}
	}
	
	/**
	 * 设置是否滚动
	 * 
	 */
	public void setConfigScroll(boolean b) {
		setProperty("perf_scroll", String.valueOf(b));
	}

	/**
	 * 设置是否启用声音
	 * 
	 */
	public void setConfigVoice(boolean b) {
		setProperty("perf_voice", String.valueOf(b));
	}

	public LoginResult MyCppx(boolean isNet){
		LoginResult item = new LoginResult();
		String json = null;
		// Product order JSON is stored under separate keys for logged-in and guest users.
		if(isLogin){
			json = this.getProperty("MY_PRODUCT_ORDER_BY");
		}else{
			json = this.getProperty("MY_PRODUCT_ORDER_BY_YK");
		}
		if(json != null){
			try {
				// A parse failure yields null. With no stored JSON and isNet false, the empty
				// LoginResult created above is returned.
				item = Call.dataCallback2(json, LoginResult.class);
			} catch (JSONException e) {
				item = null;
				e.printStackTrace();
			}
		}else if(isNet){
			ParmRequst parm = new ParmRequst();
			parm.isRefresh = true;//强制刷新
			try {
				item = this.initSplash(parm);
				// The forced initSplash result is stored only when it succeeds and has at least
				// one product, so an empty list is fetched again next time.
				if(item!=null && item.IsSuccess && item.ProductList !=null && item.ProductList.size() > 0) {
					this.setMyCppx(item);
				}
			} catch (Exception e) {
				item = null;
			}
		}
		try {
			// When item is null this access throws and both counters fall back to "0".
			AC_SQRss = item.SQRss;
			AC_FXRss = item.FXRss;
		}catch (Exception e){
			AC_SQRss = "0";
			AC_FXRss = "0";
		}
		return item;
	}

	public void setMyCppx(final LoginResult result){
		Gson gson = new Gson();
		// Written under the key matching the current login state, the same one MyCppx reads; every
		// page is then marked for reload.
		String json = gson.toJson(result);
		if(isLogin){
			this.setProperty("MY_PRODUCT_ORDER_BY", json);
		}else{
			this.setProperty("MY_PRODUCT_ORDER_BY_YK", json);
		}
		SetPageStateChange(0,true);//修改我的产品
	}

	/**
	 *重新载入标记
	 * pageType 页面类型，其他值表示全部页面
	 * isChange 是否重新载入
	 */
	public void SetPageStateChange(int pageType,boolean isChange){
		// Types 1 to 8 set one flag each; any other value, including 0, sets all eight. Example:
		// (3, false) clears only isChangeYjj.
		switch (pageType){
			case 1:
				isChangeKx = isChange;
				break;
			case 2:
				isChangeHq = isChange;
				break;
			case 3:
				isChangeYjj = isChange;
				break;
			case 4:
				isChangeZst = isChange;
				break;
			case 5:
				isChangeXh = isChange;
				break;
			case 6:
				isChangeLr = isChange;
				break;
			case 7:
				isChangeCx = isChange;
				break;
			case 8:
				isChangeJck = isChange;
				break;
			default:
				isChangeKx = isChange;
				isChangeHq = isChange;
				isChangeYjj = isChange;
				isChangeZst = isChange;
				isChangeXh = isChange;
				isChangeLr = isChange;
				isChangeCx = isChange;
				isChangeJck = isChange;
				break;
		}
	}

	public void setDiskCache(String key, String value) throws IOException {
		FileOutputStream fos = null;
		try {
			// Writes "cache_<key>.data" in the files directory, replacing earlier content;
			// getDiskCache reads the same name.
			fos = this.openFileOutput("cache_"+key+".data", Context.MODE_PRIVATE);
			fos.write(value.getBytes());
			fos.flush();
		}finally{
			try {
				fos.close();
			} catch (Exception e) {
			}
		}	
	}
	
	public void setMemCache(String key, Object value) {
		// Hashtable rejects a null key or value with NullPointerException; entries live in memory
		// only.
		memCacheRegion.put(key, value);
	}

	/**
	 * 设置属性值
	 * 
	 * @param ps
	 */
	public void setProperties(Properties ps) {
		// Several properties are passed to AppConfig in one call, as saveLoginInfo does.
		AppConfig.getAppConfig(this).set(ps);
	}
	
	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}
	
	public void setSaveImagePath(String saveImagePath) {
		this.saveImagePath = saveImagePath;
	}
	
	public void setServiceHandler(Handler mServiceHandler) {
		// Registers the handler that notifyMessage and cancelNotify post to; passing null turns
		// both into no-ops.
		this.mServiceHandler = mServiceHandler;
	}
}
