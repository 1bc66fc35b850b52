/*
 * Process-wide singleton over the favs_state preferences file, where a NewsId key set to true
 * marks a favourite. getInstance rebuilds the instance when it is handed a different application
 * context. Null ids are ignored everywhere, and each write commits synchronously.
 */
package cn.com.sylenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 收藏文章: the NewsIds in the favourites, kept in preferences (untouched by clearing the cache)
 */
public class FavsState {
	private static FavsState instance;
	private Context mContext;
	private SharedPreferences sp;

	private FavsState(Context context) {
		mContext = context;
		sp = context.getSharedPreferences("favs_state", Context.MODE_PRIVATE);
	}

	public static synchronized FavsState getInstance(Context context) {
		// Holding the application context rather than an Activity keeps the cached singleton from
		// holding on to a finished screen.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.mContext != app) {
			instance = new FavsState(app);
		}
		return instance;
	}

	public boolean getState(String newsId) {
		return newsId != null && sp.getBoolean(newsId, false);
	}

	public void updateState(String newsId) {
		if (newsId != null) {
			sp.edit().putBoolean(newsId, true).commit();
		}
	}

	/**
	 * Removing the key, instead of storing false, makes getState fall back to its false default.
	 */
	public void RemoveState(String newsId) {
		if (newsId != null) {
			sp.edit().remove(newsId).commit();
		}
	}
}
