/*
 * Builds one menu row from an icon resource and a string resource. Clicking the row stores the
 * resolved string in the given intent as "title" and starts that intent with the constructor's
 * context.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.R;

public class MyItemView extends FrameLayout {

	public MyItemView(final Context context, int resId, final int textId,
			final Intent intent) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout as a child and returns this
		// FrameLayout, so the click listener covers the whole row.
		View view = inflater.inflate(R.layout.my_item_layout, this);
		ImageView iv = (ImageView) findViewById(R.id.left_icon);
		iv.setImageResource(resId);
		TextView tv = (TextView) findViewById(R.id.tv_content);
		tv.setText(textId);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				intent.putExtra("title",
						context.getString(textId));
				context.startActivity(intent);
			}
		});
	}

}
