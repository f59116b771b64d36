// Stand-in for the MAX adapter module, compiled for tests only: an ad network is not rebuilt here.
// Its adapter is the TopOn stand-in's, which fills with one AdInfo of its vendor.
package com.oh.ad.maxadapter

import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdFormat
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.toponadapter.OhTopOnAdapter

object OhMaxAdapter {
    @JvmStatic
    fun createInstance(format: AdFormat, vendorConfig: VendorConfig): AdAdapter = OhTopOnAdapter.StandInAdapter(vendorConfig)
}
