/*
 * Shows an image decoded from the file path given in the "data" extra, under a fixed title, and
 * closes itself when that extra is missing.
 */
package com.peltevo.duobao;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class ShareImageDetailActivity extends AbsFlatTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleFrag.titleTextView.setText(R.string.share_img_detail_title);
		addMainContentView(R.layout.image_detail);
		
		ImageView imageView = (ImageView) findViewById(R.id.detail_image);
		imageView.setAdjustViewBounds(true);
		if (getIntent() != null && getIntent().hasExtra("data")) {
			String imgFilePath = getIntent().getStringExtra("data");
			imageView.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
		} else {
			finish();
		}
	}
}
