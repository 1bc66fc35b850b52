/*
 * Singleton over the read_state preferences file that records each opened NewsId as a true key and
 * answers whether an id has been read. getInstance caches it per application context, as FavsState
 * and PjState do.
 */
package cn.com.sylenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 已读文章: the NewsIds opened, kept in preferences (untouched by clearing the cache)
 */
public class ReadState {
	private static ReadState instance;
	private Context mContext;
	private SharedPreferences sp;

	private ReadState(Context context) {
		mContext = context;
		sp = context.getSharedPreferences("read_state", Context.MODE_PRIVATE);
	}

	public static synchronized ReadState getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.mContext != app) {
			instance = new ReadState(app);
		}
		return instance;
	}

	public boolean getState(String newsId) {
		return newsId != null && sp.getBoolean(newsId, false);
	}

	public void updateState(String newsId) {
		if (newsId != null) {
			// commit applies the change before returning, so a getState made right after sees the
			// mark.
			sp.edit().putBoolean(newsId, true).commit();
		}
	}
}
