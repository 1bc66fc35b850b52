/*
 * A Fragment that shows price quotes. A scrolling row of big product categories is built from the
 * list it is given. Each price reply builds a row of sub-products and fills either an index list
 * or a price list. Every category tap, sub-product tap, date pick or login check writes into the
 * shared request mParm and calls loadLvData. loadLvData runs the fetch on a background thread and
 * posts the result to lvHandler or indexHandler on the main thread. Action codes 1 and 4 show the
 * loading mask, while 2 and 5 refresh quietly. Views must exist before onActivityCreated wires
 * them and calls initData.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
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
import cn.com.sylenor.adapters.IndexAdapter;
import cn.com.sylenor.adapters.PriceListAdapter;
import cn.com.sylenor.bean.InformResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.bean.ProductPrice;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 数据中心-价格行情 
 */
@SuppressLint("ValidFragment")
public class CenterHq extends Fragment implements View.OnClickListener
{
	private AppContext mC;
	private Button mHome;//返回
    private TextView mTvBName;
    private Button mRbCalendar; //上方日历
    private TextView mNavTitle;
    private TextView mMsgTip;   //更新提示
    private ImageView mLoding;  //更新图标
    private AnimationDrawable mAnim;
    private LinearLayout mLMask;
    private ListView mLvIndex;
    private ListView mLvPrice;
    private ImageView mLogin;
    private HorizontalScrollView mHsv;
    private RadioButton showLeft;
    private Button showRight; 
    private RadioGroup rg_plist_big; 	//大产品菜单
    private RadioGroup rg_plist_small;  //小产品菜单
    private FrameLayout mLayout;
    private LinearLayout mSmsMask;
    private Handler lvHandler;
    private Handler indexHandler;
    /**
     * Defaults to an empty list, so a fragment made by the no-argument constructor builds no
     * category buttons; the constructor may also set it to null, which initPCatalog tolerates.
     */
    private List<ProductItem> pList=new ArrayList<ProductItem>();
    /**
     * Shared request state that every load path mutates and that the worker threads read: CpId
     * picks price list versus index, action picks mask versus quiet refresh, and Date filters by
     * day.
     */
    private ParmRequst mParm=new ParmRequst();
    /**
     * True means the next price reply rebuilds the sub-product row; set on each category change
     * and cleared once a row is built.
     */
    private boolean mProductInit=true;
    private String mTitle="价格";
    private Activity mA;
    private MySlidingMenu mSm;   

    public CenterHq() {
    }

    /**
     * Stores the host, its sliding menu and the category list; nothing here touches views, which
     * are only found in onCreateView.
     */
    public CenterHq(Activity mA,MySlidingMenu ms,List<ProductItem> data){
    	this.mA = mA;
    	this.mSm = ms;
    	this.pList= data;	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (mA == null) { // re-created by the fragment manager: the host and its menu
			mA = getActivity();
			mSm = (MySlidingMenu) mA.findViewById(R.id.slidingMenu);
		}
		View mV = inflater.inflate(R.layout.data_jghq, null);
		showRight = (Button) mV.findViewById(R.id.btn_showRight);
		showLeft = (RadioButton) mV.findViewById(R.id.btn_set);
	 	mRbCalendar=(Button)mV.findViewById(R.id.btn_calendar);
	 	mRbCalendar.setVisibility(View.VISIBLE);
	 	mRbCalendar.setOnClickListener(this);
		mHome = (Button) mV.findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) mV.findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mTvBName=(TextView)mV.findViewById(R.id.tv_bigname);
		mLMask=(LinearLayout)mV.findViewById(R.id.linear_mask);
		mMsgTip=(TextView)mV.findViewById(R.id.tv_help);
		mLoding=(ImageView)mV.findViewById(R.id.img_loading);		
		mAnim=(AnimationDrawable)mLoding.getDrawable();
		rg_plist_small=(RadioGroup)mV.findViewById(R.id.rg_plist_small); 
		rg_plist_big=(RadioGroup)mV.findViewById(R.id.rg_plist_big); 
		mLvIndex=(ListView)mV.findViewById(R.id.list_index);
		mLvPrice=(ListView)mV.findViewById(R.id.list_news);
		mLogin=(ImageView)mV.findViewById(R.id.btn_islogin);
		mLogin.setOnClickListener(this);
		mHsv=(HorizontalScrollView)mV.findViewById(R.id.hsv_plist_big);
		mLayout = (FrameLayout) mV.findViewById(R.id.main_layout);
		// A full-screen translucent overlay, hidden at first, laid over the page; a tap on it
		// returns the sliding menu to the main view.
		mSmsMask = new LinearLayout(mA);
		mSmsMask.setVisibility(View.INVISIBLE);
		mSmsMask.setGravity(Gravity.CENTER);
		mSmsMask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSmsMask.setBackgroundColor(Color.parseColor("#86222222")); 
		// Handing the same overlay to the sliding menu lets it reach the overlay as well as this
		// fragment.
		mSm.mSmsMask=mSmsMask;
		mLayout.addView(mSmsMask);
		return mV;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mC = (AppContext) mA.getApplication();
		// Screen width in pixels, used to place a chosen category button one third of the way
		// across the screen.
		window_width = mA.getWindowManager().getDefaultDisplay().getWidth();
		showLeft.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			mSm.showLeftView();
            }
		});
		showRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSm.showRightView();
			}
		});
		mSmsMask.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mSm.showMianView();
			}
		});
		// A tap on any price row opens the login screen, whatever row was tapped.
		mLvPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				UIHelper.showLogin(mA);
			}
		});
		initData();
	}
	void initData(){
	 	// Receives results of loadIndexData: what -2 is a null reply, -1 an AppException, 1 an
	 	// InformResult; arg1 carries the action the request was sent with.
	 	indexHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case -1:
					((AppException)msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				case 1://加载数据
					try {							
						InformResult data=(InformResult)msg.obj;
						if(data.IsSuccess)
						{
							mLMask.setVisibility(View.GONE);							
							IndexAdapter ad=new IndexAdapter(mA,data.List);
							mLvIndex.setAdapter(ad);
							switch(msg.arg1){								
								case 1:
								case 4:
									// Only replies to user loads (action 1 or 4) can start a quiet
									// refresh, and that refresh goes out with action 5. Its own
									// reply therefore never starts another, so each user load
									// yields at most one follow-up.
									if(UIHelper.Diff_Mi(30, data.RetTime, data.IsCache)){
										mParm.action=5;
										loadIndexData();
									}
									break;
							}
						}
						else
						{
							mMsgTip.setText(data.Description);
							mLoding.setVisibility(View.GONE);
						}
						}catch(Exception e){
						}
					break;
				}
			}
		};
		lvHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				case -1:
					((AppException)msg.obj).makeToast(mA);
					mLoding.setVisibility(View.GONE);
					break;
				case 1://加载数据
					try {							
						ProductPrice data=(ProductPrice)msg.obj;
						// Runs before the success check so the calendar label and sub-product row
						// are updated even when the reply has no rows.
						bindDataPList(data);
						if(data.IsSuccess&&data.Notitlelist.size()>=1)
						{							
							switch(msg.arg1){								
								case 1:
								case 4:
									// Same single follow-up rule as the index handler, with 10
									// instead of 30 passed to Diff_Mi.
									if(UIHelper.Diff_Mi(10, data.RetTime, data.IsCache)){
										mParm.action=5;
										loadLvData();
									}
									break;
								}
							PriceListAdapter ad =new PriceListAdapter(mA,data.Notitlelist,0);
							mLvPrice.setAdapter(ad);
							mLvPrice.setSelection(0);
							// The mask is hidden half a second after the adapter is set rather
							// than at once.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									mLMask.setVisibility(View.GONE);
								}
							}, 500);
						}
						else
						{
							mMsgTip.setText(data.Description);
							mLoding.setVisibility(View.GONE);
						}
						}catch(Exception e){
							mMsgTip.setText(R.string.json_parser_null);
							mLoding.setVisibility(View.GONE);
						}
					break;
				}
			}
		};
		// Action 1 makes the first category load show the loading mask.
		mParm.action=1;
		initPCatalog(pList);	
	}
	private int window_width=0;
	/**
	 * 初始化导航
	 */ 
	public void initPCatalog(List<ProductItem> list)
	{
		try
		{
			// The category whose ProdId equals the host Intent's CpId extra is selected first;
			// with no match, or with several, the first or last match respectively wins, since idx
			// is overwritten each time.
			String cpid = mA.getIntent().getStringExtra("CpId");
			int idx=0;
			if(list!=null&&list.size()>0)
			{
				rg_plist_big.removeAllViews(); 
				int i=0;
				for(final ProductItem item : list)
				{
					final RadioButton rbt=UIHelper.GetRBtn(mA, 1);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_plist_big.addView(rbt);
						if(item.ProdId.equals(cpid))
						{
							idx=i;
						}
						rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) { 
									rg_plist_small.removeAllViews();
									// Scroll target example: scrollX 0 and width 900 give newx
									// 300, so a button at left 500 scrolls by 200 and lands at one
									// third of the screen.
									int scrollX = mHsv.getScrollX();
									int newx = scrollX + window_width/3;
									mHsv.smoothScrollBy(rbt.getLeft()-newx,0); 
									mRbCalendar.setText("");
									mTvBName.setText(item.ProdName);	
									// A category change clears the date and sub-product and forces
									// the sub-product row to be rebuilt from the reply.
									RightPageNav.mCpid=item.ProdId;
									mParm.CpId=item.ProdId;
									mParm.Date="";
									mParm.ProdId="";	
									mParm.action=4;
									mProductInit=true;
									loadLvData();
								}
							}
						});
						 i++;
					}
				final int selectedIndex=idx;
				// Posted after 500 ms, when the new buttons have normally been laid out, so
				// getLeft in setPMenu gives real positions; checking the button fires its
				// listener, which triggers the first load.
				new Handler().postDelayed(new Runnable() {public void run() {setPMenu(selectedIndex);}}, 500);
			}
    	}
		catch(Exception ex)
		{
		}
	}
	/**
	 * Shows the index list in place of the price list and fetches it in the background.
	 */
	private void loadIndexData(){
		mLvIndex.setVisibility(View.VISIBLE);
		mLvPrice.setVisibility(View.GONE);
	    mParm.AppId=2;
		mParm.isRefresh=false;
	    switch(mParm.action){
		    case 1:
		    case 4:
		  	    mLMask.setVisibility(View.VISIBLE);
		  	    mLoding.setVisibility(View.VISIBLE);
		  	    mMsgTip.setText("");
		  	    mAnim.stop();
		  	    mAnim.start();
			   break;
		    case 5:
			   	mParm.isRefresh=true;
			   	break;
	    }
		// The action is read before the thread starts, so a later change is not what gets reported.
		final int action=mParm.action;
		new Thread() {
			public void run() {			
				Message msg=new Message();
				msg.arg1=action;
				try {					
				  InformResult data=mC.getInformList(mParm);
				  msg.what = data==null?-2:1;
				  msg.obj = data;
				} catch (AppException ex) {
				  ex.printStackTrace();
				  msg.what = -1;
				  msg.obj = ex;
				}
				indexHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * An empty CpId means no product is chosen, so the index is loaded instead of prices.
	 */
	void loadLvData() {			
		if(mParm.CpId.equals(""))
		{
			loadIndexData();
		}
		else
		{
			mLvIndex.setVisibility(View.GONE);
			mLvPrice.setVisibility(View.VISIBLE);
	        mParm.AppId=2;
	        mParm.isRefresh=false;
			switch(mParm.action){
			    case 1:
			    case 4:
				    mLMask.setVisibility(View.VISIBLE);
				    mLoding.setVisibility(View.VISIBLE);
				    mMsgTip.setText("");
				    mAnim.stop();
				    mAnim.start();
					break;
				// Action 2 comes from CheckLoginState and, like 5, reloads the current list
				// without the mask.
				case 2:				
				case 5:
					mParm.isRefresh=true;
					break;
			    }
				final int action=mParm.action;
				new Thread() {
				public void run() {			
					Message msg=new Message();
					try {					
					  ProductPrice data=mC.getProPrice(mParm);
					  msg.what = data==null?-2:1;
					  msg.obj = data;
					} catch (AppException ex) {
					  ex.printStackTrace();
					  msg.what = -1;
					  msg.obj = ex;
					}
					msg.arg1=action;
					lvHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	void bindDataPList(ProductPrice data)
	{
		try
		{
			// The calendar button shows the first title's Name; a missing or empty Title list
			// leaves it blank.
			mRbCalendar.setText(data.Title.get(0).Name);
		}
		catch(Exception ex){
			mRbCalendar.setText("");
		}
		try
		{
			if(mProductInit){
				if(data.ProductList != null && data.ProductList.size() > 0)
				{
					rg_plist_small.removeAllViews();
					int i=0;
					for(final ProductItem item : data.ProductList)
					{
							final RadioButton	rbt		= UIHelper.GetRBtn(mA, 2);
							rbt.setText(item.ProdName);
							rbt.setTag(item);
							rg_plist_small.addView(rbt);
							// Only the first sub-product starts checked, and the listener is
							// attached afterwards, so this does not fire a second load.
							rbt.setChecked(i++ == 0);
							rbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
								@Override
								public void onCheckedChanged(CompoundButton compoundButton,boolean isChecked) 
								{
									// Choosing a sub-product reloads prices for its ProdId with
									// the date cleared; mProductInit stays false, so the row and
									// the user's choice survive the reply.
									if (isChecked) 
									{ 
										mParm.CpId=item.ProdId;
										mParm.Date="";
										mParm.action=4;
										loadLvData();
									}
								}
							});
					}
					mProductInit=false;
				}
			}	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * 设置大产品菜单
	 * @param idx 序号
	 */
	public void setPMenu(int idx){
		try
		{
			int scrollX = mHsv.getScrollX();
			int newx = scrollX + window_width/3;
			RadioButton btn=(RadioButton)rg_plist_big.getChildAt(idx);
			mTvBName.setText(btn.getText());
			mHsv.smoothScrollBy(btn.getLeft()-newx, 0);
			btn.toggle();
		}
		catch(Exception ex)
		{
		}
	}
	/**
	 * Reloads the current selection quietly, without the mask, with action 2.
	 */
	public void CheckLoginState(){
		mParm.action=2;
		loadLvData();
	}
	@Override
    public void onClick(View v) {
       switch (v.getId()) {
		case R.id.btn_back:
		  // Back goes to MainActivity with type 1 and closes the host activity.
		  Intent mIntent = new Intent(mA, MainActivity.class);
		  mIntent.putExtra("type", 1);
		  startActivity(mIntent);
		  mA.finish();
		  break;
		case R.id.btn_islogin:
			UIHelper.showLogin(mA);
			break;		
		case R.id.btn_calendar:	 //小日历	 
		  new DatePickerDialog(mA, dDialog_1,mDate_1.get(Calendar.YEAR),mDate_1.get(Calendar.MONTH), mDate_1.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
	/**
	 * Holds the last picked date, so the dialog reopens on it; it starts at the current time.
	 */
	Calendar mDate_1 = Calendar.getInstance(Locale.CHINA);
	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener dDialog_1 =new DatePickerDialog.OnDateSetListener() {
	  public void onDateSet(DatePicker view, int year,
			int month, int day) {
			// month arrives zero-based, matching Calendar.MONTH, so it is stored as given.
			mDate_1.set(Calendar.YEAR, year);
		    mDate_1.set(Calendar.MONTH, month);
		    mDate_1.set(Calendar.DAY_OF_MONTH, day);
		    // The button shows only the day of month, two digits, e.g. day 5 shows 05.
		    mRbCalendar.setText(new SimpleDateFormat("dd").format(mDate_1.getTime()));
		    // Keeps the current CpId and reloads with the mask for the chosen date in yyyy/MM/dd
		    // form; with no product chosen, loadLvData goes to the index instead.
		    mParm.action=1;
		    mParm.Date=new SimpleDateFormat("yyyy/MM/dd").format(mDate_1.getTime());
	        loadLvData();
	  }
	};
}
