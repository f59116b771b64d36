package com.chartboost.sdk.impl

import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdError

/** The load timeout of one adapter: ends it with result when it is still loading. */
class n6(private val adapter: AdAdapter, private val result: Int) : Runnable {
    override fun run() {
        adapter.end(result, null, AdError(12002, "load timeout"))
    }
}
