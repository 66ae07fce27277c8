/*
 * Darkens a view's background in place by multiplying its colors with a grey filter.
 */
package com.drararia.klikr.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundTools {
	/**
	 * 背景变暗
	 */
	public static void transDark (View view) {
		// The view must already have a background drawable; a null one fails on the next line.
		Drawable bg = view.getBackground();
		bg.setColorFilter(0xffababab, PorterDuff.Mode.MULTIPLY);
	}
}
