/*
 * Sizes Glide's caches from the app's maximum heap when Glide applies this module. The memory
 * cache gets a third of the heap and the bitmap pool a third of that. The internal disk cache, in
 * folder "glide_cache", gets a byte limit equal to the heap maximum.
 */
package io.almezo.common.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

/*
    配置glide 内存和磁盘缓存
* */

public class GlideConfigModule implements GlideModule {

  @Override public void applyOptions(Context context, GlideBuilder builder) {
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    // With a 256 MB heap this gives a memory cache of about 85 MB and a bitmap pool of about 28
    // MB.
    int memoryCacheSize = maxMemory * 1 / 3;

    //设置磁盘缓存大小
    builder.setDiskCache(
        new InternalCacheDiskCacheFactory(context, "glide_cache", maxMemory));
    //设置内存占用的大小
    builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

    //设置图片池大小
    builder.setBitmapPool(new LruBitmapPool(memoryCacheSize * 1 / 3));
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override public void registerComponents(Context context, Glide glide) {

  }
}
