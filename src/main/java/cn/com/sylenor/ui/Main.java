/*
 * Runs the app's home activity: a ScrollLayout with three screens (a summary page, the business
 * news list and the analyze news list), switched by footer radio buttons. Each screen loads the
 * same way. A ParmRequst holding AppId, Page, PerPage and an action code is filled on the UI
 * thread, and a worker thread calls AppContext. The result comes back as a Message whose arg1
 * echoes that action, so the screen's Handler knows whether to replace or merge its list and which
 * pull-to-refresh state to finish. The action codes are 1 for a first load, 2 for a pull-down or
 * date pick, 3 for load more, 4 for a product change and 5 for a follow-up refresh. While the
 * activity is resumed, a timer polls for new content and lights the footer badges.
 */
package cn.com.sylenor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.AppException;
import cn.com.sylenor.AppManager;
import cn.com.sylenor.R;
import cn.com.sylenor.adapters.MyPagerAdapter;
import cn.com.sylenor.adapters.NewsScKxAdapter;
import cn.com.sylenor.bean.BaseItem;
import cn.com.sylenor.bean.MainResult;
import cn.com.sylenor.bean.MenuItem;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NewsResult;
import cn.com.sylenor.bean.ParmRequst;
import cn.com.sylenor.bean.PicItem;
import cn.com.sylenor.bean.ProductItem;
import cn.com.sylenor.bean.UpdateResult;
import cn.com.sylenor.common.BitmapManager2;
import cn.com.sylenor.common.Colors;
import cn.com.sylenor.common.UIHelper;
import cn.com.sylenor.common.UpdateManager;
import cn.com.sylenor.utils.ReadState;
import cn.com.sylenor.widget.BadgeView;
import cn.com.sylenor.widget.PullToRefreshView;
import cn.com.sylenor.widget.QuickActionGrid;
import cn.com.sylenor.widget.QuickActionProduct;
import cn.com.sylenor.widget.ScrollLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The three ParmRequst objects are the state shared between UI callbacks and worker threads:
 * listeners set Page and action, then call a load method, and the worker thread reads the same
 * object when it sends the request.
 */
@SuppressLint("SimpleDateFormat")
public class Main extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Inflates one item_pic page per slideshow picture in bindMian.
     */
    private LayoutInflater mInflater;

    /**
     * Stays null until the first delayed build in initKxGrid. OnViewChange also treats a null grid
     * as "this list has never been loaded" and then starts a first load.
     */
    private QuickActionGrid gridKx;
    private QuickActionGrid gridXh;

    /**
     * Footer entries that also anchor the three badges created in initBadgeView.
     */
    RadioButton fbIndex, fbBusiness, fbAnalyze;
    Button fbSetting;

    LinearLayout mLBase, mLHKx, mLHXh, mLCjMore, mLBase2, mLHots,
            mLFinances;

    GridView mGvBase;

    /**
     * One footer RadioButton per ScrollLayout screen. The array index equals the button's tag and
     * the screen position, and the buttons are checked by hand in OnViewChange rather than by a
     * RadioGroup.
     */
    RadioButton[] mButtons;

    /**
     * Static fields, so each new instance of this activity reassigns them in initBadgeView.
     * mMsgHandler shows them and the refresh callbacks hide them.
     */
    static BadgeView bv_main, bv_business, bv_analyze;

    Button btn_hq, btn_yjj, btn_zst, btn_kx, btn_xh, btn_lr, btn_cx, btn_jck;
    ImageView imgRefreshKx, imgRefreshXh;
    ProgressBar progressKx, progressXh;
    ImageView imgLoadingKx, imgLoadingXh;
    TextView tvHelpKx, tvHelpXh;
    Button btnCalendarKx, btnCalendarXh;

    LinearLayout mDots, mLMask_Kx, mLMask_Xh, mFooter;
    TextView tv_title;
    ViewPager myViewPager;

    PullToRefreshView refFinance, refKxNews, refXhNews;

    TextView tvTitleKx, tvTitleXh;

    /**
     * isLogin is the login state seen by the last checkUserState and is compared in onNewIntent.
     * isMainLoaded becomes true in bindMian and is reset by checkUserState, so the next switch to
     * screen 0 reloads it.
     */
    boolean isLogin, isMainLoaded;

    AnimationDrawable animKx, animXh;

    /**
     * Created in initData on the UI thread. Each one receives the Message posted by the matching
     * load method's worker thread, so all view updates run on the UI thread.
     */
    Handler mainHandler, kxHandler, xhHandler;

    ScrollLayout mSL;
    /**
     * Index of the visible screen. The shared header and footer refresh callbacks and onNewIntent
     * use it to decide which list they act on.
     */
    int mCurSel = 0;

    /**
     * Request state for the summary screen. The values are set in initData (AppId 7, 5 per page),
     * and Page and action change on each load.
     */
    ParmRequst parmMain = new ParmRequst();
    /**
     * Request state for the business list (AppId 1). CpId and Date are also set here by the
     * product picker and the date picker.
     */
    ParmRequst parmKx = new ParmRequst();
    /**
     * Request state for the analyze list (AppId 4), filled the same way as parmKx.
     */
    ParmRequst parmXh = new ParmRequst();

    /**
     * Pages handed to MyPagerAdapter in initMainView. bindMian clears and refills this list and
     * then notifies the adapter.
     */
    private List<View> listViews = new ArrayList<View>();
    /**
     * Parallel to listViews and to the dots in mDots: index k in each refers to the same picture,
     * and onPageSelected relies on that.
     */
    private List<PicItem> mPicItems = new ArrayList<PicItem>();

    MyPagerAdapter myAdapter;

    /**
     * Backing list of adapterSckx. kxHandler replaces or merges into it, and its size sets the
     * next page number in onFooterRefresh.
     */
    private List<NewsItem> lvKxData = new ArrayList<NewsItem>();
    private List<NewsItem> lvXhData = new ArrayList<NewsItem>();

    ListView lv_sckx, lv_xhfx;
    NewsScKxAdapter adapterSckx, adapterXhfx;

    /**
     * Last dates picked for each list. They seed the DatePickerDialog so it reopens on the
     * previous choice, starting from today in the China locale.
     */
    Calendar dateKx, dateXh;

    private AppContext appContext;

    private Activity activity;

    /**
     * Set by a back press and cleared 2000 ms later by a TimerTask. A second back press while it
     * is true exits the app.
     */
    boolean isQuit = false;

    /**
     * ProdId of the product last picked in each grid. It starts empty, so any first pick with a
     * non-empty id counts as a change.
     */
    String sKxCpid = "", sXhCpid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. initPageScroll builds mButtons before initView looks up the
        // views that the scroll listener uses. initData creates the handlers before it starts the
        // first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        activity = this;
        dateKx = Calendar.getInstance(Locale.CHINA);
        dateXh = Calendar.getInstance(Locale.CHINA);
        // AppContext supplies login state, settings flags and every network call made by this
        // activity.
        appContext = (AppContext) getApplication();
        appContext.initLoginInfo();// 初始化登录信息
        // 非wifi、3G等提示
        if (!appContext.isNetworkConnected())
            UIHelper.ToastMessage(this, R.string.network_not_connected);

        // isCheckUp gates the automatic update check. The false argument is passed as is to
        // UpdateManager.checkAppUpdate.
        if (appContext.isCheckUp()) {
            new UpdateManager().checkAppUpdate(this, false);
        }

        mInflater = LayoutInflater.from(this);
        initPageScroll(); // 初始化页面滚动

        initView();
        initData();

        // This resets isMainLoaded to false after initData has started the summary load. The
        // result is handled on the UI thread only after onCreate returns, so bindMian later sets
        // it back to true.
        checkUserState();
    }

    void initView() {
        // Header whose children checkUserState toggles between logged-out (child 0) and logged-in
        // (child 1). Tapping it opens MemberIntro.
        mLHLogin = (LinearLayout) findViewById(R.id.main_header_state);
        mLHLogin.setOnClickListener(this);

        fbIndex = (RadioButton) findViewById(R.id.main_footbar_index);
        fbBusiness = (RadioButton) findViewById(R.id.main_footbar_business);
        fbAnalyze = (RadioButton) findViewById(R.id.main_footbar_analyze);
        fbSetting = (Button) findViewById(R.id.main_footbar_set);
        fbSetting.setOnClickListener(this);

        initMainView();
        initBusinessView();
        initAnalyzeView();
        initBadgeView();
    }

    void initMainView() {
        // The summary screen's pull view reports to this activity. onHeaderRefresh reloads it, and
        // onFooterRefresh starts no load while screen 0 is current.
        refFinance = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        // 设置下拉刷新监听器
        refFinance.setOnHeaderRefreshListener(this);
        // 设置上拉刷新监听器
        refFinance.setOnFooterRefreshListener(this);

        mLCjMore = (LinearLayout) findViewById(R.id.linear_finance_more);
        mLCjMore.setOnClickListener(this);
        mLBase = (LinearLayout) findViewById(R.id.linear_baseinfo);
        mLBase.setOnClickListener(this);
        mLBase2 = (LinearLayout) findViewById(R.id.main_index);
        mLHots = (LinearLayout) findViewById(R.id.frame_linear_toplist);
        mLFinances = (LinearLayout) findViewById(R.id.frame_linear_news);

        mDots = (LinearLayout) findViewById(R.id.linear_dot);
        myViewPager = (ViewPager) findViewById(R.id.vp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The adapter starts with an empty listViews. bindMian fills it once pictures arrive.
        myAdapter = new MyPagerAdapter(listViews);
        myViewPager.setAdapter(myAdapter);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int curr) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Keeps the caption and the dot row in step with the visible picture. This depends on
            // mDots having one child per entry in mPicItems, which bindMian builds together.
            @Override
            public void onPageSelected(int curr) {
                // With no pictures there are no dots, so the update is skipped.
                if (mPicItems.size() != 0) {
                    tv_title.setText(mPicItems.get(curr).Title);
                    // Example: with 3 pictures and curr 1, dot 1 gets dot_focused and dots 0 and 2
                    // get dot_normal.
                    for (int k = 0; k < mPicItems.size(); k++) {
                        if (k == curr) {
                            mDots.getChildAt(curr).setBackgroundResource(
                                    R.drawable.dot_focused);
                        } else {
                            mDots.getChildAt(k).setBackgroundResource(
                                    R.drawable.dot_normal);
                        }
                    }
                }
            }
        });

    }

    void initBusinessView() {
        progressKx = (ProgressBar) findViewById(R.id.news_business_refresh_progress);
        imgRefreshKx = (ImageView) findViewById(R.id.news_business_refresh);
        // The refresh icon swaps itself for a progress bar and asks refKxNews to start a header
        // refresh. kxHandler swaps them back once any result arrives.
        imgRefreshKx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressKx.setVisibility(View.VISIBLE);
                imgRefreshKx.setVisibility(View.INVISIBLE);
                refKxNews.headerRefreshing();
            }
        });

        imgLoadingKx = (ImageView) findViewById(R.id.img_business_loading);
        tvHelpKx = (TextView) findViewById(R.id.tv_business_help);
        // The image's drawable must be an AnimationDrawable, or this cast throws. loadKxData
        // restarts it on every load.
        animKx = (AnimationDrawable) imgLoadingKx.getDrawable();
        mLHKx = (LinearLayout) findViewById(R.id.layout_business_category);
        // Opens the product grid under the header. gridKx is built lazily by initKxGrid.
        mLHKx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gridKx.show(v);
            }
        });
        btnCalendarKx = (Button) findViewById(R.id.btn_business_calendar);
        btnCalendarKx.setOnClickListener(this);
        tvTitleKx = (TextView) findViewById(R.id.txt_business_category);

        btn_kx = (Button) findViewById(R.id.business_kx);
        btn_hq = (Button) findViewById(R.id.business_hq);
        btn_yjj = (Button) findViewById(R.id.business_yjj);
        btn_zst = (Button) findViewById(R.id.business_zst);

        lv_sckx = (ListView) findViewById(R.id.list_business_news);
        adapterSckx = new NewsScKxAdapter(this, lvKxData);
        lv_sckx.setAdapter(adapterSckx);
        // The row's NewsItem is read from the tag on its tv_title view. The title is recolored at
        // once to mark it as read, and AppId 1 from parmKx is stamped on the item before the
        // detail screen opens.
        lv_sckx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int curr,
                                    long l) {
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                NewsItem item = (NewsItem) tv.getTag();
                // A row without a tag is ignored.
                if (item != null) {
                	tv.setTextColor(Colors.LISTITEM_CURR);
                    item.AppId = parmKx.AppId;
                    UIHelper.showNewsDetail(activity, item);
                }
            }
        });
        // Overlay shown during first loads and product changes, and with an error text when a load
        // fails.
        mLMask_Kx = (LinearLayout) findViewById(R.id.linear_business_mask);
        // Both pull directions report to this activity, which picks the business branch when
        // mCurSel is 1.
        refKxNews = (PullToRefreshView) findViewById(R.id.kx_pull_refresh_view);
        // 设置下拉刷新监听器
        refKxNews.setOnHeaderRefreshListener(this);
        // 设置上拉刷新监听器
        refKxNews.setOnFooterRefreshListener(this);

        btn_kx.setOnClickListener(this);
        btn_hq.setOnClickListener(this);
        btn_yjj.setOnClickListener(this);
        btn_zst.setOnClickListener(this);
    }

    void initAnalyzeView() {
        progressXh = (ProgressBar) findViewById(R.id.news_analyze_head_progress);
        // Mirrors the business refresh icon: progress bar on, icon hidden, header refresh started.
        // xhHandler restores both.
        imgRefreshXh = (ImageView) findViewById(R.id.news_analyze_refresh);
        imgRefreshXh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressXh.setVisibility(View.VISIBLE);
                imgRefreshXh.setVisibility(View.INVISIBLE);
                refXhNews.headerRefreshing();
            }
        });

        imgLoadingXh = (ImageView) findViewById(R.id.img_analyze_loading);
        tvHelpXh = (TextView) findViewById(R.id.tv_analyze_help);
        // Same AnimationDrawable requirement as animKx.
        animXh = (AnimationDrawable) imgLoadingXh.getDrawable();
        mLHXh = (LinearLayout) findViewById(R.id.layout_analyze_category);
        mLHXh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridXh.show(v);

            }
        });
        btnCalendarXh = (Button) findViewById(R.id.btn_analyze_calendar);
        btnCalendarXh.setOnClickListener(this);

        tvTitleXh = (TextView) findViewById(R.id.txt_analyze_category);

        btn_xh = (Button) findViewById(R.id.analyze_xh);
        btn_lr = (Button) findViewById(R.id.analyze_lr);
        btn_cx = (Button) findViewById(R.id.analyze_cx);
        btn_jck = (Button) findViewById(R.id.analyze_jck);
        lv_xhfx = (ListView) findViewById(R.id.list_analyze_news);
        adapterXhfx = new NewsScKxAdapter(this, lvXhData);
        lv_xhfx.setAdapter(adapterXhfx);
        // Same read-marking and detail flow as the business list, but stamps AppId 4 from parmXh.
        lv_xhfx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int curr,
                                    long l) {
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                NewsItem item = (NewsItem) tv.getTag();
                if (item != null) {
                	tv.setTextColor(Colors.LISTITEM_CURR);
                    item.AppId = parmXh.AppId;
                    UIHelper.showNewsDetail(activity, item);
                }

            }
        });
        mLMask_Xh = (LinearLayout) findViewById(R.id.linear_analyze_mask);

        // Both pull directions report to this activity, which picks the analyze branch when
        // mCurSel is 2.
        refXhNews = (PullToRefreshView) findViewById(R.id.fx_pull_refresh_view);
        // 设置下拉刷新监听器
        refXhNews.setOnHeaderRefreshListener(this);
        // 设置上拉刷新监听器
        refXhNews.setOnFooterRefreshListener(this);

        btn_xh.setOnClickListener(this);
        btn_lr.setOnClickListener(this);
        btn_cx.setOnClickListener(this);
        btn_jck.setOnClickListener(this);

    }

	/**
	 * Rebuilds the business product grid when appContext.isChangeKx is set or no grid exists yet.
	 * The build waits 500 ms on a Handler made on the calling thread. Any exception is swallowed,
	 * which keeps the old grid, or null. This method never clears isChangeKx.
	 */
	private void initKxGrid()  {
        if (appContext.isChangeKx || gridKx == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // ProductSort gets its list with the argument 1, which matches
                        // parmKx.AppId. The new grid replaces any earlier one and its click
                        // listener.
                        List<ProductItem> list = UIHelper.ProductSort(appContext, 1);
                        gridKx = new QuickActionGrid(activity, list);
                        gridKx.setOnQuickActionClickListener(actionListenerKx);
                    } catch (Exception e) {
                    }

                }
            }, 500);

        }
    }

    private void initXhGrid() {
        if (appContext.isChangeXh || gridXh == null) {
            // Same delayed build as initKxGrid, gated on isChangeXh or a missing grid. A failure
            // leaves gridXh unchanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The argument 5 is passed as is. The picks from this grid go to
                        // actionListenerXh.
                        List<ProductItem> list = UIHelper.ProductSort(appContext, 5);
                        gridXh = new QuickActionGrid(activity, list);
                        gridXh.setOnQuickActionClickListener(actionListenerXh);
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }
    }

    /**
     * All three badges use the same dot_badge background, a 15 by 15 size, right gravity and a
     * margin of 15. Each is attached to its footer button.
     */
    void initBadgeView() {
        bv_main = new BadgeView(this, fbIndex);
        bv_main.setBackgroundResource(R.drawable.dot_badge);
        bv_main.setGravity(Gravity.RIGHT);
        bv_main.setHeight(15);
        bv_main.setWidth(15);
        bv_main.setBadgeMargin(15);

        bv_business = new BadgeView(this, fbBusiness);
        bv_business.setBackgroundResource(R.drawable.dot_badge);
        bv_business.setGravity(Gravity.RIGHT);
        bv_business.setHeight(15);
        bv_business.setWidth(15);
        bv_business.setBadgeMargin(15);

        bv_analyze = new BadgeView(this, fbAnalyze);
        bv_analyze.setBackgroundResource(R.drawable.dot_badge);
        bv_analyze.setGravity(Gravity.RIGHT);
        bv_analyze.setHeight(15);
        bv_analyze.setWidth(15);
        bv_analyze.setBadgeMargin(15);
    }

    private void initData() {
        // Handles summary results. The arg1 step runs first and on its own, so the pull view stops
        // spinning even when the load failed.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.arg1) {
                        // Action 2 came from a pull-down and finishes the header. Action 3
                        // finishes the footer.
                        case 2:
                            refFinance.onHeaderRefreshCompleteT();
                            break;
                        case 3:
                            refFinance.onFooterRefreshComplete();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }

                // A what of -1 carries an AppException that shows its own toast. A what of -2, a
                // null result, reaches default and changes nothing beyond the step above.
                switch (msg.what) {
                    case -1:
                        ((AppException) msg.obj).makeToast(activity);
                        break;
                    case 1:
                        try {
                            MainResult data = (MainResult) msg.obj;
                            // Only a successful result with a non-null List is bound. Otherwise
                            // the screen keeps what it showed.
                            if (data.IsSuccess && data.List != null) {
                                switch (msg.arg1) {
                                    case 1:
                                    case 4:
                                        // After a first load (1) or a product change (4),
                                        // Diff_Mi(3, RetTime, IsCache) may request a follow-up
                                        // load with action 5. Because action 5 is not in this
                                        // case, each first load causes at most one follow-up.
                                        if (UIHelper.Diff_Mi(3, data.RetTime,
                                                data.IsCache)) {
                                            parmMain.action = 5;
                                            loadMainData();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The current data is bound at once, even while a follow-up load
                                // is in flight. The follow-up result rebinds it.
                                bindMian(data);
                            }
                        } catch (Exception e) {
                        }
                    default:
                        break;
                }
            }
        };

        // Handles business list results. The what value picks the outcome, and arg1 holds the
        // action that started the load.
        kxHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A null result (-2) or an AppException (-1) shows the mask with a message and
                    // hides the loading animation. The list keeps its old rows.
                    case -2:
                        mLMask_Kx.setVisibility(View.VISIBLE);
                        tvHelpKx.setText(R.string.json_parser_null);
                        imgLoadingKx.setVisibility(View.GONE);
                        break;
                    case -1:
                        mLMask_Kx.setVisibility(View.VISIBLE);
                        tvHelpKx.setText(R.string.http_exception_error);
                        imgLoadingKx.setVisibility(View.GONE);
                        break;
                    case 1:
                        try {
                            NewsResult data = (NewsResult) msg.obj;
                            // The break leaves the outer switch, so an unsuccessful result leaves
                            // the list untouched, but the progress and refresh reset below still
                            // runs.
                            if (!data.IsSuccess) {
                                tvHelpKx.setText(data.Description);
                                imgLoadingKx.setVisibility(View.GONE);
                                break;
                            }
                            // The server may send a day to show on the calendar button. The button
                            // is left as is otherwise.
                            if (data.date_day != null)
                                btnCalendarKx.setText(data.date_day);
                            if (data.List != null) {
                                mLMask_Kx.setVisibility(View.GONE);
                                // Actions 1, 2, 4 and 5 replace the whole list and scroll to the
                                // top. Only action 3, load more, reaches the merge branch.
                                switch (msg.arg1) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 5:
                                        lvKxData.clear();
                                        lvKxData.addAll(data.List);
                                        adapterSckx.notifyDataSetChanged();
                                        lv_sckx.setSelection(0);
                                        break;
                                    default:
                                        // The merge drops any item whose NewsId is already listed,
                                        // checking each new item against the whole list. Example:
                                        // with rows A, B and a page of B, C, only C is added,
                                        // giving A, B, C. For action 3, new items go at the end.
                                        int i = 0;
                                        for (NewsItem s : data.List) {
                                            boolean b = true;
                                            for (NewsItem sinner : lvKxData) {
                                                if (s.NewsId.equals(sinner.NewsId)) {
                                                    b = false;
                                                    break;
                                                }
                                            }
                                            if (b) {
                                                switch (msg.arg1) {
                                                    case 2:
                                                    case 5:
                                                        lvKxData.add(i, s);
                                                        i++;
                                                        break;
                                                    default:
                                                        lvKxData.add(s);
                                                }
                                            }
                                        }
                                        adapterSckx.notifyDataSetChanged();
                                        break;
                                }
                                // Same single follow-up as the summary screen. It resets to page 1
                                // with action 5, which then replaces the list.
                                switch (msg.arg1) {
                                    case 1:
                                    case 4:
                                        if (UIHelper.Diff_Mi(3, data.RetTime,
                                                data.IsCache)) {
                                            parmKx.Page = 1;
                                            parmKx.action = 5;
                                            loadKxData();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                    default:
                        break;
                }

                // Runs for every message so the spinner always stops. Actions 1, 4 and 5 may start
                // from either direction, so both pull states are finished. Action 2 finishes the
                // header only and action 3 the footer only.
                try {
                    progressKx.setVisibility(View.GONE);
                    imgRefreshKx.setVisibility(View.VISIBLE);
                    switch (msg.arg1) {
                        case 1:
                        case 4:
                        case 5:
                            refKxNews.onFooterRefreshComplete();
                            refKxNews.onHeaderRefreshCompleteT();
                            break;
                        case 2:
                            refKxNews.onHeaderRefreshCompleteT();
                            break;
                        case 3:
                            refKxNews.onFooterRefreshComplete();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };

        // Same result handling as kxHandler, applied to the analyze list, its mask, its adapter
        // and parmXh.
        xhHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -2:
                        mLMask_Xh.setVisibility(View.VISIBLE);
                        tvHelpXh.setText(R.string.json_parser_null);
                        imgLoadingXh.setVisibility(View.GONE);
                        break;
                    case -1:
                        mLMask_Xh.setVisibility(View.VISIBLE);
                        tvHelpXh.setText(R.string.http_exception_error);
                        imgLoadingXh.setVisibility(View.GONE);
                        break;
                    case 1:
                        try {
                            NewsResult data = (NewsResult) msg.obj;
                            if (!data.IsSuccess) {
                                tvHelpXh.setText(data.Description);
                                imgLoadingXh.setVisibility(View.GONE);
                                break;
                            }
                            if (data.date_day != null)
                                btnCalendarXh.setText(data.date_day);
                            if (data.List != null) {
                                mLMask_Xh.setVisibility(View.GONE);
                                switch (msg.arg1) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 5:
                                        // Full replace for actions 1, 2, 4 and 5, as in the
                                        // business list.
                                        lvXhData.clear();
                                        lvXhData.addAll(data.List);
                                        adapterXhfx.notifyDataSetChanged();
                                        lv_xhfx.setSelection(0);
                                        break;
                                    default:
                                        // Load-more merge by NewsId, as in the business list.
                                        int i = 0;
                                        for (NewsItem s : data.List) {
                                            boolean b = true;
                                            for (NewsItem sinner : lvXhData) {
                                                if (s.NewsId.equals(sinner.NewsId)) {
                                                    b = false;
                                                    break;
                                                }
                                            }
                                            if (b) {
                                                switch (msg.arg1) {
                                                    case 2:
                                                    case 5:
                                                        lvXhData.add(i, s);
                                                        i++;
                                                        break;
                                                    default:
                                                        lvXhData.add(s);
                                                }
                                            }
                                        }
                                        adapterXhfx.notifyDataSetChanged();
                                        break;
                                }
                                // At most one follow-up load with action 5 after a first load or
                                // product change.
                                switch (msg.arg1) {
                                    case 1:
                                    case 4:
                                        if (UIHelper.Diff_Mi(3, data.RetTime,
                                                data.IsCache)) {
                                            parmXh.Page = 1;
                                            parmXh.action = 5;
                                            loadXhData();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }

                // Always restores the refresh icon and finishes the pull states that match the
                // action.
                try {
                    progressXh.setVisibility(View.GONE);
                    imgRefreshXh.setVisibility(View.VISIBLE);
                    switch (msg.arg1) {
                        case 1:
                        case 4:
                        case 5:
                            refXhNews.onFooterRefreshComplete();
                            refXhNews.onHeaderRefreshCompleteT();
                            break;
                        case 2:
                            refXhNews.onHeaderRefreshCompleteT();
                            break;
                        case 3:
                            refXhNews.onFooterRefreshComplete();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };

        // Starting values: the summary asks for 5 items and each list for 10, all from page 1 with
        // action 1. These AppIds (7, 1, 4) are also the ids mMsgHandler maps to badges.
        parmMain.AppId = 7;
        parmMain.Page = 1;
        parmMain.PerPage = 5;
        parmMain.action = 1;

        parmKx.AppId = 1;
        parmKx.Page = 1;
        parmKx.PerPage = 10;
        parmKx.action = 1;

        parmXh.AppId = 4;
        parmXh.Page = 1;
        parmXh.PerPage = 10;
        parmXh.action = 1;

        // Only the summary screen loads at start. Each list loads the first time its screen is
        // shown, because its grid is still null then.
        loadMainData();
    }

    /**
     * Marks the request as a refresh for actions 3 and 5, then fetches on a new thread. msg.arg1
     * is read from parmMain.action inside that thread, so the handler sees the action that is
     * current when the thread runs.
     */
    private void loadMainData() {
        try {
            parmMain.isRefresh = false;
            switch (parmMain.action) {
                case 3:
                case 5:
                    parmMain.isRefresh = true;
                    break;
                default:
                    break;
            }
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = parmMain.action;
                    try {
                        MainResult data = appContext.getMainList(parmMain);
                        // A null result becomes -2 and an AppException becomes -1 with the
                        // exception as obj. Other exceptions are not caught in the thread.
                        msg.what = data == null ? -2 : 1;
                        msg.obj = data;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    }
                    mainHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
        }

    }

    /**
     * Restarts the loading animation from its first frame, because stop comes before start. It
     * clears any old help text and then fetches on a new thread.
     */
    private void loadKxData() {
        try {
            parmKx.isRefresh = false;
            imgLoadingKx.setVisibility(View.VISIBLE);
            tvHelpKx.setText("");
            animKx.stop();
            animKx.start();
            // Actions 1 and 4 cover the list with the mask until data arrives. Actions 2, 3 and 5
            // keep the list visible and mark the request as a refresh.
            switch (parmKx.action) {
                case 1:
                case 4:
                    mLMask_Kx.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                case 5:
                    parmKx.isRefresh = true;
                    break;
                default:
                    break;
            }
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = parmKx.action;
                    try {
                        // The result goes to kxHandler with the action in arg1, coded the same way
                        // as in loadMainData.
                        NewsResult data = appContext.getNewsList(parmKx);
                        msg.what = data == null ? -2 : 1;
                        msg.obj = data;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    }
                    kxHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
        }

    }

    /**
     * Same loading flow as loadKxData for the analyze list. Actions 1 and 4 show the mask, and 2,
     * 3 and 5 set isRefresh.
     */
    private void loadXhData() {
        try {
            parmXh.isRefresh = false;
            imgLoadingXh.setVisibility(View.VISIBLE);
            tvHelpXh.setText("");
            animXh.stop();
            animXh.start();
            switch (parmXh.action) {
                case 1:
                case 4:
                    mLMask_Xh.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                case 5:
                    parmXh.isRefresh = true;
                    break;
                default:
                    break;
            }
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = parmXh.action;
                    try {
                        // The result goes to xhHandler with the action in arg1, coded the same way
                        // as in loadMainData.
                        NewsResult data = appContext.getNewsList(parmXh);
                        msg.what = data == null ? -2 : 1;
                        msg.obj = data;
                    } catch (AppException e) {
                        msg.what = -1;
                        msg.obj = e;
                    }
                    xhHandler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
        }

    }


    /**
     * Pairs footer button i with ScrollLayout screen i. The footer must have at least as many
     * RadioButton children as there are screens, or the cast or lookup fails.
     */
    private void initPageScroll() {
        mSL = (ScrollLayout) findViewById(R.id.main_scrolllayout);
        mFooter = (LinearLayout) findViewById(R.id.main_panel_footer);
        int mViewCount = mSL.getChildCount();
        mButtons = new RadioButton[mViewCount];
        for (int i = 0; i < mViewCount; i++) {
            mButtons[i] = (RadioButton) mFooter.getChildAt(i);
            mButtons[i].setTag(i);
            mButtons[i].setChecked(false);
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
				@Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // Tapping the button of the screen already shown starts that screen's header
                    // refresh. Example: on screen 1, tapping button 1 refreshes refKxNews. The
                    // snap call runs in either case.
                    if (mCurSel == pos) {
                        switch (pos) {
                            case 1:
                                refKxNews.headerRefreshing();
                                break;
                            case 2:
                                refXhNews.headerRefreshing();
                                break;
                            default:
                                refFinance.headerRefreshing();
                                break;
                        }
                    }
                    mSL.snapToScreen(pos);
                }
            });
        }
        // Screen 0 is checked at start. mCurSel then changes only through OnViewChange or
        // onNewIntent.
        mCurSel = 0;
        mButtons[mCurSel].setChecked(true);
        mSL.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
            @SuppressLint("NewApi")
			@Override
            public void OnViewChange(int curr) {
                // Screens 1 and 2 reload, and clear their badge, when appContext.isChangeKx or
                // isChangeXh is set or their grid is not built yet. Screen 0 reloads only when
                // isMainLoaded is false.
                switch (curr) {
                    case 1:
                        if (appContext.isChangeKx || gridKx == null) {
                            initKxGrid();
                            parmKx.Page = 1;
                            parmKx.action = 1;
                            loadKxData();
                            bv_business.hide();
                        }
                        break;
                    case 2:
                        if (appContext.isChangeXh || gridXh == null) {
                            initXhGrid();
                            parmXh.Page = 1;
                            parmXh.action = 1;
                            loadXhData();
                            bv_analyze.hide();
                        }
                        break;
                    default:
                        if (!isMainLoaded) {
                            parmMain.Page = 1;
                            parmMain.action = 1;
                            loadMainData();
                        }
                        break;
                }

                // Manual radio behaviour: every button is unchecked and then the current one is
                // checked.
                for (int i = 0; i < mButtons.length; i++) {
                    mButtons[i].setChecked(false);
                }
                mCurSel = curr;
                mButtons[mCurSel].setChecked(true);
            }
        });
    }

    LinearLayout mLHLogin;


    /**
     * Fills the summary screen from one MainResult. Each of the four sections has its own try
     * block, so a failure in one still lets the others bind. isMainLoaded is set first, even if
     * every section then fails.
     */
    void bindMian(MainResult data) {
        isMainLoaded = true;
        try {
            // An empty or null BaseData keeps the old rows and leaves mLBase hidden or shown as
            // before.
            if (data.BaseData != null && data.BaseData.size() > 0) {
                mLBase2.removeAllViews();
                for (BaseItem s : data.BaseData) {
                    // The check runs before each add, so at most three rows are shown. Example:
                    // five BaseData items give three rows.
                    if (mLBase2.getChildCount() > 2) break;
                    LinearLayout lv = (LinearLayout) View.inflate(activity, R.layout.basedata_item, null);
                    lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    RadioButton rbt = (RadioButton) lv.findViewById(R.id.btn_val);
                    TextView tv = (TextView) lv.findViewById(R.id.tv_val);
                    tv.setText(s.Value);
                    // A non-numeric OffsetValue throws here. The outer catch then stops the
                    // section, leaving only the rows added before it.
                    Double ld = Double.valueOf(s.OffsetValue);
                    rbt.setBackgroundColor(0x00000000);
                    // The sign picks the arrow and color. Negative gives a down arrow in DIFF_DOWN
                    // and positive an up arrow in DIFF_UP. Zero is gray, and the name and value
                    // are joined with no arrow or space.
                    if (ld < 0) {
                        rbt.setText(s.Name + " ↓ "
                                + s.OffsetValue);
                        tv.setTextColor(Colors.DIFF_DOWN);
                        rbt.setTextColor(Colors.DIFF_DOWN);
                    } else if (ld > 0) {
                    	rbt.setTextColor(Colors.DIFF_UP);
                        tv.setTextColor(Colors.DIFF_UP);
                        rbt.setText(s.Name + " ↑ "
                                + s.OffsetValue);
                    } else {
                    	rbt.setTextColor(0xFF888888);
                        tv.setTextColor(0xFF888888);
                        rbt.setText(s.Name + s.OffsetValue);
                    }
                    mLBase2.addView(lv);
                }
                mLBase.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        try {
            // A null or empty PicList keeps the previous pictures, pages and dots.
            if (data.PicList != null && data.PicList.size() > 0) {
                mPicItems.clear();
                mPicItems.addAll(data.PicList);
                listViews.clear();
                mDots.removeAllViews();
                for (int i = 0; i < mPicItems.size(); i++) {
                    // k is a final copy of i so each page's click handler opens its own picture.
                    final int k = i;
                    LinearLayout lv = (LinearLayout) View.inflate(activity, R.layout.item_dot, null);
                    // A 14 by 14 pixel dot with a 5 pixel left gap. The dots are added in the same
                    // order as the pages.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
                    layoutParams.leftMargin = 5;
                    lv.setLayoutParams(layoutParams);
                    mDots.addView(lv);
                    View picView = mInflater.inflate(R.layout.item_pic, null);
                    final ImageView i_img = (ImageView) picView.findViewById(R.id.pic);
                    final ProgressBar progressBar = (ProgressBar) picView.findViewById(R.id.pBar);
                    i_img.setOnClickListener((new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showAD(activity, mPicItems.get(k));
                        }
                    }));
                    listViews.add(picView);
                    String str = mPicItems.get(k).PicImg;
                    // A new BitmapManager2 per picture loads it into the page's ImageView along
                    // with its progress bar.
                    new BitmapManager2().loadBitmap(str, i_img, progressBar);
                }
                // The first dot and caption are set by hand, because onPageSelected does not fire
                // for the initial page.
                if (listViews.size() > 0) {
                    mDots.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
                    tv_title.setText(mPicItems.get(0).Title);
                    myAdapter.notifyDataSetChanged();

                }
            }
        } catch (Exception e) {
        }

        try {
            // The hot list is cleared first. A null HotList then throws on iteration and leaves
            // this section empty.
            mLHots.removeAllViews();
            for (final NewsItem Item : data.HotList) {
                LinearLayout lv = (LinearLayout) View.inflate(activity,
                        R.layout.frame_main_finance_item, null);
                final TextView title = (TextView) lv.findViewById(R.id.tv_title);
                final TextView time = (TextView) lv.findViewById(R.id.tv_time);
                lv.setTag(Item);
                title.setText(Item.Title);
                time.setText(Item.Time);
                try {
                    // A short time containing a colon is drawn red. Example: "09:35" (5
                    // characters) turns red and "09:35:10" (8 characters) does not.
                    String t = Item.Time.trim();
                    if (t.length() < 6 && t.contains(":")) {
                    	time.setTextColor(0xFFFF0000);
                    }
                } catch (Exception e) {
                }
                // Items that ReadState already records as read start gray.
                if (ReadState.getInstance(activity).getState(Item.NewsId)) {
                	title.setTextColor(0xFF888888);
                }
                // A click grays the title, stamps AppId 7 from parmMain on the item and opens the
                // detail screen.
                lv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Item != null) {
                        	title.setTextColor(0xFF888888);
                            Item.AppId = parmMain.AppId;
                            UIHelper.showNewsDetail(activity, Item);
                        }
                    }
                });
                mLHots.addView(lv);
            }
        } catch (Exception e) {
        }

        // Same row building as the hot list, for data.List. It is cleared first, and a null List
        // leaves it empty.
        try {
            mLFinances.removeAllViews();
            for (final NewsItem Item : data.List) {
                LinearLayout lv = (LinearLayout) View.inflate(activity,
                        R.layout.frame_main_finance_item, null);
                final TextView title = (TextView) lv.findViewById(R.id.tv_title);
                final TextView time = (TextView) lv.findViewById(R.id.tv_time);
                lv.setTag(Item);
                title.setText(Item.Title);
                time.setText(Item.Time);
                try {
                    String t = Item.Time.trim();
                    if (t.length() < 6 && t.contains(":")) {
                    	time.setTextColor(0xFFFF0000);
                    }
                } catch (Exception e) {
                }
                if (ReadState.getInstance(activity).getState(Item.NewsId)) {
                	title.setTextColor(0xFF888888);
                }
                lv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Item != null) {
                        	title.setTextColor(0xFF888888);
                            Item.AppId = parmMain.AppId;
                            UIHelper.showNewsDetail(activity, Item);
                        }
                    }
                });
                mLFinances.addView(lv);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Hides every header child, then shows child 1 when logged in or child 0 when not, so the
     * header needs at least two children. Resetting isMainLoaded makes the next switch to screen 0
     * reload the summary.
     */
    void checkUserState() {
    	isLogin = appContext.isLogin();
    	for (int i = 0; i < mLHLogin.getChildCount(); i++) {
            mLHLogin.getChildAt(i).setVisibility(View.GONE);
        }
        if (isLogin) {
        	mLHLogin.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
        	mLHLogin.getChildAt(0).setVisibility(View.VISIBLE);
        }
        isMainLoaded=false;
    }

    @Override
    @SuppressLint("NewApi")
	public void onClick(View v) {
        // Most ids open another activity and then fall through to the slide-in transition. An
        // unmatched id still reaches the transition call.
        switch (v.getId()) {
            case R.id.linear_baseinfo: { // 基本资料
                Intent mIntent = new Intent(this, DataIndex.class);
                startActivity(mIntent);
            }
            break;
            case R.id.main_header_state: {
                Intent mIntent = new Intent(this, MemberIntro.class);
                startActivity(mIntent);
            }
            break;
            case R.id.btn_business_calendar:
                // The dialog opens on the last picked business date. Both the dialog and Calendar
                // use zero-based months, so no conversion is needed.
                new DatePickerDialog(this, dateDialogKx, dateKx
                        .get(Calendar.YEAR), dateKx.get(Calendar.MONTH),
                        dateKx.get(Calendar.DAY_OF_MONTH)).show();
                // return rather than break, so opening a date dialog skips the activity
                // transition.
                return;
            case R.id.btn_analyze_calendar:
                // Opens on the last picked analyze date, with the result going to dateDialogXh.
                new DatePickerDialog(this, dateDialogXh, dateXh
                        .get(Calendar.YEAR), dateXh.get(Calendar.MONTH),
                        dateXh.get(Calendar.DAY_OF_MONTH)).show();
                return;
            case R.id.analyze_xh: {
                Intent mIntent = new Intent(this, NewsXhfx.class);
                startActivity(mIntent);
            }
            break;
            case R.id.analyze_lr: {
                Intent mIntent = new Intent(this, DataLr.class);
                startActivity(mIntent);
            }
            break;
            case R.id.analyze_cx: {
                Intent mIntent = new Intent(this, DataCxFx.class);
                startActivity(mIntent);
            }
            break;
            case R.id.analyze_jck: {
                Intent mIntent = new Intent(this, DataJck.class);
                startActivity(mIntent);
            }
            break;
            case R.id.business_kx: {
                Intent mIntent = new Intent(this, NewsSckx.class);
                startActivity(mIntent);
            }
            break;
            case R.id.business_hq: {
                Intent mIntent = new Intent(this, DataHq.class);
                startActivity(mIntent);
            }
            break;
            case R.id.business_yjj: {
                Intent mIntent = new Intent(this, DataYjj.class);
                startActivity(mIntent);
            }
            break;
            case R.id.business_zst: {
                Intent mIntent = new Intent(this, DataZst.class);
                startActivity(mIntent);
            }
            break;
            case R.id.linear_finance_more: { // 全部财经
                Intent mIntent = new Intent(this, Finance.class);
                startActivity(mIntent);
            }
            break;
            case R.id.main_footbar_set: {
                Intent mIntent = new Intent(activity, Setting.class);
                startActivity(mIntent);
            }
            break;
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Loads the next page of the visible list with action 3, which merges. The page comes from the
     * rows already held. Example: 23 rows at 10 per page gives 23 / 10 = 2, plus 1, so page 3.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        switch (mCurSel) {
            case 1:
                parmKx.Page = lvKxData != null ? (lvKxData.size() / parmKx.PerPage + 1) : 1;
                parmKx.action = 3;
                loadKxData();
                break;
            case 2:
            	parmXh.Page = lvXhData != null ? (lvXhData.size() / parmXh.PerPage + 1) : 1;
                parmXh.action = 3;
                loadXhData();
                break;
            default:
                break;
        }
    }

    /**
     * A pull-down reloads page 1 of the visible screen with action 2, which replaces the list, and
     * hides that screen's badge.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        switch (mCurSel) {
            case 1:
                parmKx.Page = 1;
                parmKx.action = 2;
                loadKxData();
                bv_business.hide();
                break;
            case 2:
                parmXh.Page = 1;
                parmXh.action = 2;
                loadXhData();
                bv_analyze.hide();
                break;
            default:
                parmMain.Page = 1;
                parmMain.action = 2;
                loadMainData();
                bv_main.hide();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The visible list's product grid is rebuilt if its change flag was set while away.
            switch (mCurSel) {
                case 1:
                    initKxGrid();
                    break;
                case 2:
                    initXhGrid();
                    break;
                default:
                    break;
            }
            // A changed login state only refreshes the header, and the "type" extra is then
            // ignored. Otherwise a positive "type" jumps to that screen and toggles its footer
            // button.
            if (isLogin != appContext.isLogin()) {
                checkUserState();
            } else {
                int idx = intent.getIntExtra("type", 0);
                if (idx > 0) {
                    mCurSel = idx;
                    mSL.snapToScreen(idx);
                    ((RadioButton) mFooter.getChildAt(idx)).toggle();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Created as a field initializer, so it exists before initKxGrid attaches it to a grid.
     */
    private QuickActionProduct.OnQuickActionClickListener actionListenerKx = new QuickActionProduct.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionProduct widget, int position) {
            ProductItem item = widget.getQuickAction(position);
            // Picking the product already selected does nothing. A new product clears the date
            // label and the Date parameter, then reloads page 1 with action 4, which masks and
            // replaces the list.
            if (!item.ProdId.equals(sKxCpid)) {
                sKxCpid = item.ProdId;
                tvTitleKx.setText(item.ProdName);
                btnCalendarKx.setText("");
                parmKx.CpId = item.ProdId;
                parmKx.Date = "";
                parmKx.Page = 1;
                parmKx.action = 4;
                loadKxData();
            }
        }
    };

    /**
     * Same pick handling as actionListenerKx for the analyze list. A changed product clears the
     * date, sets CpId and reloads page 1 with action 4.
     */
    private QuickActionProduct.OnQuickActionClickListener actionListenerXh = new QuickActionProduct.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionProduct widget, int position) {
            ProductItem item = widget.getQuickAction(position);
            if (!item.ProdId.equals(sXhCpid)) {
                sXhCpid = item.ProdId;
                tvTitleXh.setText(item.ProdName);
                btnCalendarXh.setText("");
                parmXh.CpId = item.ProdId;
                parmXh.Date = "";
                parmXh.Page = 1;
                parmXh.action = 4;
                loadXhData();
            }
        }
    };

    /**
     * Shared by every date dialog opened from btnCalendarKx.
     */
    DatePickerDialog.OnDateSetListener dateDialogKx = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based like Calendar.MONTH, so they are stored directly.
            // The button shows only the two-digit day (5 becomes "05"). The request gets the full
            // date as yyyy/MM/dd, and action 2 replaces the list from page 1.
            dateKx.set(Calendar.YEAR, year);
            dateKx.set(Calendar.MONTH, month);
            dateKx.set(Calendar.DAY_OF_MONTH, day);
            btnCalendarKx.setText(new SimpleDateFormat("dd").format(dateKx
                    .getTime()));
            parmKx.Page = 1;
            parmKx.action = 2;
            parmKx.Date = new SimpleDateFormat("yyyy/MM/dd").format(dateKx
                    .getTime());
            loadKxData();
        }
    };

    /**
     * Same date handling as dateDialogKx: the button shows the two-digit day, the request gets
     * yyyy/MM/dd, and action 2 reloads page 1.
     */
    DatePickerDialog.OnDateSetListener dateDialogXh = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            dateXh.set(Calendar.YEAR, year);
            dateXh.set(Calendar.MONTH, month);
            dateXh.set(Calendar.DAY_OF_MONTH, day);
            btnCalendarXh.setText(new SimpleDateFormat("dd").format(dateXh.getTime()));
            parmXh.Page = 1;
            parmXh.action = 2;
            parmXh.Date = new SimpleDateFormat("yyyy/MM/dd").format(dateXh.getTime());
            loadXhData();
        }
    };

    /**
     * The first back press shows a hint and arms isQuit for 2000 ms. A press while it is armed
     * calls AppExit. The method always returns false and never calls the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isQuit) {
                AppManager.getAppManager().AppExit(activity);
            }
            isQuit = true;
            UIHelper.ToastMessage(activity, R.string.requst_quit);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isQuit = false;
                }
            };
            timer.schedule(timerTask, 2000);
        }
        return false;
    }

    /**
     * One Timer shared by all back presses. Each press schedules its own reset task.
     */
    private Timer timer = new Timer();

    /**
     * A new Timer is made in onResume and cancelled in onPause, so polling runs only while the
     * activity is in the foreground.
     */
    private Timer mMsgTimer;
    /**
     * Lights footer badges from a checkNew result. Aid 1, 4 and 7 match the AppIds of parmKx,
     * parmXh and parmMain. Results with what -1 or -2, and items with no updates, change nothing.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        UpdateResult data = (UpdateResult) msg.obj;
                        if (data.IsSuccess) {
                            for (MenuItem Item : data.List) {
                                // Only entries with AppUpdatenum above zero show a badge. A badge
                                // is hidden again only by a refresh of its screen.
                                if (Item.AppUpdatenum > 0) {
                                    switch (Item.getAid()) {
                                        case 1:
                                            bv_business.show();
                                            break;
                                        case 4:
                                            bv_analyze.show();
                                            break;
                                        case 7:
                                            bv_main.show();
                                            break;
                                    }
                                }
                            }
                            break;
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        mMsgTimer = new Timer();
        // The first check runs 40 s after resume and then every 300000 ms (5 minutes). Each tick
        // starts its own thread for checkNew and posts the result to mMsgHandler. A new Timer is
        // created on each resume and cancelled in onPause.
        mMsgTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        try {
                            UpdateResult data = appContext.checkNew();
                            msg.what = data == null ? -2 : 1;
                            msg.obj = data;
                        } catch (AppException e) {
                            msg.what = -1;
                            msg.obj = e;
                        }
                        mMsgHandler.sendMessage(msg);
                    }
                }.start();
            }
        }, 40000, 300000); // 延时40s，每隔5分钟更新

        super.onResume();
    }

    /**
     * cancel stops later ticks. A checkNew thread that has already started can still post to
     * mMsgHandler after the pause.
     */
    @Override
    protected void onPause() {
        mMsgTimer.cancel();
        super.onPause();
    }

}
