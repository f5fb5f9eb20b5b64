package app.viewer;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * 비트맵 바이트 수로 크기를 계산하는 문자열 키 캐시
 */

public final class ThumbnailMemoryCache extends LruCache<String, Bitmap> {
    public ThumbnailMemoryCache(int maxSize) {
        super(maxSize)   ;
    }
    @Override
    public final int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
