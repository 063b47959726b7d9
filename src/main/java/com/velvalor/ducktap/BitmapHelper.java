package com.velvalor.ducktap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources no larger than a requested size needs.
 */
public class BitmapHelper {

	/**
	 * Decodes resId with the largest power-of-two sample size that keeps it at least
	 * reqWidth x reqHeight, then scales it to exactly that size. Returns null if it cannot be
	 * decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeResource(res, resId, options);
		if (bm == null || reqWidth <= 0 || reqHeight <= 0)
			return bm;
		return Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, true);
	}
}
