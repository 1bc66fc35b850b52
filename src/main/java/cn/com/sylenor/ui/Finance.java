/*
 * Hosts the three-pane sliding menu with the CenterFinance view in the centre, page navigation on
 * the right and a catalog on the left. Unlike the product screens it builds no product list: the
 * left catalog receives an empty list and the centre pane takes none.
 */
package cn.com.sylenor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.com.sylenor.R;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.fragment.CenterFinance;
import cn.com.sylenor.fragment.LeftCatalog;
import cn.com.sylenor.fragment.MySlidingMenu;
import cn.com.sylenor.fragment.RightPageNav;

import java.util.ArrayList;
import java.util.List;

public class Finance extends FragmentActivity {


	private LeftCatalog L_Frame;
	private RightPageNav R_Frame;
	private CenterFinance M_Farme;
	private MySlidingMenu mSm;
	/**
	 * Never filled here, so LeftCatalog is constructed with an empty list.
	 */
	private List<ProductItem> list=new ArrayList<ProductItem>();
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_fragmen );
		initView();

	}
	private void initView(){
		
		mSm = (MySlidingMenu) findViewById( R.id.slidingMenu );

		mSm.setLeftView( getLayoutInflater().inflate( R.layout.fragment_left_frame, null ) );
		mSm.setRightView( getLayoutInflater().inflate( R.layout.fragment_right_frame, null ) );
		mSm.setCenterView( getLayoutInflater().inflate( R.layout.fragment_center_frame, null ) );

		// The right, left and centre panes are replaced in one transaction and appear together
		// after the single commit.
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();

		R_Frame = new RightPageNav(this, mSm);
		mFt.replace( R.id.right_frame, R_Frame );
		L_Frame = new LeftCatalog(this, mSm,list);
		mFt.replace( R.id.left_frame, L_Frame );
		M_Farme = new CenterFinance(this,mSm);
		mFt.replace( R.id.center_frame, M_Farme );
	mFt.commit();

	}
}
