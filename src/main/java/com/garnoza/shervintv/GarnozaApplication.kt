/*
 * Application object that builds one CatalogueRepository on first use and gives Coil its app-wide
 * image loader, which downloads through defaultHttpClient and caches artwork in memory and on
 * disk.
 */
package com.garnoza.shervintv

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.garnoza.shervintv.data.CatalogueRepository
import com.garnoza.shervintv.data.defaultHttpClient

class GarnozaApplication : Application(), ImageLoaderFactory {
    val repository: CatalogueRepository by lazy { CatalogueRepository(this) }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .okHttpClient { defaultHttpClient() }
            .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.08).build() }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("artwork"))
                    .maxSizeBytes(80L * 1024L * 1024L)
                    .build()
            }
            .crossfade(180)
            .build()
    }
}
