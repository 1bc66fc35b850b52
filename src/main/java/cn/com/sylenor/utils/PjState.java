/*
 * Singleton over the pj_state preferences file that marks each voted NewsId with a true key. It
 * can only add marks: no read or removal is offered here, and null ids are skipped.
 */
package cn.com.sylenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 已评价文章: the NewsIds voted on, kept in preferences (untouched by clearing the cache)
 */
public class PjState {
	private static PjState instance;
	private Context mContext;
	private SharedPreferences sp;

	private PjState(Context context) {
		mContext = context;
		sp = context.getSharedPreferences("pj_state", Context.MODE_PRIVATE);
	}

	public static synchronized PjState getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new instance is made whenever the application context differs from the cached one.
		if (instance == null || instance.mContext != app) {
			instance = new PjState(app);
		}
		return instance;
	}

	public void updateState(String newsId) {
		if (newsId != null) {
			sp.edit().putBoolean(newsId, true).commit();
		}
	}
}
