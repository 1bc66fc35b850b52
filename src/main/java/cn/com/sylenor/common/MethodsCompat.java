/*
 * Returns the app's external cache dir, which is null when shared storage is unavailable.
 */
package cn.com.sylenor.common;

import android.content.Context;

import java.io.File;

/**
 * Android各版本的兼容方法
 */
public class MethodsCompat {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
