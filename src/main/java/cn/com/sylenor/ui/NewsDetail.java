/*
 * Shows one news item in two WebViews and handles votes and favourites for it. onCreate fills the
 * shared request object mParm from the intent, then loadLvData fetches the detail on a background
 * thread. lvHandler, on the main thread, fills the title, counts, related list and HTML body.
 * Comment and loadFav also run on their own threads over mParm, and a finished vote reloads the
 * detail through loadLvData. mWebView serves portrait with header and footer; mWebView2 serves
 * landscape full screen, and RotatingScreen picks between them on create and on each configuration
 * change.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.CommentItem;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.common.StringUtils;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.utils.FavsState;
import cn.com.sylenor.utils.PjState;
import cn.com.sylenor.utils.ReadState;

public class NewsDetail extends Activity implements OnClickListener {
	private AppContext mC;
	private Button mHome;
	private TextView mDtlTitle;
	private TextView mDtlTime;
	private TextView mDtlAuth;
	private TextView mMsgTip;
	RadioButton mBtnGood;
	RadioButton mBtnBad;
	LinearLayout mRelate_List;
	private LinearLayout mLMask;
	AnimationDrawable mAnim;
	ImageView mLoding;
	private LinearLayout mFooter;
	/**
	 * Request state shared by the detail load, votes and favourites. AppId and NewsId come from
	 * the intent; T, action, isRefresh and ZSType are overwritten by whichever request runs next.
	 */
	ParmRequst mParm = new ParmRequst();
	private RelativeLayout mHeader;
	private TextView mNavTitle;
	private String nid;
	private LinearLayout mLRelate;
	private WebView mWebView;
	private WebView mWebView2;
	/**
	 * Filtered article HTML, kept so RotatingScreen can load it into mWebView2 when the screen
	 * turns to landscape after the first load.
	 */
	private String BodyHtml;
	CheckBox mFav;
	CheckBox mFont;
	/**
	 * Set only by the double-tap handler, and only in portrait; RotatingScreen reads it so
	 * portrait stays full screen after a rotation back.
	 */
	private boolean isFullScreen;
	private boolean isPortrait;
	private Activity mA;
	private GestureDetector gestureDetector;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		mA=this;
		mC=(AppContext)getApplication();	
		initView();
		initLvData();
		regOnDoubleEvent();
		RotatingScreen(); 
	}
	/**
	 * Sends a vote; type is 1 for up and -1 for down. It is also stored in mParm.ZSType and copied
	 * into msg.arg1. A failure is posted too (-1 with the AppException, -2 for a null result).
	 */
	private void Comment(final int type)
	{
		// Set on the main thread before the thread starts, so getComment sends this vote
		// direction.
		mParm.ZSType=type;
		new Thread(){//开启线程
			Message msg=new Message();
			public void run() {
				msg.arg1=type;
				try {
					CommentItem data=mC.getComment(mParm);
					msg.what=data==null?-2:1;
					msg.obj=data;
					pjHandler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
					pjHandler.sendMessage(msg);
				}
			}
		}.start();
		
		
		
	}
	/**
	 * Landscape always shows mWebView2 full screen without header or footer. Portrait shows
	 * mWebView, and it restores bars and window flags only when the user has not chosen full
	 * screen by double tap. Any exception here is swallowed.
	 */
	private void RotatingScreen(){
		try {
			Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				//检测横屏
				isPortrait=false;
				mWebView2.loadDataWithBaseURL(null, UIHelper.GetMHtm(BodyHtml), "text/html", "utf-8",null);
				mWebView.setVisibility(View.GONE);	
				mWebView2.setVisibility(View.VISIBLE);	
				WindowManager.LayoutParams params = getWindow().getAttributes(); 
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
				getWindow().setAttributes(params); 
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
				mHeader.setVisibility(View.GONE);	
				mFooter.setVisibility(View.GONE);	
			} else {
				isPortrait=true;
				mWebView.setVisibility(View.VISIBLE);	
				mWebView2.setVisibility(View.GONE);	
				
			}
				// Example: double tap in portrait sets isFullScreen; turning to landscape and back
				// then skips this block, so the window stays full screen with bars hidden.
				if(!isFullScreen&&isPortrait){
					mWebView.setVisibility(View.VISIBLE);	
					mWebView2.setVisibility(View.GONE);	
					WindowManager.LayoutParams params = getWindow().getAttributes(); 
					params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; 
					getWindow().setAttributes(params); 
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
					mHeader.setVisibility(View.VISIBLE);	
					mFooter.setVisibility(View.VISIBLE);	
				}
				
		} 
		catch (Exception ex) { 
			
		} 
	}
	/**
	 * Rebuilds the related list from scratch on every successful load. When the list is null or
	 * empty, the whole related panel is hidden instead.
	 */
	private void bindRelated(NewsResult data){
		if(data.Detail.RelatedList!=null&&data.Detail.RelatedList.size()>0){
			mRelate_List.removeAllViews();
			for (final NewsItem Item : data.Detail.RelatedList ) {
				LinearLayout row=(LinearLayout)View.inflate(mA,R.layout.news_list_item,null);
				final TextView title=(TextView)row.findViewById(R.id.tv_title);
				TextView time=(TextView)row.findViewById(R.id.tv_time);
				 title.setText(Item.Title);
				 time.setText(Item.Time);
				// Titles already opened, as recorded by ReadState, start grey.
				if(ReadState.getInstance(mA).getState(Item.NewsId)){title.setTextColor(Color.GRAY);}
				 row.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(Item!=null){
								title.setTextColor(Color.GRAY);
								// Passes the current AppId along, so the opened detail requests
								// and labels the same app.
								Item.AppId=mParm.AppId;
								UIHelper.showNewsDetail(mA,Item);
							}
						}});
				mRelate_List.addView(row);	
			}
		}
		else{
			mLRelate.setVisibility(View.GONE);
		}
	}
	private void initLvData()
	{
		// msg.what is 1 for a result, -1 for an AppException in obj and -2 for a null result.
		// msg.arg1 carries the action the load ran with.
		lvHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				try{
				NewsResult data=(NewsResult)msg.obj;
				if(data.IsSuccess&&data.Detail!=null){
				mDtlTitle.setText(data.Detail.Title);
				mDtlTime.setText(data.Detail.Time);
				if(!data.Detail.getAuth().trim().equals(""))
				mDtlAuth.setText("作者："+data.Detail.getAuth());
				String good=String.valueOf(data.Detail.NewsGoodNum);
				mBtnGood.setText(good);
				mBtnBad.setText(String.valueOf(data.Detail.NewsBadNum));
				bindRelated(data);
				// Records this news id as read, which is what greys its title in related lists.
				ReadState.getInstance(mA).updateState(mParm.NewsId);
				BodyHtml=UIHelper.FilterHtml(mA,data.Detail.Content);
				mWebView.loadDataWithBaseURL(null, UIHelper.GetMHtm(BodyHtml), "text/html", "utf-8",null);
				// In portrait only mWebView is filled; mWebView2 gets the body later from
				// RotatingScreen.
				if(!isPortrait)
				mWebView2.loadDataWithBaseURL(null, UIHelper.GetMHtm(BodyHtml), "text/html", "utf-8",null);
				// A new listener replaces the old one after each successful load; all such
				// listeners share webViewHeight.
				mFont.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
		                WebSettings set = mWebView.getSettings();  
						if(isChecked){
							// webViewHeight == 0 means the original height is not yet known. It is
							// captured once, before the first enlargement, so unchecking restores
							// that height rather than FILL_PARENT.
							if(webViewHeight==0){
								webViewHeight=mWebView.getHeight();
							}
						    set.setTextSize(WebSettings.TextSize.LARGER);   
						    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)mWebView.getLayoutParams();
						    linearParams.height = LinearLayout.LayoutParams.FILL_PARENT;
						    mWebView.setLayoutParams(linearParams); 
						}else{
							mWebView.refreshDrawableState();
						    set.setTextSize(WebSettings.TextSize.NORMAL);   
						    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)mWebView.getLayoutParams();
						    linearParams.height = webViewHeight;
						    mWebView.setLayoutParams(linearParams); 
						}
						
					}});
				//显示数据后再处理是否从检
				switch(msg.arg1){
				case 1:
					if(UIHelper.Diff_Mi(60,data.RetTime,data.IsCache))
					{   mParm.action=2;
						loadLvData();
					}
					break;
				
				}
				}else{
				// The server answered but reported failure or no detail: show its Description and
				// stop the spinner.
				mMsgTip.setText(data.Description);
				mLoding.setVisibility(View.GONE);
					
				}
				}catch(Exception e){}

				break;
			case -1:
				((AppException)msg.obj).makeToast(mA);
				mLoding.setVisibility(View.GONE);


				break;
			case -2:
				mMsgTip.setText(R.string.json_parser_null);
				mLoding.setVisibility(View.GONE);

				break;

			 }

				
			}
		};
	
		// Action 1 is the first load, which shows the mask and the loading animation.
		mParm.action=1;
		loadLvData();
		
	}
	int webViewHeight=0;

	private void initView(){
		nid=getIntent().getStringExtra("news_id");
		// A missing app_id falls back to 1.
		mParm.AppId=getIntent().getIntExtra("app_id",1);
		mParm.NewsId=nid;
		mParm.T="detail";
		mLMask=(LinearLayout)findViewById(R.id.linear_mask);
		mHeader=(RelativeLayout)findViewById(R.id.content_header);
		mFooter=(LinearLayout)findViewById(R.id.content_footer);

		mHome=(Button)findViewById(R.id.btn_back);
		mNavTitle=(TextView)findViewById(R.id.txt_category);
		mNavTitle.setText(StringUtils.getAppName(mParm.AppId));
		mDtlTitle=(TextView)findViewById(R.id.tv_title);
		mDtlTime=(TextView)findViewById(R.id.tv_time);
		mDtlAuth=(TextView)findViewById(R.id.tv_author);
		
		mMsgTip=(TextView)findViewById(R.id.tv_help);
		mFav=(CheckBox)findViewById(R.id.btn_action_favor);
		mFont=(CheckBox)findViewById(R.id.btn_action_font);
		mBtnGood=(RadioButton)findViewById(R.id.btn_action_up);
		mBtnBad=(RadioButton)findViewById(R.id.btn_action_down);
		// The favourite box starts from the locally stored FavsState, not from the server.
		mFav.setChecked(FavsState.getInstance(mA).getState(nid));
		

		
		mLRelate=(LinearLayout)findViewById(R.id.linear_panel_related);
		mRelate_List=(LinearLayout)findViewById(R.id.linear_related);

		//事件
		mHome.setOnClickListener(this);
		mFav.setOnClickListener(this);
		mBtnGood.setOnClickListener(this);
		mBtnBad.setOnClickListener(this);
		mWebView=(WebView)findViewById(R.id.web_content); 
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultFontSize(15);
		//setDefaultFontSize(int size)：设置默认字体大小；
		UIHelper.addWebImageShow(this,mWebView);
        // The page finishing in mWebView is what hides the mask and stops the animation shown by
        // an action-1 load.
        mWebView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
            	mLMask.setVisibility(View.GONE);
        	    mAnim.stop();
            };
        }); 
        mWebView2=(WebView)findViewById(R.id.web_content_2); 
        mWebView2.getSettings().setSupportZoom(true);
        mWebView2.getSettings().setDefaultFontSize(15);
		UIHelper.addWebImageShow(this,mWebView2);
		      //加载动画
		mLoding=(ImageView) findViewById(R.id.img_loading);
		// The layout must give img_loading an AnimationDrawable, or this cast throws.
		mAnim= (AnimationDrawable) mLoding.getDrawable();
     	// Alpha 1 to 1 changes nothing visibly; when the 200 ms animation ends, its listener
     	// restarts the frame animation.
     	AlphaAnimation alphaAnimation = new AlphaAnimation(1,1);
		alphaAnimation.setDuration(200);
		mLoding.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {  
            public void onAnimationStart(Animation animation) { 
            } 
            public void onAnimationRepeat(Animation animation) { 
            }  
            public void onAnimationEnd(Animation animation) {
    		    mAnim.stop();
    		    mAnim.start();
            }
        }); 

	    
		
		
		
	}
 	private void loadFav(){
		// The click has already toggled the box, so checked means the user wants to add it.
		if(mFav.isChecked())
		{
			mParm.T="Collection_Add";
		}
		else{
			mParm.T="Collection_Remove";
		}
		// Read now: a reload resets mParm.T to "detail" while the request runs.
		final String t=mParm.T;
 		new Thread() {
 		
			public void run() {
 			// The request runs off the main thread, so every UI change below goes through
 			// runOnUiThread.
 			NewsResult data=mC.FavsManage(mParm);
				try{
				if(data!=null){
					// Comparing with == works here because t holds one of these same string
					// literals.
					if(t=="Collection_Add"){
					if(data.IsSuccess){
						// Local favourite state changes only when the server reports success.
						FavsState.getInstance(mA).updateState(nid);
				    	runOnUiThread(() -> UIHelper.ToastMessage(mA,R.string.lan_favorite_success));
					}
					
				}
				else{
					if(data.IsSuccess){
				    	runOnUiThread(() -> UIHelper.ToastMessage(mA,R.string.lan_favorite_cancel));
				    	FavsState.getInstance(mA).RemoveState(nid);
					}
				}
				}
				else runOnUiThread(() -> {
					UIHelper.ToastMessage(mA,R.string.json_parser_null);
					mFav.setChecked(!mFav.isChecked());
				});
				}catch(Exception ex){	
				}
		 
 			}
 		}.start();
}

 	/**
 	 * Action 1 shows the mask, spinner and animation. Actions 2 and 5 are silent refreshes sent
 	 * with isRefresh true. Any other action is sent with isRefresh false and no loading UI.
 	 */
 	private void loadLvData()
	{  
	    	mParm.isRefresh=false;
	    	// loadFav shares mParm and changes T, so every load asks for the detail again.
	    	mParm.T="detail";
	    	switch(mParm.action){
	    	case 1:
        	    mLMask.setVisibility(View.VISIBLE);	
	    		mMsgTip.setText("");
	    		mLoding.setVisibility(View.VISIBLE);
	    		mAnim.stop();
	    	    mAnim.start();
	    		break;
	    	case 2:
	    	case 5:
	    		mParm.isRefresh=true;
	    		
	    		break;
	    	} 	
 		
 		new Thread() {//开启一个更新数据线程
			Message msg=new Message();
			public void run() {
				try{
				NewsResult data=mC.getNewsList(mParm);
					msg.what=data==null?-2:1;
					msg.obj=data;	
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
	
				}
				// Read after the request returns, so the handler learns whether this was a first
				// load or a refresh.
				msg.arg1=mParm.action;
				lvHandler.sendMessage(msg);
			}
		}.start();
		
		
	}

 	/**
 	 * Assigned in initLvData, which must happen before the first loadLvData.
 	 */
 	Handler lvHandler;
	Handler lvPlHandler;    
	/**
	 * Receives vote results from Comment. On a reply, it updates the counts and PjState only if
	 * IsSuccess, but always toasts Description and reloads the detail. The vote buttons are not
	 * re-enabled on this path.
	 */
	Handler pjHandler=new Handler(){
	@Override
	public void handleMessage(Message msg){
	switch(msg.what)
	{
		case 1:
			try{
			CommentItem data=(CommentItem)msg.obj;
			if(data.IsSuccess){
				PjState.getInstance(mA).updateState(nid);
				String good=String.valueOf(data.NewsGoodNum);
				String bad=String.valueOf(data.NewsBadNum);
				
				mBtnGood.setText(good);
				mBtnBad.setText(bad);
				
			}		
               
			UIHelper.ToastMessage(mA,data.Description);
		
		  	
			
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Action 2 refreshes the detail silently with isRefresh true.
			mParm.action=2;
			loadLvData();
			break;
			
		case -1:
		case -2:
			// The vote failed: say why and let the user vote again.
			if(msg.what==-1)((AppException)msg.obj).makeToast(mA);
			else UIHelper.ToastMessage(mA,R.string.json_parser_null);
			// Only a failed request enables the buttons that onClick disabled.
			mBtnGood.setEnabled(true);
			mBtnBad.setEnabled(true);
			break;
			
		}}};

   private void regOnDoubleEvent()
   {
	   // Double tap works only in portrait. It flips isFullScreen and applies the same window
	   // flags and bar visibility as RotatingScreen.
	   gestureDetector=new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

       @Override
       public boolean onDoubleTap(MotionEvent e) {
    	   if(isPortrait)
           if (isFullScreen) {
               isFullScreen = false;     
               WindowManager.LayoutParams params = mA.getWindow().getAttributes(); 
     	      params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; 
     	      getWindow().setAttributes(params); 
     	      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
     	      //双击切换
     	      mHeader.setVisibility(View.VISIBLE);	
     	      mFooter.setVisibility(View.VISIBLE);	
           } else {
               isFullScreen = true;             
               WindowManager.LayoutParams params = mA.getWindow().getAttributes(); 
               params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
               getWindow().setAttributes(params);                                      
               getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
               //双击切换
               mHeader.setVisibility(View.GONE);	
               mFooter.setVisibility(View.GONE);	
               
           }
    	   
           // In landscape the tap is reported as not handled and nothing changes.
           return isPortrait;
       }
		});
   }
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
	   // The detector sees every touch before the child views, including the WebViews. Its result
	   // is ignored, so the views still get each event.
	   gestureDetector.onTouchEvent(ev);
	   return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_action_up:
			
			// A vote needs showLogin to return true. Both buttons stay disabled until pjHandler
			// answers, so only one vote is in flight.
			if(UIHelper.showLogin(mA)){
				mBtnBad.setEnabled(false);
				mBtnGood.setEnabled(false);
				Comment(1);
			}else{
				// Not logged in: clear both radio buttons so the click leaves none shown as
				// chosen.
				mBtnBad.setChecked(false);
				mBtnGood.setChecked(false);
			}
			break;
			
		case R.id.btn_action_down:
			if(UIHelper.showLogin(mA)){
				mBtnBad.setEnabled(false);
				mBtnGood.setEnabled(false);
	            Comment(-1);
			}else{
				mBtnBad.setChecked(false);
				mBtnGood.setChecked(false);
			}
			break;
		case R.id.btn_action_favor:
			
			if(UIHelper.showLogin(mA)){
	            loadFav();
			}
			break;
			
			}
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig){ 
		try{
	       super.onConfigurationChanged(newConfig);
		   // Re-applies the portrait or landscape layout for the new orientation; exceptions are
		   // swallowed.
		   RotatingScreen();
		}catch(Exception ex){
			
		}
	} 
	
}
