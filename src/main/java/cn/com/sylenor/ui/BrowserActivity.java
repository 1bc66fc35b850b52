/*
 * Shows the page named by the "url" extra in a WebView, with the "title" extra as the header text.
 * A mask with a frame-animated loading image covers the page until onPageFinished hides it, and
 * the WebView then fades from 0.6 to full opacity over 200 ms.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sylenor.R;

public class BrowserActivity extends Activity implements View.OnClickListener {
	private Button mHome;
	private WebView mWebView;
	private TextView mNavTitle;
	String mTitle;
	String mUrl;

	ImageView mLoding;
	AnimationDrawable mAnim;
    private LinearLayout mLMask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		initView();
	}

	private void initView() {
		mTitle = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("url");

		mHome = (Button) findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);

		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);

		mLMask = (LinearLayout) findViewById(R.id.linear_mask);
		mLoding = (ImageView) findViewById(R.id.img_loading);
		// The cast needs img_loading's drawable to be an AnimationDrawable; any other drawable
		// throws ClassCastException.
		mAnim = (AnimationDrawable) mLoding.getDrawable();

		// Going from 1.0 to 1.0 changes nothing on screen; the 200 ms animation serves only as a
		// timer. It is attached with setAnimation, so it runs when the image is next drawn, and
		// its end restarts the frame animation from its first frame.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
		alpha.setDuration(200);
		mLoding.setAnimation(alpha);

		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnim.stop();
				mAnim.start();
			}
		});

		mWebView = (WebView) findViewById(R.id.web_content);
		mWebView.loadUrl(mUrl);

		// 启动WebView的JavaScript功能
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 设置WebViewClient替换默认的浏览器行为
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Called at the end of each page load, so the mask disappears once the first page
				// is done and the fade may repeat on later navigations.
				mLMask.setVisibility(View.GONE);
				AlphaAnimation alpha = new AlphaAnimation(0.6f, 1.0f);
				alpha.setDuration(200);
				mWebView.startAnimation(alpha);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
		}
	}
}
