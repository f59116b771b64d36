package com.oh.ad.core.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.oh.ad.common.SdkUtils

/** Loads one vendor's ad for LoadCenter. */
abstract class AdAdapter(val vendorConfig: VendorConfig) {
    /** 0 not started, 1 loading, 2 ended, 3 canceled. */
    var status = 0
    var loadStartTime = 0L
    var groupIndex = 0
    var adIndex = 0
    var callback: ((AdAdapter, List<AdInfo>?, AdError?) -> Unit)? = null
    val handler = Handler(Looper.getMainLooper())

    fun elapsed(): Long = System.currentTimeMillis() - loadStartTime

    abstract fun doLoad(context: Context, parent: ViewGroup?)

    open fun release() {}

    /** Called by an implementation when its load ends: with the ads of a fill, else an error. */
    protected fun onLoadEnd(ads: List<AdInfo>?, error: AdError?) {
        end(if (ads.isNullOrEmpty()) 3 else 1, ads, error)
    }

    /**
     * Ends a running load: reports result and calls callback once. An end that comes after a
     * timeout or a cancel is dropped.
     */
    fun end(result: Int, ads: List<AdInfo>?, error: AdError?) {
        if (status != 1) return
        status = 2
        handler.removeCallbacksAndMessages(null)
        SdkUtils.trackAdapterResult(this, groupIndex, adIndex, result, elapsed())
        callback?.invoke(this, ads, error)
    }
}
