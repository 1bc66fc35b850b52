/*
 * Hosts a three-pane sliding menu with a product catalog on the left, page navigation on the right
 * and the CenterZst view in the centre; left and centre share one product list from
 * UIHelper.ProductSort with 4. On a new intent the list is rebuilt and handed to both panes when
 * AppContext.isChangeZst is set; otherwise the centre pane is moved to the product whose ProdId
 * equals the intent's CpId.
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
import cn.com.sylenor.fragment.CenterZst;
import cn.com.sylenor.fragment.LeftCatalog;
import cn.com.sylenor.fragment.MySlidingMenu;
import cn.com.sylenor.fragment.RightPageNav;

import java.util.ArrayList;
import java.util.List;

public class DataZst extends FragmentActivity {

	private AppContext mC;
	LeftCatalog L_Frame;
	RightPageNav R_Frame;
	CenterZst M_Farme;
	MySlidingMenu mSm;
	boolean isLogin;//用户登录状态
	List<ProductItem> pList=new ArrayList<ProductItem>();
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_fragmen );

		mC = (AppContext) getApplication();
		isLogin=mC.isLogin();
		initView();
	
	}

	
	private void initView(){

		pList=UIHelper.ProductSort(mC, 4);
		
		mSm = (MySlidingMenu) findViewById( R.id.slidingMenu );

		mSm.setLeftView( getLayoutInflater().inflate( R.layout.fragment_left_frame, null ) );
		mSm.setRightView( getLayoutInflater().inflate( R.layout.fragment_right_frame, null ) );
		mSm.setCenterView( getLayoutInflater().inflate( R.layout.fragment_center_frame, null ) );

		// The left, right and centre panes are swapped in within one transaction and shown
		// together after the single commit.
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();

		L_Frame = new LeftCatalog(this, mSm, pList);
		mFt.replace( R.id.left_frame, L_Frame );
		 R_Frame = new RightPageNav(this, mSm);
		mFt.replace( R.id.right_frame, R_Frame );
		 M_Farme = new CenterZst(this,mSm,pList);
		mFt.replace( R.id.center_frame, M_Farme );
	mFt.commit();

	}
	/**
	 * Delegates to the centre pane, which exists only after initView has run.
	 */
	public void setPMenu(int position)
	{
		M_Farme.setPMenu(position);
	
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try
		{
		if( mC.isChangeZst) {

			pList=UIHelper.ProductSort(mC, 4);
			L_Frame.initPCatalog(pList);
			M_Farme.initPCatalog(pList);
		}
		else
		{
			// Defaults to index 0 when no ProdId equals CpId; if several match, the last one is
			// chosen since the loop runs to the end.
			int pidx=0;
			String cpid = intent.getStringExtra("CpId");
		if( pList != null && pList.size() > 0 ) {
			for( int i = 0; i < pList.size(); i++ ) {
				ProductItem item = pList.get( i );
				if( item.ProdId.equals(cpid) ) {
					pidx=i;
				}
			}
			setPMenu(pidx);
		}
		
		}
		
		}
		catch(Exception ex)
		{
			
		}
	}


}
