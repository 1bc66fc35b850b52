/*
 * Activity that shows the about layout, titles its navigation bar with lan_about_ours, and closes
 * when the back button is tapped.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.sylenor.R;

/**
 * 关于我们: a fixed page (layout about, which shows the version text); the back button finishes it.
 */
public class About extends Activity implements View.OnClickListener {
	private Button mHome;
	private TextView mNavTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mHome = (Button) findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);

		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mNavTitle.setText(R.string.lan_about_ours);
	}

	@Override
	public void onClick(View v) {
		// In onCreate, only the back button is given this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
