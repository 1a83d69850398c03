/*
 * Builds bitmaps. getBitmap finds a drawable by its name among the app's resources and decodes it.
 * getGreyBitmap draws a given bitmap into a new one with no colour and leaves the input untouched.
 * A null from getBitmap has to be checked before it goes to getGreyBitmap, which reads the width
 * at once.
 */
package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class FileFactory {
	/**
	 * Loads the app's drawable of that name, e.g. "logo"; null when there is none.
	 */
	public static Bitmap getBitmap(Context context, String name) {
		// getIdentifier answers 0 when the package has no drawable of that name.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0)
			return null;
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	//生成灰度图片，如离线时的图标
	public Bitmap getGreyBitmap(Bitmap bitmap) {
		// The copy is ARGB_8888 whatever the source's config, so its alpha channel is kept.
		Bitmap greyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 maps each pixel to its grey luminance and leaves alpha as it was.
		colorMatrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(greyBitmap).drawBitmap(bitmap, 0, 0, paint);
		return greyBitmap;
	}
}
