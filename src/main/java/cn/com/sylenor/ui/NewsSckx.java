/*
 * Hosts a sliding menu with a left catalog, a right page navigator and a CenterSckx centre panel,
 * all built from the product list that UIHelper.ProductSort returns for 1. initView inflates the
 * three panel views into MySlidingMenu, then one transaction places the fragments in them. When
 * the activity is reused, onNewIntent either rebuilds the list for both fragments or selects the
 * centre entry that matches the CpId extra.
 */
package cn.com.sylenor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.fragment.CenterSckx;
import cn.com.sylenor.fragment.LeftCatalog;
import cn.com.sylenor.fragment.MySlidingMenu;
import cn.com.sylenor.fragment.RightPageNav;

import java.util.ArrayList;
import java.util.List;

public class NewsSckx extends FragmentActivity {
	
	private AppContext mC;
	LeftCatalog L_Frame;
	CenterSckx M_Farme;
	RightPageNav R_Frame;
	/**
	 * The same list object is handed to LeftCatalog and CenterSckx; onNewIntent replaces it and
	 * passes the new list to both.
	 */
	List<ProductItem> pList =new ArrayList<ProductItem>();
	
	boolean isLogin;

	MySlidingMenu mSm;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragmen);
		mC =(AppContext)this.getApplication();
		// Login info is loaded before initView builds the fragments.
		mC.initLoginInfo();
		initView();
	}
	

	private void initView() {
		pList =UIHelper.ProductSort(mC,1);	
		
		mSm = (MySlidingMenu) findViewById(R.id.slidingMenu);
		mSm.setLeftView(getLayoutInflater().inflate(R.layout.fragment_left_frame, null));	
		mSm.setRightView(getLayoutInflater().inflate(R.layout.fragment_right_frame, null));
		mSm.setCenterView(getLayoutInflater().inflate(R.layout.fragment_center_frame, null));
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		L_Frame = new LeftCatalog(this,mSm,pList);
		t.replace(R.id.left_frame, L_Frame);
		R_Frame = new RightPageNav(this,mSm);
		t.replace(R.id.right_frame, R_Frame);
		M_Farme = new CenterSckx(this,mSm,pList);
		t.replace(R.id.center_frame, M_Farme);
		t.commit();
	}

	public void setPMenu(int position) {
		M_Farme.setPMenu(position);
	}
	 

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	try{
		// When mC.isChangeKx is set the product list is rebuilt; otherwise only the selected entry
		// changes.
		if(mC.isChangeKx){
			pList = UIHelper.ProductSort(mC,1);
			L_Frame.initPCatalog(pList);
			M_Farme.initPCatalog(pList);
		}else{
			// The last product whose ProdId equals CpId wins. With no match or no extra, idx stays
			// 0: ids A, B, C with CpId "B" select 1, while CpId "Z" selects 0. An empty list
			// selects nothing.
			int idx = 0;
			String cpid = intent.getStringExtra("CpId");
			if (pList != null && pList.size() > 0) {
				for (int i = 0; i < pList.size(); i++) {
					ProductItem p = pList.get(i);
					if (p.ProdId.equals(cpid))
						idx = i;
				}
				setPMenu(idx);
			}
		}
	}catch(Exception e){}
		
	}

}
