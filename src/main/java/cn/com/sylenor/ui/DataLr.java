/*
 * Hosts a three-pane sliding menu whose left catalog and centre CenterLr fragment share one
 * product list from UIHelper.ProductSort(mC, 6). onCreate sets up the panes in one transaction. On
 * a new intent it either rebuilds that list in both fragments when AppContext.isChangeLr is set,
 * or moves the centre to the product named by the "CpId" extra.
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
import cn.com.sylenor.fragment.CenterLr;
import cn.com.sylenor.fragment.LeftCatalog;
import cn.com.sylenor.fragment.MySlidingMenu;
import cn.com.sylenor.fragment.RightPageNav;

import java.util.ArrayList;
import java.util.List;

public class DataLr extends FragmentActivity {

	MySlidingMenu mSm;
	LeftCatalog L_Frame;
	RightPageNav R_Frame;
	CenterLr M_Farme;
	AppContext mC;
	boolean isLogin;
	List<ProductItem> pList = new ArrayList<ProductItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragmen);
		mC = (AppContext) this.getApplication();
		isLogin = mC.isLogin();
		initView();
	}

	private void initView() {
		// This one list instance is passed to both LeftCatalog and CenterLr.
		pList = UIHelper.ProductSort(mC, 6);

		mSm = (MySlidingMenu) findViewById(R.id.slidingMenu);
		mSm.setLeftView(getLayoutInflater().inflate(
				R.layout.fragment_left_frame, null));
		mSm.setRightView(getLayoutInflater().inflate(
				R.layout.fragment_right_frame, null));
		mSm.setCenterView(getLayoutInflater().inflate(
				R.layout.fragment_center_frame, null));

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();

		L_Frame = new LeftCatalog(this, mSm, pList);
		t.replace(R.id.left_frame, L_Frame);

		R_Frame = new RightPageNav(this, mSm);
		t.replace(R.id.right_frame, R_Frame);

		M_Farme = new CenterLr(this, mSm, pList);
		t.replace(R.id.center_frame, M_Farme);

		// The three pane replacements take effect together in a single commit.
		t.commit();
	}

	public void setPMenu(int position) {
		M_Farme.setPMenu(position);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// The flag is only read here; this method never resets it.
			if (mC.isChangeLr) {
				pList = UIHelper.ProductSort(mC, 6);
				L_Frame.initPCatalog(pList);
				M_Farme.initPCatalog(pList);
			} else {
				// idx stays 0 when no ProdId matches, so the first product is shown. Because the
				// loop does not break, duplicate matches resolve to the last one.
				int idx = 0;
				String cpid = intent.getStringExtra("CpId");
				if (pList == null || pList.size() <= 0)
					return;
				for (int i = 0; i < pList.size(); i++) {
					ProductItem item = pList.get(i);
					// If a ProdId is null, equals throws; the catch swallows it and no selection
					// is made.
					if (item.ProdId.equals(cpid))
						idx = i;
				}
				setPMenu(idx);
			}
		} catch (Exception e) {
		}
	}
}
