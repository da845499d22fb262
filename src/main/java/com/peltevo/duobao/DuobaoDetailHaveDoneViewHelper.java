/*
 * Fills the header of a finished round with the winner's data from a DuobaoBean: avatar, nickname,
 * user id, how many joined this period, open time, lucky code, period and a location line. The
 * constructor looks up each view once from the container, so setByDetailBean can be called again
 * with a new bean and rewrite all of them. The DetailActivity passed in serves both as context for
 * strings and image loading and as the click listener for the calculation-detail button and the
 * winner name.
 */
package com.peltevo.duobao;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.UserBean;

public class DuobaoDetailHaveDoneViewHelper extends DetailActivity.AbsDetailHelper {
	// 中奖人名、ID
	public TextView mWinnerNameTv;
	public TextView mWinnerIdTv;
	public TextView mWinnerOrdernum;
	// 参与次数
	public TextView mTakeinCount;
	public TextView mOpenTime;// 揭晓时间
	// 幸运码：
	public TextView mLuckynum;
	// 查看计算详情
	public TextView mDetailBt;
	public ImageView mWinnerHeadImg;
	/**
	 * Location line under the winner, shown only when the winner has an address or an IP;
	 * otherwise it is GONE and takes no space.
	 */
	public TextView detailheader_winneraddr;

	public DuobaoDetailHaveDoneViewHelper(View container) {
		super(container);
		mWinnerNameTv = (TextView) container.findViewById(R.id.detailheader_winnername);
		mWinnerIdTv = (TextView) container.findViewById(R.id.detailheader_winnerid);
		mWinnerOrdernum = (TextView) container.findViewById(R.id.detailheader_haveopen_ordername);
		mTakeinCount = (TextView) container.findViewById(R.id.detailheader_haveopen_usercount);
		mOpenTime = (TextView) container.findViewById(R.id.detailheader_haveopen_opentime);
		mLuckynum = (TextView) container.findViewById(R.id.detailheader_luckynum);
		mDetailBt = (TextView) container.findViewById(R.id.detailheader_haveopen_calcdetail);
		mWinnerHeadImg = (ImageView) container.findViewById(R.id.detailheader_winner_img);
		detailheader_winneraddr = (TextView)container.findViewById(R.id.detailheader_winneraddr);
	}

	/**
	 * Expects detail.win to be set, since every winner field is read from it without a check.
	 */
	@Override
	public void setByDetailBean(DetailActivity listener, DuobaoBean detail) {
		// 设置中奖人信息：头像
		final ImageLoader loader = ImgLoaderUtil.getImageLoader(listener);
		DisplayImageOptions headDisplayOption = ImgLoaderUtil
				.getDefaultCyrcleDisplayOption(listener, R.drawable.img_blank);
		ImgLoaderUtil.displayUrlAsThumbImage(loader, mWinnerHeadImg,
				detail.win.logo, listener,
				8, headDisplayOption);

		// Only the nickname is wrapped in a font tag, so after Html.fromHtml the label keeps its
		// default colour and the name alone is blue.
		String winnerInfo = listener
				.getString(R.string.winner_colon)
				+ "<font color='#007BF3'>" +(detail.win.getNick(listener)) + "</font>";
		mWinnerNameTv.setText(Html.fromHtml(winnerInfo));

		String userid = listener.getString(R.string.userid_colon) + detail.win.uid;
		mWinnerIdTv.setText(Html.fromHtml(userid));

		// The count sits between two localized strings and is drawn red, for example label + "35"
		// + the person-count suffix.
		String usercount = listener.getString(R.string.takein_curperiod_colon)
				+ "<font color='#eb3a19'>" + detail.wnum + "</font>"
				+ listener.getString(R.string.person_count);
		mTakeinCount.setText(Html.fromHtml(usercount));

		String opentime = listener.getString(R.string.open_time_colon)
				+ detail.getShowOpenTime(listener);
		mOpenTime.setText(Html.fromHtml(opentime));
		String luckynum = "" + detail.coder;
		mLuckynum.setText(Html.fromHtml(luckynum));
		mDetailBt.setOnClickListener(listener);
		mWinnerNameTv.setOnClickListener(listener);
		String period = listener.getString(R.string.period_colon) + detail.getPeriodId();
		mWinnerOrdernum.setText(period);
		
		// The address wins over the IP: with both present only the address is shown, and with
		// neither the line is hidden.
		if(!TextUtils.isEmpty(detail.win.addr)){
			detailheader_winneraddr.setVisibility(View.VISIBLE);
			// The twelve &nbsp; entities indent the bracketed text; plain spaces would collapse to
			// one under HTML rendering.
			detailheader_winneraddr.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;("+detail.win.addr+")"));
		} else if(!TextUtils.isEmpty(detail.win.ip)){
			detailheader_winneraddr.setVisibility(View.VISIBLE);
			detailheader_winneraddr.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;("+detail.win.ip+")"));
		} else{
			detailheader_winneraddr.setVisibility(View.GONE);
		}
	}
}
