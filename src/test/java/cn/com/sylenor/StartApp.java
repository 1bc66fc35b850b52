/*
 * Runs the app's start-up path once under Robolectric against the stub server. Stub.start points
 * the app at the server, then AppStart is built and the main looper clock is advanced so the
 * splash starts its next activity. That activity is built from the started intent, so its extras
 * carry over. After a further idle, print lists what the screen shows, and the decor view is laid
 * out at a fixed pixel size and drawn into a PNG.
 */
package cn.com.sylenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): launches AppStart against the stub, follows the splash to
 * the next screen, prints what that screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Stub.start();
		Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
		// Four seconds of looper time lets the splash's delayed start fire before its started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root);
		// 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's density of 2. Measuring
		// and laying out first gives the view tree exactly that size before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Opening the stream fails if the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	private static void print(View v) {
		// A hidden view and everything under it are skipped, so only what a user could see is
		// listed.
		if (!v.isShown())
			return;
		// A TextView with text prints that text. A TextView with empty text, or any other leaf,
		// prints only its class name. A group prints nothing itself and recurses into its
		// children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		else if (!(v instanceof ViewGroup))
			System.out.println("  " + v.getClass().getSimpleName());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
