/*
 * Lets the user reorder the saved product categories by dragging them in a grid. The list comes
 * from the application's MyCppx(true). A drop moves the item in that list, refreshes the grid and,
 * one second later, writes the whole list back with setMyCppx.
 */
package cn.com.sylenor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.PTAdapter;
import cn.com.sylenor.bean.LoginResult;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.widget.MyDragGridView;

public class ProductSort extends Activity implements View.OnClickListener
{
	private AppContext appContext;
	private Button mHome;
	TextView mNavTitle;
	PTAdapter adapter;
	LoginResult pList = new LoginResult();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_sort);
		appContext = (AppContext) this.getApplication();
		initView();
	}

	private void initView()
	{
		pList = this.appContext.MyCppx(true);

		mHome = (Button) findViewById(R.id.btn_back);
		mHome.setOnClickListener(this);
		mNavTitle = (TextView) findViewById(R.id.txt_category);
		mNavTitle.setText("类别排序");

		// With no list, no adapter or drop listener is set, so the grid stays empty.
		if (pList != null)
		{
			adapter = new PTAdapter(this, pList.ProductList, 2);
			MyDragGridView gv = (MyDragGridView) findViewById(R.id.gride2);
			gv.setDropListener(onDrop);
			gv.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	private MyDragGridView.DropListener onDrop = new MyDragGridView.DropListener()
	{

		@Override
		public void drop(int from, int to)
		{
			ProductItem item = adapter.getItem(from);
			// The item is removed and then inserted at the target: for [A, B, C, D], drop(0, 2)
			// gives [B, C, D] and then [B, C, A, D].
			pList.ProductList.remove(from);
			pList.ProductList.add(to, item);
			adapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					// Each drop schedules its own save of the same shared object, so a later save
					// writes the latest order.
					appContext.setMyCppx(pList);
				}
			}, 1000);
		}
	};

}
