/*
 * Shows images in ImageViews by trying three sources in turn: a shared in-memory map of soft
 * references keyed by URL, a file in the files dir named by the URL's last segment, and a download
 * on a five-thread pool. Each view records the last URL asked for it in imageViews. A finished
 * download is posted to the main thread and applied only if the view still wants that URL, so a
 * reused view never shows a stale picture. Downloads are also saved to the files dir for later
 * calls.
 */
package cn.com.sylenor.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.com.sylenor.ApiClient;
import cn.com.sylenor.AppException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片: the default bitmap first, then the picture from memory, the files dir or the
 * network (BitmapManager2 without the progress bar).
 */
public class BitmapManager {

	/**
	 * Shared by all instances: at most five downloads run at once, and the rest wait in the pool's
	 * queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry reads
	 * as a miss and falls through to the disk lookup.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Weak keys let a view be collected once nothing else holds it.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Bitmap defaultBmp;

	public BitmapManager() {
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	public void loadBitmap(String url, ImageView imageView) {
		// Recorded before any lookup, so a download started earlier for another URL will not
		// overwrite this view.
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultBmp != null) {
			imageView.setImageBitmap(defaultBmp);
		}
		// URLs ending in the same name share one file: ".../a/logo.png" and ".../b/logo.png" both
		// map to "logo.png".
		String fileName = FileUtils.getFileName(url);
		File f = new File(imageView.getContext().getFilesDir(), fileName);
		// The disk read and decode run on the calling thread.
		bitmap = f.isFile() ? ImageUtils.getBitmap(imageView.getContext(), fileName) : null;
		if (bitmap != null) {
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			imageView.setImageBitmap(bitmap);
		} else {
			queueJob(url, imageView);
		}
	}

	private void queueJob(final String url, final ImageView imageView) {
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = ApiClient.getNetBitmap(url);
				} catch (AppException e) {
					e.printStackTrace();
				}
				// A failed or null download leaves the default bitmap in place.
				if (bmp == null) {
					return;
				}
				cache.put(url, new SoftReference<Bitmap>(bmp));
				try {
					ImageUtils.saveImage(imageView.getContext(), FileUtils.getFileName(url), bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread and compares against the view's latest URL, so
						// the bitmap is dropped if the view was given another URL meanwhile.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
