package com.oh.ad.core.loadcontroller

import com.oh.ad.core.base.VendorConfig

/** A placement's vendor groups, tried in order, each with up to parallelCount loads at once. */
class PlacementStrategy(val groups: List<AdGroup>) {
    class AdGroup(val parallelCount: Int, val vendors: List<VendorConfig>)
}
