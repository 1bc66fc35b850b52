/*
 * Keeps key/value settings in a Properties file named "config" inside the private directory
 * returned by getDir, behind one shared instance. getAppConfig hands out that instance and
 * rebuilds it when the application context differs. Every public method is synchronized and goes
 * through load(), which reads the file once into props and then reuses the in-memory copy. Writes
 * change props and then save() rewrites the whole file from it.
 */
package cn.com.sylenor;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置. The file lives in its own app dir, out of reach of
 * clearAppCache (which wipes the files and cache dirs).
 */
public class AppConfig {
	private final static String APP_CONFIG = "config";

	/**
	 * Built once when the class loads, from the external storage root, so it stays fixed for the
	 * life of the process.
	 */
	public final static String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "sylenor" + File.separator;

	private static AppConfig appConfig;

	private Context mContext;
	private Properties props;

	private AppConfig(Context context) {
		this.mContext = context;
	}

	public static synchronized AppConfig getAppConfig(Context context) {
		// Prefers the application context so the singleton does not hold an Activity; falls back
		// to the given context when getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context creates a fresh instance with props still null, so the next call
		// reads the file again.
		if (appConfig == null || appConfig.mContext != app) {
			appConfig = new AppConfig(app);
		}
		return appConfig;
	}

	/**
	 * A copy of the stored properties.
	 */
	public synchronized Properties get() {
		// A new object, so a caller editing the result changes neither the cached props nor the
		// file.
		Properties copy = new Properties();
		copy.putAll(load());
		return copy;
	}

	public synchronized String get(String key) {
		return load().getProperty(key);
	}

	/**
	 * Merges the given properties into the stored ones and saves.
	 */
	public synchronized void set(Properties ps) {
		Properties p = load();
		p.putAll(ps);
		save();
	}

	public synchronized void set(String key, String value) {
		load().setProperty(key, value);
		save();
	}

	public synchronized void remove(String... keys) {
		Properties p = load();
		for (String k : keys) {
			p.remove(k);
		}
		save();
	}

	private File getFile() {
		return new File(mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
	}

	private Properties load() {
		// Lazy: only the first call reads the file; later calls return the cached props even if
		// the file has since changed on disk.
		if (props == null) {
			props = new Properties();
			File file = getFile();
			// A missing file leaves props empty, so get returns null for every key until the first
			// save.
			if (file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					props.load(fis);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return props;
	}

	private void save() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getFile());
			// store writes every entry of props, which every caller has filled through load() just
			// before, so a single set keeps all other stored keys.
			props.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
}
