/*
 * Declares a URL-keyed bitmap cache with get and put, plus a shared default bitmap built from a
 * drawable through EasyEatApplication.mContext.
 */
package com.belvedor.app;

import android.graphics.Bitmap;

import com.belvedor.JYBEForShop.EasyEatApplication;
import com.belvedor.JYBEForShop.R;

public interface ImageCache {
    public Bitmap get(String url);

    public void put(String url, Bitmap bmp);

    public static Bitmap mDefaultBitmap = ImageManager.drawableToBitmap(
            EasyEatApplication.mContext.getResources().getDrawable(R.drawable.user_default_photo));

}
