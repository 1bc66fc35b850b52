/*
 * Small file helpers: the last segment of a path, the recursive size of a directory tree, and a
 * byte count as B/KB/MB/GB text.
 */
package cn.com.sylenor.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 根据文件路径获取文件名: the last path segment
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
		// gives "".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * 获取目录文件大小 (recursive; 0 for null)
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long dirSize = 0;
		// listFiles returns null on an I/O error, which is counted as 0.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				dirSize += getDirSize(file);
			}
		}
		return dirSize;
	}

	/**
	 * 转换文件大小
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Units are powers of 1024 shown with two decimals: 1023 gives "1023B", and 1536 gives
		// "1.50KB".
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "GB";
	}
}
