/*
 * Prepares bitmaps for display and upload: it crops a centred square and scales it, shrinks large
 * images so the long side is at most MAX_SIDE, and JPEG-encodes an image to Base64 while lowering
 * quality toward MAX_BYTES. The three methods hold no state and are independent of each other; a
 * caller can shrink with comp before encoding with imgToBase64.
 */
package com.elbevan.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理：缩略图、压缩、转Base64
 */
public class BitmapUtil {

	/** 压缩后最长边（像素） */
	private static final int MAX_SIDE = 800;
	/** 转Base64时图片最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 从图片中间截取正方形并缩放为指定边长，总是返回新图片
	 * 
	 * @param bitmap
	 *            原图
	 * @param edgeLength
	 *            边长（像素）
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (bitmap == null || edgeLength <= 0) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The crop uses the shorter side: for 400x300 the side is 300, left 50 and top 0, so the
		// middle 300x300 is drawn into an edgeLength square.
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Bitmap result = Bitmap.createBitmap(edgeLength, edgeLength, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, edgeLength, edgeLength), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * 按比例缩小图片，使最长边不超过800像素
	 * 
	 * @param image
	 *            原图
	 * @return 缩小后的图片，不需缩小时为原图
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int longSide = Math.max(width, height);
		if (longSide <= MAX_SIDE) {
			return image;
		}
		// For 1600x900 the scale is 0.5, giving 800x450; Math.max keeps each side at least 1 pixel
		// for very thin images.
		float scale = (float) MAX_SIDE / longSide;
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
	}

	/**
	 * 图片转为JPEG后Base64编码，降低质量直到不超过100KB
	 * 
	 * @param bitmap
	 *            图片
	 * @return Base64文本
	 */
	public static String imgToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80 and so on down to 10; if the JPEG is still over MAX_BYTES at 10,
		// the loop stops and that output is encoded anyway.
		while (out.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return Base64.encode(out.toByteArray());
	}
}
