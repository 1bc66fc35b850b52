/*
 * Shows import/export figures for the product group passed in the intent, as a table, a chart or
 * an item list. Each load runs loadLvData, which calls AppContext.getImportResult with the shared
 * mParm on a worker thread and posts the outcome to lvHandler. The handler then picks a view from
 * what came back: the Html chart, the MFList items, or the two data tables. mParm.action tags each
 * request: 1 for the first load, 4 for a user switch (both show the mask and spinner), and 5 for a
 * silent refresh. initView must run before initData, because the handler and loadLvData use the
 * views it finds.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.ImportMfAdapter;
import cn.com.sylenor.bean.ImportMfItem;
import cn.com.sylenor.bean.ImportResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class Imports extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private Handler lvHandler;
	/**
	 * One request object is shared by every load: listeners set its fields, then call loadLvData,
	 * whose thread passes this same instance to getImportResult.
	 */
	private ParmRequst mParm=new ParmRequst();
	private TextView mImport,mExport,mMsgTip;	
	private Button mHome; 
	private TextView mNavTitle;
	 LinearLayout mLImport,mLExport,mLNews,mPmenu,mLMask,mLChart;
	 ImageView mLoding;
	 ScrollView mSvPanel;
	 ListView mNewsList;
	 WebView mChart;
	 RadioGroup mFooter,rg_cp_type;
	 RadioButton btnData,btnCharts;
	 String mTitle,CpName;
	 AnimationDrawable mAnim;
	private void initData()
	{
		// Runs on the main thread. msg.what is 1 for a result, -1 for an AppException and -2 for a
		// null result; msg.arg1 carries the action that made the request.
		lvHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ImportResult data=(ImportResult)msg.obj;
					// On a reported failure only the message and spinner change, so the mask stays
					// over the content.
					if(!data.IsSuccess)
					{
						mMsgTip.setText(data.Description);
						mLoding.setVisibility(View.GONE);
					}else{
						// Builds the product menu before choosing a view, and only on the first
						// result that has products.
						bindProductList(data);
						try
						{
							// An empty Html means data mode: a non-empty MFList shows the item
							// list, otherwise the import/export tables are drawn.
							if(data.Html==null||data.Html.equals(""))
							{
								if (data.MFList!=null&&data.MFList.size()>0)
								{
									mLMask.setVisibility(View.GONE);
									mLNews.setVisibility(View.VISIBLE);
									mSvPanel.setVisibility(View.GONE);
									mLChart.setVisibility(View.GONE);
									mFooter.setVisibility(View.GONE);
									ImportMfAdapter adapter=new ImportMfAdapter(activity,data.MFList);
									mNewsList.setAdapter(adapter);
								}else{		
									bindJckList(data);
								}
							}else{
								mFooter.setVisibility(View.VISIBLE);
								String html=data.Html.replace("[jquery.min.js]", "js/jquery-1.7.2.min.js");
								html=html.replace("[highstock.js]", "js/highstock.js");
								html=html.replace("[highcharts.js]", "js/highcharts.js");
								 int panelHeight =mLChart.getHeight();
								 // fit the chart height to the visible chart area
								 html = html.replaceAll("(height:\\d+)", "height:"+panelHeight/mChart.getScale()*0.98);
								 mChart.loadDataWithBaseURL("file:///android_asset/",html, "text/html", "utf-8",null);
							}
					    	// Only a load the user saw (action 1 or 4) may start a silent refresh
					    	// with action 5. That refresh's own result skips this switch, so
					    	// refreshes do not chain.
					    	switch (msg.arg1) {
							case 1:
							case 4:
								if(UIHelper.Diff_Mi(30, data.RetTime, data.IsCache))
								{
									 // The refresh runs when UIHelper.Diff_Mi(30, RetTime,
									 // IsCache) returns true.
									 mParm.action=5;
						             loadLvData();
								}
								break;
							}	
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
					}
					break;
				// Network failure: the exception's own toast, then a fixed error text, and the
				// spinner is hidden.
				case -1:
					((AppException) msg.obj).makeToast(activity);
					mMsgTip.setText(R.string.http_exception_error);
					mLoding.setVisibility(View.GONE);
					break;
				case -2:
					mMsgTip.setText(R.string.json_parser_null);
					mLoding.setVisibility(View.GONE);
					break;
				}
			}
		};
		mParm.AppId=8;
		mParm.T="data";
		mParm.action=1;
		loadLvData();
	}
	
	
	/**
	 * Stays true until a result with products has built the menu once, so later reloads do not add
	 * duplicate buttons.
	 */
	private boolean mProductInit=true;
	/**
	 * 绑定产品列表
	 * @param data
	 */
	private void bindProductList( ImportResult data)
	{
		try
		{
			if(mProductInit)
			{
				// With a null or empty list the flag stays true, so a later result can still build
				// the menu.
				if(data.ProductList!=null&&data.ProductList.size()>0)
				{
					int i=0;
					mPmenu.setVisibility(View.VISIBLE);
					for(final ProductItem item :data.ProductList)
					{
						RadioButton rbt=UIHelper.GetRBtn(activity,2);
						rbt.setText(item.ProdName);
						rbt.setTag(item);
						rg_cp_type.addView(rbt);
						// The first product becomes the default. It is checked before its listener
						// is attached below, so this selection does not start an extra load.
						if(i++==0)
						{
							mParm.ProdId=item.ProdId;
							rbt.setChecked(true);
						}
						// Each listener captures its own item. Selecting it switches mParm.ProdId
						// and reloads with action 4, which shows the mask.
						CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
										
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){													
									mParm.ProdId=item.ProdId;
									mParm.action=4;
									loadLvData();
								}
											
							}
						};				
						rbt.setOnCheckedChangeListener(listener);
					}
					mProductInit=false;
				}
			}
		}catch(Exception ex){}
		
	}
	/**
	 * Draws the import and export tables into their containers. Each one is built from the data
	 * rows plus a header row in front and a total row at the end.
	 */
	private void bindJckList(ImportResult data)
	{
		try
		{
			mLMask.setVisibility(View.GONE);
				mLChart.setVisibility(View.GONE);
				mLNews.setVisibility(View.GONE);
				mFooter.setVisibility(View.VISIBLE);
				
				// Clearing first lets each reload replace the rows instead of appending to them.
				mLImport.removeAllViews();
				mLExport.removeAllViews();
				List<List<String>>  table;
				List<String> totalRow=new ArrayList<String>();
				if( data.Datalist_import!=null)
				{
					mImport.setText(data.Date_import+"进口数据");
					table=data.Datalist_import;
					// The header and total are inserted into the result's own list, so
					// table.size() is the data row count plus 2.
					table.add(0, data.Tableinfo_import);
					totalRow=new ArrayList<String>();
					totalRow.add("总计");
					totalRow.add(data.DataTotalQuantity_import);
					totalRow.add(data.DataTotalPrice_import);
					table.add(totalRow);
					
					int k=0;
					for(List<String> cells :table)
					{
						// Row k=0 uses the header layout, the last row is the total, and other
						// even rows are striped. For 3 data rows the size is 5, so k=2 is striped,
						// and the total at k=4 takes 0xffccccc0 because the size is odd.
						LinearLayout row=(LinearLayout)View.inflate(activity,R.layout.title_list_item, null);
						if(k==0){
							row=(LinearLayout)View.inflate(activity,R.layout.title_list_header, null);
						}else if(k==table.size()-1)
						{
							if(table.size()%2==0){
								row.setBackgroundColor(0xfffffff0);
							}else{
								row.setBackgroundColor(0xffccccc0);
							}
						}else if(k%2==0){
							row.setBackgroundColor(0xffcccccc);
						}
						for(int i=0;i<cells.size();i++)
						{
							String field=cells.get(i);
				        	TextView textView  = new TextView(activity);
							textView.setText(field);
							if(k==0)
							{
								textView.setTextColor(Color.WHITE);
							}else{
								textView.setTextColor(0xff010001);
							}
							// A weight of 1 on every cell splits the row width equally among the
							// columns.
							LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
							textView.setLayoutParams(lp);
							row.addView(textView);
				        	
						}
						mLImport.addView(row);
						k++;
					}
				}
				
				// Same building steps as the import table, applied to the export fields.
				if( data.Datalist_export!=null)
				{
					mExport.setText(data.Date_export+"出口数据");
					table=data.Datalist_export;
					table.add(0, data.Tableinfo_export);
					
					totalRow=new ArrayList<String>();
					totalRow.add("总计");
					totalRow.add(data.DataTotalQuantity_export);
					totalRow.add(data.DataTotalPrice_export);
					table.add(totalRow);
					
					int k=0;
					for(List<String> cells :table)
					{
						LinearLayout row=(LinearLayout)View.inflate(activity,R.layout.title_list_item, null);
						if(k==0){
							row=(LinearLayout)View.inflate(activity,R.layout.title_list_header, null);
						}else if(k==table.size()-1)
						{
							if(table.size()%2==0){
								row.setBackgroundColor(0xfffffff0);
							}else{
								row.setBackgroundColor(0xffccccc0);
							}
						}else if(k%2==0){
							row.setBackgroundColor(0xffcccccc);
						}
						for(int i=0;i<cells.size();i++)
						{
							String field=cells.get(i);
				        	TextView textView  = new TextView(activity);
							textView.setText(field);
							if(k==0)
							{
								textView.setTextColor(Color.WHITE);
							}else{
								textView.setTextColor(0xff010001);
							}
							LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
							textView.setLayoutParams(lp);
							row.addView(textView);
				        	
						}
						mLExport.addView(row);
						k++;
					}
				}
				// Returns to the top so a new product's tables start from their headers.
				mSvPanel.scrollTo(0, 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	private void initView() {		
		// CpId goes into every request; CpName is only used for the title.
		mParm.CpId=getIntent().getStringExtra("CpId");
		CpName=getIntent().getStringExtra("CpName");
		mTitle=CpName+"-进出口";
		mFooter=(RadioGroup)findViewById(R.id.content_footer);
		btnData=(RadioButton)findViewById(R.id.footbar_data);
		btnCharts=(RadioButton)findViewById(R.id.footbar_charts);		
		mLNews=(LinearLayout) findViewById(R.id.linear_news);
		mSvPanel=(ScrollView)findViewById(R.id.sv_data);
		mLChart=(LinearLayout)findViewById(R.id.linear_chart);
		mLMask=(LinearLayout)findViewById(R.id.linear_mask);
		mNewsList=(ListView)findViewById(R.id.list_news);
		mLImport=(LinearLayout)findViewById(R.id.linear_import);	
		mLExport=(LinearLayout)findViewById(R.id.linear_export);
		mChart=(WebView)findViewById(R.id.web_content);
		mImport=(TextView)findViewById(R.id.tv_import);
		mExport=(TextView)findViewById(R.id.tv_export);
		mMsgTip=(TextView) findViewById(R.id.tv_help);
		mHome=(Button) findViewById(R.id.btn_back);
		mNavTitle=(TextView) findViewById(R.id.txt_category);
		mNavTitle.setText(mTitle);
		mHome.setOnClickListener(this);
		rg_cp_type=(RadioGroup)findViewById(R.id.radio_group);
		mPmenu=(LinearLayout)findViewById(R.id.liner_product_meun);
		
		
		  WebSettings settings = mChart.getSettings();  
       	  settings.setPluginsEnabled(true);
		 // JavaScript must be on for the chart scripts in the loaded HTML to draw.
		 settings.setJavaScriptEnabled(true);  
		 // The chart view replaces the mask only once its page has finished loading, then fades in
		 // over 1000 ms.
		 mChart.setWebViewClient(new WebViewClient() {  
		           @Override  
		          public void onPageFinished(WebView view, String url) {  
		        	   mLMask.setVisibility(View.GONE);
		 				mSvPanel.setVisibility(View.GONE);
		 				mLChart.setVisibility(View.VISIBLE);
		 				 AlphaAnimation animation = new AlphaAnimation(0, 1); 
								animation.setDuration(1000);
								mChart.startAnimation(animation); 
							    
		          }  
		 });  
		 
		// Data tab: requests table data (T "data") with a visible load.
		btnData.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View v) { 
				mSvPanel.setVisibility(View.VISIBLE);
				mLChart.setVisibility(View.GONE);
				mLNews.setVisibility(View.GONE);
				mParm.T="data";
				mParm.action=4;
				loadLvData();
			}  
		});
		 
		// Chart tab: requests chart HTML (T "graph"). The old chart is cleared first so it does
		// not show while the new one loads.
		btnCharts.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View v) {
				
				mLChart.setVisibility(View.VISIBLE);
				mSvPanel.setVisibility(View.GONE);
				mLNews.setVisibility(View.GONE);
				mParm.T="graph";
				mParm.action=4;
				mChart.clearView();
				mChart.setBackgroundColor(Color.TRANSPARENT); 
				loadLvData();
			}
		});
		
		mLoding=(ImageView)findViewById(R.id.img_loading);
		// The loading image's drawable must be an AnimationDrawable, or this cast throws.
		mAnim =(AnimationDrawable) mLoding.getDrawable();
		// The 1→1 alpha changes nothing visible; its end callback only restarts the frame
		// animation after 200 ms.
		AlphaAnimation alpha = new AlphaAnimation(1, 1); 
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
		
		// An item opens ImportDetail only when UIHelper.showLogin returns true; the title is then
		// greyed to mark it as opened.
		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				ImportMfItem item = (ImportMfItem) parent.getItemAtPosition(position);			
				TextView title=(TextView)itemView.findViewById(R.id.tv_title);
				if(UIHelper.showLogin(activity))//用户已经登录
				{
					title.setTextColor(getResources().getColor(R.color.gray));
					Intent intent=new Intent(activity,ImportDetail.class);
					intent.putExtra("news_id",item.List_ID);
					intent.putExtra("app_id",8);
					activity.startActivity(intent);	
				}
				
			}			
		});
	}
	 
	/**
	 * 加载listview
	 */
	private void loadLvData() {
		// isRefresh is reset on every call, so only action 5 sends true.
		mParm.isRefresh=false;
		switch(mParm.action)
		{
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
		// The action is copied so that arg1 reports the action of this request, even if
		// mParm.action changes before the result arrives.
		final int action = mParm.action;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = action;
				try {
					// The blocking call runs off the main thread; all view updates wait for the
					// handler.
					ImportResult result=((AppContext)getApplication()).getImportResult(mParm);
					msg.what=result!=null?1:-2;
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				lvHandler.sendMessage(msg);
			}
		}.start();

	}
	/**
	 * 返回按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// With no break the code falls into default, which only breaks, so nothing more
			// happens.
			finish();
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imports);
		activity = this;
		initView();
		// Runs after initView, because the handler and the first load need the views already
		// found.
		initData();

	}

}
