package com.peltevo.duobao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevo.duobao.views.slider.BannerAdapter;

import java.util.ArrayList;

/**
 * 图片展示的view适配器.
 */
public class ImageSliderAdapter extends BannerAdapter
  implements View.OnClickListener {
	
 ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
 
 /**
  * banner有图片的列表.
  */
 ArrayList<String> urllist;
 
 Activity mContext;
 
 /**
  * Image id passed to the display options for every banner image. The two-argument constructor
  * replaces it.
  */
 int default_img_id = R.drawable.banner_empty;
 
 /**
  * Instantiates a new image slider adapter.
  *
  * @param context the context
  */
 public ImageSliderAdapter(Activity context) {
 	mContext = context;
 }
 
 /**
  * Instantiates a new image slider adapter.
  *
  * @param context the context
  */
 public ImageSliderAdapter(Activity context, int defaultImg) {
 	mContext = context;
 	default_img_id = defaultImg;
 }

 /**
  * 设置banner有图片的列表.
  */
 public void setUrlList(ArrayList<String> urllist)
 {
 	// Stores the list by reference. Call notifyDataSetChanged afterwards for the banner to pick up
 	// the change.
 	this.urllist = urllist;
 }
 
 /**
  * Sets the context.
  *
  * @param context
  *         the new context
  */
 public void setContext(Activity context) {
     mContext = context;
 }

 /**
  * Sets the scale type.
  *
  * @param scaleType
  *         the new scale type
  */
 public void setScaleType(ImageView.ScaleType scaleType) {
     mScaleType = scaleType;
 }

 @Override
 public View getView(LayoutInflater inflater, int pos) 
 {

 	// Requires urllist to be set, since getCount reports 0 while it is null.
 	String imageUrl = urllist.get(pos);
     ImageView image = new ImageView(mContext);

     image.setScaleType(mScaleType);
     ImageLoader loader = ImgLoaderUtil.getImageLoader(mContext);
     DisplayImageOptions options = ImgLoaderUtil.getImgDisplayOption(default_img_id);
     ImgLoaderUtil.displayUrlAsThumbImage(loader, image, imageUrl, mContext, 1, options);
 	// The position is kept as the tag so onClick can report it. Views without an Integer tag are
 	// ignored there.
 	image.setTag(pos);
 	image.setOnClickListener(this);
     return image;

 }

 @Override
 public int getCount() {
     // A null list counts as empty, so no pages are shown before setUrlList is called.
     return urllist!=null? urllist.size():0;
 }

 @Override
 public void onClick(View view) {
     if (mOnSliderItemClickListener != null && view.getTag() instanceof Integer) {
     	mOnSliderItemClickListener.onSliderItemClick(view, (Integer) view.getTag());
     }
 }

 /**
  * The listener interface called when a picture is tapped.
  */
 public interface OnSliderItemClickListener
 {

 	/**
 	 * On tap.
 	 *
 	 * @param view
 	 *         the view
 	 */
 	void onSliderItemClick(View view, int pos);
 }

 private OnSliderItemClickListener mOnSliderItemClickListener;

 /**
  * Sets the on slider item click listener.
  *
  * @param listener
  *         the new on slider item click listener
  */
 public void setOnSliderItemClickListener(OnSliderItemClickListener listener) 
 {
 	mOnSliderItemClickListener = listener;
 }
}
