/*
 * LRU bitmap cache whose capacity is measured in bytes. sizeOf reports each bitmap's byte count,
 * so eviction starts once the stored bytes exceed maxBytes.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 按字节数限制大小的图片缓存
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
