/*
 * Hosts a three-pane sliding layout whose center pane is a CenterHq fragment. A product list from
 * UIHelper.ProductSort(mC, 2) is passed to both the left catalog and the center fragment, and the
 * right pane gets page navigation. A re-delivered Intent either re-sorts the list for both
 * fragments, when the app context's isChangeHq is set, or selects the product matching the
 * Intent's CpId. After that, a change in login state since the last check is passed on to the
 * center fragment.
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
import cn.com.sylenor.fragment.CenterHq;
import cn.com.sylenor.fragment.LeftCatalog;
import cn.com.sylenor.fragment.MySlidingMenu;
import cn.com.sylenor.fragment.RightPageNav;

import java.util.ArrayList;
import java.util.List;

public class DataHq extends FragmentActivity {
	private AppContext mC;
	LeftCatalog L_Frame;
	RightPageNav R_Frame;
	CenterHq M_Farme;

	MySlidingMenu mSm;

	/**
	 * Passed to the left and center fragments at creation; onNewIntent can replace it and pass the
	 * new list to both.
	 */
	List<ProductItem> pList = new ArrayList<ProductItem>();
	
	/**
	 * The login state seen last; onNewIntent compares it with the current state to spot a change.
	 */
	boolean isLogin ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragmen);
		mC = (AppContext) getApplication();
		isLogin = mC.isLogin();
		initView();
	}

	private void initView() {
		// The list is sorted before the fragments are built, because both receive this same list
		// object.
		pList = UIHelper.ProductSort(mC, 2);// 默认排序
		mSm = (MySlidingMenu) findViewById(R.id.slidingMenu);

		mSm.setLeftView(getLayoutInflater().inflate(R.layout.fragment_left_frame, null));
		mSm.setRightView(getLayoutInflater().inflate(R.layout.fragment_right_frame, null));
		mSm.setCenterView(getLayoutInflater().inflate(R.layout.fragment_center_frame, null));
		
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		// 左侧列表
		L_Frame = new LeftCatalog(this, mSm, this.pList);
		fragmentTransaction.replace(R.id.left_frame, L_Frame);
		// 右侧图标
		R_Frame = new RightPageNav(this, mSm);
		fragmentTransaction.replace(R.id.right_frame, R_Frame);
		// 中心内容
		M_Farme = new CenterHq(this, mSm, this.pList);
		fragmentTransaction.replace(R.id.center_frame, M_Farme);
		fragmentTransaction.commit();

	}

	/**
	 * Forwards a list position in pList to the center fragment.
	 */
	public void setPMenu(int i) {
		// 切换产品菜单
		M_Farme.setPMenu(i);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if (mC.isChangeHq) {
				pList = UIHelper.ProductSort(mC, 2);
				L_Frame.initPCatalog(pList);
				M_Farme.initPCatalog(pList);
			} else {
				// 切换
				String cpid = intent.getStringExtra("CpId");
				// 获取分类列表
				if (pList != null && pList.size() > 0) {
					// Falls back to index 0 when no ProdId equals CpId, and the last match wins if
					// several do; a null ProdId throws, and the empty catch then skips the switch.
					int selectedIndex = 0;
					for (int i = 0; i < pList.size(); i++) {
						ProductItem temp = pList.get(i);
						if (temp.ProdId.equals(cpid)) {
							selectedIndex = i;
						}
					}

					setPMenu(selectedIndex);
				}

			}
			
			//登录状态切换
			if (isLogin != mC.isLogin()){
				isLogin =  mC.isLogin();
				M_Farme.CheckLoginState();
			}

		} catch (Exception e) {
		}
	}

}
