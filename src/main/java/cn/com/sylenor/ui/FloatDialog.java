/*
 * Shows a message, with an optional progress spinner, in a dialog that closes itself. The three
 * convenience constructors pass their values to the message/flag constructor, call show() at once,
 * and post cancel() on a Handler bound to the calling thread's looper. That thread therefore needs
 * a looper. The message/flag constructor only stores state and leaves showing to the caller, and
 * onCreate builds the views from that stored state.
 */
package cn.com.sylenor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.sylenor.R;

/**
 * 浮动提示对话框，显示后定时自动关闭
 */
public class FloatDialog extends Dialog {

	private String mMessage;
	private boolean mShowProgress;
	
	private ProgressBar progress_indicator;
	private TextView text_content;

	public FloatDialog(Context context){
		this(context, "数据加载中...", true);
		 show();
	     new Handler().postDelayed(new Runnable(){    
	          public void run() {    
	               cancel();
	          }    
	     }, 4000); 
	}
	
	/**
	 * time is in seconds, so time = 3 posts the cancel 3000 ms later; this form hides the spinner.
	 */
	public FloatDialog(Context context, int time, String msg){
		this(context, msg, false);
		 show();
	     new Handler().postDelayed(new Runnable(){    
	          public void run() {    
	               cancel();
	          }    
	     }, time*1000); 
	}
	
	public FloatDialog(Context context, String msg){
		this(context, msg, true);
		 show();
	     new Handler().postDelayed(new Runnable(){    
	          public void run() {    
	               cancel();
	          }    
	     }, 5000); 
	}
	
	public FloatDialog(Context context, String message, boolean showProgress) {
		super(context, R.style.FloatLayout);
		mMessage = message;
		mShowProgress = showProgress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.float_dialog);
		progress_indicator = (ProgressBar) findViewById(R.id.progress_indicator);
		text_content = (TextView) findViewById(R.id.text_content);
		progress_indicator.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
		text_content.setText(mMessage);
	}

	/**
	 * Before onCreate runs, text_content is null, so only the field changes and onCreate applies
	 * it when the view is built.
	 */
	public void setMessage(String message) {
		mMessage = message;
		if (text_content != null) {
			text_content.setText(mMessage);
		}
	}

	public void setProgressVisible(boolean show) {
		mShowProgress = show;
		if (progress_indicator != null) {
			progress_indicator.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
		}
	}
	
}
