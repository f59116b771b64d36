package com.oh.ad.core

import android.app.Application
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.loadcontroller.StrategyRegistry

/**
 * Sets the core up for the channel just decided: placements and vendors are read afresh from the
 * config by the next LoadCenter.
 */
class CoreInitTask(private val application: Application) : () -> Unit {
    override fun invoke() {
        AdsRuntime.application = application
        StrategyRegistry.strategies = HashMap()
        VendorConfig.cache = HashMap()
    }
}
