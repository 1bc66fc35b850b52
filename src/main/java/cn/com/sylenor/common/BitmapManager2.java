/*
 * Loads images into ImageViews from three tiers in order: an in-memory map of soft references,
 * then a file in the app's files directory named from the URL, then a download on a shared
 * five-thread pool. The static maps are shared by every instance. imageViews records the URL each
 * view asked for most recently, so a download that finishes after the view was reused for another
 * URL is not shown. The worker caches each downloaded bitmap in memory, and the handler's thread
 * writes it to a file.
 */
package cn.com.sylenor.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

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
 * bitmap管理器
 *
 */
public class BitmapManager2 {
	
	/**
	 * 线程池
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * 缓存的Map
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>()); //处理缓存
	
	/**
	 * ImageViews Map
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	
	/**
	 * 从网络上下载Bitmap并放入缓存
	 */
	private static Bitmap downloadBitmap(String url) { 
		// The bitmap is cached only when the fetch throws no AppException; on that exception null
		// is returned and nothing is stored.
		Bitmap bitmap = null;
		//从网络获取Bitmap
		try {
			bitmap = ApiClient.getNetBitmap(url);
			cache.put(url, new SoftReference<Bitmap>(bitmap));//并缓存到Map中
		} catch (AppException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	public static Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (cache.containsKey(url)) {
			// The soft reference may have been cleared by the garbage collector, so this can
			// return null, and loadBitmap then falls back to the file or the network.
			bitmap = cache.get(url).get();
		}
		return bitmap;
	}
	
	public void loadBitmap(final String url, ImageView imageView, ProgressBar progressBar) {
		// Recorded before any lookup, so older pending jobs for this view find a different URL and
		// are ignored.
		imageViews.put(imageView, url);
		final Bitmap bitmap = getBitmapFromCache(url);	//得到图片
		if (bitmap != null) { //从缓存中获取到Bitmap
			imageView.setImageBitmap(bitmap);//设置Bitmap
			progressBar.setVisibility(View.GONE);//隐藏加载圈
			imageView.setScaleType(ScaleType.FIT_XY);
		} else {
			final String fileName = FileUtils.getFileName(url);
			File f = new File(imageView.getContext().getFilesDir() + File.separator + fileName);
			if (f.exists()) {
				imageView.setImageBitmap(ImageUtils.getBitmap(imageView.getContext(), fileName));
				progressBar.setVisibility(View.GONE);
				imageView.setScaleType(ScaleType.FIT_XY);
			} else {
				queueJob(url, imageView, progressBar);
			}
		}
	}
	
	public void queueJob(final String url, final ImageView imageView, final ProgressBar progressBar) { //过程控制
		// The Handler binds to the calling thread, so queueJob must run on a thread with a Looper,
		// normally the UI thread, and the view is then touched only there.
		final Handler handler = new Handler() {   
			public void handleMessage(Message message) {  
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (message.obj != null) {
						imageView.setImageBitmap((Bitmap) message.obj);
						progressBar.setVisibility(View.GONE);
						imageView.setScaleType(ScaleType.FIT_XY);
					}
				}
				// Runs even when the view has moved on to another URL, so the file is still
				// written for later loads.
				try {
					ImageUtils.saveImage(imageView.getContext(), FileUtils.getFileName(url), (Bitmap) message.obj);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}    
		};
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url);
				handler.sendMessage(message);
			}
		});
	}
	
}
