/*
 * Runs the home screen: a pull-to-refresh grid of items under a header that holds a promotion
 * slider, a scrolling ticker of latest winners, four quick-entry icons and a sort bar, plus a
 * floating copy of that sort bar. onCreateView builds and wires every view, requests the
 * promotions, then selects sort index 0, which sets mOrderType and asks the refresh layout to
 * refresh. startRefresh loads the first page in that order and fetches the quick-entry icons, and
 * onLoadMore appends further pages starting at mStartNum. The grid adapter, onClick and
 * onItemClick all read the shared mDoubaolist. onResume and onPause start and stop the ticker and
 * slider, and onResume reloads the winners.
 */
package com.peltevo.duobao.frag;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.ImageSliderAdapter;
import com.peltevo.duobao.ImgLoaderUtil;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.beans.LatestWinBean;
import com.peltevo.duobao.beans.LatestWinList;
import com.peltevo.duobao.beans.PromotList;
import com.peltevo.duobao.beans.TopIconInfoBean;
import com.peltevo.duobao.beans.TopIconList;
import com.peltevo.duobao.itemview.DuobaoListViewHolder;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.AnimUtil;
import com.peltevo.duobao.util.DisplayUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.AutoScrollTextView;
import com.peltevo.duobao.views.RefreshGridViewHelper;
import com.peltevo.duobao.views.RefreshListener;
import com.peltevo.duobao.views.slider.SliderBanner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Registers itself as the refresh listener, click handler, grid item and scroll listener, and
 * slider click listener, so the callbacks below carry the screen's control flow.
 */
public class HomeFrag extends BaseFragment implements RefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener,
		ImageSliderAdapter.OnSliderItemClickListener {
	RefreshGridViewHelper mRefreshGridHelper;
	HomeListAdapter mListAdapter;
	DuobaoList mDoubaolist;
	View mGridHeader;
	AutoScrollTextView mAutoScrollTv;
	SliderBanner mSliderBanner;
	ImageSliderAdapter mSliderAdapter;
	/**
	 * Filled by requestLasterWin; the ticker click handler looks its entries up by position.
	 */
	LatestWinList mLatestWinList;

	/**
	 * Sort bar inside the grid header; its five views carry Integer tags 0 to 4.
	 */
	View mSortLayout;
	View mSortView1, mSortView2, mSortView3, mSortView4, mSortView5;

	// 悬浮的部分
	View mFixedSortLayout;
	/**
	 * Floating copy of the sort bar, found under the same ids and given the same tags, so onClick
	 * handles both copies alike.
	 */
	View mFixedSortView1, mFixedSortView2, mFixedSortView3, mFixedSortView4,
			mFixedSortView5;

	/**
	 * Parallel lists in which each index equals the view's tag; setSortOrderIndexSelect walks them
	 * together, so both must hold five views.
	 */
	List<View> mSortViews = new ArrayList<View>();
	List<View> mFixedSortViews = new ArrayList<View>();

	/**
	 * Starts at 1, the same as mSortTypes[0], matching the default selection made in onCreateView.
	 */
	int mOrderType = 1;
	/**
	 * Maps a sort index to the order type sent with list requests; for example, index 2 sends 3.
	 */
	int mSortTypes[] = { 1, 2, 3, 4, 5 };// 这里是对应于排序控件的
	View mBuycartView;
	/**
	 * Offset for the next page, kept equal to the number of items held; for example, with 20 items
	 * held the next request starts at 20.
	 */
	int mStartNum;
	PromotList mPromotList;
	private TextView mTopIconTv1;// 分类
	private ImageView mTopIconImg1;

	private TextView mTopIconTv2;// 十元专区
	private ImageView mTopIconImg2;

	private TextView mTopIconTv3;// 充值
	private ImageView mTopIconImg3;

	private TextView mTopIconTv4;// 晒单
	private ImageView mTopIconImg4;
	
	/**
	 * Stays null until getTopIcon succeeds; while it is null, onClick and updateTopIcons use the
	 * built-in entries.
	 */
	private TopIconList mTopIconList;

	/**
	 * The cart view is the target of the fly animation in onClick; while it is null the animation
	 * is skipped.
	 */
	public View getBuycartView() {
		return mBuycartView;
	}

	public void setBuycartView(View buycartView) {
		this.mBuycartView = buycartView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.homefrag_gridlayout, container,
				false);
		mFragRoot = v;
		// The floating bar is looked up from the fragment root, and the header bar later from
		// mGridHeader under the same ids, so the lookup root decides which copy each field gets.
		mFixedSortLayout = v.findViewById(R.id.homelist_fixed_sort_layout);
		mFixedSortView1 = v.findViewById(R.id.homeheader_ordertype1);
		mFixedSortView1.setOnClickListener(this);
		mFixedSortView1.setTag(0);

		mFixedSortView2 = v.findViewById(R.id.homeheader_ordertype2);
		mFixedSortView2.setOnClickListener(this);
		mFixedSortView2.setTag(1);

		mFixedSortView3 = v.findViewById(R.id.homeheader_ordertype3);
		mFixedSortView3.setOnClickListener(this);
		mFixedSortView3.setTag(2);

		mFixedSortView4 = v.findViewById(R.id.homeheader_ordertype4);
		mFixedSortView4.setOnClickListener(this);
		mFixedSortView4.setTag(3);

		mFixedSortView5 = v.findViewById(R.id.homeheader_ordertype5);
		mFixedSortView5.setOnClickListener(this);
		mFixedSortView5.setTag(4);
		mFixedSortViews.add(mFixedSortView1);
		mFixedSortViews.add(mFixedSortView2);
		mFixedSortViews.add(mFixedSortView3);
		mFixedSortViews.add(mFixedSortView4);
		mFixedSortViews.add(mFixedSortView5);

		// The helper is created before the header is inflated because the header uses its
		// mContentView as the layout parent.
		mRefreshGridHelper = new RefreshGridViewHelper(v, this);
		mGridHeader = inflater.inflate(R.layout.homelist_header,
				mRefreshGridHelper.mContentView, false);
		mAutoScrollTv = (AutoScrollTextView) mGridHeader
				.findViewById(R.id.homeheader_noticetv);
		mAutoScrollTv
				.setOnItemClickListener(new AutoScrollTextView.OnItemClickListener() {

					@Override
					public void onItemClick(int pos) {
						// Drops clicks whose position lies beyond the current winner list, which
						// requestLasterWin can replace at any time.
						if (mLatestWinList == null
								|| mLatestWinList.result == null
								|| mLatestWinList.result.size() <= pos) {
							return;
						}
						String url = YYUtil
								.insertScheme(YYUtil.SchemeHostDetailPage)
								+ "?gid="
								+ mLatestWinList.result.get(pos).issueid;
						YYUtil.jumpUrl(getActivity(), url);
					}
				});

		SliderBanner sliderBanner = (SliderBanner) mGridHeader
				.findViewById(R.id.slider_banner);
		int displayWidth = DisplayUtil.getDisplayWidthPixels(getActivity());
		// Keeps the banner at a 640 by 240 ratio; a 1080 pixel wide screen gives 1080 * 240 / 640
		// = 405 pixels of height.
		int height = displayWidth * 240 / 640;// 按640x240的宽高比
		sliderBanner.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, height));
		mSliderAdapter = new ImageSliderAdapter(getActivity());
		mSliderAdapter.setOnSliderItemClickListener(this);
		sliderBanner.setAdapter(mSliderAdapter);
		mSliderBanner = sliderBanner;

		mTopIconTv1 = (TextView) mGridHeader
				.findViewById(R.id.homeheader_category_tv);
		mTopIconImg1 = (ImageView) mGridHeader
				.findViewById(R.id.homeheader_category_img);
		mGridHeader.findViewById(R.id.homeheader_category).setOnClickListener(
				this);

		mTopIconTv2 = (TextView) mGridHeader
				.findViewById(R.id.homeheader_tencategory_tv);
		mTopIconImg2 = (ImageView) mGridHeader
				.findViewById(R.id.homeheader_tencategory_img);
		mGridHeader.findViewById(R.id.homeheader_tencategory)
				.setOnClickListener(this);

		mTopIconTv3 = (TextView) mGridHeader
				.findViewById(R.id.homeheader_share_tv);
		mTopIconImg3 = (ImageView) mGridHeader
				.findViewById(R.id.homeheader_share_img);
		mGridHeader.findViewById(R.id.homeheader_share).setOnClickListener(
				this);

		mTopIconTv4 = (TextView) mGridHeader
				.findViewById(R.id.homeheader_qa_tv);
		mTopIconImg4 = (ImageView) mGridHeader
				.findViewById(R.id.homeheader_qa_img);
		mGridHeader.findViewById(R.id.homeheader_qa)
				.setOnClickListener(this);

		mSortLayout = mGridHeader.findViewById(R.id.homeheader_sort_layout);
		mSortView1 = mGridHeader.findViewById(R.id.homeheader_ordertype1);
		mSortView1.setOnClickListener(this);
		mSortView1.setTag(0);

		mSortView2 = mGridHeader.findViewById(R.id.homeheader_ordertype2);
		mSortView2.setOnClickListener(this);
		mSortView2.setTag(1);

		mSortView3 = mGridHeader.findViewById(R.id.homeheader_ordertype3);
		mSortView3.setOnClickListener(this);
		mSortView3.setTag(2);

		mSortView4 = mGridHeader.findViewById(R.id.homeheader_ordertype4);
		mSortView4.setOnClickListener(this);
		mSortView4.setTag(3);

		mSortView5 = mGridHeader.findViewById(R.id.homeheader_ordertype5);
		mSortView5.setOnClickListener(this);
		mSortView5.setTag(4);
		mSortViews.add(mSortView1);
		mSortViews.add(mSortView2);
		mSortViews.add(mSortView3);
		mSortViews.add(mSortView4);
		mSortViews.add(mSortView5);

		// The header is added to the grid before the adapter is set on it.
		mRefreshGridHelper.mContentView.addHeaderView(mGridHeader); // 添加header
		mRefreshGridHelper.init(true);
		mListAdapter = new HomeListAdapter(getActivity());
		mRefreshGridHelper.mContentView.setAdapter(mListAdapter);
		mRefreshGridHelper.mContentView.setOnItemClickListener(this);
		// Promotions are requested once per view creation, while the winner list is reloaded on
		// every resume.
		requestPromotionInfo();
		mRefreshGridHelper.mLoadMoreLayout.setOnScrollListener(this);

		// Besides highlighting the first sort view, this sets mOrderType and triggers the first
		// list load through autoRefresh.
		setSortOrderIndexSelect(0); // 默认选中第一种排序

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ticker and the slider animate only while the fragment is resumed, and onPause stops
		// them.
		mAutoScrollTv.startAutoScroll();
		mSliderBanner.beginPlay();
		requestLasterWin();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAutoScrollTv.stopAutoScroll();
		mSliderBanner.stopPlay();
	}

	/**
	 * Even when no promotions have loaded, the adapter is still notified and play restarts with
	 * the URLs it already holds.
	 */
	void setSliderUrllist() {
		if (mPromotList != null) {
			ArrayList<String> list = mPromotList.getPromoteUrlList();
			mSliderAdapter.setUrlList(list);
		}
		mSliderAdapter.notifyDataSetChanged();
		mSliderBanner.beginPlay();
	}

	protected void requestPromotionInfo() {
		NetAdapter.yypromot(getActivity(), new AsyncStringHandler(this) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The parse result is checked through promotShow; a response without promotShow
				// shows the no-data toast but still refreshes the slider.
				mPromotList = new PromotList(responseString);
				if (mPromotList != null && mPromotList.promotShow != null) {
					mSliderBanner.setDotNum(mPromotList.promotShow.size());
				} else {
					YYUtil.toastUser(getActivity(), R.string.no_data);
				}
				setSliderUrllist();
			}
		});
	}

	@Override
	public void startRefresh() {
		// Offset 0 reloads from the start, and on success mDoubaolist is replaced, not appended
		// to.
		NetAdapter.yylist(getActivity(), 0, mOrderType, 0,
				new AsyncStringHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						mDoubaolist = new DuobaoList(responseString);
						if (mDoubaolist.gifts != null) {
							// When gifts is null the previous offset is kept.
							mStartNum = mDoubaolist.gifts.size();
						}
						// An empty or missing first page shows the failure mask, and
						// NetAdapter.isPageFull on that page decides whether the load-more button
						// is shown.
						boolean showLoadFailMask = mDoubaolist.gifts == null
								|| mDoubaolist.gifts.isEmpty();
						boolean showLoadMoreBtn = NetAdapter
								.isPageFull(mDoubaolist.gifts);
						mRefreshGridHelper.refreshComplete();
						mRefreshGridHelper.loadMoreFinish(showLoadFailMask,
								showLoadMoreBtn);
						mListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure the old list stays displayed and only the refresh indicator
						// is ended.
						onRequiredNetRequestFailed(mAutoScrollTv.getContext());
						mRefreshGridHelper.refreshComplete();
					}
				});
		// 获取顶部快捷入口图标
		getTopIcon();
	}

	@Override
	public void retryLoadFromNet(Context context) {
		// The error view is removed before refreshing again so the grid shows during the retry.
		removeNetErrorView();
		mRefreshGridHelper.mRefreshLayout.autoRefresh();
	}

	@Override
	public void onLoadMore() {
		// Pages on from mStartNum with the current order type; this depends on startRefresh having
		// already set mDoubaolist.
		NetAdapter.yylist(getActivity(), mStartNum, mOrderType, 0,
				new AsyncStringHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						DuobaoList list = new DuobaoList(responseString);
						// The new page is appended to the accumulated list, after which mStartNum
						// is set to the new total.
						mDoubaolist.appendDuobaoListBean(list);
						if (mDoubaolist.gifts != null) {
							mStartNum = mDoubaolist.gifts.size();
						}
						mListAdapter.notifyDataSetChanged();
						// The mask and load-more flags come from the new page alone, so an empty
						// page ends paging even when earlier pages hold items.
						boolean showLoadFailMask = list.gifts == null
								|| list.gifts.isEmpty();
						boolean showLoadMoreBtn = NetAdapter
								.isPageFull(list.gifts);
						mRefreshGridHelper.loadMoreFinish(showLoadFailMask,
								showLoadMoreBtn);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						YYUtil.toastUser(getActivity(),
								R.string.retry_network_connect);
						// On failure no mask is shown and the load-more button stays visible, so
						// the user can try again.
						mRefreshGridHelper.loadMoreFinish(false, true);
					}
				});
	}

	/**
	 * Clears both bars and then selects the same index in each, so the header bar and the floating
	 * bar always show the same choice; index must be 0 to 4.
	 */
	void setSortOrderIndexSelect(int index) {// index 从0开始
		for (int i = 0; i < mSortViews.size(); i++) {
			mSortViews.get(i).setSelected(false);
			// 悬浮的
			mFixedSortViews.get(i).setSelected(false);
		}
		mSortViews.get(index).setSelected(true);

		// 悬浮的
		mFixedSortViews.get(index).setSelected(true);

		mOrderType = mSortTypes[index];
		// A change of order restarts the list from its first page through the refresh layout.
		mRefreshGridHelper.mRefreshLayout.autoRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeheader_ordertype1:
		case R.id.homeheader_ordertype2:
		case R.id.homeheader_ordertype3:
		case R.id.homeheader_ordertype4:
		case R.id.homeheader_ordertype5:
			// While a refresh is running a sort click is refused with a toast, so no second sort
			// change can begin until that load ends.
			if (mRefreshGridHelper.mRefreshLayout.isRefreshing()) {
				YYUtil.toastUser(mAutoScrollTv.getContext(),
						R.string.operating_please_wait);
				return;
			}
			// The tag is the Integer index set in onCreateView, and it is the same for the header
			// and floating copies.
			setSortOrderIndexSelect((Integer) v.getTag());
			break;
		case R.id.dblistitem_addlist:
			// setViewHolder sets this tag to the adapter position on every bind.
			int pos = (Integer) v.getTag(); // 获取对应的位置。根据位置获取对应的item
			DuobaoBean bean = mDoubaolist.gifts.get(pos);
			YYUtil.addCart(getActivity(), bean, null);
			if (mBuycartView != null){
				// The item's image, stored under a keyed tag on the same button, is where the fly
				// animation starts.
				final View contentImgView = (View) v.getTag(R.id.dblistitem_addlist);
				AnimUtil.startFlyAnimation(getActivity(), contentImgView, mBuycartView);
			}
			break;
		case R.id.homeheader_category:

			// Quick items 0 to 3 back the four header entries; a missing list, a list too short
			// for this slot, or an item whose showDefault is true sends the user to the built-in
			// page.
			if (mTopIconList == null || mTopIconList.quickitems == null ||
			mTopIconList.quickitems.size() <= 0 || mTopIconList.quickitems.get(0).showDefault()){
				String url = YYUtil.insertScheme(YYUtil.SchemeHostAllcatpage);
				YYUtil.jumpUrl(getActivity(), url);
			}else{
				YYUtil.jumpUrl(getActivity(), mTopIconList.quickitems.get(0).url);
			}
			break;
		case R.id.homeheader_tencategory:
			if(mTopIconList == null || mTopIconList.quickitems == null || 
			mTopIconList.quickitems.size() <= 1 || mTopIconList.quickitems.get(1).showDefault()){
				YYUtil.jumpUrl(getActivity(),
						YYUtil.insertScheme(YYUtil.SchemeHostTencategory));
			}else{
				YYUtil.jumpUrl(getActivity(), mTopIconList.quickitems.get(1).url);
			}
			break;
		case R.id.homeheader_share:

			if (mTopIconList == null || mTopIconList.quickitems == null ||
			mTopIconList.quickitems.size() <= 2 || mTopIconList.quickitems.get(2).showDefault()){
				YYUtil.jumpUrl(getActivity(),
						YYUtil.insertScheme(YYUtil.SchemeHostFlowChargePage));
			}else{
				YYUtil.jumpUrl(getActivity(), mTopIconList.quickitems.get(2).url);
			}
			break;
		case R.id.homeheader_qa:
			if (mTopIconList == null || mTopIconList.quickitems == null ||
			mTopIconList.quickitems.size() <= 3 || mTopIconList.quickitems.get(3).showDefault()){
				YYUtil.jumpUrl(getActivity(), YYUtil.insertScheme(YYUtil.SchemeHostShareprize));
			}else{
				YYUtil.jumpUrl(getActivity(), mTopIconList.quickitems.get(3).url);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads mDoubaolist directly, so getCount is 0 until the first load succeeds and each
	 * notifyDataSetChanged shows the latest list.
	 */
	class HomeListAdapter extends AbsViewHolderAdapter {

		public HomeListAdapter(Context c) {
			super(c, R.layout.duobao_listitem);
		}

		@Override
		public int getCount() {
			return mDoubaolist != null && mDoubaolist.gifts != null ? mDoubaolist.gifts
					.size() : 0;
		}

		@Override
		public ViewHolder generateViewHolder(View layoutView) {
			return new DuobaoListViewHolder(layoutView);
		}

		@Override
		public void setViewHolder(int position, View convertView,
				ViewHolder holder, boolean isNew) {
			DuobaoListViewHolder vholder = (DuobaoListViewHolder) holder;
			DuobaoBean bean = mDoubaolist.gifts.get(position);
			String url = bean.getIconImage();
			// Items without an icon URL get the app's placeholder drawable.
			if (url != null) {
				ImageLoader imgloader = ImgLoaderUtil
						.getImageLoader(getActivity());
				ImgLoaderUtil.displayUrlAsThumbImage(imgloader,
						vholder.mainImageView, url, getActivity(), 2);
			} else {
				vholder.mainImageView.setImageDrawable(YYUtil
						.getAppMainPlaceHolderDrawable(getActivity()));
			}
			if (bean.isTenMark()) {
				vholder.markImageView.setImageResource(R.drawable.ic_ten_label);
				vholder.markImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the mark's space so the row layout does not shift.
				vholder.markImageView.setVisibility(View.INVISIBLE);
			}
			vholder.nameTextView.setText(bean.getShowName());
			vholder.progressTextView
					.setText(Html.fromHtml(bean.getProgressText()));
			vholder.progressBar.setProgress(bean.getProgress());
			// The click listener is attached only to a new holder because recycled views keep it,
			// but the tag is reset on every bind because a recycled view moves to a new position.
			if (isNew) {
				vholder.addListTextView.setOnClickListener(HomeFrag.this);
			}
			vholder.addListTextView.setTag(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Opens the detail page for the item at the clicked position, identified by its period id.
		DuobaoBean bean = mDoubaolist.gifts.get(pos);
		String url = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid="
				+ bean.getPeriodId();
		YYUtil.jumpUrl(getActivity(), url);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Compares screen y coordinates: with the header bar at y = 300 and the floating bar at y =
	 * 320, 300 <= 320 shows the floating bar, because the header bar has scrolled up to or past
	 * it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 比较header中排序栏与悬浮排序栏的Y坐标，排序栏滚到悬浮层位置时显示悬浮的选择层
		int[] mSortLayoutArrayLocation = new int[2]; // 存放x,y坐标
		mSortLayout.getLocationOnScreen(mSortLayoutArrayLocation); // 获取view的位置
		int mSortLayoutY = mSortLayoutArrayLocation[1];

		int[] mFixedSortLayoutArrayLocation = new int[2]; // 存放x,y坐标
		mFixedSortLayout.getLocationOnScreen(mFixedSortLayoutArrayLocation); // 获取view的位置
		int mFixedSortLayoutY = mFixedSortLayoutArrayLocation[1];

		if (mSortLayoutY <= mFixedSortLayoutY) {
			this.mFixedSortLayout.setVisibility(View.VISIBLE);
		} else {
			this.mFixedSortLayout.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Builds one formatted line per winner (nickname, open time, item name) for the ticker; an
	 * empty response is ignored, and a successful result with no winners sets an empty list.
	 */
	private void requestLasterWin() {
		NetAdapterC.latestWinList(mAutoScrollTv.getContext(),
				new AsyncStringHandler(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (TextUtils.isEmpty(responseString)) {
							return;
						}

						Context context = mAutoScrollTv.getContext();
						mLatestWinList = new LatestWinList(responseString);
						// Only a result marked successful replaces the ticker text; otherwise the
						// previous lines stay.
						if (mLatestWinList != null
								&& mLatestWinList.isResultSuccess()) {
							ArrayList<CharSequence> data = new ArrayList<CharSequence>();
							if (mLatestWinList.result != null
									&& !mLatestWinList.result.isEmpty()) {
								for (LatestWinBean item : mLatestWinList.result) {
									String resultStr = context
											.getString(
													R.string.latest_win_str_format,
													"<font color='#3273c3'>"
															+ item.getNick(context)
															+ "</font>",
													item.getOpendTimeStr(context),
													"<font color='#000'>"
															+ item.name) + "</font>";
									data.add(resultStr);
								}
							}
							mAutoScrollTv.setTextList(data);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}

	@Override
	public void onSliderItemClick(View view, int pos) {
		// Ignores positions outside the loaded promotions, including any click made before they
		// have loaded.
		if (mPromotList == null || mPromotList.promotShow == null
				|| mPromotList.promotShow.isEmpty() || pos < 0
				|| pos >= mPromotList.promotShow.size()) {
			return;
		}
		String targetUrl = mPromotList.promotShow.get(pos).url;
		// Promotions without a target URL do nothing when clicked.
		if (!TextUtils.isEmpty(targetUrl)) {
			YYUtil.jumpUrl(getActivity(), targetUrl);
		}
	}

	/**
	 * 获取顶部快捷入口图标
	 */
	private void getTopIcon() {
		// The response is parsed into mTopIconList, and on success updateTopIcons runs whatever
		// the parse gave.
		NetAdapterC.getTopicon(mFragRoot.getContext(),
				new AsyncStringHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						if (!TextUtils.isEmpty(responseString)) {
							mTopIconList = new TopIconList(responseString);
							if (mTopIconList != null
									&& mTopIconList.isResultSuccess()
									&& mTopIconList.quickitems != null) {
								ImageLoader mImageLoader = ImgLoaderUtil
										.getImageLoader(getActivity());
								// Fetches ahead, with no listener, the image of each item that
								// does not use the default and whose start_time is at or after the
								// current time in seconds.
								for (int i = 0; i < mTopIconList.quickitems
										.size(); i++) {
									// 不使用默认的才加载图片
									if (!mTopIconList.quickitems.get(i).useDefault
											&& mTopIconList.quickitems.get(i)
													.getCurrentTimeSecond() <= mTopIconList.quickitems
													.get(i).start_time) {
										mImageLoader.loadImage(
												mTopIconList.quickitems.get(i).image,
												null);
									}
								}
							}
						}
						// Runs on every success, so an empty or unsuccessful response still resets
						// the icons to the built-in defaults.
						updateTopIcons();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure mTopIconList keeps its earlier value and the icons are left
						// as they are.
						onRequiredNetRequestFailed(mAutoScrollTv.getContext());
					}
				});
	}

	private void updateTopIcons() {
		// The response can arrive after the fragment has been detached, when there is no activity
		// to load images or resources against.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		// With no quick items at all, all four slots take their built-in text and images.
		if (mTopIconList == null || mTopIconList.quickitems == null
				|| mTopIconList.quickitems.size() == 0) {
			mTopIconTv1.setText(R.string.category);
			mTopIconImg1.setImageResource(R.drawable.ic_index_kind);

			mTopIconTv2.setText(R.string.ten_only);
			mTopIconImg2.setImageResource(R.drawable.ic_index_ten);

			mTopIconTv3.setText(R.string.chongzhi);
			mTopIconImg3.setImageResource(R.drawable.ic_index_share);

			mTopIconTv4.setText(R.string.my_share_order);
			mTopIconImg4.setImageResource(R.drawable.ic_index_tab_share);
			return;
		}
		
		ImageLoader mImageLoader = ImgLoaderUtil.getImageLoader(getActivity());
		// There are four fixed slots: items past index 3 are ignored, and a short list leaves the
		// remaining slots at their defaults; with 2 items, slots 2 and 3 use the built-in entries.
		int defaultSize = 4;
		for (int i = 0; i < defaultSize; i++) {
			TopIconInfoBean icon = null;
			if (mTopIconList.quickitems.size() > i) {
				icon = mTopIconList.quickitems.get(i);
			}
			switch (i) {
			case 0: {
				if (icon == null || icon.showDefault()) { // 对于那些没有配置的或者是被禁用的，使用本地预置的图片作为替代
					mTopIconTv1.setText(R.string.category);
					mTopIconImg1.setImageResource(R.drawable.ic_index_kind);
				} else {
					mTopIconTv1.setText(icon.text);
					ImgLoaderUtil.displayUrlAsThumbImage(mImageLoader,
							mTopIconImg1, icon.image, getActivity(), 4);
				}

			}
				break;
			case 1: {
				if (icon == null || icon.showDefault()) { // 对于那些没有配置的或者是被禁用的，使用本地预置的图片作为替代
					mTopIconTv2.setText(R.string.ten_only);
					mTopIconImg2.setImageResource(R.drawable.ic_index_ten);

				} else {
					mTopIconTv2.setText(icon.text);
					ImgLoaderUtil.displayUrlAsThumbImage(mImageLoader,
							mTopIconImg2, icon.image, getActivity(), 4);
				}
			}
				break;
			case 2: {
				if (icon == null || icon.showDefault()) { // 对于那些没有配置的或者是被禁用的，使用本地预置的图片作为替代
					mTopIconTv3.setText(R.string.chongzhi);
					mTopIconImg3.setImageResource(R.drawable.ic_index_share);
				} else {
					mTopIconTv3.setText(icon.text);
					ImgLoaderUtil.displayUrlAsThumbImage(mImageLoader,
							mTopIconImg3, icon.image, getActivity(), 4);
				}
			}
				break;
			case 3: {
				if (icon == null || icon.showDefault()) { // 对于那些没有配置的或者是被禁用的，使用本地预置的图片作为替代
					mTopIconTv4.setText(R.string.my_share_order);
					mTopIconImg4.setImageResource(R.drawable.ic_index_tab_share);
				} else {
					mTopIconTv4.setText(icon.text);
					ImgLoaderUtil.displayUrlAsThumbImage(mImageLoader,
							mTopIconImg4, icon.image, getActivity(), 4);
				}

			}
				break;

			default:
				break;
			}
		}
	}
}
