/*
 * Shows the goods categories from the server under a header with an all-goods entry and a search
 * entry. onCreate attaches the header and adapter, then yykind fills mKindList, which the adapter
 * reads for its rows. Header taps and category taps navigate through YYUtil.jumpUrl with scheme
 * URLs, and a category URL carries its typeid and name. A network failure shows BaseActivity's
 * retry overlay, whose tap calls retryLoadFromNet here to remove the overlay and fetch again.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.beans.KindBean;
import com.peltevo.duobao.beans.KindList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

/** 全部分类 */
public class AllCategoryActivity extends AbsFlatTitleActivity implements OnClickListener, OnItemClickListener {

    AllCatAdapter mListAdapter;
    ListView mListView;

    /**
     * Replaced on every server response, even one reporting failure; the adapter then shows
     * whatever result holds, treating null as empty.
     */
    KindList mKindList; // 所有分类

    View mListHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleFrag.titleTextView.setText(R.string.allcat_title);
        addMainContentView(R.layout.allcat_listview);
        mListView = (ListView) findViewById(R.id.allcat_list_view);
        mListAdapter = new AllCatAdapter(this);

        // Inflated with the list as parent but not attached, so its layout params are generated
        // for the ListView.
        mListHeader = LayoutInflater.from(this).inflate(R.layout.all_category_header, mListView, false);
        mListHeader.findViewById(R.id.allcatheader_allgoodsview).setOnClickListener(this);
        mListHeader.findViewById(R.id.allcatheader_searchview).setOnClickListener(this);

        // The header occupies position 0, which shifts every item-click position by one; see
        // onItemClick.
        mListView.addHeaderView(mListHeader);

        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(this);

        getKindListFromNet();
    }

    void getKindListFromNet() {
        NetAdapter.yykind(this, new AsyncStringHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Assigned and redrawn before the success check, so a failed result still replaces
                // the old list.
                mKindList = new KindList(content);
                mListAdapter.notifyDataSetChanged();
                if (!mKindList.isResultSuccess()) {
                    YYUtil.toastUser(AllCategoryActivity.this, mKindList.getShowTip(AllCategoryActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                YYUtil.toastUser(AllCategoryActivity.this, getString(R.string.retry_network_connect));
                // Overlays the retry view instead of leaving a blank list.
                onRequiredNetRequestFailed();
            }
        });
    }

    public void retryLoadFromNet() {
        // The overlay is detached first, so a second failure adds it again through
        // onRequiredNetRequestFailed.
        removeNetErrorView();
        getKindListFromNet();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.allcatheader_allgoodsview:
            YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostCatpage));
            break;
        case R.id.allcatheader_searchview:
            YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostSearchpage));
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
        // Converts list positions to data indices. For example, with one header, rawPosition 0 is
        // the header and becomes -1, so it is ignored, while rawPosition 3 maps to result index 2.
        final int position = rawPosition - mListView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        KindBean kind = mKindList.result.get(position);
        // For typeid 5 and name X this builds the catpage scheme URL followed by
        // "?catid=5&title=X".
        YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostCatpage) + "?catid=" + kind.typeid + "&title=" + kind.name);
    }

    class AllCatAdapter extends AbsViewHolderAdapter {
        public AllCatAdapter(Context context) {
            super(context, R.layout.all_category_listitem);
        }

        @Override
        public int getCount() {
            return (mKindList == null || mKindList.result == null) ? 0 : mKindList.result.size();
        }

        @Override
        public ViewHolder generateViewHolder(View contentView) {
            return new AllcatViewHolder(contentView);
        }

        @Override
        public void setViewHolder(int position, View rootView, ViewHolder baseHolder, boolean isNew) {
            AllcatViewHolder holder = (AllcatViewHolder) baseHolder;

            KindBean kind = mKindList.result.get(position);

            ImageLoader imageLoader = ImgLoaderUtil.getImageLoader(AllCategoryActivity.this);
            // img_blank is shown until the icon URL has loaded.
            DisplayImageOptions options = ImgLoaderUtil.getImgDisplayOption(R.drawable.img_blank);

            ImgLoaderUtil.displayUrlAsThumbImage(imageLoader, holder.iconImageView, kind.icon, AllCategoryActivity.this, 8, options);

            holder.nameTextView.setText(kind.name);
        }
    }

    class AllcatViewHolder extends AbsViewHolderAdapter.ViewHolder {
        public ImageView iconImageView;
        public TextView nameTextView;

        public AllcatViewHolder(View rootView) {
            iconImageView = (ImageView) rootView.findViewById(R.id.allcat_listitem_img);
            nameTextView = (TextView) rootView.findViewById(R.id.allcat_listitem_name);
        }
    }
}
