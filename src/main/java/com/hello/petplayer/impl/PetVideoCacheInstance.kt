/*
 * A process-wide singleton that builds one SimpleCache and one CacheDataSource.Factory on the
 * first createCacheFactory call and returns the same factory after that. The first call's upstream
 * factory and info are the ones used; later calls ignore both. deleteVideoCache releases the cache
 * and clears the factory, so the next create call builds them again. getCacheStatus looks up a
 * URL's content length and cached bytes in that cache.
 */
package com.hello.petplayer.impl

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.ContentMetadata
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.hello.petplayer.LogUtils
import com.hello.petplayer.ubt.PetVideoUbt
import com.hello.petplayer.utils.PetCacheUtils
import com.cytavel.publicbundle.logger.Logger
import java.io.File

/**
 * @desc 存储工具类，提供缓存相关能力
 */
object PetVideoCacheInstance {
    private var cacheFactory: CacheDataSource.Factory? = null
    private var cache: SimpleCache? = null
    private var databaseProvider: DatabaseProvider? = null
    private var cacheDir: File? = null
    private var cacheEventListener: CacheDataSource.EventListener? = null
    const val LOG_TAG = "直播埋点"
    const val CACHE_LOG_TAG = "短视频缓存" // url 视频是否能获取到缓存(部分还是全部)
    /**
     * Keyed by video URL, so a second add for the same URL replaces the earlier listener.
     */
    private val eventListeners = HashMap<String, CacheDataSource.EventListener>()

    fun createCacheFactory(ctx: Context, dataSourceFactory: DataSource.Factory, info: PetVideoUbt.VideoInfo?): DataSource.Factory? {
        if (cacheFactory == null) {
            val availableSize = PetCacheUtils.getAvailableSpace()
            Logger.log(LOG_TAG, "获取剩余空间大小--$availableSize")
            // A null or empty space string is treated as not enough space, and the caller then
            // falls back to an uncached factory.
            if (TextUtils.isEmpty(availableSize)) {
                PetVideoUbt.reportError(info, "100002", "空间不足")
                return null
            }
            // Needs at least 3 * 1024 = 3072 in whatever unit PetCacheUtils reports; a non-numeric
            // string throws NumberFormatException here.
            if (availableSize!!.toInt() < 3 * 1024) {
                PetVideoUbt.reportError(info, "100002", "空间不足")
                return null
            }
            try {
                // Exceptions are only logged; the existence check below decides whether caching
                // goes ahead.
                cacheDir = File(ctx.externalCacheDir, "pet_videos")
                if (!cacheDir!!.exists()) {
                    //创建缓存目录
                    cacheDir?.mkdir()
                }
            } catch (e: Exception) {
                Logger.log(LOG_TAG, "----" + e.message)
            }
            // This failure is reported through reportVideoPlay, with useCacheResult 0, rather than
            // through reportError.
            if (cacheDir?.exists() != true) {
                info?.code = "100001"
                info?.errorMsg = "文件缓存目录创建失败"
                info?.useCacheResult = 0
                PetVideoUbt.reportVideoPlay(info)
                return null
            }

            Logger.log(LOG_TAG, "缓存目录---${cacheDir?.absolutePath}")
            databaseProvider = StandaloneDatabaseProvider(ctx)
            // The LRU evictor caps the cache at 1024 * 1024 * 1024 = 1,073,741,824 bytes and drops
            // the least recently used content beyond that.
            cache = SimpleCache(cacheDir!!, LeastRecentlyUsedCacheEvictor(1024L * 1024 * 1024), databaseProvider!!)
            if (cacheEventListener == null) {
                cacheEventListener = object : CacheDataSource.EventListener {
                    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                    }

                    override fun onCacheIgnored(reason: Int) {
                    }
                }
            }
            // Reads are served from the cache when possible; misses are fetched through
            // dataSourceFactory and written into the cache.
            cacheFactory = CacheDataSource.Factory()
                .setCache(cache!!)
                .setUpstreamDataSourceFactory(dataSourceFactory)
                .setEventListener(cacheEventListener)
        }
        return cacheFactory
    }

    /**
     * Does nothing until a cache directory and database exist. Releasing the cache before
     * SimpleCache.delete frees the folder, so a later createCacheFactory can open a new
     * SimpleCache on it.
     */
    fun deleteVideoCache() {
        if (cacheDir != null && cacheDir!!.exists() && databaseProvider != null) {
            LogUtils.logInfo("deleteCache删除视频缓存")
            cache?.release()
            cache = null
            cacheFactory = null
            SimpleCache.delete(cacheDir!!, databaseProvider!!)
        }
    }

    fun addEventListener(videoUrl: String, eventListener: CacheDataSource.EventListener) {
        eventListeners[videoUrl] = eventListener
    }

    fun removeEventListener(videoUrl: String) {
        eventListeners.remove(videoUrl)
    }

    //0无 1全部 2部分
    fun getCacheStatus(url: String?): Int {
        if (url == null || cacheFactory == null || cache == null || TextUtils.isEmpty(url)) {
            Logger.log(CACHE_LOG_TAG, "---url--$url--无缓存")
            return 0
        }
        // The key comes from the factory's own key factory, so it matches the key used when the
        // bytes were written.
        val dataSpec = DataSpec(Uri.parse(url))
        val cacheKey = cacheFactory!!.cacheKeyFactory.buildCacheKey(dataSpec)
        val contentLength = ContentMetadata.getContentLength(cache!!.getContentMetadata(cacheKey))
        // A negative length means no length metadata is stored for this key.
        if (contentLength < 0) {
            Logger.log(CACHE_LOG_TAG, "---url--$url--无缓存")
            return 0
        }
        // Counts cached bytes in the range from 0 to contentLength: for a length of 1000, 1000
        // cached gives 1, 400 gives 2 and 0 gives 0.
        val cachedBytes = cache!!.getCachedBytes(cacheKey, 0, contentLength)
        return when {
            contentLength == cachedBytes -> {
                Logger.log(CACHE_LOG_TAG, "---url--$url--全部缓存")
                1
            }
            cachedBytes > 0 -> {
                Logger.log(CACHE_LOG_TAG, "---url--$url- 部分缓存--总数:$contentLength"+ "---缓存片："+cachedBytes)
                2
            }
            else -> {
                Logger.log(CACHE_LOG_TAG, "---url--$url--无缓存")
                0
            }
        }
    }
}
