// Stand-in for the TopOn adapter module, compiled for tests only: an ad network is not rebuilt
// here. Its adapter fills with one AdInfo of its vendor, posted on its handler 1000 ms after the
// load starts, as a network's answer would come.
package com.oh.ad.toponadapter

import android.content.Context
import android.view.ViewGroup
import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdFormat
import com.oh.ad.core.base.AdInfo
import com.oh.ad.core.base.VendorConfig

object OhTopOnAdapter {
    @JvmStatic
    fun createInstance(format: AdFormat, vendorConfig: VendorConfig): AdAdapter = StandInAdapter(vendorConfig)

    class StandInAdapter(vendorConfig: VendorConfig) : AdAdapter(vendorConfig) {
        override fun doLoad(context: Context, parent: ViewGroup?) {
            handler.postDelayed({ onLoadEnd(listOf(AdInfo(vendorConfig)), null) }, 1000L)
        }
    }
}
