package com.CalreVik.driver.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {

    /**
     * The budget is in kilobytes to match sizeOf. For example, a 256 MB heap gives 262144 KB / 8 =
     * 32768 KB.
     */
    private static int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;  //  1/8 of the maximum memory available to the VM;

    public BitmapCache() {
        super(cacheSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Bitmaps are recycled when evicted or replaced, so no caller may keep drawing one after
        // it leaves the cache.
        if (!oldValue.isRecycled()) {
            oldValue.recycle();
        }
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Older API levels compute the same byte count from row bytes times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            return value.getByteCount() / 1024;        //  bitmap size measured in kilobytes
        else
            return value.getRowBytes() * value.getHeight() / 1024;      //  bitmap size measured in kilobytes
    }
}
