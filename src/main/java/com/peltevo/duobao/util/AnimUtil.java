/*
 * Makes a copy of a view fly from its own screen position toward the centre of another view,
 * shrinking and fading as it goes. startFlyAnimation shows a GuideLayout overlay, places a
 * CloneAnimationView over the source view and runs the animation built by getFlyToViewAnimation.
 * The overlay is removed in onAnimationEnd, so it lasts only for the flight.
 */
package com.peltevo.duobao.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.peltevo.duobao.views.CloneAnimationView;
import com.peltevo.duobao.views.GuideLayout;

public class AnimUtil {
	/**
	 * 从起始视图飞向目标视图的动画
	 */
	public static void startFlyAnimation(Context context,final View startView,
			View endView) {
		GuideLayout layout = new GuideLayout(context);
		layout.show();
		CloneAnimationView cloneView = new CloneAnimationView(
				context, startView);
		// The clone starts where startView sits, which is why the translation below runs from
		// offset 0,0.
		layout.addViewAtSourceViewLoc(cloneView, startView);
		Animation flyToViewAnimation = getFlyToViewAnimation(startView,
				endView);
		flyToViewAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.remove();
			}
		});
		cloneView.startAnimation(flyToViewAnimation);
	}

	public static Animation getFlyToViewAnimation(View sourceView,
			View desView) {
		int[] sourceLoc = new int[2];
		int[] desLoc = new int[2];
		sourceView.getLocationOnScreen(sourceLoc);
		desView.getLocationOnScreen(desLoc);

		// The target is the centre of desView, while the clone's top-left corner starts at the
		// source's top-left.
		desLoc[0] = desLoc[0] + desView.getMeasuredWidth()
				/ 2;
		desLoc[1] = desLoc[1] + desView.getMeasuredHeight()
				/ 2;

		// Example: source at (100,200) and target centre at (400,600) give toX 300 and toY 400.
		int toX = desLoc[0] - sourceLoc[0];
		int toY = desLoc[1] - sourceLoc[1];

		Animation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
		int distance = (int) Math
				.sqrt(toX * toX + toY * toY);
		// The duration is 0.8 ms per pixel of travel, held between 300 and 1000 ms; the 500 px
		// path above gives 400 ms.
		int animDuration = Math.min(Math.max(300, (int) (distance * 0.8f)),
				1000);

		// The clone's larger side shrinks to 40 px or the target's width, whichever is smaller; a
		// 200 px source gives a scale of 0.2.
		float uniformWidth = Math.min(40, desView.getWidth());
		float sourceSize = Math.max(sourceView.getWidth(),
				sourceView.getHeight());
		float sourceScale = uniformWidth / sourceSize;

		ScaleAnimation scale = new ScaleAnimation(1.0f, sourceScale, 1.0f,
				sourceScale);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);

		YYUtil.err( "fly animation (" + toX + "," + toY + ")," + "" + sourceScale);

		// With true, all three animations share the set's linear interpolator and the duration set
		// below.
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.addAnimation(scale);
		mAnimationSet.addAnimation(alpha);
		mAnimationSet.addAnimation(translateAnimation);
		mAnimationSet.setDuration(animDuration);
		mAnimationSet.setZAdjustment(Animation.ZORDER_TOP);
		mAnimationSet.setInterpolator(new LinearInterpolator());
		return mAnimationSet;
	}
}
