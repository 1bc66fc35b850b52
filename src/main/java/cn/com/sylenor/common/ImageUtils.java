/*
 * Reads and writes bitmaps as private files in the app's files dir by bare file name, so saveImage
 * and getBitmap with the same name meet the same file.
 */
package cn.com.sylenor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包: pictures kept in the app's files dir
 */
public class ImageUtils {

	/**
	 * 获取保存的图片, null when it cannot be read
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		// decodeFile returns null for a missing or undecodable file rather than throwing.
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
	}

	/**
	 * 保存图片 (nothing to save for a null bitmap)
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null || StringUtils.isEmpty(fileName)) {
			return;
		}
		String name = fileName.toLowerCase();
		// Only a name ending in ".png", in any case, is stored as PNG; every other name becomes
		// JPEG, which has no transparency.
		Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		// Opened before the try, so a failure here throws directly with nothing to close.
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// Quality 100 is ignored for PNG and is the highest setting for JPEG.
			bitmap.compress(format, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
