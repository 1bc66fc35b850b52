/*
 * Shows one news item in detail and lets the user like it and mark it as a favourite. initView
 * reads the news_id and app_id extras into the shared request object mParm. initLvData then builds
 * three main-thread Handlers and starts the first detail load. Every network call runs on its own
 * Thread and posts a Message whose what is 1 for a result, -2 for a null result and -1 for an
 * AppException. Successful like or favourite replies trigger a detail reload with action 2.
 * Portrait shows mWebView, landscape shows mWebView2 full screen, and a double tap toggles full
 * screen in portrait only.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.CommentItem;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.utils.ReadState;
import cn.com.sylenor.widget.BadgeView;

public class NewsDetailEx extends Activity implements View.OnClickListener {
	private AppContext mC;
	private Activity mA;
	
	private LinearLayout mLMask;
	private LinearLayout mHeader;
	private Button mHome;
	private TextView mDtlTitle;
	private TextView mDtlTime;
	private TextView mDtlAuth;
	private TextView mMsgTip;
	RadioButton mXin;
	CheckBox mFav;
	CheckBox mFont;
	private WebView mWebView;
	private WebView mWebView2;
	ImageView mLoding;
	AnimationDrawable mAnim ;
	
	private LinearLayout mLRelate;
	LinearLayout mRelate_List;
	/**
	 * Height of mWebView recorded before the font box is first checked; 0 means it has not been
	 * recorded yet.
	 */
	int webViewHeight = 0;
	private String BodyHtml;
	private String nid;
	private GestureDetector gestureDetector; 
	/**
	 * Changed only by a double tap in portrait; RotatingScreen reads it to keep full screen when
	 * the device turns back to portrait.
	 */
	private boolean isFullScreen;
	private boolean isPortrait;
	private TextView mTvXin;
	static BadgeView bv_xin;
	
	/**
	 * Request parameters shared by every load, like and favourite call; each caller overwrites T,
	 * action or ZSType before starting its thread.
	 */
	ParmRequst mParm = new ParmRequst();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// initView must run before initLvData because the first load already touches mLMask,
		// mMsgTip and mAnim. RotatingScreen sets isPortrait before lvHandler reads it, since the
		// reply is handled on the main thread only after onCreate returns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_ex);
		mA = this;
		mC = (AppContext) this.getApplication();
		initView();
		initLvData();
		regOnDoubleEvent();
		RotatingScreen();
	}

	
	private void initView() {
		// app_id falls back to 1 when the extra is absent; lvHandler skips the related list for
		// app id 100.
		nid =  this.getIntent().getStringExtra("news_id");
		mParm.AppId = this.getIntent().getIntExtra("app_id", 1);
		mParm.NewsId =nid;
		mParm.T = "detail";
		
		mLMask =  (LinearLayout) findViewById(R.id.linear_mask);
		mHeader =  (LinearLayout) findViewById(R.id.content_header);
		mHome = (Button) findViewById(R.id.btn_back);
		mDtlTitle = (TextView) findViewById(R.id.tv_title);
		mDtlTime = (TextView) findViewById(R.id.tv_time);
		mDtlAuth = (TextView) findViewById(R.id.tv_author);
		mMsgTip = (TextView) findViewById(R.id.tv_help);
		mXin = (RadioButton) findViewById(R.id.btn_action_xin);
		mXin.setOnClickListener(this);
		mFav = (CheckBox) findViewById(R.id.btn_action_favor);
		mFont = (CheckBox) findViewById(R.id.btn_action_font);
		mTvXin = (TextView) findViewById(R.id.tv_xin_num);
		mTvXin.setTextSize(8);
		mLRelate = (LinearLayout) findViewById(R.id.linear_panel_related);
		mRelate_List = (LinearLayout) findViewById(R.id.linear_related);
		
		mHome.setOnClickListener(this);
		mFav.setOnClickListener(this);
		
		// The related panel stays hidden unless bindRelated finds at least one related item.
		mLRelate.setVisibility(View.GONE);

		mWebView = (WebView) findViewById(R.id.web_content);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultFontSize(15);
		UIHelper.addWebImageShow(this, mWebView);
		// Only mWebView gets this client, and lvHandler loads mWebView on every successful reply
		// whatever the orientation.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mLMask.setVisibility(View.GONE);
				mAnim.stop();
			}
		});

		mWebView2 = (WebView) findViewById(R.id.web_content_2);
		mWebView2.getSettings().setSupportZoom(true);
		mWebView2.getSettings().setDefaultFontSize(15);
		UIHelper.addWebImageShow(this, mWebView2);
		mLoding = (ImageView)findViewById(R.id.img_loading);
		mAnim  = (AnimationDrawable) mLoding.getDrawable();
		
		// An alpha animation from 1 to 1 changes nothing on screen; its only effect is the end
		// callback, which restarts the frame animation mAnim once the 200 ms have run.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
		alphaAnimation.setDuration(200);
		mLoding.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnim.stop();
				mAnim.start();
			}
		});
	}

	
	private void initLvData() {

		lvHandler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what follows the thread convention in loadLvData: -1 carries an
				// AppException, -2 means the server returned nothing, and 1 carries a NewsResult.
				switch (msg.what) {
					case -1:
						((AppException) msg.obj).makeToast(mA);
						mLoding.setVisibility(View.GONE);
						break;
					case -2:
						mMsgTip.setText(R.string.json_parser_null);
						mLoding.setVisibility(View.GONE);
						break;
					case 1:
						try {
							NewsResult data = (NewsResult) msg.obj;
							// A reply with IsSuccess false or without Detail falls to the else
							// branch, which shows data.Description in the tip line.
							if (data.IsSuccess && data.Detail != null) {
								mDtlTitle.setText(data.Detail.Title);
								mDtlTime.setText(data.Detail.Time);
								// A blank or whitespace-only author leaves the author view
								// untouched.
								if(!data.Detail.getAuth().trim().equals(""))
									mDtlAuth.setText("作者："+ data.Detail.getAuth());
								
								String good = String.valueOf(data.Detail.NewsGoodNum);
								// A like count of 0 leaves the count view untouched.
								if (data.Detail.NewsGoodNum>0) {
									mTvXin.setText(good);
									mTvXin.setVisibility(View.VISIBLE);
								}
								// A positive ZanFlag checks and disables the like button, so
								// onClick cannot send a second like.
								if (data.Detail.ZanFlag > 0) {
									mXin.setChecked(true);
									mXin.setEnabled(false);
								}
								// Only a positive flag changes the box; a flag of 0 never unchecks
								// it.
								if (data.Detail.CollectionFlag > 0)
									mFav.setChecked(true);
								
								if(mParm.AppId!=100)
									bindRelated(data);
								
								// Marks this id as read, the same state bindRelated uses to grey
								// related titles.
								ReadState.getInstance(mA).updateState(mParm.NewsId);
								BodyHtml = UIHelper.FilterHtml(mA, data.Detail.Content);
								mWebView.loadDataWithBaseURL(null,
									UIHelper.GetMHtm(BodyHtml), "text/html",
									"utf-8", null);
								// isPortrait was set by RotatingScreen during onCreate, so in
								// landscape the body also goes into the visible mWebView2.
								if (!isPortrait)
									mWebView2.loadDataWithBaseURL(null,
										UIHelper.GetMHtm(BodyHtml), "text/html",
										"utf-8", null);
								// The listener is replaced on every successful reply, including
								// refreshes, and it only ever resizes mWebView.
								mFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										WebSettings set = mWebView.getSettings();
										if(isChecked){
											// webViewHeight keeps the height from before the first
											// enlargement, so unchecking restores that height
											// instead of FILL_PARENT.
											if(webViewHeight==0)webViewHeight = mWebView.getHeight();
											set.setTextSize(WebSettings.TextSize.LARGER);
											LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
											linearParams.height = LinearLayout.LayoutParams.FILL_PARENT;
											mWebView.setLayoutParams(linearParams);
										}
										else{
											mWebView.refreshDrawableState();
											set.setTextSize(WebSettings.TextSize.NORMAL);										
											LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
											linearParams.height =webViewHeight;
											mWebView.setLayoutParams(linearParams);
										}
									}
								});
								
								// arg1 is the action of the load that produced this reply. Only
								// the first load (action 1) may chain a refresh, and only when
								// UIHelper.Diff_Mi(60, RetTime, IsCache) is true. That refresh
								// comes back with arg1 2 and does not match here, so the chain
								// stops after one extra request.
								switch (msg.arg1) {
									case 1:
										if (UIHelper.Diff_Mi(60, data.RetTime,
												data.IsCache)) {
											mParm.action = 2;
											loadLvData();
										}
										break;
								}
							} else {
								mMsgTip.setText(data.Description);
								mLoding.setVisibility(View.GONE);
							}
						} catch (Exception e) {
						}
						break;
				}
			}
		};

		lvPlHandler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case -1:
						((AppException) msg.obj).makeToast(mA);
						// The click had already checked the radio button, so failures uncheck it
						// again.
						mXin.setChecked(false);
						break;
					case -2:
						UIHelper.ToastMessage(mA, R.string.json_parser_null);
						mXin.setChecked(false);
						break;
					case 1:
						try {
							CommentItem data = (CommentItem) msg.obj;
							// The server's Description is shown whether or not the like succeeded.
							UIHelper.ToastMessage(mA, data.Description);
							if (data.IsSuccess) {
								mXin.setChecked(true);
								String good =String.valueOf(data.NewsGoodNum);
								mTvXin.setText(good);
								mTvXin.setVisibility(View.VISIBLE);
								
								// A successful like fetches the detail again with isRefresh set.
								mParm.action = 2;
								loadLvData();
							}
						} catch (Exception e) {
						}
						break;
				}
			}
		};

		// There is no -1 case because loadFav reports every exception as -2.
		lvFavHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case -2:
						UIHelper.ToastMessage(mA, R.string.json_parser_null);
						// onClick runs after the box has toggled, so flipping it back restores the
						// state from before the failed request.
						mFav.setChecked(!mFav.isChecked());
						break;
					case 1:
						try {
							NewsResult data = (NewsResult) msg.obj;
							if (data.IsSuccess) {
								// arg1 is the add flag computed in loadFav: 1 for an add, 0 for a
								// removal.
								if (msg.arg1 == 1)
									UIHelper.ToastMessage(mA,
											R.string.lan_favorite_success);
								else
									UIHelper.ToastMessage(mA,R.string.lan_cancle_success);
								mParm.action = 2;
								loadLvData();
							}
						} catch (Exception e) {
						}
						break;
				}
			}
		};

		// Action 1 marks the first load; loadLvData shows the mask and the loading animation only
		// for this action.
		mParm.action = 1;
		loadLvData();
	}
	
	Handler lvHandler;
	Handler lvPlHandler;
	Handler lvFavHandler;
	
	/**
	 * On AppException the message goes out as -1 with the exception.
	 */
	private void Comment(final int type) {
		// The type travels to getComment in mParm.ZSType and is echoed in arg1; onClick always
		// passes 1.
		mParm.ZSType = type;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 =type;
				try {
					CommentItem result = mC.getComment(mParm);
					msg.what = result == null ? -2 : 1;
					msg.obj = result;
					lvPlHandler.sendMessage(msg);
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
					lvPlHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void RotatingScreen() {
		try {
			// In landscape the body goes into mWebView2, and the window goes full screen with the
			// header hidden. During onCreate BodyHtml is still null because no reply has been
			// handled yet, and lvHandler fills mWebView2 itself when the reply arrives.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.isPortrait = false;
				this.mWebView2.loadDataWithBaseURL(null,
						UIHelper.GetMHtm(BodyHtml), "text/html", "utf-8", null);
				this.mWebView.setVisibility(View.GONE);
				this.mWebView2.setVisibility(View.VISIBLE);
				WindowManager.LayoutParams params = this.getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				this.getWindow().setAttributes(params);
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mHeader.setVisibility(View.GONE);
			} else {
				this.isPortrait = true;
				this.mWebView.setVisibility(View.VISIBLE);
				this.mWebView2.setVisibility(View.GONE);
			}
			// Leaves full screen only in portrait when no double tap asked for it. For example, a
			// double tap in portrait sets isFullScreen; after turning to landscape and back it is
			// still true, so this block is skipped and the header stays hidden.
			if (!this.isFullScreen && this.isPortrait) {
				this.mWebView.setVisibility(View.VISIBLE);
				this.mWebView2.setVisibility(View.GONE);
				WindowManager.LayoutParams params = this.getWindow().getAttributes();
				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				this.getWindow().setAttributes(params);
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mHeader.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	private void bindRelated(NewsResult data) {
		// A null or empty list returns before the panel is shown, so it keeps the GONE state set
		// in initView.
		if (data.Detail.RelatedList == null
				|| data.Detail.RelatedList.size() <= 0)
			return;
		mLRelate.setVisibility(View.VISIBLE);
		// Clears earlier rows, because each refresh reply calls this again for the same page.
		mRelate_List.removeAllViews();
		for (final NewsItem Item : data.Detail.RelatedList) {
			LinearLayout row = (LinearLayout)View.inflate(mA, R.layout.news_list_item, null);
			final TextView title =  (TextView) row.findViewById(R.id.tv_title);
			final TextView time =  (TextView) row.findViewById(R.id.tv_time);
			title.setText(Item.Title);
			time.setText(Item.Time);

			// Titles of items already opened start grey.
			if (ReadState.getInstance(mA).getState(
					Item.NewsId)) {
				title.setTextColor(Color.GRAY);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Item != null) {
						title.setTextColor(Color.GRAY);
						// The related item opens under this page's app id.
						Item.AppId = mParm.AppId;
						UIHelper.showNewsDetail(mA, Item);
					}
				}
			});
			mRelate_List.addView(row);
		}
	}

	private void loadFav() {
		// onClick has already toggled the box, so a checked box means the user is adding a
		// favourite.
		if (mFav.isChecked())
			mParm.T = "Collection_Add";
		else
			mParm.T = "Collection_Remove";

		// Read now: a reload resets mParm.T to "detail" while the request runs.
		final int add = mParm.T=="Collection_Add"?1:0;
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					NewsResult result = mC.FavsManage(mParm);
					msg.what = result == null ? -2 : 1;
					msg.obj = result;
					msg.arg1 = add;
				} catch (Exception e) {
					msg.what = -2;
				}
				// If FavsManage throws, the message goes out as -2, like a null result.
				lvFavHandler.sendMessage(msg);
			}
		}.start();
	}

	private void loadLvData() {
		// Every load resets isRefresh and T, so a Collection value left in T by loadFav is not
		// sent with a detail request.
		mParm.isRefresh = false;
		mParm.T = "detail";
		switch (mParm.action) {
			case 1:
				// Only action 1 shows the mask and restarts the loading animation. Actions 2 and 5
				// load without them and with isRefresh true, and any other action loads with
				// isRefresh false.
				mLMask.setVisibility(View.VISIBLE);
				mMsgTip.setText("");
				mLoding.setVisibility(View.VISIBLE);
				mAnim.stop();
				mAnim.start();
				break;
			case 2:
			case 5:
				mParm.isRefresh = true;
				break;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					NewsResult result = mC.getNewsList(mParm);
					msg.what = result == null ? -2 : 1;
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// lvHandler branches on this echoed action to decide whether to chain a refresh.
				msg.arg1 = mParm.action;
				lvHandler.sendMessage(msg);
			}
		}.start();
	}

	private void regOnDoubleEvent() {
		gestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				boolean result = false;
				// Double taps act only in portrait; in landscape the method returns false and
				// changes nothing.
				if (NewsDetailEx.this.isPortrait) {
					if (NewsDetailEx.this.isFullScreen) {
						NewsDetailEx.this.isFullScreen = false;
						WindowManager.LayoutParams params = mA.getWindow().getAttributes();
						params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
						NewsDetailEx.this.getWindow().setAttributes(params);
						NewsDetailEx.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						mHeader.setVisibility(View.VISIBLE);
					} else {
						NewsDetailEx.this.isFullScreen = true;
						WindowManager.LayoutParams params = mA.getWindow().getAttributes();
						params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						NewsDetailEx.this.getWindow().setAttributes(params);
						NewsDetailEx.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						mHeader.setVisibility(View.GONE);
					}
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, and the detector's return value
		// is ignored, so taps and scrolls still reach the WebView.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.btn_action_favor:
				// Both requests start only when UIHelper.showLogin returns true.
				if (UIHelper.showLogin(mA))
					loadFav();
				break;
			case R.id.btn_action_xin:
				if (UIHelper.showLogin(mA))
					Comment(1);
				break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			RotatingScreen();
		} catch (Exception e) {

		}
	}
}
