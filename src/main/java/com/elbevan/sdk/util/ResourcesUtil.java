/*
 * Looks up resource ids by name and type in the app's own package, and loads PNG images from a
 * fixed folder on external storage into bitmaps and drawables. Every id getter passes one of the
 * type constants to getResourcesIdByName, which logs an error and returns 0 when the name is not
 * found. The image methods all go through getBitmap, which reads cxgame/resource/cxsdk_<name>.png
 * under the external storage root and scales it from a source density to the screen's; they return
 * null when storage is not mounted or the file is absent.
 */
package com.elbevan.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

public final class ResourcesUtil {
	/**
	 * These strings are the resource type names passed to Resources.getIdentifier.
	 */
	public static final String ANIM = "anim";
	public static final String DRAWABLE = "drawable";
	public static final String LAYOUT = "layout";
	public static final String ID = "id";
	public static final String COLOR = "color";
	public static final String DIMEN = "dimen";
	public static final String STRING = "string";
	public static final String STYLE = "style";

	private static int getResourcesIdByName(Context ctx, String type, String name) {
		Resources res = ctx.getResources();
		int id = res.getIdentifier(name, type, ctx.getPackageName());
		// getIdentifier returns 0 for an unknown name; the 0 is logged but still returned, so
		// callers must check it themselves.
		if (id == 0) {
			Log.e("CX_GAME_SDK", name + "资源文件读取不到！");
		}
		return id;
	}

	public static int getAnimId(Context ctx, String name) {
		return getResourcesIdByName(ctx, ANIM, name);
	}

	public static int getStyleId(Context ctx, String name) {
		return getResourcesIdByName(ctx, STYLE, name);
	}

	public static String getStringFormResouse(Context ctx, String name) {
		// If the name is unknown the id is 0 and getString throws Resources.NotFoundException.
		return ctx.getResources().getString(getResourcesIdByName(ctx, STRING, name));
	}

	public static int getStringId(Context ctx, String name) {
		return getResourcesIdByName(ctx, STRING, name);
	}

	public static int getDimenId(Context ctx, String name) {
		return getResourcesIdByName(ctx, DIMEN, name);
	}

	public static int getColorId(Context ctx, String name) {
		return getResourcesIdByName(ctx, COLOR, name);
	}

	public static int getLayoutId(Context ctx, String name) {
		return getResourcesIdByName(ctx, LAYOUT, name);
	}

	public static int getViewID(Context ctx, String name) {
		return getResourcesIdByName(ctx, ID, name);
	}

	public static int getDrawableId(Context ctx, String name) {
		return getResourcesIdByName(ctx, DRAWABLE, name);
	}

	public static NinePatchDrawable getNinePatchDrawable(Context ctx, String name) {
		// 160 is the default density, so the file is treated as drawn for it and scaled to the
		// screen.
		Bitmap bitmap = getBitmap(ctx, name, 160);
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			// The nine-patch chunk is taken from the decoded bitmap, and an empty Rect is given as
			// padding.
			return new NinePatchDrawable(ctx.getResources(), bitmap, chunk, new Rect(), null);
		}
		return null;
	}

	public static Drawable getDrawable(Context ctx, String name) {
		Bitmap bitmap = getBitmap(ctx, name, 160);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}
		return null;
	}

	public static NinePatchDrawable getNinePatchDrawable(Context ctx, String name, int inDensity) {
		// Unsupported densities are replaced with the default 160 before decoding.
		inDensity = filterDensity(inDensity);
		Bitmap bitmap = getBitmap(ctx, name, inDensity);
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			return new NinePatchDrawable(ctx.getResources(), bitmap, chunk, new Rect(), null);
		}
		return null;
	}

	public static Drawable getDrawable(Context ctx, String name, int inDensity) {
		inDensity = filterDensity(inDensity);
		Bitmap bitmap = getBitmap(ctx, name, inDensity);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}
		return null;
	}

	/**
	 * Keeps only the listed density constants; any other value, such as 400, becomes 160, while
	 * 320 or 480 passes through.
	 */
	private static int filterDensity(int inDensity) {
		switch (inDensity) {
		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_TV:
		case DisplayMetrics.DENSITY_XXHIGH:
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_DEFAULT:
		case DisplayMetrics.DENSITY_LOW:
			break;
		default:
			inDensity = DisplayMetrics.DENSITY_DEFAULT;
			break;
		}
		return inDensity;
	}

	public static Bitmap getBitmap(Context ctx, String name, int inDensity) {
		// Returns null without touching the file system unless external storage is mounted.
		String state = Environment.getExternalStorageState();
		// 判断sd卡是否准备好
		boolean isSDCardExist = state.equals(Environment.MEDIA_MOUNTED);
		if (!isSDCardExist) {
			// sd卡未准备好，返回null
			return null;
		}
		File file = null;
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("cxgame").append(File.separator).append("resource").append(File.separator).append("cxsdk_").append(name).append(".png");
		file = new File(sb.toString());
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decoding scales by inTargetDensity / inDensity: a file read at 160 on a 480 dpi
			// screen is enlarged three times in each dimension.
			opts.inDensity = inDensity;
			opts.inTargetDensity = ctx.getResources().getDisplayMetrics().densityDpi;
			// decodeFile returns null if the file cannot be decoded, so null covers an unreadable
			// file as well as a missing one.
			return BitmapFactory.decodeFile(sb.toString(), opts);
		}
		return null;
	}

}
