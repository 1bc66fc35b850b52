/*
 * Builds toasts with a custom message view placed at the top or centre of the screen. Each
 * instance owns a MediaPlayer for a raw sound. show() starts that player when isSound is set and
 * releases it otherwise, and the completion listener releases it after playback. mText chooses
 * between a "none" message and a count message and shows it with sound. makeText with four
 * arguments builds a top toast without showing it, and the two-argument form builds and shows a
 * silent centred toast.
 */
package cn.com.sylenor.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sylenor.R;

public class NewDataToast extends Toast {

	private boolean isSound;
	private MediaPlayer mPlayer;

	public NewDataToast(Context context) {
		this(context, false);
	}

	public NewDataToast(Context context, boolean isSound) {
		super(context);
		this.isSound = isSound;
		// Each toast creates its own player, which is released as soon as playback completes, or
		// at show when the toast is silent.
		mPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/**
	 * Takes effect only if called before show(), where the play-or-release choice is made.
	 */
	public void setIsSound(boolean isSound) {
		this.isSound = isSound;
	}

	@Override
	public void show() {
		// The toast appears first; the sound decision follows at the moment of showing.
		super.show();
		if (isSound)
			mPlayer.start();
		else
			mPlayer.release();
	}

	/**
	 * 自定义提示消息
	 * 
	 * @param context
	 * @param nums
	 * @param mtop
	 */
	public static void mText(Context context, int nums, int mtop) {
		// Zero or negative nums keeps the "none" text; a positive count is formatted into the
		// message string.
		String message = context.getString(R.string.new_data_toast_none);
		if (nums > 0)
			message = context.getString(R.string.new_data_toast_message, nums);
		// Passing mtop lets makeText apply its default offset when mtop is 0.
		makeText(context, message, true, mtop).show();
	}
	
	/**
	 * 设置提示消息（顶部显示)
	 * 
	 * @param context
	 * @param text
	 * @param isSound
	 * @param mtop
	 * @return
	 */
	public static NewDataToast makeText(Context context, CharSequence text,
			boolean isSound, int mtop) {
		NewDataToast result = new NewDataToast(context, isSound);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		View v = inflate.inflate(R.layout.new_data_toast, null);
		// Minimum width equals the screen width so the message spans the display.
		v.setMinimumWidth(metrics.widthPixels);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		// An mtop of 0 means 40dp converted to pixels; at density 2.0 that is 80 px.
		if (mtop == 0) {
			mtop = (int) (40 * metrics.density);
		}
		result.setDuration(600);
		// mtop is a pixel offset below the top edge.
		result.setGravity(Gravity.TOP, 0, mtop);
		return result;
	}
	
	/**
	 * 多屏兼容（局中弹窗)
	 * 
	 * @param context
	 * @param text
	 */
	public static void makeText(Context context, CharSequence text) {
		// Always silent, so show() releases the player without playing.
		NewDataToast result = new NewDataToast(context, false);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		View v = inflate.inflate(R.layout.new_data_toast, null);
		// Half the screen width, so the centred toast is narrower than the top one.
		v.setMinimumWidth(metrics.widthPixels / 2);
		v.setPadding(5, 10, 5, 10);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_LONG);
		result.setGravity(Gravity.CENTER, 0, 0);
		result.show();

	}

}
