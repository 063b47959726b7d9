/*
 * Caches decoded bitmaps by resource id, holding each through a SoftReference so the garbage
 * collector may reclaim it under memory pressure. fetchBitmap returns a live cached bitmap or
 * decodes and stores a new one. clearBitmap recycles a bitmap and drops its entry. getInstance
 * creates the single instance on its first call.
 */
package com.velvalor.ducktap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class DrawableManager {
    private static DrawableManager _instance = null;

    /**
     * Keys are the decimal string of the resource id.
     */
    private final Map<String, SoftReference<Bitmap>> drawableMap;


    private DrawableManager() {

        drawableMap = new HashMap<>();
    }

    public static DrawableManager getInstance() {
          if( _instance == null) {
              _instance = new DrawableManager();
          }

          return _instance;
    }

    /**
     * A hit is matched on resId alone, so reqWidth and reqHeight apply only when decoding; a later
     * call with another size gets the first bitmap.
     */
    public Bitmap fetchBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final String resString = "" + resId;
        Log.d("Fetching", "Fetching: " + resString);
        Bitmap bm = null;

        SoftReference<Bitmap> reference = drawableMap.get(resString);

        if (reference != null) {
            bm = reference.get();
            if (bm != null) {
                Log.d("Fetching", "Found, returning bitmatp for: " + resString);
                return bm;
            } else {
                reference.clear();
            }
        } else {
            drawableMap.remove(resString);
        }
        Log.d("Fetching", "not found, creating bitmatp for: " + resString);
        bm = BitmapHelper.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
        // A null decode result is not cached, so the next call tries to decode again.
        if (bm != null) {
            Log.d("Fetching", "not found, storing bitmatp for: " + resString);
            drawableMap.put(resString, new SoftReference<>(bm));
        }
        return bm;
    }

    /**
     * After this runs, any caller still holding the bitmap must stop drawing it, since Android
     * throws when a recycled bitmap is drawn.
     */
    public void clearBitmap(Resources resources, int resId) {

        final String resString = "" + resId;
        SoftReference<Bitmap> reference = drawableMap.get(resString);

        Bitmap bm = null;
        if (reference != null) {
            Log.d("Bitmap", "clearing bitmap: " + resString);
            bm = reference.get();
            if (bm != null) {
              bm.recycle();
            }
            reference.clear();
        }
        drawableMap.remove(resString);
    }
}
