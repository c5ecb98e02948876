/*
 * Shows a pull-to-refresh scroll page whose ViewPager holds one two-column GridView of anchors per
 * category, with an ad slideshow above it and a tab strip that is mirrored into the activity once
 * the page is scrolled far enough. Inflation wires the views and starts a refresh after half a
 * second. Each refresh or load-more runs a GetDataTask that fetches JSON over HTTP off the UI
 * thread. The first result builds the pages with initViewPager; later results are merged into the
 * page's data by refreashInViewPager (pull down) or addInViewPager (pull up). showerCate,
 * adapterList and totalGridView share one index order, equal to the pager page index, and index 0
 * is a synthetic category with id 0 that shows every anchor.
 */
package com.bratetix.microy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExScrollView;
import com.bratetix.iuandroid.star258.IndexActivity;
import com.bratetix.iuandroid.star258.KTVActivity;
import com.bratetix.iuandroid.star258.R;
import com.bratetix.microy.utils.ApiHandler;
import com.bratetix.model.KTVGirlGridAdapter;
import com.bratetix.model.KTVGirlGridAdapter.Girl;
import com.bratetix.model.KTVGirlViewPagerAdapter;

import im.apollox.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PullToRefreshStickyScrollView extends PullToRefreshExScrollView {

	private LinearLayout mSearch;
	/**
	 * Set to this in onFinishInflate; GetDataTask ends the refresh animation through it.
	 */
	private PullToRefreshExScrollView mainScroll;
	private PullToRefreshStickyScrollView mSelf;
	private ViewPager mViewPager;
	public SlideShowView mSlide;
	private MainAnchorIndicateView mTabView;
	/**
	 * Looked up in the activity's layout, not in this view, and fetched again wherever it is still
	 * null.
	 */
	public MainAnchorIndicateView mTabViewAbs;
	private IndexActivity mContent;

	/**
	 * 一页投放到几个GridView 页数= 数量 / PAGESIZE*/
	public final int PAGESIZE = 8;
	/**
	 * False until the first server result has gone to initViewPager; GetDataTask uses it to choose
	 * between the first full load and later category requests. It is set before initViewPager
	 * runs, so a parse failure does not lead to another initial build.
	 */
	private boolean mFinish = false;

	/**
	 * Scroll offset in pixels past which the activity's tab copy is shown: the search bar's
	 * declared layout height plus 75dp.
	 */
	private int mintop = 0;
	/**
	 * One adapter per category, in showerCate order, so the current pager item indexes straight
	 * into this list.
	 */
	private List<KTVGirlGridAdapter> adapterList = new ArrayList<KTVGirlGridAdapter>();
	/**
	 * Null until initViewPager runs; GetDataTask checks for null before reading it.
	 */
	private List<JSONObject> showerCate = null;
	/**
	 * Merged anchors of every category, kept sorted by sortGirls; setAllCate and searches filter
	 * from this list.
	 */
	List<Girl> totalGirl = new ArrayList<KTVGirlGridAdapter.Girl>();
	List<GridView> totalGridView = new ArrayList<GridView>();

	private ScrollView mScrollView;

	public PullToRefreshStickyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshStickyScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public PullToRefreshStickyScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	@Override
	protected void onFinishInflate() {
		mSelf = this;
		mContent = (IndexActivity) getContext();
		mainScroll = this;
		mViewPager = (ViewPager) findViewById(R.id.main_anchor_pager);
		mTabView = (MainAnchorIndicateView) findViewById(R.id.main_anchor_tab_layout);
		mTabViewAbs = (MainAnchorIndicateView) mContent.findViewById(R.id.abs_layout);

		mSearch = (LinearLayout) findViewById(R.id.search_button);
		mintop = mSearch.getLayoutParams().height + Utils.dp2px(75);
		LinearLayout lay = (LinearLayout) findViewById(R.id.search_button);
		lay.requestFocus();
		final PullToRefreshStickyScrollView scrollView = this;
		// Puts the view into the refreshing state half a second after inflation; the refresh
		// listener below then starts the first GetDataTask.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scrollView.setRefreshing(true);
			}
		}, 500L);

		setOnPullEventListener(new OnPullEventListener<ScrollView>() {

			@Override
			public void onPullEvent(final PullToRefreshBase<ScrollView> refreshView, final com.handmark.pulltorefresh.library.PullToRefreshBase.State state, final com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
				Log.v("setOnPullEventListener", "rinirini");
			}
		});

		// Both directions use the same task; the number passed (1 down, 2 up) picks the request
		// and the merge step.
		setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(1).execute();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask(2).execute();
			}
		});

	}

	/**
	 * 设置显示在第几个页面
	 * 
	 * @param index
	 *            第几个
	 */
	public void setPage(int index) {
		// Selecting the page that is already shown does nothing, so no extra resize is queued.
		if (index != mViewPager.getCurrentItem()) {
			mViewPager.setCurrentItem(index);
			setPageHeightTask(index);
		}
	}

	/**
	 * 刷新ViewPager的数据
	 * 
	 * @param result
	 *            返回的json字符串
	 */
	public void refreashInViewPager(String result) {
		// Called only after initViewPager has run, so showerCate and the adapters exist; an empty
		// result leaves everything unchanged.
		List<Girl> girls = getGirlsFromJson(result);
		if (girls.size() != 0) {
			// Anchors of other categories are kept when a single category is refreshed.
			int cateId = ApiHandler.parseInt(showerCate.get(mViewPager.getCurrentItem()), "id");
			// For a real category the fresh list replaces only that category. Example: on category
			// 3, 8 fetched anchors plus 10 kept anchors of category 7 give a new total of 18. On
			// the all page (id 0) the fetched list replaces totalGirl outright.
			if (cateId != 0) {
				for (Girl girl : totalGirl) {
					// showercateid must be a numeric string, since Integer.parseInt throws
					// otherwise.
					if (Integer.parseInt(girl.showercateid) != cateId) {
						girls.add(girl);
					}
				}
			}
			// 排序全部主播
			totalGirl = sortGirls(girls);
			setAllCate();
			setPageHeight(mViewPager.getCurrentItem());
			// 重置搜索
			mContent.mSearchEdit.setText("搜索主播昵称,房间号");
		}

	}

	/**
	 * 添加新的数据
	 * 
	 * @param result
	 *            返回的json字符串
	 */
	public void addInViewPager(String result) {
		// Anchors are matched by room number. Each new anchor is added to totalGirl as soon as it
		// passes, so a repeat inside the same fetched batch is dropped as well.
		List<Girl> girls = getGirlsFromJson(result);
		// 请求的数据为空，不执行添加操作
		if (girls.size() == 0) {
			return;
		}
		// 请求到的数据和总数据不重复处理
		for (int i = 0; i < girls.size(); i++) {
			Boolean isRepeat = false;
			for (int j = 0; j < totalGirl.size(); j++) {
				if (girls.get(i).roomnumber.equals(totalGirl.get(j).roomnumber)) {
					isRepeat = true;
					break;
				}
			}
			if (!isRepeat) {
				totalGirl.add(girls.get(i));
			}
		}
		// 排序全部主播
		totalGirl = sortGirls(totalGirl);
		setAllCate();
		setPageHeight(mViewPager.getCurrentItem());
		// 重置搜索
		mContent.mSearchEdit.setText("搜索主播昵称,房间号");
	}

	/**
	 * 在UI线程中延时执行setPageHeight
	 * 
	 * @param index
	 *            当前显示在第几个页面
	 */
	public void setPageHeightTask(int index) {
		new GetUiTask(index).execute();
	}

	/**
	 * 设置ViewPager的高度
	 * 
	 * @param index
	 *            当前显示在第几个页面
	 */
	public void setPageHeight(int index) {
		// Rows are count / 2 rounded up, at 166dp each, with a 350dp floor. Example: 5 anchors
		// give 3 rows and 498dp; 2 anchors give 166dp, raised to 350dp. The index must be valid in
		// adapterList.
		int girlCount = adapterList.get(index).getCount();

		int pageHeight = (int) (Math.ceil(girlCount / 2.0) * 166);
		if (pageHeight < 350) {
			pageHeight = 350;
		}
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(pageHeight)));
	}

	/**
	 * 搜索所有主播
	 * 
	 * @param key
	 *            查找关键字
	 */
	public void searchViewPager(String key) {
		// The refresh methods write this hint text back into the search field, so a key containing
		// it (with either comma) is ignored.
		if (key.contains("搜索主播昵称，房间号") || key.contains("搜索主播昵称,房间号")) {
			return;
		}
		// 在全部当中进行搜索
		for (int i = 0; i < totalGridView.size(); i++) {
			KTVGirlGridAdapter adapter = (KTVGirlGridAdapter) totalGridView.get(i).getAdapter();
			int cateId = ApiHandler.parseInt(showerCate.get(i), "id");
			List<Girl> newlist = new ArrayList<KTVGirlGridAdapter.Girl>();
			for (int j = 0; j < totalGirl.size(); j++) {
				Girl girl = totalGirl.get(j);
				// Nickname matches by substring, room number only exactly, and an empty key keeps
				// every anchor of the category. The all page (id 0) accepts any category.
				if (girl.nickname.contains(key) && (Integer.parseInt(girl.showercateid) == cateId || cateId == 0)) {
					newlist.add(girl);
				} else if (key.equals(girl.roomnumber) && (Integer.parseInt(girl.showercateid) == cateId || cateId == 0)) {
					newlist.add(girl);
				} else if (key.equals("") && (Integer.parseInt(girl.showercateid) == cateId || cateId == 0)) {
					newlist.add(girl);
				}
			}
			// Only the adapters are filtered; totalGirl is left whole, so the next setAllCate
			// restores the full lists.
			adapter.set(newlist);
		}
		setPageHeight(mViewPager.getCurrentItem());
	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param ktvData
	 *            网络请求返回的内容
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	protected void initViewPager(String ktvData) throws JSONException {

		// Reads mSlide at the end, which this class never assigns, so it must be set from outside
		// before the first result arrives.
		JSONObject response = ApiHandler.parse(ktvData);

		showerCate = ApiHandler.parseList(response, "showercate");
		List<Girl> girls = getGirlsFromJson(ktvData);
		totalGirl = sortGirls(girls);
		// 添加一个全部分类
		JSONObject mainObj = new JSONObject("{\"id\":\"0\",\"catename\":\"全部\"}");
		// Inserted at index 0 so that tab titles, grids and adapters all start with the all
		// category.
		showerCate.add(0, mainObj);

		ArrayList<String> strTitles = new ArrayList<String>();
		for (JSONObject obj : showerCate) {
			strTitles.add(ApiHandler.parseString(obj, "catename"));
		}
		if (mTabViewAbs == null) {

			mTabViewAbs = (MainAnchorIndicateView) mContent.findViewById(R.id.abs_layout);

		}
		// Titles follow showerCate order, so a tab's position equals its pager page.
		mTabView.initTab(strTitles);
		mTabViewAbs.initTab(strTitles);

		List<View> viewlist = new ArrayList<View>();
		for (final JSONObject obj : showerCate) {

			int cateId = ApiHandler.parseInt(obj, "id");

			GridView gridView = new GridView(getContext());
			gridView.setClipChildren(false);

			KTVGirlGridAdapter adapter = new KTVGirlGridAdapter(getContext());
			List<Girl> list = new ArrayList<KTVGirlGridAdapter.Girl>();
			for (int i = 0; i < totalGirl.size(); i++) {
				Girl girl = totalGirl.get(i);
				// With cateId 0 every anchor passes, so the first grid holds the whole sorted
				// list.
				if (Integer.parseInt(girl.showercateid) == cateId || cateId == 0) {
					list.add(girl);
				}
			}
			adapter.set(list);
			// 添加一个adapter到列表， 以便更新资料
			adapterList.add(adapter);
			gridView.setGravity(Gravity.CENTER);

			gridView.setAdapter(adapter);
			gridView.setSelector(new ColorDrawable(0));
			gridView.setNumColumns(2);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setHorizontalSpacing(Utils.dp2px(10));
			gridView.setVerticalSpacing(Utils.dp2px(10));
			gridView.setOnItemClickListener(m_gvClickListener);
			viewlist.add(gridView);
			totalGridView.add(gridView);
		}

		// set size
		int pageHeight = (int) (Math.ceil(totalGirl.size() / 2.0) * 166);
		KTVGirlViewPagerAdapter adapterViewPager = new KTVGirlViewPagerAdapter(viewlist);
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(pageHeight)));
		mViewPager.setAdapter(adapterViewPager);
		// setPadding takes raw pixels, not dp.
		mViewPager.setPadding(20, 0, 20, 0);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Keeps the activity's tabs on the same page and queues a delayed resize to the
				// new page's row count.
				mContent.setPage(position);
				setPageHeightTask(position);
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}
		});

		// ////////////////////////////////////////////////// Init Ads
		List<JSONObject> adsData = ApiHandler.parseList(response, "ads");
		// Image URLs are kept in the same order as the ads array.
		String[] adsArr = new String[adsData.size()];
		int index = 0;
		for (JSONObject obj : adsData) {
			adsArr[index] = ApiHandler.parseString(obj, "img");
			index++;
		}
		// 设置图片缩放比例
		int w_screen = getResources().getDisplayMetrics().widthPixels;

		LinearLayout.LayoutParams framelayout_params = (LinearLayout.LayoutParams) mSlide.getLayoutParams();

		// The slideshow is a third of the screen width tall, e.g. 360px on a 1080px-wide screen.
		framelayout_params.height = w_screen / 3;

		mSlide.setLayoutParams(framelayout_params);
		mSlide.initSlide(adsArr);

		// ////////////////////////////////////////////////// Ended

	}

	@Override
	protected void onScroll(final int y) {

		if (mTabViewAbs == null) {
			mTabViewAbs = (MainAnchorIndicateView) mContent.findViewById(R.id.abs_layout);
		}
		// Past mintop the activity's copy of the tab strip is shown; at or above it the copy is
		// hidden.
		if (y > mintop) {
			mTabViewAbs.setVisibility(View.VISIBLE);
		} else {
			mTabViewAbs.setVisibility(View.GONE);
		}
		// 滚动条滚动到一个位置，一定要将当前滚动条的横向 位置拿下来
		if (mTabViewAbs.getVisibility() == View.VISIBLE) {
			mTabView.mScrollView.setScrollX(mTabViewAbs.mScrollView.getScrollX());
		} else {
			mTabViewAbs.mScrollView.setScrollX(mTabView.mScrollView.getScrollX());
		}

	}

	@Override
	protected void expandScroll(final int value) {

	}

	// GridView item的点击事件
	private OnItemClickListener m_gvClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
			Girl girl = (Girl) adapterView.getItemAtPosition(position);

			Intent i = new Intent(mContent, KTVActivity.class);
			i.putExtra("roomnumber", girl.roomnumber);
			// Compared as a string; only category "1000" sets ismobilelive to true.
			if (girl.showercateid.equals("1000")) {
				i.putExtra("ismobilelive", true);
			} else {
				i.putExtra("ismobilelive", false);
			}
			mContent.startActivity(i);
		}
	};

	// 从服务器拉取主播列表数据（1: 下拉刷新, 2: 上拉加载）
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		public int mDir = 0;

		public GetDataTask(final int Dir) {
			mDir = Dir;
		}

		@Override
		protected String doInBackground(final Void... params) {
			BufferedReader br = null;
			String strResult = null;
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpGet hg = new HttpGet();
				// Pull-down always asks for page 1 of the current category. Before the first load
				// showerCate is null, so category 0 is used.
				if (mDir == 1) {
					int cateId = 0;
					if (showerCate != null) {
						cateId = ApiHandler.parseInt(showerCate.get(mViewPager.getCurrentItem()), "id");
					}
					int pageSize = PAGESIZE;
					int page = 1;
					URI uri = new URI(ApiHandler.DOMAIN + "iumobile/index_new.php" + "?cateid=" + cateId + "&page=" + page + "&pagesize=" + pageSize);
					hg.setURI(uri);
				} else {
					// Before the first load, pull-up sends the request with no query parameters.
					if (!mFinish) {
						// 请求所有数据
						URI uri = new URI(ApiHandler.DOMAIN + "iumobile/index_new.php");
						hg.setURI(uri);

					} else {
						int cateId = ApiHandler.parseInt(showerCate.get(mViewPager.getCurrentItem()), "id");
						int pageSize = PAGESIZE;
						double girlcount = adapterList.get(mViewPager.getCurrentItem()).getCount();
						// The next page is floor(count / PAGESIZE) + 1. Example: 16 anchors ask
						// for page 3; 13 anchors ask for page 2 again, and addInViewPager drops
						// its repeats by room number.
						double pageCount = (Math.floor(girlcount / pageSize) + 1);
						int page = (int) pageCount;
						URI uri = new URI(ApiHandler.DOMAIN + "iumobile/index_new.php" + "?cateid=" + cateId + "&page=" + page + "&pagesize=" + pageSize);
						hg.setURI(uri);
					}
				}

				HttpResponse hResponse = hc.execute(hg);
				br = new BufferedReader(new InputStreamReader(hResponse.getEntity().getContent()));
				StringBuffer strBuffer = new StringBuffer("");
				String line = null;
				while ((line = br.readLine()) != null) {
					strBuffer.append(line);
				}
				strResult = strBuffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
						br = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return strResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(final String result) {
			// The refresh animation ends before the result is processed, whatever the result is.
			mainScroll.onRefreshComplete();
			if (mDir == 1) {
				// Whichever direction finishes first while mFinish is false builds the pages
				// instead of merging into them.
				if (!mFinish) {
					mFinish = true;
					try {
						initViewPager(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					refreashInViewPager(result);
				}
			} else if (mDir == 2) {
				if (!mFinish) {
					mFinish = true;
					try {
						initViewPager(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					addInViewPager(result);
				}
			}
			super.onPostExecute(result);
		}

	}

	private class GetUiTask extends AsyncTask<Void, Void, String> {

		public int mIndex = 0;

		public GetUiTask(final int index) {
			mIndex = index;
		}

		@Override
		protected String doInBackground(final Void... params) {
			try {
				// Sleeps on the background thread so that onPostExecute applies setPageHeight on
				// the UI thread half a second later.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			setPageHeight(mIndex);
			super.onPostExecute(result);
		}

	}

	/**
	 * Reads the "show" array; the end time goes into playedtime, which sortGirls uses to order
	 * anchors.
	 */
	protected List<Girl> getGirlsFromJson(String data) {

		JSONObject response = ApiHandler.parse(data);

		List<Girl> girls = new ArrayList<KTVGirlGridAdapter.Girl>();
		List<JSONObject> showData = ApiHandler.parseList(response, "show");
		for (JSONObject obj : showData) {
			Girl girl = new Girl();

			girl.roomnumber = ApiHandler.parseString(obj, "roomnumber");
			girl.nickname = ApiHandler.parseString(obj, "nickname");
			girl.showcover = ApiHandler.parseString(obj, "showcover");
			girl.viewernum = ApiHandler.parseString(obj, "viewernum");
			girl.showercateid = ApiHandler.parseString(obj, "showercateid");
			girl.playedtime = ApiHandler.parseString(obj, "endtime");

			girls.add(girl);
		}
		return girls;
	}

	/**
	 * A stable split that returns a new list: anchors with a null or empty playedtime come first,
	 * then the rest, each group in input order. Example: A (""), B ("x"), C (null) become A, C, B.
	 */
	protected List<Girl> sortGirls(List<Girl> girls) {

		List<Girl> resultGirls = new ArrayList<KTVGirlGridAdapter.Girl>();
		List<Girl> totalShowGril = new ArrayList<KTVGirlGridAdapter.Girl>();
		List<Girl> totalNoShowGril = new ArrayList<KTVGirlGridAdapter.Girl>();
		for (int i = 0; i < girls.size(); i++) {
			if (girls.get(i).playedtime != null && !girls.get(i).playedtime.equals("")) {
				totalNoShowGril.add(girls.get(i));
			} else {
				totalShowGril.add(girls.get(i));
			}

		}
		resultGirls.addAll(totalShowGril);
		resultGirls.addAll(totalNoShowGril);
		return resultGirls;
	}

	/**
	 * 为了 重新给所有数据分类
	 */
	protected void setAllCate() {
		// Rebuilds every category's adapter from totalGirl; showerCate and adapterList must have
		// the same size and order.
		for (int index = 0; index < showerCate.size(); index++) {
			int cateId = ApiHandler.parseInt(showerCate.get(index), "id");
			List<Girl> list = new ArrayList<KTVGirlGridAdapter.Girl>();
			for (int i = 0; i < totalGirl.size(); i++) {
				Girl girl = totalGirl.get(i);
				if (Integer.parseInt(girl.showercateid) == cateId || cateId == 0) {
					list.add(girl);
				}
			}
			adapterList.get(index).set(list);
		}
	}
}
