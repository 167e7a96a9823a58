/*
 * Builds a solid-colour rounded-rectangle drawable in code, converting the corner radii from dip
 * to pixels with the screen density before handing them to GradientDrawable.
 */
package com.elbevan.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 代码生成背景
 */
public class BackgroundUtil {

	/**
	 * 圆角矩形背景
	 * 
	 * @param context
	 *            上下文
	 * @param radii
	 *            8个圆角半径（dip），依次为左上、右上、右下、左下各两个
	 * @param color
	 *            填充颜色
	 */
	public static Drawable createRoundRect(Context context, float[] radii, int color) {
		// Each radius is multiplied by the density, so at density 2.0 an 8 dip corner becomes 16
		// px; the caller's array is left unchanged.
		float density = context.getResources().getDisplayMetrics().density;
		float[] radiiPx = new float[radii.length];
		for (int i = 0; i < radii.length; i++) {
			radiiPx[i] = radii[i] * density;
		}
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(radiiPx);
		drawable.setColor(color);
		return drawable;
	}
}
