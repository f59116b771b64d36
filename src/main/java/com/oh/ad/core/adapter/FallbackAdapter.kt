package com.oh.ad.core.adapter

import android.content.Context
import android.view.ViewGroup
import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdError
import com.oh.ad.core.base.VendorConfig

/** Used where no adapter class is found: its load ends at once with no ad. */
class FallbackAdapter(vendor: VendorConfig) : AdAdapter(vendor) {
    override fun doLoad(context: Context, parent: ViewGroup?) {
        onLoadEnd(null, AdError(12001, "no adapter for vendor " + vendorConfig.vendorName))
    }
}
