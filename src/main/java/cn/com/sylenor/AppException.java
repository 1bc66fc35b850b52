/*
 * Wraps a failure with a one-byte category and, for an HTTP status failure, the status code, so
 * callers can show one toast text per category. The static factories pick the category: network()
 * sorts an exception by its class, http() covers a status code or an HttpException, and run()
 * covers the rest. makeToast maps the category to a string resource. getAppExceptionHandler builds
 * a crash handler that logs and then passes the crash on to the earlier default handler.
 */
package cn.com.sylenor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpException;

/**
 * 应用程序异常：按类型给出提示。Checked and not an IOException, so ApiClient's IOException
 * branches do not catch the ones it throws itself.
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The categories makeToast switches on; any other value, TYPE_RUN included, falls to the
	 * generic run-error text.
	 */
	private final static byte TYPE_NETWORK = 0x01;
	private final static byte TYPE_SOCKET = 0x02;
	private final static byte TYPE_HTTP_CODE = 0x03;
	private final static byte TYPE_HTTP_ERROR = 0x04;
	private final static byte TYPE_IO = 0x05;
	private final static byte TYPE_RUN = 0x06;

	private byte type;
	/**
	 * Set only by http(int); it is 0 for every other category.
	 */
	private int code;

	/**
	 * Private, so every instance comes through a factory and carries a known type; the cause is
	 * null for a status-code failure.
	 */
	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String msg;
		switch (this.type) {
		case TYPE_HTTP_CODE:
			// The status code fills the resource's format argument, so code 404 appears in the
			// message text.
			msg = ctx.getString(R.string.http_status_code_error, this.code);
			break;
		case TYPE_HTTP_ERROR:
			msg = ctx.getString(R.string.http_exception_error);
			break;
		case TYPE_SOCKET:
			msg = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			msg = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_IO:
			msg = ctx.getString(R.string.io_exception_error);
			break;
		default:
			msg = ctx.getString(R.string.app_run_code_error);
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException network(Exception e) {
		// ConnectException is a SocketException subclass, so it must be tested before the socket
		// branch to be reported as "not connected".
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof HttpException) {
			return http(e);
		} else if (e instanceof SocketException || e instanceof InterruptedIOException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		// Anything else gets the IO text, including non-IO exceptions such as those from the
		// download loop.
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}

	/**
	 * 获取APP异常崩溃处理对象: logs the crash with the app's error texts, then hands it on to the
	 * handler that was the default before (which ends the process as usual).
	 */
	public static Thread.UncaughtExceptionHandler getAppExceptionHandler() {
		// Takes whatever default handler is installed at call time; the constructor then unwraps
		// any CrashHandler found there.
		return new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			// A new application instance must not chain onto the handler of an earlier one.
			while (previous instanceof CrashHandler) {
				previous = ((CrashHandler) previous).previous;
			}
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Any failure while building the log line is swallowed, so the crash still reaches the
			// previous handler below.
			try {
				// The texts come from the top tracked activity; with none, the thread name is
				// logged instead.
				Activity a = AppManager.getAppManager().currentActivity();
				String title = a == null ? "AppException" : a.getString(R.string.app_error);
				String msg = a == null ? thread.getName() : a.getString(R.string.app_error_message);
				Log.e(title, msg, ex);
			} catch (Throwable t) {
			}
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			} else {
				// Without a previous handler, the trace is only printed and the thread ends.
				ex.printStackTrace();
			}
		}
	}
}
