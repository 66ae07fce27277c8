/*
 * Loads one of four view animations by integer tag. It can also fade a view from 0.85 to full
 * opacity over 500 milliseconds.
 */
package com.drararia.klikr.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drararia.klikr.R;

public class MyAnimationUtils {
	public static final int REFRESH = 0;
	public static final int DISAPPEAR = 1;
	public static final int FADE_IN = 2; 
	public static final int SHAKE = 3;
	
	/**
	 * Returns null for any tag outside REFRESH through SHAKE, that is, outside 0 to 3.
	 */
	public static Animation getAnimation (Context context , int tag) {
		 Animation animation = null;
		switch (tag) {
		case REFRESH:
			animation = AnimationUtils.loadAnimation(context, R.anim.actionbar_refresh);
			break;
		case DISAPPEAR:
			animation = AnimationUtils.loadAnimation(context, R.anim.actionbar_disappear);
			break;
		case FADE_IN:
			animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			break;
		case SHAKE:
			animation = AnimationUtils.loadAnimation(context, R.anim.shake);
			break;
		default:
			break;
		}	
		return animation;	
	}
	
	/**
	 * 动画 由黑变亮
	 */
	public static void brightAnimation (final View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "zhy", 0.85f, 1).setDuration(500);
		anim.start();
		// Each animated value is copied into the view's alpha. With the default
		// accelerate-decelerate interpolator, halfway through the time gives 0.925.
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				view.setAlpha(cVal);
			}
		});
	}
}
