/*
 * Builds the account page: it inflates the layout, wires click targets, adds a fixed column of
 * menu rows that each open a screen, and fills the balance, coin, nickname, avatar and badge views
 * from a user-info request. The request runs in startRefresh, which is called on every resume and
 * whenever the fragment is shown again, and only when a stored passport string is non-empty. Every
 * outcome of a sent request ends by calling refreshComplete on the pull-to-refresh helper. Clicks
 * are dispatched by view id in onClick, either to web pages through YYUtil.jumpUrl or to
 * activities.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.ChargeRecordActivity;
import com.peltevo.duobao.ImgLoaderUtil;
import com.peltevo.duobao.InviteFriendsActivity;
import com.peltevo.duobao.MyVentureRecordActivity;
import com.peltevo.duobao.MyVentureSuccActivity;
import com.peltevo.duobao.ProfileActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.SettingActivity;
import com.peltevo.duobao.SharePrizePubListActivity;
import com.peltevo.duobao.TicketsActivity;
import com.peltevo.duobao.WebActivity;
import com.peltevo.duobao.beans.MyYingBaoBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.BadgeView;
import com.peltevo.duobao.views.DotBadgeView;
import com.peltevo.duobao.views.MyItemView;
import com.peltevo.duobao.views.RefreshListener;
import com.peltevo.duobao.views.RefreshNoFootHelper;

import org.apache.http.Header;

public class MyFrag extends Fragment implements RefreshListener,View.OnClickListener{

	private LinearLayout mMyRoot;
	private RefreshNoFootHelper mRefreshHelper;
	private ImageView mAvater;
	private TextView mNickName;
	private TextView mBalance;
	private TextView mCoin;
	private BadgeView mBadgeOnGoing;
	private DotBadgeView mNotification;
	private DotBadgeView mSettings;
	/**
	 * Last parsed user-info response. It is replaced on each successful request and read only
	 * inside that request's success callback.
	 */
	private MyYingBaoBean mMyYingBaoBean;
	/**
	 * Created in the constructor with the no-argument Handler, so it is bound to the looper of the
	 * thread that constructs the fragment. A message with what 1 ends the refresh animation.
	 */
	private Handler mHandler;
	
	public MyFrag(){
		super();
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mRefreshHelper.refreshComplete();
					break;
				}
			}
		};
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frag=inflater.inflate(R.layout.frag_my, container,false);
		initViews(frag);
		return frag;
	}
	
	/**
	 * mRefreshHelper is created first so the user check at the end can initialise it. mMyRoot must
	 * be found before initItems appends rows to it.
	 */
	private void initViews(View frag) {
		mRefreshHelper=new RefreshNoFootHelper(frag, this);
		mAvater = (ImageView) frag.findViewById(R.id.real_avater);
		mAvater.setOnClickListener(this);
		mMyRoot = (LinearLayout) frag.findViewById(R.id.my_view_root);
		mNotification = (DotBadgeView) frag.findViewById(R.id.notification);
		mSettings = (DotBadgeView) frag.findViewById(R.id.settings);
		mNickName = (TextView) frag.findViewById(R.id.nickname);
		mNickName.setOnClickListener(this);
		mCoin = (TextView) frag.findViewById(R.id.coin);
		mBalance = (TextView) frag.findViewById(R.id.tv_balance);
		mBadgeOnGoing = (BadgeView) frag.findViewById(R.id.badge_ongoing);
		frag.findViewById(R.id.btn_recharge).setOnClickListener(this);
		frag.findViewById(R.id.tv_ongoing).setOnClickListener(this);
		frag.findViewById(R.id.announced).setOnClickListener(this);
		frag.findViewById(R.id.duoqi).setOnClickListener(this);
		mNotification.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		
		initItems();
		// The nickname is first taken from the stored user bean, and the next successful response
		// overwrites it. The refresh helper is initialised only when such a bean exists.
		if (NetAdapterC.getUserBean(getActivity()) != null) {
			UserBean userBean = NetAdapterC.getUserBean(getActivity());
			mNickName.setText(userBean.getNick(mNickName.getContext()));
			mRefreshHelper.init(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume keeps the balance and badges current after returning from
		// recharge or record screens.
		this.startRefresh();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Show and hide transactions do not trigger onResume, so becoming visible again needs its
		// own refresh.
		super.onHiddenChanged(hidden);
		if(!hidden)
			this.startRefresh();
	}

	/**
	 * Rows are appended in display order. The single params object carries a top margin and is
	 * reused for the coupon, recharge-list and profile rows, so each of those starts a visually
	 * separated group. Rows added without params use the container's default layout params.
	 */
	private void initItems() {
		Intent intent=new Intent();
		intent.setClass(getActivity(), MyVentureRecordActivity.class);
		// This row sends status as an int extra, while onClick sends the strings "1" and "2" under
		// the same key.
		intent.putExtra("status", 0);
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.ic_record, R.string.venture_record, intent));
		
		Intent intentSucc=new Intent();
		intentSucc.setClass(getActivity(), MyVentureSuccActivity.class);
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.ic_cup, R.string.my_cpu, intentSucc));
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=mMyRoot.getResources().getDimensionPixelSize(R.dimen.my_normal_margin);
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.ic_coupon, R.string.my_lucky_money, 
				new Intent(getActivity(), TicketsActivity.class)),params);
		
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.ic_share_order, R.string.my_share_order, 
				new Intent(getActivity(), SharePrizePubListActivity.class)));
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.ic_yuan, R.string.my_recharge_list, 
				new Intent(getActivity(), ChargeRecordActivity.class)),params);
		
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.icon_yq, R.string.invite_friend_title, 
				new Intent(getActivity(), InviteFriendsActivity.class)));
		
		// The help-page intent is built here but added last, below the profile row.
		Intent intentKefu=new Intent();
		intentKefu.putExtra("url", YYUtil.htmlUrl(getActivity(), "/bao/question.php"));
		intentKefu.setClass(getActivity(), WebActivity.class);
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.icon_person_info, R.string.profile, 
				new Intent(getActivity(), ProfileActivity.class)),params);
		mMyRoot.addView(new MyItemView(getActivity(), R.drawable.ic_kefu, R.string.kefu, intentKefu));


	}
	
	@Override
	public void startRefresh() {
		// With an empty or missing passport nothing is requested, and the views keep their current
		// values.
		if(!TextUtils.isEmpty(NetAdapterC.getPassport(mBalance.getContext()))){
			NetAdapterC.getMyYingBao(getActivity(), new AsyncStringHandler(this) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    if (content != null) {
                        mMyYingBaoBean = new MyYingBaoBean(content);

                        if (mMyYingBaoBean != null && mMyYingBaoBean.isResultSuccess()) {

                            // The rmb value goes through YYUtil.fenToYuan and is wrapped in a font
                            // tag before being formatted into rmb_format. Html.fromHtml then
                            // renders it, so only the amount is coloured.
                            mBalance.setText(Html.fromHtml(getString(R.string.rmb_format,
                                    "<font color='#dc3c12'>" + YYUtil.fenToYuan(mMyYingBaoBean.rmb) + "</font>")));

                            // A push_num above zero shows the dot; zero or less clears it, so a
                            // stale dot disappears on the next refresh.
                            if (mMyYingBaoBean.push_num > 0) {
                                mNotification.setShowDot(true);
                            } else {
                                mNotification.setShowDot(false);
                            }

                            //夺宝进行中
                            if (mMyYingBaoBean.jiexiao_num > 0) {
                                String ongoingcount = "";
                                // Badge text is capped: a count of 150 shows "99+", while 7 shows
                                // "7".
                                if (mMyYingBaoBean.jiexiao_num > 99) {
                                    ongoingcount = "99+";
                                } else {
                                    ongoingcount = "" + mMyYingBaoBean.jiexiao_num;
                                }
                                mBadgeOnGoing.setText(ongoingcount);
                                mBadgeOnGoing.show(true);
                            } else {
                                mBadgeOnGoing.hide(false);
                            }

                            String coin = mMyYingBaoBean.f_coin;
                            // A missing f_coin is displayed as "0" rather than passing null into
                            // the format string.
                            if (coin == null) {
                                coin = "0";
                            }

                            // Stores the returned nick and avatar through NetAdapterC before the
                            // on-screen views are updated.
                            NetAdapterC.updateUserInfo(mNickName.getContext(), mMyYingBaoBean.nick, mMyYingBaoBean.avater);

                            mCoin.setText(mCoin.getResources().getString(R.string.my_coin_format, coin));
                            mNickName.setText(mMyYingBaoBean.getNick(mNickName.getContext()));

                            // The avatar URL is kept in the view's tag, so the image reloads only
                            // when the URL changes. The first response always loads it because the
                            // tag starts out null.
                            if (mAvater.getTag() == null || !mAvater.getTag().equals(mMyYingBaoBean.avater)) {
                                mAvater.setTag(mMyYingBaoBean.avater);
                                ImageLoader imageLoader = ImgLoaderUtil.getImageLoader(mAvater.getContext());
                                DisplayImageOptions options = ImgLoaderUtil.getDefaultCyrcleDisplayOption(mAvater.getContext(), R.drawable.img_blank);
                                ImgLoaderUtil.displayUrlAsThumbImage(imageLoader, mAvater, mMyYingBaoBean.avater, getActivity(), 8, options);
                            }
                        } else {
                            // A parsed response that does not report success shows the bean's own
                            // tip text instead.
                            YYUtil.toastUser(getActivity(), mMyYingBaoBean.getShowTip(getActivity()));
                        }
                    }
                    // Reached for successful, unsuccessful and null bodies alike, so the pull
                    // indicator stops in all three cases.
                    mRefreshHelper.refreshComplete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                    YYUtil.err("MyFrag onFailure " + content);
                    // A network failure shows a retry prompt and still stops the refresh
                    // indicator.
                    YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
                    mRefreshHelper.refreshComplete();
                }
            });
		}
	}

	@Override
	public void onLoadMore() {}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A fresh Intent is made for each click, and only the activity-launching cases use it.
		Intent intent=new Intent();
		switch(id){
			case R.id.notification:{
			YYUtil.jumpUrl(getActivity(), YYUtil.htmlUrl(getActivity(), "/bao/notice.php"));
			}break;
			case R.id.btn_recharge:{
				YYUtil.jumpUrl(getActivity(), YYUtil.insertScheme(YYUtil.SchemeHostChargePage));
			}break;
			case R.id.settings:{
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
			}break;
			// The ongoing and announced entries open the same record activity and differ only in
			// the status string.
			case R.id.tv_ongoing:{
				intent.setClass(getActivity(), MyVentureRecordActivity.class);
				intent.putExtra("status", "1");
				startActivity(intent);
			}break;
			case R.id.announced:{
				intent.setClass(getActivity(), MyVentureRecordActivity.class);
				intent.putExtra("status", "2");
				startActivity(intent);
				
			}break;
			// The avatar image and the nickname both lead to the profile screen.
			case R.id.real_avater:
			case R.id.nickname:
			case R.id.avater:{
				intent.setClass(getActivity(), ProfileActivity.class);
				startActivity(intent);
			}break;
		}
	}
}
