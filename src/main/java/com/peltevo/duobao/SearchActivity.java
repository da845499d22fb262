/*
 * Runs a product search screen that stacks three panels in one frame (a loading panel, a result
 * list with a count line and an add-all button, and a start panel with hot-search tags and search
 * history) and switches which one is visible. A query submitted from the edit box, a hot tag or a
 * history row goes through startSearch. startSearch moves the query to the front of the history
 * file, shows the loading panel, requests results, then shows the result panel. Hot tags are
 * fetched once on create and rendered into two containers, a row shown beside the history and a
 * flow layout shown when history is empty. The cart badge is set from the local cart count on
 * create and from cart events later.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.duobao.beans.BaseBean;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.beans.SearchHistoryList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.AnimUtil;
import com.peltevo.duobao.util.EventBusUtil;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.FlowLayout;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.SearchEditText;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SearchEditText.SearchInputListener {
	
	//编辑框
	SearchEditText searchEditText;
	
	//右上角的购物车
	BadgeViewHelper.BuycartBadgeViewHelper buycartBadgeHelper;
	
	//返回按钮
	ImageView titleLeftImageView;
	//右上角
	View titleRightView;
	//清空按钮
	private View searchtitle_clear;
	
	/******************* 搜索显示页的内容 *****************/
	//0.搜索的参数
	protected String mSearchString;
	protected int mStartNum;
	//1.主布局
	protected View mSearchResultContainer;
	//2.加入购物车按钮
	protected View mAddAllToListView;
	//3.数量提示栏
	protected TextView mNumCountTextView;
	//4.列表
	protected RefreshListViewHelper mRefreshListViewHelper;
	//5.列表适配
	protected CategoryAdapter mListAdapter;
	
	/******************* 搜索页面 *****************/
	protected View mStartSearchContainer;
	/**
	 * Row of hot tags, shown together with the history list.
	 */
	LinearLayout mHotSearchLayout;
	/**
	 * The same hot tags, shown on their own when there is no history.
	 */
	FlowLayout mHotSearchFlowLayout;
	/**
	 * Array read from the "skey" key of the hot-search response; null until that request succeeds.
	 */
	JSONArray mHotSearchList;//热门搜索的标签
	ListView mHistoryListView;
	HistoryAdapter mHistoryAdapter;
	/**
	 * Persisted history, newest first. startSearch and HistoryAdapter both cope with it being
	 * null.
	 */
	SearchHistoryList mHistoryList;
	
	/******************* loading布局 *****************/
	protected View mSearchLoadingContainer;
	
	/******************* 初始化部分 *****************/
	//获取Intent取到的参数
	protected void getDataFromIntent() {
		// Initial query; when it is non-empty, onCreate fills the edit box and searches
		// automatically.
		mSearchString = getIntent().getStringExtra("st");
		
		//load搜索历史
		mHistoryList = (SearchHistoryList) SearchHistoryList.loadFromFile(this, getHistorySaveFilename());
	}
	
	/**
	 * One file name is used for the load here and for the saves in startSearch and clearHistory,
	 * so all three must agree.
	 */
	String getHistorySaveFilename() {
		return "search.history";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the layouts are built, because autoSwitchHotHistoryView reads
		// mHistoryList through the adapter and the code below reads mSearchString.
		getDataFromIntent();
		
		setContentView(R.layout.activity_search);
		
		//1.find view
		searchEditText = (SearchEditText)findViewById(R.id.searchtitle_edittext);
		searchEditText.setSearchListener(this);
		titleLeftImageView = (ImageView)findViewById(R.id.searchtitle_left_bt);
		titleRightView = findViewById(R.id.searchtitle_rightlayout);
		//2.submit click listener
		titleLeftImageView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
		
		searchtitle_clear=findViewById(R.id.searchtitle_clear);
		searchtitle_clear.setOnClickListener(this);
		
		//buycart
		buycartBadgeHelper = new BadgeViewHelper.BuycartBadgeViewHelper(titleRightView);
		
		//初始化各个layout
		addSearchLoadingLayout();
		addSearchResultLayout();
		addStartSearchLayout();
		// Needs mHistoryAdapter, so it must follow addStartSearchLayout.
		autoSwitchHotHistoryView();
		
		requestHotSearchListFromNet();
		
		if (!TextUtils.isEmpty(mSearchString)) {
			//首次打开
			searchEditText.setText(mSearchString);
			// The search runs 300 ms later from the view's message queue, not inside onCreate.
			searchEditText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startSearch(mSearchString);
				}
			}, 300);
		}
		
		int num = LocalCartUtil.getInstance().getCartNum(this);
		// A count of 0 or less clears the badge (null); for example 3 becomes "3".
		setBuycartNum(num > 0 ? ("" + num) : null);
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//显示清空按钮
				if(s == null || s.toString().length() == 0) {
					searchtitle_clear.setVisibility(View.INVISIBLE);
				} else {
					searchtitle_clear.setVisibility(View.VISIBLE);
				} 
			}
		});
	}
	
	/**
	 * Both containers are emptied first, so repeated calls replace the tags instead of adding to
	 * them. Each non-empty string becomes two TextViews, one per container. A tap reaches
	 * onClick's hotsearch_item_textview case only if the inflated hotsearch_item root carries that
	 * id.
	 */
	void hotSearchListChange() {
		mHotSearchFlowLayout.removeAllViews();
		mHotSearchLayout.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		if (mHotSearchList != null && mHotSearchList.length() > 0) {
			for (int i = 0; i < mHotSearchList.length(); i ++) {
				String s = mHotSearchList.optString(i);
				if (!TextUtils.isEmpty(s)) {
					TextView textView = (TextView) layoutInflater.inflate(R.layout.hotsearch_item, mHotSearchLayout, false);
					textView.setText(s);
					textView.setOnClickListener(this);
					mHotSearchLayout.addView(textView);
					
					TextView textView2 = (TextView) layoutInflater.inflate(R.layout.hotsearch_item, mHotSearchFlowLayout, false);
					textView2.setText(s);
					textView2.setOnClickListener(this);
					mHotSearchFlowLayout.addView(textView2);
				}
			}
		}
	}
	
	void requestHotSearchListFromNet() {
		NetAdapter.yyhotsearch(this, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				BaseBean baseBean = new BaseBean(response);
				if (baseBean.isResultSuccess()) {
					//ok
					try {
						JSONObject jsonObject = new JSONObject(response);
						// optJSONArray gives null for a missing key, and hotSearchListChange then
						// clears both containers and adds nothing.
						mHotSearchList = jsonObject.optJSONArray("skey");
						hotSearchListChange();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure only a toast is shown, and any tags already shown stay.
				YYUtil.toastUser(SearchActivity.this, R.string.retry_network_connect);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			// The edit box takes focus only when there was no initial query.
			if (TextUtils.isEmpty(mSearchString)) {
				searchEditText.requestFocus();
			}
		}
	}
	
	/**
	 * Called only after startSearch has set mSearchString. Queries longer than 7 characters are
	 * cut to 5 plus "..", for example "abcdefghij" becomes "abcde..". The formatted item count
	 * follows after a comma.
	 */
	void showSearchResultPage() {
		String num = getString(R.string.count_goods_num);
		int count = mListAdapter.getCount();
		String searchStr = mSearchString;
		if (mSearchString.length() > 7) {
			searchStr = mSearchString.substring(0, 5) + "..";
		}
		searchStr += (",  " + YYUtil.formatOutputStr(num, "" + count));
		mNumCountTextView.setText(searchStr);
		
		mSearchLoadingContainer.setVisibility(View.GONE);
		mStartSearchContainer.setVisibility(View.GONE);
		mSearchResultContainer.setVisibility(View.VISIBLE);
	}
	
	void showStartSearchPage() {
		mSearchLoadingContainer.setVisibility(View.GONE);
		mSearchResultContainer.setVisibility(View.GONE);
		mStartSearchContainer.setVisibility(View.VISIBLE);
		// History may have changed since the panel was last shown, so the history-or-tags choice
		// is made again.
		autoSwitchHotHistoryView();
	}
	
	void showSearchingPage() {
		mSearchLoadingContainer.setVisibility(View.VISIBLE);
		mSearchResultContainer.setVisibility(View.GONE);
		mStartSearchContainer.setVisibility(View.GONE);
	}
	
	void startSearch(String st) {
		
		// Null or empty input gets a toast and leaves the history and the panels untouched.
		if (TextUtils.isEmpty(st)) {
			YYUtil.toastUser(this, R.string.search_text_cannot_mepty);
			return;
		}
		
		//记录
		if (mHistoryList == null) {
			mHistoryList = new SearchHistoryList("");
		}
		if (mHistoryList.history == null) {
			mHistoryList.history = new ArrayList<String>();
		}
		
		// Removes an existing equal entry so the query moves to the front instead of appearing
		// twice.
		for (int i = 0; i < mHistoryList.history.size(); i ++) {
			if (TextUtils.equals(st, mHistoryList.history.get(i))) {
				//历史存在，则删除
				mHistoryList.history.remove(i);
				break;
			}
		}
		
		mHistoryList.history.add(0, st);
		
		// Drops the oldest entries from the tail until the size is within
		// NetAdapter.SearchHistorySaveSize; with a limit of 10, an 11th entry pushes out the last
		// one.
		while (mHistoryList.history.size() > NetAdapter.SearchHistorySaveSize) {
			mHistoryList.history.remove(mHistoryList.history.size() - 1);
		}
		
		// Saved before the request, so the history is kept even if the search fails.
		mHistoryList.saveToFile(this, getHistorySaveFilename());
		
		searchEditText.hideKeyboard(this);
		
		// Set before the request, because showSearchResultPage builds its count line from it.
		mSearchString = st;
		showSearchingPage();
		//request
		NetAdapter.yysearch(this, st, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				DuobaoList duobaoList = new DuobaoList(response);
				if (duobaoList.isResultSuccess()) {
					// When the server reports failure the adapter keeps whatever list it already
					// had.
					mListAdapter.setDuobaoList(duobaoList);
				} else {
					YYUtil.toastUser(SearchActivity.this, duobaoList.getShowTip(SearchActivity.this));
				}
				showSearchResultPage();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				YYUtil.toastUser(SearchActivity.this, R.string.retry_network_connect);
				// The failure path also leaves the loading panel, so the spinner does not stay on
				// screen.
				showSearchResultPage();
			}
		});
	}
	
	/******************* 加载中Layout *****************/
	void addSearchLoadingLayout() {
		addMainContentView(R.layout.searchloading_layout);
		mSearchLoadingContainer = findViewById(R.id.searchloading_layout_root);
		// Stays hidden until showSearchingPage.
		mSearchLoadingContainer.setVisibility(View.GONE);
	}
	
	/******************* 搜索结果显示Layout 异步请求数据后显示这个layout *****************/
	void addSearchResultLayout() {
		//1.add content
		addMainContentView(R.layout.category_layout);
		mSearchResultContainer = findViewById(R.id.category_layout_root);
		//初始不显示
		mSearchResultContainer.setVisibility(View.INVISIBLE);
		
		//2.加入购物车按钮
		mAddAllToListView = findViewById(R.id.cat_addalltolist);
		mAddAllToListView.setOnClickListener(this);
		//3.数量提示栏
		mNumCountTextView = (TextView)findViewById(R.id.cat_catitemcount);
		
		//4.列表
		mRefreshListViewHelper = new RefreshListViewHelper(this, null);
		mRefreshListViewHelper.init(true);
		// Pull-to-refresh is off; the list changes only through startSearch.
		mRefreshListViewHelper.setEnableRefresh(false);
		
		//5.adapter
		mListAdapter = new CategoryAdapter(this, this);
		// onClick's catitem_addlist case reads the item position from the view's tag and the view
		// that flies from tag R.id.catitem_addlist, so the adapter's item buttons must set both
		// tags.
		mRefreshListViewHelper.mContentView.setAdapter(mListAdapter);
		mRefreshListViewHelper.mContentView.setOnItemClickListener(this);
		
		mNumCountTextView.setText(YYUtil.formatOutputStr(this, 
				R.string.count_goods_num, "0"));
	}
	
	/******************* 搜索页面 未开始输入 *****************/
	void addStartSearchLayout() {
		addMainContentView(R.layout.startsearch_layout);
		
		mStartSearchContainer = findViewById(R.id.startsearch_layout_root);
		mHotSearchLayout = (LinearLayout) findViewById(R.id.search_hot_layout);
		mHotSearchFlowLayout = (FlowLayout) findViewById(R.id.hotsearch_flowlayout);
		// The history list uses the view id allcat_list_view.
		mHistoryListView = (ListView)findViewById(R.id.allcat_list_view);
		mHistoryAdapter = new HistoryAdapter(this);
		mHistoryListView.setAdapter(mHistoryAdapter);
		mHistoryListView.setOnItemClickListener(this);
	}
	
	/**
	 * Inflates against the content frame so its layout params resolve without attaching. The view
	 * is then added with MATCH_PARENT params, so every panel fills the same area.
	 */
	public void addMainContentView(int layoutId) {
		//main layout params
		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		//FrameLayout
		FrameLayout contentLayout = (FrameLayout)findViewById(R.id.content_layout); 
		View contentView = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
		contentLayout.addView(contentView, mainParams);
	}
	
	/******************* 列表操作相关 *****************/
	protected void addAllToList() {
		DuobaoList list = mListAdapter.getDoubaolist();
		//加入购物车
		if (mListAdapter.getCount() <= 0) {
			YYUtil.toastUser(this, R.string.no_data);
		} else {
			WaitingTask.showWait(this, R.string.operating_please_wait);
			YYUtil.addCart(this, list, new AsyncStringHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					WaitingTask.closeDialog();
					BaseBean bean = new BaseBean(response);
					if (bean.isResultSuccess()) {
						YYUtil.toastUser(SearchActivity.this, R.string.add_success);
					} else {
						YYUtil.toastUser(SearchActivity.this, bean.getShowTip(SearchActivity.this));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					YYUtil.toastUser(SearchActivity.this, R.string.network_connect_failed);
					WaitingTask.closeDialog();
				}
			});
		}
	}
	
	/******************* 各种点击处理 *****************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cat_addalltolist:
			//添加所有的商品
			addAllToList();
			break;
		case R.id.catitem_addlist:
			//添加单个商品
			int position = (Integer) v.getTag();
			YYUtil.addCart(this, mListAdapter.getItem(position), null);
			//2.飞行动画
			AnimUtil.startFlyAnimation(this, (View)v.getTag(R.id.catitem_addlist), buycartBadgeHelper.layout);
			break;
			
		case R.id.searchtitle_left_bt:
			onBackPressed();
			break;
		case R.id.searchtitle_rightlayout:
			gotoBuycartPage();
			break;
		case R.id.searchtitle_clear://清空按钮
			if (searchEditText != null) {
				// Emptying the text fires afterTextChanged, which hides this clear button.
				searchEditText.setText("");
			}
			break;
		case R.id.hotsearch_item_textview:
			//热搜标签被点击，搜索
			String st = ((TextView)v).getText().toString();
			// The text is filled in before searching so the box shows the chosen tag.
			searchEditText.setText(st);
			startSearch(st);
			break;
		case R.id.searchhis_righttextview:
			//清空历史记录
			clearHistory();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoseFocus() {
	}
	
	@Override
	public void onStartInput() {
		// The edit box reports that input started, and the start panel returns.
		showStartSearchPage();
	}
	
	@Override
	public void onStartSearch() {
		startSearch(searchEditText.getText().toString());
	}
	
	void gotoBuycartPage() {
		// Opens the main page URL with tabidx=3 added as a query parameter.
		YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostMainpage) + "?tabidx=3");
	}
	
	void clearHistory() {
		// Reached only from the header row's right text, and that row exists only when history has
		// entries, so the list is non-null here.
		mHistoryList.history.clear();
		mHistoryList.saveToFile(this, getHistorySaveFilename());
		autoSwitchHotHistoryView();
	}
	
	void autoSwitchHotHistoryView() {
		// The adapter is refreshed first, so the count checked below reflects the current history.
		mHistoryAdapter.notifyDataSetChanged();
		if (mHistoryAdapter.getCount() <= 0) {
			showEmptyHistory();
		} else {
			showHistoryList();
		}
	}
	
	void showEmptyHistory() {
		mHistoryListView.setVisibility(View.GONE);
		
		mHotSearchLayout.setVisibility(View.GONE);
		// With no history only the flow layout of tags is visible.
		mHotSearchFlowLayout.setVisibility(View.VISIBLE);
	}
	
	void showHistoryList() {
		mHistoryListView.setVisibility(View.VISIBLE);
		mHotSearchLayout.setVisibility(View.VISIBLE);
		mHotSearchFlowLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mRefreshListViewHelper.mContentView) {
			// Header views are subtracted; a negative value means a header was tapped, and it is
			// ignored.
			int realPos = position - mRefreshListViewHelper.mContentView.getHeaderViewsCount();
			if (realPos >= 0) {
				DuobaoBean item = mListAdapter.getItem(realPos);
				// Opens the detail page with the item's period id as gid and its display name as
				// title.
				YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid=" + item.getPeriodId()
						+ "&title=" + item.getShowName());
			}
		} else if (parent == mHistoryListView) {
			//择定以前的搜索记录
			if (position > 0) {
				String str = mHistoryList.history.get(position - 1);
				searchEditText.setText(str);
				startSearch(str);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keyboard is hidden after the back handling in the superclass.
		searchEditText.hideKeyboard(this);
	}

	public void setBuycartNum(String numStr) {
		buycartBadgeHelper.setBadgeString(numStr);
	}
	
	@Override
	@Subscribe
	public void onBuycartEvent(EventBusUtil.BuycartEvent buycartEvent) {
		int num = buycartEvent.getBuycartNum();
		setBuycartNum(num > 0 ? ("" + num) : null);
	}
	/**
	 * Lists the search history with a title row at the top.
	 */
	class HistoryAdapter extends AbsViewHolderAdapter {

		public HistoryAdapter(Context context) {
			super(context, R.layout.searchhistory_listitem);
			
		}
		
		@Override
		public int getCount() {
			int len = mHistoryList == null || mHistoryList.history == null ? 0 : mHistoryList.history.size();
			// A title row is added only when history exists; 3 entries give 4 rows, and no entries
			// give 0 rows, so the title disappears with the last entry.
			return len > 0 ? (len + 1) : len;
		}

		@Override
		public AbsViewHolderAdapter.ViewHolder generateViewHolder(View v) {
			return new HistoryViewHolder(v);
		}

		@Override
		public void setViewHolder(int position, View convertView,
				AbsViewHolderAdapter.ViewHolder vh, boolean createMode) {
			HistoryViewHolder historyViewHolder = (HistoryViewHolder) vh;
			if (createMode) {
				// The listener is attached once, when the view is created; recycled views keep it.
				historyViewHolder.rightTextView.setOnClickListener(SearchActivity.this);
			}
			// The title row shows a grey heading with a visible clear link, which routes to
			// clearHistory through onClick. Entry rows hide the link, so only the title row can
			// clear the history.
			if (position == 0) {
				historyViewHolder.titleTextView.setText(R.string.historysearch);
				historyViewHolder.titleTextView.setTextColor(Color.parseColor("#999999"));
				historyViewHolder.rightTextView.setText(R.string.clearup);
				historyViewHolder.rightTextView.setVisibility(View.VISIBLE);
			} else {
				historyViewHolder.rightTextView.setVisibility(View.GONE);
				historyViewHolder.titleTextView.setTextColor(Color.parseColor("#444444"));
				historyViewHolder.titleTextView.setText(mHistoryList.history.get(position - 1));
			}
		}
	}
	
	/**
	 * Holds the title and right-side text views of one history row, looked up once per inflated
	 * view.
	 */
	class HistoryViewHolder extends AbsViewHolderAdapter.ViewHolder {
		public TextView titleTextView;
		public TextView rightTextView;
		
		public HistoryViewHolder(View convertView) {
			titleTextView = (TextView)convertView.findViewById(R.id.searchhis_titleview);
			rightTextView = (TextView)convertView.findViewById(R.id.searchhis_righttextview);
		}
	}
}
