/*
 * Shows the app_scan layout under a title bar with a fixed Chinese caption; the back button
 * finishes the activity and returns to the screen that started it.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.sylenor.R;

public class AppScan extends Activity implements View.OnClickListener {
	private Button mHome;
	private TextView mNavTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_scan);

		mHome = (Button) findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);

		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mNavTitle.setText("扫描下载");
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is handled; taps from other ids do nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();

		}
	}
}
