/*
 * Login screen. It pre-fills the saved account and password, checks that both fields are filled,
 * then verifies them on a worker thread with the password hashed by DESTools.Md5. On success the
 * main-thread handler replaces the stored login info and opens the page chosen by the LOGINTYPE
 * intent extra. Other buttons open registration, contact, the product catalog, or the main screen
 * as a visitor.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.BaseInfo;
import cn.com.sylenor.bean.LoginResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.DESTools;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;

/**
 * 登录对话框页面
 * 
 * */
public class Login extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Values of the LOGINTYPE extra. Only FINANCE and DATA_PRICE have their own branch; the rest,
	 * and a missing extra (0), go to the main screen.
	 */
	public static final int LOGIN_MAIN = 1; // 登陆显示主界面
	public static final int LOGIN_FINANCE = 2;// 登陆显示财报页面
	public static final int LOGIN_DATA_PRICE = 3; // 登录显示数据价格
	public static final int LOGIN_OTHER = 4; // 登录显示其他页面
	private Button mLogin;
	Button mRegister, mVisitor;
	private int curLoginType; // 判断登录类型
	private EditText mAccount;
	EditText mPwd;
	RadioButton mRKf, mRCpml;
	FloatDialog floatDialog;
	private Activity activity;
	private Intent myIntent;
	private ParmRequst mParm = new ParmRequst();
	AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		activity = this;
		appContext = (AppContext) Login.this.getApplication();
		initView();
	}

	/**
	 * The progress dialog is cancelled on both paths, after the message is posted.
	 */
	private void login(final String account, final String password) {
		floatDialog = new FloatDialog(Login.this, "登录验证中...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {

					mParm.account = account;
					mParm.pwd = DESTools.Md5(password);
					LoginResult result = appContext.loginVerify(mParm);

					msg.what = result != null ? 1 : -2;
					// Only a successful result gets the account and the typed password, not the
					// hash, written into its BaseInfo for saving.
					if (result != null && result.IsSuccess) {
						result.BaseInfo.setAccount(account);
						result.BaseInfo.setPwd(password);
					}
					msg.obj = result;

					handler.sendMessage(msg);
					floatDialog.cancel();
				}

				catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					floatDialog.cancel();
				}
			}
		}.start();
	}

	/**
	 * msg.what is 1 for a result, -1 for an AppException and -2 for a null result.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					LoginResult data = (LoginResult) msg.obj;
					if (!data.IsSuccess) {
						// A refused login shows the server's Description in a dialog and leaves
						// the form as it is.
						new FloatDialog(Login.this, 5, data.Description);
					} else {
						UIHelper.ToastMessage(activity,
								R.string.msg_login_success);
						// Clearing before saving replaces the previous account's stored info
						// instead of merging with it.
						appContext.cleanLoginInfo();
						appContext.saveLoginInfo(data.BaseInfo);

						UIHelper.initMyCppx(data, appContext);

						// Finance and data-price keep Login on the back stack; only the default
						// route to MainActivity finishes it.
						switch (curLoginType) {
						case LOGIN_FINANCE:
							myIntent = new Intent(Login.this, Finance.class);
							myIntent.putExtra("LOGIN", true);
							startActivity(myIntent);
							break;
						case LOGIN_DATA_PRICE:
							myIntent = new Intent(Login.this, DataHq.class);
							myIntent.putExtra("LOGIN", true);
							startActivity(myIntent);
							break;
						default:
							myIntent = new Intent(Login.this,
									MainActivity.class);
							myIntent.putExtra("LOGIN", true);
							startActivity(myIntent);
							finish();
						}
					}

				} catch (Exception e) {
				}

				break;
			case -1:
				((AppException) msg.obj).makeToast(activity);
				break;
			case -2:
				UIHelper.ToastIsNull(activity);
				break;
			}
		}
	};

	private void initView() {
		curLoginType = getIntent().getIntExtra("LOGINTYPE", 0); // 获取请求类型
		mAccount = (EditText) findViewById(R.id.edit_username);
		mPwd = (EditText) findViewById(R.id.edit_password);
		mLogin = (Button) findViewById(R.id.btn_login);
		mRegister = (Button) findViewById(R.id.btn_register);
		mVisitor = (Button) findViewById(R.id.btn_login_visitor);
		mRKf = (RadioButton) findViewById(R.id.btn_customer_service);
		mRCpml = (RadioButton) findViewById(R.id.btn_product_catalog);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mVisitor.setOnClickListener(this);
		mRKf.setOnClickListener(this);
		mRCpml.setOnClickListener(this);

		// The form starts from the saved login info, so a returning user can log in without
		// typing.
		BaseInfo loginInfo = appContext.getLoginInfo();

		mAccount.setText(loginInfo.getAccount());
		mPwd.setText(loginInfo.getPwd());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_quit_login:
			activity.finish();
			break;
		case R.id.btn_login:
			String account = mAccount.getText().toString();
			String pwd = mPwd.getText().toString();
			// An empty field shows a toast and breaks out before any request is made.
			if (StringUtils.isEmpty(account)) {
				UIHelper.ToastMessage(activity,
						getString(R.string.login_check_account));
				break;
			}
			if (StringUtils.isEmpty(pwd)) {
				UIHelper.ToastMessage(activity,
						getString(R.string.login_check_pass));
				break;
			}
			login(account, pwd);
			break;
		case R.id.btn_register:
			myIntent = new Intent(Login.this, Register.class);
			startActivity(myIntent);
			break;
		case R.id.btn_customer_service:
			UIHelper.ContactUs(activity);
			break;
		case R.id.btn_product_catalog:
			myIntent = new Intent(activity, ProductCatalog.class);
			startActivity(myIntent);
			break;
		case R.id.btn_login_visitor:
			// Visitor entry opens MainActivity without the LOGIN extra and keeps Login on the back
			// stack.
			myIntent = new Intent(activity, MainActivity.class);
			startActivity(myIntent);
			break;
		}
	}

}
