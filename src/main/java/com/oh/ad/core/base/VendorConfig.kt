package com.oh.ad.core.base

/** One ad item of a placement, as LoadCenter reads it from the config. */
class VendorConfig(val vendorName: String, val adId: String) {
    var placement = ""
    var renderType = "express"
    var enabled = true
    var arkLocationType = ""

    // Sizes: primary view and splash area in pixels, ad area in dp.
    var primaryWidth = 0
    var primaryHeight = 0
    var splashWidth = 0
    var areaWidth = 0.0f
    var areaHeight = 0.0f

    var clickableAll = false
    var clickableTitle = true
    var clickableBody = true
    var clickableIcon = true
    var clickableImage = true
    var clickableCallToAction = true

    var loadTimeout = 3000
    var expiredTimeSecond = 1800

    // Request rules.
    var countDaily = 0
    var countHourly = 0
    var intervalSecond = 0
    var requestRatio = 1.0f

    companion object {
        /** Vendor configs by placement and ad item name; null until CoreInitTask makes it. */
        var cache: MutableMap<String, VendorConfig>? = null
    }
}
