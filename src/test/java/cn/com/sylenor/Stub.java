/*
 * start must run before the app reads its host, and the system property doubles as the started
 * flag. waitFor polls by idling the main looper, so results the app posts through Handlers get
 * delivered between checks.
 */
package cn.com.sylenor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/** Starts the server stand-in in stubs/ once per JVM and points URLs.HOST at it; waits for the app's workers. */
public final class Stub {

	public static synchronized void start() {
		// The property is the only once-per-JVM flag. synchronized keeps two callers from both
		// seeing it unset and starting two servers.
		if (System.getProperty("sylenor.host") != null)
			return;
		try {
			// Port 0 is passed and the real port is read back from the server's first output line.
			// Merging stderr puts that line on the one stream read here.
			final Process p = new ProcessBuilder("python3", "stubs/server.py", "--port", "0")
					.redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			String line = out.readLine();
			// The hook ends the server process when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					p.destroy();
				}
			});
			System.setProperty("sylenor.host", "http://127.0.0.1:" + line.split(" ")[1] + "/v5/data/");
		} catch (Exception e) {
			throw new RuntimeException("stub did not start", e);
		}
	}

	/** Runs the main looper until the condition holds (the app loads on threads and answers through Handlers). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The 15-second deadline is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A condition that throws a RuntimeException counts as not yet true rather than
				// failing the test.
				if (done.call())
					return;
			} catch (RuntimeException e) {
				// not there yet, e.g. a cache file the app is rewriting
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The real sleep gives the app's worker threads time to finish before the next idle
			// delivers their results.
			Thread.sleep(50);
		}
	}
}
