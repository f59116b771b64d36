package com.oh.ad.core.loadcontroller

object StrategyRegistry {
    /** Strategies by placement; null until CoreInitTask makes it. */
    var strategies: MutableMap<String, PlacementStrategy>? = null
}
