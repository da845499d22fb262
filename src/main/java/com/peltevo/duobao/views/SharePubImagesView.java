/*
 * Shows up to five image slots for picked pictures. After inflation, each slot's height is set
 * from the screen width. setImagePaths fills the slots from file paths, turns the first empty slot
 * into an "add" button registered for the host Activity's context menu, and blanks any later
 * slots. setOnImageClickListener and setImagePaths use fields looked up in onFinishInflate, so
 * they must run after it. The context is cast to Activity throughout, so this view only works
 * inside an Activity.
 */
package com.peltevo.duobao.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevo.duobao.R;
import com.peltevo.duobao.util.DisplayUtil;

import java.util.ArrayList;

public class SharePubImagesView extends FrameLayout {

	private ImageView pub_img1,pub_img2,pub_img3,pub_img4,pub_img5;
	private View line1,line2;
	
	public SharePubImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.share_pub_imgs_layout, this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		int width = DisplayUtil.getDisplayWidthPixels((Activity) getContext());
		int margin = getResources().getDimensionPixelSize(R.dimen.flow_charge_item_margin);
		// Four slots share the screen width minus ten margins. For example, a 1080 px screen with
		// a 12 px margin gives (1080 - 120) / 4 = 240 px, and that value becomes every slot's
		// height.
		width = (width - margin*10)/4;
		
		pub_img1 = (ImageView) findViewById(R.id.pub_img1);
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pub_img1.getLayoutParams();
    	params.height = width;
    	pub_img1.setLayoutParams(params);
    	
    	pub_img2 = (ImageView) findViewById(R.id.pub_img2);
    	params = (LinearLayout.LayoutParams) pub_img2.getLayoutParams();
    	params.height = width;
    	pub_img2.setLayoutParams(params);
    	
    	pub_img3 = (ImageView) findViewById(R.id.pub_img3);
    	params = (LinearLayout.LayoutParams) pub_img3.getLayoutParams();
    	params.height = width;
    	pub_img3.setLayoutParams(params);
    	
    	pub_img4 = (ImageView) findViewById(R.id.pub_img4);
    	params = (LinearLayout.LayoutParams) pub_img4.getLayoutParams();
    	params.height = width;
    	pub_img4.setLayoutParams(params);
    	
    	pub_img5 = (ImageView) findViewById(R.id.pub_img5);
    	params = (LinearLayout.LayoutParams) pub_img5.getLayoutParams();
    	params.height = width;
    	pub_img5.setLayoutParams(params);
	}
	
	public void setOnImageClickListener(OnClickListener listener) {
		pub_img1.setOnClickListener(listener);
		pub_img2.setOnClickListener(listener);
		pub_img3.setOnClickListener(listener);
		pub_img4.setOnClickListener(listener);
		pub_img5.setOnClickListener(listener);
	}
	
	public void setImagePaths(ArrayList<String> imgPaths) {
		// The second row is shown only when there are four or more paths. Null or fewer than four
		// hides it.
		if (imgPaths != null && imgPaths.size() >= 4){
			line2.setVisibility(View.VISIBLE);
		}
		else {
			line2.setVisibility(View.GONE);
		}
		// This flag makes sure that at most one slot, the first one without a path, becomes the
		// add button.
		boolean itemSetDefaultHasSet = false;
		// For example, with two paths, slots 0 and 1 show images, slot 2 becomes the add button,
		// and slots 3 and 4 are cleared.
		for(int i=0; i<5; i++) {
			ImageView img = null;
			switch (i) {
			case 0:
				img = pub_img1;
				break;
			case 1:
				img = pub_img2;
				break;
			case 2:
				img = pub_img3;
				break;
			case 3:
				img = pub_img4;
				break;
			case 4:
				img = pub_img5;
				break;
			default:
				break;
			}
			
			// Clearing the tag first stops a path or "add_img" marker left by an earlier call from
			// staying on a slot. Blank slots end up with a null tag.
			img.setTag(null);
			if (imgPaths == null || imgPaths.size() <= i) {
				if (!itemSetDefaultHasSet) {
					// The "add_img" tag lets click and context-menu code tell the add button apart
					// from a slot holding an image path.
					img.setTag("add_img");
					img.setImageResource(R.drawable.share_pub_btn_add);
					Activity activity = (Activity) getContext();
					activity.registerForContextMenu(img); // ADD上下文菜单
					itemSetDefaultHasSet = true;
				} else {
					img.setImageDrawable(null);
					Activity activity = (Activity) getContext();
					activity.unregisterForContextMenu(img); // 空imageView不能添加上下文菜单
				}
			} else {
				// The file is decoded at full size on the calling thread. If BitmapFactory cannot
				// decode it, the result is null and the slot shows nothing, but the tag still
				// holds the path.
				img.setImageBitmap(BitmapFactory.decodeFile(imgPaths.get(i)));
				img.setTag(imgPaths.get(i));
				Activity activity = (Activity) getContext();
				activity.unregisterForContextMenu(img); // imageView在有图片之后取消上下文菜单 
			}
		}
	}
}
