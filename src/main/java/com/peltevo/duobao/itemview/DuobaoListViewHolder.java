/*
 * Caches the child views of one list row so an adapter can bind the name, progress, images and
 * add-to-list control without looking them up again; the constructor resolves every field once
 * from the inflated item view.
 */
package com.peltevo.duobao.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.R;

public class DuobaoListViewHolder extends AbsViewHolderAdapter.ViewHolder
{

    public ImageView mainImageView;
    public ImageView markImageView;

    public TextView nameTextView;

    public TextView progressTextView;
    public ProgressBar progressBar;

    public TextView addListTextView;



    public DuobaoListViewHolder(View itemView)
    {
        mainImageView = (ImageView) itemView.findViewById(R.id.dblistitem_mainimg);
        markImageView = (ImageView) itemView.findViewById(R.id.dblistitem_imgmark);

        nameTextView = (TextView) itemView.findViewById(R.id.dblistitem_name);
        progressTextView = (TextView) itemView.findViewById(R.id.dblistitem_progresstext);

        progressBar = (ProgressBar) itemView.findViewById(R.id.dblistitem_progressbar);
        addListTextView = (TextView) itemView.findViewById(R.id.dblistitem_addlist);
        // Stores the main image on the add-to-list view under that view's own id as the key, so a
        // click handler that receives only this view can read the product image back from its tag.
        addListTextView.setTag(R.id.dblistitem_addlist,mainImageView);


    }
}
