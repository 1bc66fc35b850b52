/*
 * Registration screen that takes a mobile number and a set of checkboxes and submits on a worker
 * thread. SubmitData checks the number and builds a type code from the checkboxes to verify the
 * choice, all on the UI thread. The thread then calls the application's Register with the number
 * as both account and password and reports to mHandler: what 1 with the server description, -2 for
 * a null result, or -1 with an AppException. The radio buttons only open other screens.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.LoginResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.common.Utility;

public class Register extends BaseActivity implements View.OnClickListener
{
	private CheckBox ccfCheck;
	private CheckBox ttebCheck;
	private RadioButton memberRadio;
	private RadioButton serviceRadio;
	private RadioButton catalogRadio;
	private CheckBox petCheck;
	private EditText etTel;
	private Button mReg;
	private Button mHome;
	private Activity activity;
	final Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 1:
				final String description = (String) msg.obj;
				UIHelper.ToastMessage(activity, description);
				break;
			case -1:
				((AppException) msg.obj).makeToast(activity);
				break;
			case 0:
				UIHelper.ToastMessage(activity, getString(R.string.msg_login_fail) + msg.obj);
				break;
			case -2:
				UIHelper.ToastIsNull(activity);
				break;
			}

		}
	};

	private ParmRequst mParm = new ParmRequst();

	private void SubmitData()
	{
		final String tel = etTel.getText().toString();
		int typeCode = 1000; // 注册会员
		if (!StringUtils.isMobile(tel))
		{
			UIHelper.ToastMessage(activity, getString(R.string.register_check_account));
			return;
		}
		else
		{
			if (ccfCheck.isChecked())
			{
				typeCode += 100; // 注册公司
			}
			if (ttebCheck.isChecked())
			{
				typeCode = 10;// 申请参展商
			}
			if (petCheck.isChecked())
			{
				typeCode = typeCode + 1; // 申请领宠工证
			}

			// With nothing checked the code stays 1000 and is rejected. Company only gives 1100,
			// pet only gives 1001, and both give 1101. The exhibitor box assigns 10 instead of
			// adding, giving 10, or 11 with pet. Every checked combination leaves a nonzero
			// remainder, so only the empty choice fails.
			if (typeCode % 1000 == 0)
			{
				UIHelper.ToastMessage(activity, getString(R.string.register_check_type));
				return;
			}
		}
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					AppContext appContext = (AppContext) Register.this.getApplication();
					// mParm is a field shared with the thread; account and pwd are both set to the
					// number read before the thread started.
					mParm.account = tel;
					mParm.pwd = tel;
					LoginResult data = appContext.Register(mParm);

					msg.what = (data == null ? -2 : 1);
					// On a null result obj is null as well, so case -2 shows a generic message
					// instead of a description.
					msg.obj = (data == null ? null : data.Description);
				}
				catch (AppException ex)
				{
					ex.printStackTrace();
					msg.what = -1;
					msg.obj = ex;
				}
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	private void initView()
	{
		mHome = (Button) findViewById(R.id.btn_back);
		mReg = (Button) findViewById(R.id.btn_register);
		memberRadio = (RadioButton) findViewById(R.id.btn_memintro);
		serviceRadio = (RadioButton) findViewById(R.id.btn_customer_service);
		catalogRadio = (RadioButton) findViewById(R.id.btn_product_catalog);
		ttebCheck = (CheckBox) findViewById(R.id.ck_tteb);
		petCheck = (CheckBox) findViewById(R.id.ck_pet);
		ccfCheck = (CheckBox) findViewById(R.id.ck_ccf);
		etTel = (EditText) findViewById(R.id.txt_tel);
		// The number field starts filled with the value Utility.getTel returns for this activity.
		etTel.setText(Utility.getTel(activity));
		mHome.setOnClickListener(this);
		mReg.setOnClickListener(this);
		memberRadio.setOnClickListener(this);
		serviceRadio.setOnClickListener(this);
		catalogRadio.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_register:
			SubmitData();
			break;
		case R.id.btn_customer_service:
			UIHelper.ContactUs(activity);
			break;
		case R.id.btn_product_catalog:
			startActivity(new Intent(activity, ProductCatalog.class));
			break;
		case R.id.btn_memintro:
			startActivity(new Intent(activity, MemberIntro.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		activity = this;
		initView();
	}
}
