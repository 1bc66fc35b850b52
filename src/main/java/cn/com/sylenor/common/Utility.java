/*
 * Reads phone identity through TelephonyManager and swallows any exception, so a missing service
 * or permission only leaves the value unset. getImsi tries three sources in order, and moves on
 * only while StringUtils.isEmpty reports the previous result empty. getTel has a single source and
 * turns null into "".
 */
package cn.com.sylenor.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.com.sylenor.AppContext;

/**
 * 手机信息
 */
public class Utility {

	/**
	 * The SIM's subscriber id; where the system withholds it, the device's ANDROID_ID, and
	 * failing that the app's own stored id. Every one of these is plain letters, digits and '-'.
	 */
	public static String getImsi(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
		}
		if (StringUtils.isEmpty(imsi)) {
			try {
				imsi = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
		}
		// The last fallback needs the application object to be an AppContext; without one,
		// whatever the earlier sources left, possibly null, is returned.
		if (StringUtils.isEmpty(imsi) && context.getApplicationContext() instanceof AppContext) {
			imsi = ((AppContext) context.getApplicationContext()).getAppId();
		}
		return imsi;
	}

	/**
	 * 本机号码, "" when unknown
	 */
	public static String getTel(Context context) {
		String tel = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tel = tm.getLine1Number();
		} catch (Exception e) {
		}
		return tel == null ? "" : tel;
	}
}
