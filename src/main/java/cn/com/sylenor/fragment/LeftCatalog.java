/*
 * Fills the left menu's grid with products and, on a tap, calls the menu's showLeftView and then
 * passes the grid position to the host activity's setPMenu. The header and the back image only
 * call showLeftView. The product list comes from the constructor and is bound once the activity
 * exists.
 */
package cn.com.sylenor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.sylenor.R;
import cn.com.sylenor.adapters.PTAdapter;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.ui.DataCxFx;
import cn.com.sylenor.ui.DataHq;
import cn.com.sylenor.ui.DataJck;
import cn.com.sylenor.ui.DataLr;
import cn.com.sylenor.ui.DataYjj;
import cn.com.sylenor.ui.DataZst;
import cn.com.sylenor.ui.NewsSckx;
import cn.com.sylenor.ui.NewsXhfx;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of products for the left menu. A tap forwards the grid position to the host activity's
 * setPMenu. Re-created by the fragment manager, it takes the host and its menu, with no products.
 */
@SuppressLint("ValidFragment")
public class LeftCatalog extends Fragment implements View.OnClickListener {
	private Activity activity;
	private MySlidingMenu slidingMenu;
	private GridView lv_set;
	private ImageView i_back;
	private LinearLayout mLhead;
	private List<ProductItem> pList = new ArrayList<ProductItem>();

	public LeftCatalog() {
	}

	public LeftCatalog(Activity activity, MySlidingMenu slidingMenu,
			List<ProductItem> pList) {
		
		this.activity = activity;
		this.slidingMenu = slidingMenu;
		this.pList = pList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (activity == null) { // re-created by the fragment manager: the host and its menu
			activity = getActivity();
			slidingMenu = (MySlidingMenu) activity.findViewById(R.id.slidingMenu);
		}
		View mView = inflater.inflate(R.layout.fragment_catalog, null);
		mLhead = (LinearLayout) mView.findViewById(R.id.plist_header);
		mLhead.setOnClickListener(this);
		i_back = (ImageView) mView.findViewById(R.id.plist_back);
		i_back.setOnClickListener(this);		
		lv_set = (GridView) mView.findViewById(R.id.gv_list);		
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initPCatalog(pList);
	}

	public void initPCatalog(List<ProductItem> data) {
		// Replaces the stored list, so a later call rebinds the grid to new data.
		pList = data;
		lv_set.setAdapter(new PTAdapter(activity, pList, 0));
		lv_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					
					// The menu call comes first, so it happens even if the position dispatch below
					// fails.
					slidingMenu.showLeftView();
					// The type is checked on the stored activity, but setPMenu is called on
					// getActivity(). Hosts not named here get only the menu call, and any
					// exception from setPMenu is dropped.
					if (activity instanceof DataHq) {

						((DataHq) getActivity()).setPMenu(position);

					} else if (activity instanceof DataYjj) {

						((DataYjj) getActivity()).setPMenu(position);

					} else if (activity instanceof DataZst) {

						((DataZst) getActivity()).setPMenu(position);

					} else if (activity instanceof DataCxFx) {

						((DataCxFx) getActivity()).setPMenu(position);

					}  else if (activity instanceof DataLr) {

						((DataLr) getActivity()).setPMenu(position);

					} else if (activity instanceof DataJck) {

						((DataJck) getActivity()).setPMenu(position);

					} else if (activity instanceof NewsSckx) {

						((NewsSckx) getActivity()).setPMenu(position);

					} else if (activity instanceof NewsXhfx) {

						((NewsXhfx) getActivity()).setPMenu(position);

					}

				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plist_header:
		case R.id.plist_back:
			// The header and the back image act the same way.
			slidingMenu.showLeftView();
			break;

		default:
			break;
		}
	}

}
