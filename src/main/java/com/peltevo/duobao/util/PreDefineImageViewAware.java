/*
 * Reports a fixed width and height to Universal Image Loader in place of the ImageView's own size,
 * so images are sized for those values even before layout.
 */
package com.peltevo.duobao.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class PreDefineImageViewAware extends ImageViewAware {
	protected int predefinew;
	protected int predefineh;

	public PreDefineImageViewAware(ImageView imageView, int predefinew,
			int predefineh) {
		super(imageView);
		this.predefinew = predefinew;
		this.predefineh = predefineh;
	}

	@Override
	public int getWidth() {
		return predefinew;
	}

	@Override
	public int getHeight() {
		return predefineh;
	}

}
