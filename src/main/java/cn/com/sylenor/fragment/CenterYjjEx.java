/*
 * Shows a scrolling row of big-category radio buttons above an expandable list filled from
 * AppContext.getYjjList. Choosing a category sets mParm.CpId, clears Date and ProdId, and starts
 * an action 4 load on a new thread. The thread posts a Message to lvHandler, which builds a fresh
 * ExYjjAdapter from the reply's ProductList and expands every group. mParm is shared by the
 * listeners and the load threads. A reply's arg1 carries the action that started it, so only
 * actions 1 and 4 hide the loading mask and may trigger one action 5 refresh.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.ExYjjAdapter;
import cn.com.sylenor.bean.InformResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-argument constructor leaves mA and mSm null for onCreateView to recover. pList stays an
 * empty list, so no category buttons are built.
 */
@SuppressLint("ValidFragment")
public class CenterYjjEx extends Fragment implements OnClickListener{
	private Button showRight,mHome;
	private RadioButton showLeft;
	private Handler lvHandler;
	TextView				mMsgTip,mNavTitle;
	LinearLayout            mLMask;//蒙版
	AnimationDrawable   	mAnim;
	ImageView				mLoding;
	private AppContext      mC;
	private RadioGroup 		rg_plist_big;
	private FrameLayout		mLayout;
	LinearLayout 			mSmsMask;//蒙版
	private HorizontalScrollView mHsv;
	/**
	 * Screen width in pixels, set in onActivityCreated; a third of it is the target x position for
	 * a chosen button.
	 */
	private int 			window_width=0;
	private List<ProductItem> pList = new ArrayList<ProductItem>();
	private MySlidingMenu mSm;
	private Activity mA;
	/**
	 * Listeners and load threads share this object, and a field set for one request stays set
	 * until overwritten.
	 */
	private ParmRequst mParm=new ParmRequst();
	/**
	 * Set true again whenever a big category is chosen; bindDataPList clears it after handling a
	 * non-empty ProductList.
	 */
	private boolean mProductInit=true;
	String   mTitle = "月均价";

	ExpandableListView mExList;
	/**
	 * Keeps the caller's references as given; pList is the caller's list object itself.
	 */
	public CenterYjjEx(Activity mA,MySlidingMenu ms,List<ProductItem> data) 
	{
		this.mA = mA;
		this.mSm = ms;
		this.pList = data;
	}

	public CenterYjjEx() {
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV= inflater.inflate(R.layout.data_yjj_ex, null);
		showRight=(Button)mV.findViewById(R.id.btn_showRight);
	    showLeft=(RadioButton)mV.findViewById(R.id.btn_set);
		rg_plist_big=(RadioGroup)mV.findViewById(R.id.rg_plist_big);
		mHome=(Button)mV.findViewById(R.id.btn_back);
		mNavTitle=(TextView)mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mHome.setOnClickListener(this);
		mLMask=(LinearLayout)mV.findViewById(R.id.linear_mask);
		mMsgTip=(TextView)mV.findViewById(R.id.tv_help);
		mLoding=(ImageView)mV.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable)mLoding.getDrawable();
		mExList = (ExpandableListView)mV.findViewById(R.id.ex_list);
		// Passing null removes the group indicator.
		mExList.setGroupIndicator(null);//去掉左边的箭头

		mHsv=(HorizontalScrollView)mV.findViewById(R.id.hsv_plist_big);
		mLayout=(FrameLayout)mV.findViewById(R.id.main_layout);
		//蒙版层
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		// The mask covers the whole frame. Alpha 0x86 leaves it about half
		// transparent.
		mSmsMask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		
		// Hands the mask to the sliding menu through its mSmsMask field; the mask's click
		// listener, set in onActivityCreated, calls showMianView.
		mSm.mSmsMask=mSmsMask;
		mLayout.addView(mSmsMask);//蒙版层在内容的上面
		return mV;
	}
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// mC and window_width must be set before initData, because the load thread and the
		// category listeners use them.
		mC = (AppContext) mA.getApplication();
		window_width=mA.getWindowManager().getDefaultDisplay().getWidth(); 
		//设置左右菜单的监听
		showLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showLeftView();
			}
		});
		showRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showRightView();
			}
		});
		//设置蒙版监听
		mSmsMask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				mSm.showMianView();
			}
		});
		initData();
	}

	private void bindDataPList(InformResult data) 
	{
		try
		{
			if(!mProductInit)
				return;
			//只是加载初始话时候进入，否则不需要处理
			if (data.ProductList!= null && data.ProductList.size() > 0) 
			{
				int i=0;
				for (final ProductItem item : data.ProductList) {
					RadioButton rbt=UIHelper.GetRBtn(mA,2);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					// setChecked runs before the listener is attached, so it starts no load.
					rbt.setChecked(i++==0);// 第一个默认选中
					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton b,boolean check) {
							if (check) {
								// 品种小类改变
								mParm.ProdId=item.ProdId;
								mParm.action=4;
								loadlvData();
							}
						}
					});
				}
				mProductInit=false;
			}
		}
		catch( Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	/**
	 * Creates lvHandler before any load can start, then sets the default request fields and builds
	 * the category row.
	 */
	public void initData() {
		//初始化list数据
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					InformResult data=(InformResult)msg.obj;
					bindDataPList(data);//在内存数据更新品种选择
					// Both the success test and the adapter use ProductList, the same list
					// bindDataPList reads. A failed or empty reply shows Description and hides the
					// spinner image.
					if (!data.IsSuccess||data.ProductList==null||data.ProductList.size()==0)
					{
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
						break;
					}
					// 配置适配器
					ExYjjAdapter adapter= new ExYjjAdapter(mA,data.ProductList);
					mExList.setAdapter(adapter);		
					// 展开所有group
					int groupCount = adapter.getGroupCount();		
					for (int i = 0; i < groupCount; i++) {
						mExList.expandGroup(i);		
					}		
					// arg1 is the action captured at request time; a reply to action 5 skips this
					// branch.
					switch (msg.arg1)
					{
					case 1:
					case 4:
						mLMask.setVisibility(View.GONE);
						// When Diff_Mi(30, RetTime, IsCache) is true, one follow-up load with
						// action 5 runs, and its reply cannot start another.
						if(UIHelper.Diff_Mi(30, data.RetTime,data.IsCache))
						{
							mParm.action = 5;
							loadlvData();
						}
						break;
					default:
						break;
					}

					break;
				// -1 carries the AppException from getYjjList; -2 means it returned null.
				case -1:
					// 有异常--弹出错误消息
					((AppException) msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				}
			}
		};
		mParm.AppId=2;
		mParm.TimeType="mm";//默认
		mParm.action = 1;
		initPCatalog(pList);
	}
	/**
	 * 品种数据的初始化
	 * @param data
	 */
	public void initPCatalog(List<ProductItem> data)
	{
		try
		{
			// The CpId extra picks the starting button. With no match or no extra, index 0 is
			// used; with several matches, the last one wins.
			String cpid=mA.getIntent().getStringExtra("CpId");
			int productIndex=0;//默认第一个
			if (data!= null && data.size() > 0) {
				rg_plist_big.removeAllViews();
				for (int i=0;i<data.size();i++) 
				{
					final ProductItem item=data.get(i);
					RadioButton rbt=UIHelper.GetRBtn(mA,1);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_big.addView(rbt);
					if(item.ProdId.equals(cpid))
						productIndex=i;
					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton cb,boolean check) {
							if (check) {
								// With scrollX 100, width 900 and button left 700, mx is 400 and
								// the row scrolls by 300, putting the button's left edge at a
								// third of the screen.
								int mx=mHsv.getScrollX()+window_width/3;
								mHsv.smoothScrollBy(rbt.getLeft()-mx,0);
				            
								RightPageNav.mCpid=item.ProdId;//记忆品种
								mParm.CpId = item.ProdId;
								// Date and ProdId are cleared so no value from the previous
								// category is sent with the new one.
								mParm.Date="";
								mParm.ProdId="";
								mParm.action=4;
								mProductInit=true;
								loadlvData();
							}
						}
					});
				}
				final int selectedIndex=productIndex; 
				// The selection waits 500 ms so the buttons are laid out; getLeft returns 0 before
				// layout.
				new Handler().postDelayed(new Runnable(){
				    public void run() {    
				    	//延时等页面加载完之后再选中品种
				    	setPMenu(selectedIndex);
				    }    
				 }, 500);
			}
		}
		catch( Exception ex)
		{
		}
	}
	
	// 加载列表事件方法
	private void loadlvData() {
		// isRefresh is cleared on each call and set only for action 5. Actions 1 and 4 show the
		// mask and restart the animation from its first frame.
		mParm.isRefresh=false;
		switch (mParm.action) {
		case 1:
		case 4:
			mLMask.setVisibility(View.VISIBLE);
			mMsgTip.setText("");
			mLoding.setVisibility(View.VISIBLE);
			mAnim.stop();
			mAnim.start();
			break;
		case 5:
			mParm.isRefresh=true;
			break;
		}
		// Copied before the thread starts, so arg1 names the action actually sent even if
		// mParm.action changes meanwhile.
		final int action = mParm.action;
		new Thread()
		{
			 public void run() 
			 {
				Message msg = new Message();
				try 
				{
					InformResult data=mC.getYjjList(mParm);
					msg.what=data==null?-2:1;
					msg.obj=data;
				} 
				catch (AppException e) 
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// The handler belongs to the main thread, so the adapter and view updates run
				// there.
				lvHandler.sendMessage(msg);
			 }
		}.start();
	}

	// 将编号为index的RadioButton滚动到屏幕宽度三分之一处并切换其选中状态
	public void setPMenu(int index)
	{
		try
		{
			// toggle checks an unchecked button, firing its listener and an action 4 load. An
			// index with no child throws, and the exception is caught silently.
			int mx=mHsv.getScrollX()+window_width/3;
			RadioButton rbt=(RadioButton) rg_plist_big.getChildAt(index);
			mHsv.smoothScrollBy(rbt.getLeft()-mx,0);//相对滚动
			rbt.toggle();
		}
		catch(Exception e)
		{
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// Starts MainActivity with extra type 1, then finishes the host activity.
		case R.id.btn_back:
			    Intent mIntent=new Intent(mA,MainActivity.class);
			    mIntent.putExtra("type", 1);
			    startActivity(mIntent);
				mA.finish();
			break;
		case R.id.btn_islogin:
			UIHelper.showLogin(mA);
			break;
		}
	}
}
