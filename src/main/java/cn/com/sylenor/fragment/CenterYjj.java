/*
 * Shows two rows of product radio buttons above a list filled from AppContext.getInformList.
 * Choosing a big-category button clears the small row, points the shared request mParm at that
 * category and loads with action 4. The first response after that fills the small row once,
 * guarded by mProductInit, and choosing a small button reloads with its ProdId. Each load runs on
 * a new thread and posts a Message to lvHandler. The Message's what code (1, -1, -2) picks the UI
 * update, and arg1 carries the action that started the load.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.ImportAdapter;
import cn.com.sylenor.bean.InformResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-argument constructor leaves mA and mSm null for onCreateView to recover. pList then stays
 * an empty list, so no big-category buttons are built.
 */
@SuppressLint("ValidFragment")
public class CenterYjj extends Fragment implements OnClickListener{
	private Button showRight,mHome;
	private RadioButton showLeft;
	private Handler lvHandler;
	ImportAdapter           lvAdapter;
	ListView                mList;
	TextView				mMsgTip;
	private TextView		mNavTitle;
	LinearLayout            mLMask;
	AnimationDrawable   	mAnim;
	ImageView				mLoding;
	private AppContext      mC;
	private RadioGroup 		rg_plist_big;
	private RadioGroup 		rg_plist_small;
	private FrameLayout		mLayout;
	LinearLayout 			mSmsMask;
	private HorizontalScrollView mHsv;
	/**
	 * Screen width in pixels, set in onActivityCreated; a third of it is the target x position
	 * when a chosen button is scrolled into view.
	 */
	private int 			window_width=0;
	private List<ProductItem> pList = new ArrayList<ProductItem>();
	private MySlidingMenu mSm;
	private Activity mA;
	/**
	 * The handler replaces this list's contents in place, so ImportAdapter keeps the same list
	 * object and only needs notifyDataSetChanged.
	 */
	List<List<String>>  lvData = new ArrayList<List<String>>();
	/**
	 * Every listener writes its choice into this one object, and each load thread reads it. A
	 * field set for one request stays set for later requests until something overwrites it.
	 */
	private ParmRequst mParm=new ParmRequst();
	/**
	 * Stays true until a response's ProductList fills the small row. Choosing a big category sets
	 * it true again so the next response rebuilds that row.
	 */
	private boolean mProductInit=true;
	String   mTitle = "月均价";

	/**
	 * Keeps the caller's references as given; pList is the caller's list object itself.
	 */
	public CenterYjj(Activity mA,MySlidingMenu ms,List<ProductItem> data) 
	{
		this.mA = mA;
		this.mSm = ms;
		this.pList = data;
	}

	public CenterYjj() {
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV= inflater.inflate(R.layout.data_yjj, null);
		showRight=(Button)mV.findViewById(R.id.btn_showRight);
		showLeft=(RadioButton)mV.findViewById(R.id.btn_set);
		rg_plist_small=(RadioGroup)mV.findViewById(R.id.rg_plist_small);
		rg_plist_big=(RadioGroup)mV.findViewById(R.id.rg_plist_big);
		mHome=(Button)mV.findViewById(R.id.btn_back);
		mNavTitle=(TextView)mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mHome.setOnClickListener(this);
		mLMask=(LinearLayout)mV.findViewById(R.id.linear_mask);
		mList=(ListView)mV.findViewById(R.id.list_news);
		lvAdapter= new ImportAdapter(mA,lvData);
		mList.setAdapter(lvAdapter);

		mMsgTip=(TextView)mV.findViewById(R.id.tv_help);
		mLoding=(ImageView)mV.findViewById(R.id.img_loading);
		mAnim = (AnimationDrawable)mLoding.getDrawable();
		mHsv=(HorizontalScrollView)mV.findViewById(R.id.hsv_plist_big);
		mLayout=(FrameLayout)mV.findViewById(R.id.main_layout);
		//蒙版层
		mSmsMask = new LinearLayout(mA);
        mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		// The mask covers the whole frame. Colour alpha 0x86 (134 of 255)
		// leaves it about half transparent.
		mSmsMask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222"));
		
		// Hands the mask to the sliding menu through its mSmsMask field; the mask's click
		// listener, set in onActivityCreated, calls showMianView.
		mSm.mSmsMask=mSmsMask;
		mLayout.addView(mSmsMask);//蒙版层在内容的上面
		return mV;
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mC and window_width must be set before initData runs, since the load thread and the
		// button listeners it creates both use them.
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
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 显示登录
				UIHelper.showLogin(mA);
			}
		});
		initData();
	}

	private void bindDataPList(InformResult data) 
	{
		try
		{
			if(!mProductInit)
				return;//品种列表只在切换大类后绑定一次
			
			// A null or empty ProductList leaves the small row and mProductInit unchanged, so the
			// next response tries again.
			if (data.ProductList!= null && data.ProductList.size() > 0) {
				rg_plist_small.removeAllViews();
				int i=0;
				for (final ProductItem item : data.ProductList) {
					RadioButton rbt=UIHelper.GetRBtn(mA,2);
					rbt.setText(item.ProdName);
					rbt.setTag(item);
					rg_plist_small.addView(rbt);
					// setChecked runs before the listener is attached, so checking the first
					// button here starts no load; only later choices do.
					rbt.setChecked(i++==0);// 第一个默认选中
					rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton b,
								boolean check) {
							if (check) {
								// 品种小类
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
	 * Creates lvHandler before any load can start, so every load thread has a handler to post to.
	 * It then sets the default request fields and builds the big-category row.
	 */
	public void initData() {
		//初始化list数据
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					InformResult data=(InformResult)msg.obj;
					bindDataPList(data);
					// A failed or empty reply shows its Description, hides the spinner image and
					// keeps the rows already shown.
					if (!data.IsSuccess||data.List==null||data.List.size()==0)
					{
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
						break;
					}

					// For example, 3 rows plus a Tableinfo become 4 entries, with Tableinfo at
					// index 0.
					lvData.clear();
					lvData.addAll(data.List);
					if(data.Tableinfo!=null)
						lvData.add(0,data.Tableinfo);
					lvAdapter.notifyDataSetChanged();
					// arg1 is the action captured when the request started, not mParm.action now;
					// a reply to action 5 skips this branch.
					switch (msg.arg1)
					{
					case 1:
					case 4:
						mLMask.setVisibility(View.GONE);
						// When Diff_Mi(30, RetTime, IsCache) is true, one follow-up load with
						// action 5 runs. Its reply has arg1 5, so it does not start another.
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
				// -1 carries the AppException thrown by getInformList; -2 means it returned null.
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
			// The CpId extra picks the starting button. If no ProdId equals it, or the extra is
			// absent, index 0 is used; if several match, the last one wins.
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
						public void onCheckedChanged(CompoundButton b,boolean check) {
							if (check) {
								rg_plist_small.removeAllViews();
								// Scrolls the chosen button's left edge to a third of the screen.
								// With scrollX 100, width 900 and left 700, mx is 400 and the row
								// scrolls by 300.
								int mx=mHsv.getScrollX()+window_width/3;
								mHsv.smoothScrollBy(rbt.getLeft()-mx,0);
				            
								RightPageNav.mCpid=item.ProdId;//记忆品种
								mParm.CpId = item.ProdId;
								// Date and ProdId are cleared so no value from the previous
								// category goes out with the new one.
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
				// The selection waits 500 ms so the buttons are laid out; before layout getLeft
				// returns 0 and the scroll offset would be wrong.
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
		// Every call clears isRefresh; only action 5 sets it again. Actions 1 and 4 show the mask,
		// and stop before start makes the animation restart from its first frame.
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
		// Copied before the thread starts, so arg1 reports the action that was sent even if a
		// listener changes mParm.action meanwhile.
		final int action = mParm.action;
		new Thread()
		{ 
			 public void run() 
			 {
				Message msg = new Message();
				try 
				{
					InformResult data=mC.getInformList(mParm);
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
				// lvHandler was created on the main thread in initData, so handleMessage and its
				// view updates run there.
				lvHandler.sendMessage(msg);
			 }
		}.start();
	}

	// 将编号为index的RadioButton滚动到屏幕宽度三分之一处并切换其选中状态
	public void setPMenu(int index)
	{
		try
		{
			// toggle on an unchecked button checks it, which fires its listener and starts an
			// action 4 load. An index with no child gives null, and the resulting exception is
			// caught, so nothing happens.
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
