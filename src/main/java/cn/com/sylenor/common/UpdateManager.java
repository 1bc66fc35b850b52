/*
 * Runs the update flow in steps that hand off through mHandler on the main thread. checkAppUpdate
 * asks ApiClient on a background thread and posts CHECKED or FAILED, and showResult compares the
 * server's version code with the installed one and offers a dialog. download streams the APK to a
 * cache dir on another thread, posting PROGRESS percentages and then DOWNLOADED or
 * DOWNLOAD_FAILED, after which installApk opens the package installer. mContext, showMsg, the
 * dialog and the progress bar are instance state shared by these steps, so a second check on the
 * same object replaces the context and showMsg of the first.
 */
package cn.com.sylenor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import cn.com.sylenor.ApiClient;
import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.SoftVersion;
import cn.com.sylenor.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新工具包: asks the server for the newest version, offers a newer one, downloads it
 * with a progress bar and hands it to the package installer.
 */
public class UpdateManager {
	private final static int CHECKED = 1;
	private final static int PROGRESS = 2;
	private final static int DOWNLOADED = 3;
	/**
	 * Negative codes are failures; each carries an AppException in obj.
	 */
	private final static int FAILED = -1;
	private final static int DOWNLOAD_FAILED = -2;

	private Context mContext;
	/**
	 * When false, only an actual newer version is shown; when true, "already newest" and check
	 * errors are also reported.
	 */
	private boolean showMsg;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;

	public UpdateManager() {
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Drops results that arrive after the activity began finishing, so no dialog or toast
			// is shown on an activity that is going away.
			if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
				return;
			}
			switch (msg.what) {
			case CHECKED:
				showResult((Update) msg.obj);
				break;
			case PROGRESS:
				if (mProgress != null) {
					mProgress.setProgress(msg.arg1);
				}
				break;
			case DOWNLOADED:
				dismissDownload();
				installApk((File) msg.obj);
				break;
			case FAILED:
				if (showMsg) {
					((AppException) msg.obj).makeToast(mContext);
				}
				break;
			case DOWNLOAD_FAILED:
				// Download errors are always shown, unlike check errors, because the download
				// started from a tap on the update dialog.
				dismissDownload();
				((AppException) msg.obj).makeToast(mContext);
				break;
			}
		}
	};

	/**
	 * 检查App更新; with showMsg, also says when there is nothing newer or the check failed
	 */
	public void checkAppUpdate(Context context, boolean showMsg) {
		this.mContext = context;
		this.showMsg = showMsg;
		// The application object must be an AppContext; otherwise this cast throws
		// ClassCastException.
		final AppContext ac = (AppContext) context.getApplicationContext();
		new Thread() {
			public void run() {
				// obj carries the result or the exception, and what tells the handler which one it
				// is.
				Message msg = Message.obtain();
				try {
					msg.obj = ApiClient.checkVersion(ac);
					msg.what = CHECKED;
				} catch (AppException e) {
					msg.obj = e;
					msg.what = FAILED;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showResult(Update data) {
		AppContext ac = (AppContext) mContext.getApplicationContext();
		int curVersionCode = ac.getPackageInfo().versionCode;
		// An unsuccessful reply or a missing version counts as nothing newer.
		final SoftVersion version = data == null || !data.IsSuccess ? null : data.NewSoftVersion;
		// An update is offered only for a strictly higher version code with a download URL: a
		// server 12 against an installed 12 gives the "newest" message.
		if (version == null || version.getVersionCode() <= curVersionCode
				|| StringUtils.isEmpty(version.getDownloadUrl())) {
			if (showMsg) {
				UIHelper.ToastMessage(mContext, R.string.lan_update_newest);
			}
			return;
		}
		// the settings' version label shows the newer version's name from now on
		ac.setProperty("NewVersionName", version.getVersionName());
		String log = version.getUpdateLog() == null ? "" : version.getUpdateLog();
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.lan_update_title)
				.setMessage(mContext.getString(R.string.lan_new_version) + " " + version.getVersionName() + "\n" + log)
				.setPositiveButton(R.string.lan_update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(version.getDownloadUrl());
					}
				})
				.setNegativeButton(R.string.lan_update_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void download(final String url) {
		// Horizontal style with a max of 100, so the PROGRESS values 0 to 100 map directly.
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		mProgress.setPadding(pad, pad, pad, pad);
		// Not cancelable, so the dialog stays until DOWNLOADED or DOWNLOAD_FAILED dismisses it.
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.lan_update_downloading)
				.setView(mProgress)
				.setCancelable(false)
				.show();
		// Uses the external cache when available and falls back to the internal cache dir.
		File dir = MethodsCompat.getExternalCacheDir(mContext);
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		// A fixed name, so each download overwrites the previous file.
		final File apk = new File(dir, "update.apk");
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length, and the percentage then stays 0.
					int total = conn.getContentLength();
					is = conn.getInputStream();
					fos = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int count = 0, len, last = -1;
					while ((len = is.read(buf)) > 0) {
						fos.write(buf, 0, len);
						count += len;
						// Long math keeps count * 100 from overflowing past about 21 MB: 3,000,000
						// of 12,000,000 bytes gives 25.
						int percent = total > 0 ? (int) (count * 100L / total) : 0;
						// Posts only when the whole percent changes, so there are at most about
						// 101 messages whatever the number of reads.
						if (percent != last) {
							last = percent;
							mHandler.obtainMessage(PROGRESS, percent, 0).sendToTarget();
						}
					}
					fos.flush();
					msg.what = DOWNLOADED;
					msg.obj = apk;
				} catch (Exception e) {
					msg.what = DOWNLOAD_FAILED;
					// Every failure, not only an I/O one, is sorted by network(), and an
					// unrecognised exception shows the IO text.
					msg.obj = AppException.network(e);
				} finally {
					try {
						fos.close();
					} catch (Exception e) {
					}
					try {
						is.close();
					} catch (Exception e) {
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Sent after the streams are closed, so the file is complete before installation
				// starts.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void dismissDownload() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		// Cleared so a late PROGRESS message finds mProgress null and is ignored.
		downloadDialog = null;
		mProgress = null;
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apk) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// This MIME type routes the intent to the system package installer.
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK lets the start work when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			// A failure such as no matching installer shows the generic run-error toast.
			AppException.run(e).makeToast(mContext);
		}
	}
}
