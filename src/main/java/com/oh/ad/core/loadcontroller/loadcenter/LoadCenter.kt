/*
 * Loads ads for one placement by walking a waterfall of vendor groups. load gets the placement's
 * strategy, either cached in StrategyRegistry or built by registerPlacements and
 * createVendorConfig from placement config, then calls loadGroup, which starts up to parallelCount
 * vendors of one group through loadVendor. Each vendor passes enable, ratio, interval and
 * daily/hourly checks, gets an adapter found by reflection, and its callback either delivers the
 * ads and cancels the other running adapters, or moves on to the next vendor. Once a group has no
 * vendor left and nothing running, the next group is tried. triedGroups, triedVendors and
 * runningAdapters carry this state between calls, and load must set context before any adapter can
 * start.
 */
package com.oh.ad.core.loadcontroller.loadcenter

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.ViewGroup
import androidx.collection.e
import com.chartboost.sdk.impl.n6
import com.oh.ad.common.SdkUtils
import com.oh.ad.core.AdsRuntime
import com.oh.ad.core.adapter.FallbackAdapter
import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdError
import com.oh.ad.core.base.AdFormat
import com.oh.ad.core.base.AdInfo
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.config.ConfigReader
import com.oh.ad.core.loadcontroller.PlacementStrategy
import com.oh.ad.core.loadcontroller.StrategyRegistry
import com.oh.ad.core.utils.ScreenUtils
import java.util.Calendar
import kotlin.math.min
import kotlin.random.Random

/**
 * Keeps the waterfall state for one placement across load, loadGroup, loadVendor and the adapter
 * callbacks.
 */
class LoadCenter(val placement: String) {

    /**
     * Checked by load, loadGroup and loadVendor. Once true, load reports 14001, and loadGroup
     * reports 13003 "has canceled" when it is next entered.
     */
    var canceled = false

    /**
     * Set by load. While it is null, loadVendor skips every vendor without starting an adapter.
     */
    var context: Context? = null
    var parent: ViewGroup? = null
    var listener: LoadCallback? = null

    /**
     * Group indices already entered. load clears it, so a repeated load starts again from group 0.
     */
    val triedGroups: MutableList<Int> = ArrayList() //已尝试的组
    /**
     * Vendor indices within the current group only. loadGroup clears it each time a group starts.
     */
    val triedVendors: MutableList<Int> = ArrayList() //请求且尝试的ad
    /**
     * While this list is non-empty, loadGroup returns at once, so the next group can only start
     * after every started adapter has finished. It is cleared when one adapter succeeds.
     */
    val runningAdapters: MutableList<AdAdapter> = ArrayList() //请求中的ad

    /**
     * On success, the adapter callback calls onSuccess and then onError(null). Real failures
     * arrive as onError with an AdError code.
     */
    interface LoadCallback {
        fun onSuccess(ad: List<AdInfo>)
        fun onError(error: AdError?)
    }

    fun load(
        context: Context,
        placementStrategyIndex: Int,
        parent: ViewGroup?
    ) {
        if (canceled) {
            listener?.onError(AdError(14001, "load has cancel"))
            return
        }

        // Null when the placement has no config or no group with a usable vendor.
        val placementConfig = registerPlacements(placement)

        placementConfig?.let {
            if (it.groups.isNotEmpty()) {
                androidx.cardview.widget.a_2.g_3?.track("inner_ad_placement_request",
                    "placement", placement, "in_net", SdkUtils.networkType(), "sdk_code", AdsRuntime.sdkCode(), "cfg_code", AdsRuntime.cfgCode())
                // triedVendors is not cleared here, because loadGroup resets it per group.
                triedGroups.clear()
                this.context = context
                this.parent = parent

                // placementStrategyIndex becomes loadFor, which every recursive call passes on
                // unchanged and nothing here reads.
                this.loadGroup(0, placementStrategyIndex, it.groups)
                return
            }
        }

        // Reached both when no strategy exists and when its group list is empty.
        listener?.onError(AdError(110001, "strategyConfig is empty"))
    }

    /**
     * Only a non-null strategy is stored in StrategyRegistry, so a placement without usable config
     * is read again on every call.
     */
    private fun registerPlacements(placement: String) : PlacementStrategy? {
        var placementStrategy = StrategyRegistry.strategies?.get(placement)
        if (placementStrategy == null) {
            val rawConfig = ConfigReader.read("data", "placement_config", placement, "load_config")
            if (rawConfig != null && rawConfig.isNotEmpty()) {
                (e.k(rawConfig, "groups") as? List<*>)?.let { rawPlacementGroups ->
                    val groups = ArrayList<PlacementStrategy.AdGroup>()
                    // Entries that are not maps are ignored.
                    for (rawPlacementGroup in rawPlacementGroups) {
                        if (rawPlacementGroup !is Map<*, *>) {
                            continue
                        }
                        (e.k(rawPlacementGroup, "aditem_list") as? List<*>)?.let { rawAds ->
                            val adItems = ArrayList<VendorConfig>()
                            // Item names that are not strings, or are empty, are skipped.
                            for (rawAd in rawAds) {
                                if ((rawAd !is String) || rawAd.isEmpty()) {
                                    continue
                                }

                                // 先从全局缓存中查找
                                var vendor = VendorConfig.cache?.get(placement + "_" + rawAd)
                                // The cache key joins placement and item name, e.g. "home" and
                                // "a1" give "home_a1". Only configs that build successfully are
                                // cached, so invalid items are rebuilt on every lookup.
                                if (vendor == null) {
                                    vendor = createVendorConfig(placement, rawAd)
                                    vendor?.let { value ->
                                        VendorConfig.cache?.put(placement + "_" + rawAd, value)
                                    }
                                }
                                vendor?.let { value ->
                                    adItems.add(value)
                                }
                            }
                            // Groups with no usable vendor are dropped, so group indices count
                            // only the kept groups.
                            if (adItems.isNotEmpty()) {
                                // Clamped to 1..8, e.g. 0 becomes 1, 12 becomes 8, and 3 stays 3.
                                var parallelCount = e.n(rawPlacementGroup, 1, "parallelCount")
                                if (parallelCount <= 0) {
                                    parallelCount = 1
                                } else if (parallelCount > 8) {
                                    parallelCount = 8
                                }
                                e.n(rawPlacementGroup, 0, "loadTimeoutMillisecond")
                                groups.add(PlacementStrategy.AdGroup(parallelCount, adItems))
                            }
                        }
                    }
                    // A strategy exists only when at least one group survived.
                    if (groups.isNotEmpty()) {
                        placementStrategy = PlacementStrategy(groups)
                    }
                }
            }
            placementStrategy?.let {
                StrategyRegistry.strategies?.put(placement, it)
            }
        }
        return placementStrategy
    }

    /**
     * Returns null when the item info, vendor_name or adapter id is missing or empty, and the
     * caller then skips that item.
     */
    private fun createVendorConfig(placement: String, adItemName: String): VendorConfig? {
        val rawVendor = ConfigReader.read("data", "placement_config", placement, "aditems_info", adItemName)
            ?: return null
        val vendorName = e.p(rawVendor, null, "vendor_name")
        if (vendorName == null || vendorName.isEmpty()) {
            return null
        }
        val adId = e.p(rawVendor, null, "aditem_config", "adapter_params", "id")
        if (adId == null || adId.isEmpty()) {
            return null
        }
        val vendor = VendorConfig(vendorName, adId)
        vendor.placement = placement
        vendor.renderType = e.p(rawVendor, "express", "render_type") ?: "express"
        e.p(rawVendor, "", "native_style_name")
        // loadVendor never requests a disabled vendor, but still tracks it as skipped.
        vendor.enabled = e.l(rawVendor, true, "isEnable")
        e.p(rawVendor, "", "toponDefaultConfig")
        e.n(rawVendor, -1, "aditem_config", "adapter_params", "ecpm")
        e.p(rawVendor, "", "aditem_config", "adapter_params", "jukan_locationType")
        vendor.arkLocationType = e.p(rawVendor, "", "aditem_config", "adapter_params", "ark_locationType") ?: ""

        // 主视图尺寸
        val primaryView = e.o(rawVendor, "aditem_config", "adapter_params", "primaryView")
        e.p(primaryView, null, "viewType")
        // A width or height of 0 or more is taken in dp. A negative value means the size is
        // derived from the screen width.
        val primaryWidth = e.m(primaryView, -1.0f, "width")
        val primaryHeight = e.m(primaryView, -1.0f, "height")
        var primaryWidthRatio = e.m(primaryView, 1.0f, "widthRatio")
        // A ratio outside (0, 1] is reset to 1.
        if (primaryWidthRatio > 1.0f || primaryWidthRatio <= 0.0f) {
            primaryWidthRatio = 1.0f
        }
        var primaryWidthOffset = e.m(primaryView, 0.0f, "widthOffset")
        // An offset outside [0, 50) is reset to 0.
        if (primaryWidthOffset < 0.0f || primaryWidthOffset >= 50.0f) {
            primaryWidthOffset = 0.0f
        }
        var primaryHeightRatio = e.m(primaryView, 1.9f, "heightRatio")
        // A ratio outside (0.2, 5) falls back to 1.9.
        if (primaryHeightRatio >= 5.0f || primaryHeightRatio <= 0.2f) {
            primaryHeightRatio = 1.9f
        }
        // Density is read once and kept in ScreenUtils. E.g. width 300 at density 3 gives 900 px.
        if (primaryWidth >= 0.0f) {
            if (ScreenUtils.density == null) {
                ScreenUtils.density = AdsRuntime.context().resources.displayMetrics.density
            }
            vendor.primaryWidth = (ScreenUtils.density!! * primaryWidth).toInt()
        } else {
            // The result is the screen width scaled by the ratio, minus twice the converted
            // offset. E.g. ratio 0.9 on a 1080 px screen gives 972 before the offset is
            // subtracted.
            vendor.primaryWidth = (primaryWidthRatio * ScreenUtils.screenWidth()
                    - ScreenUtils.dp2px(primaryWidthOffset) * 2.0f).toInt()
        }
        if (primaryHeight >= 0.0f) {
            if (ScreenUtils.density == null) {
                ScreenUtils.density = AdsRuntime.context().resources.displayMetrics.density
            }
            vendor.primaryHeight = (ScreenUtils.density!! * primaryHeight).toInt()
        } else {
            // The height is derived from the pixel width, e.g. 1080 / 1.9 ≈ 568.4, truncated to
            // 568.
            vendor.primaryHeight = (vendor.primaryWidth / primaryHeightRatio).toInt()
        }

        // 开屏区域尺寸
        val splashAreaSize = e.o(rawVendor, "aditem_config", "adapter_params", "splashAreaSize")
        val splashWidthRatio = e.m(splashAreaSize, 1.0f, "widthRatio")
        e.m(splashAreaSize, 1.0f, "heightRatio")
        val splashWidthOffset = e.m(splashAreaSize, 0.0f, "widthOffset")
        val splashHeightOffset = e.m(splashAreaSize, 40.0f, "heightOffset")
        // Unlike the primary view, the splash ratio and offset are not range-checked.
        vendor.splashWidth = (ScreenUtils.screenWidth() * splashWidthRatio
                - ScreenUtils.dp2px(splashWidthOffset) * 2.0f).toInt()
        if (ScreenUtils.screenHeight == null) {
            ScreenUtils.screenHeight = AdsRuntime.context().resources.displayMetrics.heightPixels
        }
        ScreenUtils.screenHeight!!
        ScreenUtils.dp2px(splashHeightOffset)
        // A non-positive result falls back to 1080.
        if (vendor.splashWidth <= 0) {
            vendor.splashWidth = 1080
        }

        // 广告区域尺寸
        val areaSize = e.o(rawVendor, "aditem_config", "adapter_params", "areaSize")
        val areaWidth = e.m(areaSize, -1.0f, "width")
        val areaHeight = e.m(areaSize, -1.0f, "height")
        var areaWidthRatio = e.m(areaSize, 1.0f, "widthRatio")
        if (areaWidthRatio > 1.0f || areaWidthRatio <= 0.0f) {
            areaWidthRatio = 1.0f
        }
        var areaWidthOffset = e.m(areaSize, 0.0f, "widthOffset")
        if (areaWidthOffset < 0.0f || areaWidthOffset >= 50.0f) {
            areaWidthOffset = 0.0f
        }
        var areaHeightRatio = 1.9f
        val rawAreaHeightRatio = e.m(areaSize, 1.9f, "heightRatio")
        // The area height ratio accepts the wider range (0.2, 10), otherwise it stays 1.9.
        if (!(rawAreaHeightRatio >= 10.0f) && !(rawAreaHeightRatio <= 0.2f)) {
            areaHeightRatio = rawAreaHeightRatio
        }
        val rawAreaHeightOffset = e.m(areaSize, 0.0f, "heightOffset")
        // An offset outside [0, 300) becomes 0.
        val areaHeightOffset = if (!(rawAreaHeightOffset < 0.0f) && !(rawAreaHeightOffset >= 300.0f)) rawAreaHeightOffset else 0.0f
        // Area sizes stay as floats in dp. An explicit width is kept as given, not multiplied by
        // density as the primary view is.
        if (areaWidth >= 0.0f) {
            vendor.areaWidth = areaWidth
        } else {
            val screenWidth = ScreenUtils.screenWidth().toFloat()
            if (ScreenUtils.density == null) {
                ScreenUtils.density = AdsRuntime.context().resources.displayMetrics.density
            }
            // E.g. 1080 px / density 3 = 360 dp, times ratio 1, minus 2 × 8 offset = 344.
            vendor.areaWidth = screenWidth / ScreenUtils.density!! * areaWidthRatio - areaWidthOffset * 2.0f
        }
        if (areaHeight >= 0.0f) {
            vendor.areaHeight = areaHeight
        } else {
            // E.g. 344 / 1.9 − 2 × 0 ≈ 181.05.
            vendor.areaHeight = vendor.areaWidth / areaHeightRatio - areaHeightOffset * 2.0f
        }

        val adapterParams = e.o(rawVendor, "aditem_config", "adapter_params")
        e.p(adapterParams, "", "networkRequest", "appid")
        e.p(adapterParams, "", "networkRequest", "slotid")
        e.p(adapterParams, "", "backgroundColor")
        e.p(adapterParams, "", "custom_rendering", "titleColor")
        e.p(adapterParams, "", "custom_rendering", "brandFontColor")
        e.l(adapterParams, false, "isMute")
        e.p(adapterParams, "", "rewardInfo", "rewardName")
        e.n(adapterParams, 0, "rewardInfo", "rewardAmount")

        // 可点击的视图
        val clickableViews = e.o(rawVendor, "aditem_config", "custom_params", "clickableViews")
        // Only "all" defaults to false. Every per-element flag defaults to true.
        vendor.clickableAll = e.l(clickableViews, false, "all")
        vendor.clickableTitle = e.l(clickableViews, true, "title")
        e.l(clickableViews, true, "subtitle")
        vendor.clickableBody = e.l(clickableViews, true, "body")
        vendor.clickableIcon = e.l(clickableViews, true, "icon")
        vendor.clickableImage = e.l(clickableViews, true, "image")
        vendor.clickableCallToAction = e.l(clickableViews, true, "callToAction")

        val customParams = e.o(rawVendor, "aditem_config", "custom_params")
        e.n(customParams, 1, "countPerLoad")
        e.n(customParams, 1, "loadCount")
        e.n(customParams, 1, "networkType")
        // Defaults to 3000 ms and is clamped to [500, 60000], e.g. 200 becomes 500.
        vendor.loadTimeout = e.n(customParams, 3000, "loadTimeout")
        if (vendor.loadTimeout < 500) {
            vendor.loadTimeout = 500
        }
        if (vendor.loadTimeout > 60000) {
            vendor.loadTimeout = 60000
        }
        // Defaults to 1800 seconds.
        vendor.expiredTimeSecond = e.n(rawVendor, 1800, "aditem_config", "expiredTimeSecond")
        // A value of 0 or less means no cap, because loadVendor only enforces caps of 1 or more.
        vendor.countDaily = e.n(rawVendor, 0, "request_config", "countDaily")
        vendor.countHourly = e.n(rawVendor, 0, "request_config", "countHourly")
        vendor.intervalSecond = e.n(rawVendor, 0, "request_config", "intervalSecond")
        // loadVendor applies this only when it lies in (0, 1]. Other values never block a request.
        vendor.requestRatio = e.m(rawVendor, 1.0f, "request_config", "requestRatio")
        return vendor
    }

    /**
     * Returns false if the connectivity service throws SecurityException, or if there is no active
     * network or it is not connected.
     */
    private fun isNetworkConnected(): Boolean {
        val context = AdsRuntime.context()
        val manager: ConnectivityManager
        try {
            manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } catch (ignored: SecurityException) {
            return false
        }
        val info: NetworkInfo? = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Entered first from load with index 0, and later from loadVendor when a group is exhausted
     * with nothing running.
     */
    fun loadGroup(groupIndex: Int, loadFor: Int, groups: List<PlacementStrategy.AdGroup>) {
        // The last adapter of a group to finish re-enters through its callback and loadVendor,
        // which then advances the group.
        if (runningAdapters.isNotEmpty()) {
            return
        }

        // Skips already-entered groups by recursing to the next index.
        if (triedGroups.contains(groupIndex)) {
            //当前策略组已经在之前的操作中尝试过,直接进行下一个group的尝试
            loadGroup(groupIndex + 1, loadFor, groups)
            return
        }
        // The index is marked before the cancel and bounds checks, so each index is reported at
        // most once.
        triedGroups += groupIndex

        if (canceled) {
            listener?.onError(AdError(13003, "has canceled"))
            return
        }

        // Past the last group, the error is "no ad", which uses the same code 13003 as cancel.
        if (groupIndex >= groups.size) {
            //全部策略组加载完
            listener?.onError(AdError(13003, "no ad"))
            return
        }

        // The first group starts without a network check. Later groups stop with 18001 when
        // offline.
        if (groupIndex >= 1) {
            //非第一次加载,根据网络来决定是否继续
            if (!isNetworkConnected()) {
                listener?.onError(AdError(18001, "network_error"))
                return
            }
        }

        val group = groups[groupIndex]
        var parallelCount = group.parallelCount
        if (parallelCount <= 0) {
            parallelCount = 1
        }
        // An empty group is passed over to the next one.
        if (group.vendors.isEmpty()) {
            loadGroup(groupIndex + 1, loadFor, groups)
            return
        }

        // Cleared here so vendor indices from the previous group do not block this one.
        triedVendors.clear()
        // E.g. parallelCount 3 with 2 vendors starts 2 slots.
        val loadVendorSize = min(parallelCount, group.vendors.size)

        // Slot i starts at vendor i, but a skipped vendor chains to the next index. E.g. with
        // vendors A, B, C and 2 slots, if A is skipped slot 0 takes B, and slot 1 finds index 1
        // already tried and takes C.
        for (i in 0 until loadVendorSize) {
            //开始尝试
            loadVendor(groups, groupIndex, i, i, loadFor)

            // 要请求多个时，判断一下当前网络是否可用
            if (i >= 1) {
                //非第一次加载,根据网络来决定是否继续
                if (!isNetworkConnected()) {
                    // Stops starting further slots once the network is lost. Slots already started
                    // keep running.
                    return
                }
            }
        }
    }

    /**
     * Tries vendor vendorIndex of the group, moving to later indices until one adapter is started
     * or the group is exhausted.
     */
    fun loadVendor(groups: List<PlacementStrategy.AdGroup>, groupIndex: Int, adIndex: Int, vendorIndex: Int, loadFor: Int) {
        // With cancel set and nothing running, it moves to the next group, where loadGroup reports
        // 13003 "has canceled".
        if (canceled && runningAdapters.isEmpty()) {
            //已取消,并且所有请求已结束
            loadGroup(groupIndex + 1, loadFor, groups)
            return
        }

        // Already-tried indices are passed over, which lets parallel slots avoid taking the same
        // vendor.
        if (triedVendors.contains(vendorIndex)) {
            //当前广告源配置已经在之前的操作中尝试过,直接尝试下一个广告源
            loadVendor(groups, groupIndex, adIndex, vendorIndex+1, loadFor)
            return
        }
        triedVendors += vendorIndex

        val vendors = groups[groupIndex].vendors
        // Past the end of the group, the next group starts only when no adapter is running.
        // Otherwise the last adapter's failure callback returns here and advances it.
        if (vendorIndex >= vendors.size) {
            //当前已经完成本组所有的请求
            if (runningAdapters.isEmpty()) {
                loadGroup(groupIndex + 1, loadFor, groups)
            }
            return
        }

        // Only vendors after index 0 need a network check. When offline, the group ends once
        // nothing is running.
        if (vendorIndex >= 1) {
            //非第一次加载,根据网络来决定是否继续
            if (!isNetworkConnected()) {
                if (runningAdapters.isEmpty()) {
                    loadGroup(groupIndex + 1, loadFor, groups)
                }
                return
            }
        }

        val vendor = vendors[vendorIndex]

        // 根据vendor名称选择适配器实现和广告格式
        val adapterClassName = when (vendor.vendorName) {
            "toponbanner" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
            "toponnative" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
            "maxinterstitial" -> "com.oh.ad.maxadapter.OhMaxAdapter"
            "toponreward" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
            "toponsplash" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
            "maxbanner" -> "com.oh.ad.maxadapter.OhMaxAdapter"
            "maxnative" -> "com.oh.ad.maxadapter.OhMaxAdapter"
            "maxreward" -> "com.oh.ad.maxadapter.OhMaxAdapter"
            "maxsplash" -> "com.oh.ad.maxadapter.OhMaxAdapter"
            "toponinterstitial" -> "com.oh.ad.toponadapter.OhTopOnAdapter"
            else -> null
        }
        val adFormat = when (vendor.vendorName) {
            "toponbanner" -> AdFormat.EXPRESS
            "toponnative" -> AdFormat.NATIVE
            "maxinterstitial" -> AdFormat.INTERSTITIAL
            "toponreward" -> AdFormat.REWARD
            "toponsplash" -> AdFormat.SPLASH
            "maxbanner" -> AdFormat.EXPRESS
            "maxnative" -> AdFormat.NATIVE
            "maxreward" -> AdFormat.REWARD
            "maxsplash" -> AdFormat.SPLASH
            "toponinterstitial" -> AdFormat.INTERSTITIAL
            else -> null
        }
        val adapter: AdAdapter
        // Any Throwable from the reflective createInstance call, or a non-AdAdapter result, falls
        // back to FallbackAdapter. An unknown vendor name throws only in debug builds.
        if (adapterClassName != null && adFormat != null) {
            var instance: Any? = null
            try {
                instance = Class.forName(adapterClassName)
                    .getMethod("createInstance", AdFormat::class.java, VendorConfig::class.java)
                    .invoke(null, adFormat, vendor)
            } catch (ignored: Throwable) {
            }
            adapter = if (instance is AdAdapter) instance else FallbackAdapter(vendor)
        } else {
            if (SdkUtils.isDebug()) {
                throw RuntimeException("not found adapter impl, vendor = " + vendor.vendorName)
            }
            adapter = FallbackAdapter(vendor)
        }

        //请求控制：请求比例、请求间隔和每日/每小时请求次数
        var shouldRequest = false
        // Runs exactly once. Each break settles shouldRequest without nested ifs.
        do {
            if (!vendor.enabled) {
                shouldRequest = false
                break
            }
            // E.g. ratio 0.3 with a random draw of 0.5 gives 0.3 < 0.5, so the vendor is skipped.
            // About 30% of attempts go through.
            if (vendor.requestRatio > 0.0f && vendor.requestRatio <= 1.0f && (vendor.requestRatio < Random.nextFloat())) {
                shouldRequest = false
                break
            }
            // With neither cap set, the request log is neither read nor written.
            if (vendor.countDaily <= 0 && vendor.countHourly <= 0) {
                shouldRequest = true
                break
            }

            // Counters are keyed by adId, so items that share an ad id also share limits.
            val requestLog = com.airbnb.lottie.model.content.a_2("ohads_request_log")
            val preTime = requestLog.b("REQUEST_TIME_" + vendor.adId)
            val curTime = System.currentTimeMillis()

            // 判断是否是同一天
            val preTimeCalendar = Calendar.getInstance()
            preTimeCalendar.timeInMillis = preTime
            val curTimeCalendar = Calendar.getInstance()
            curTimeCalendar.timeInMillis = curTime
            val isSameDay = (preTimeCalendar.get(Calendar.YEAR) == curTimeCalendar.get(Calendar.YEAR)) &&
                    (preTimeCalendar.get(Calendar.MONTH) == curTimeCalendar.get(Calendar.MONTH)) &&
                    (preTimeCalendar.get(Calendar.DAY_OF_MONTH) == curTimeCalendar.get(Calendar.DAY_OF_MONTH))
            // The first request of a day resets both counters to 1 and is allowed without checking
            // the interval.
            if (!isSameDay) {
                //新的一天，直接更新时间和请求统计
                requestLog.d("REQUEST_TIME_" + vendor.adId, curTime)
                requestLog.c("REQUEST_COUNT_DAILY_" + vendor.adId, 1)
                requestLog.c("REQUEST_COUNT_HOURLY_" + vendor.adId, 1)
                shouldRequest = true
                break
            }

            val intervalSecond = vendor.intervalSecond
            // E.g. interval 60 s with the last request 45 s ago gives 45000 < 60000, so the vendor
            // is skipped.
            if (intervalSecond > 0 && (curTime - preTime < intervalSecond * 1000)) {
                //请求间隔限制,如果 < 间隔毫秒，不能请求
                shouldRequest = false
                break
            }
            // 如果<= 0，表示不限制
            val requestCountDaily = requestLog.a("REQUEST_COUNT_DAILY_" + vendor.adId)
            // E.g. a cap of 5 with count 5 skips the vendor. A cap of 0 gives an empty range and
            // no limit.
            if (vendor.countDaily in 1..requestCountDaily) {
                //日最大请求次数
                shouldRequest = false
                break
            }
            // The hourly count starts again when the last recorded request was in another hour.
            val requestCountHourly = if (preTimeCalendar.get(Calendar.HOUR_OF_DAY) == curTimeCalendar.get(Calendar.HOUR_OF_DAY)) requestLog.a("REQUEST_COUNT_HOURLY_" + vendor.adId) else 0
            if (vendor.countHourly in 1..requestCountHourly) {
                //时最大请求次数
                shouldRequest = false
                break
            }

            // Counters are updated before the load starts, so they count attempts, not filled ads.
            requestLog.d("REQUEST_TIME_" + vendor.adId, curTime)
            requestLog.c("REQUEST_COUNT_DAILY_" + vendor.adId, requestCountDaily + 1)
            requestLog.c("REQUEST_COUNT_HOURLY_" + vendor.adId, requestCountHourly + 1)

            shouldRequest = true

            break
        } while (true)
        // Skipped vendors are tracked as requested and then as result 4 with 0 ms elapsed, before
        // moving to the next index.
        if (!shouldRequest) {
            //该vendor跳过
            SdkUtils.trackAdapterRequest(adapter, groupIndex, adIndex)
            SdkUtils.trackAdapterResult(adapter, groupIndex, adIndex, 4, 0L)
            loadVendor(groups, groupIndex, adIndex, vendorIndex+1, loadFor)
            return
        }

        val context = this.context
        // Without a context the vendor is passed over and nothing is tracked.
        if (context == null) {
            loadVendor(groups, groupIndex, adIndex, vendorIndex+1, loadFor)
            return
        }

        // Added before doLoad, so the callback's remove finds it and loadGroup stays blocked
        // meanwhile.
        runningAdapters.add(adapter)

        // On success it cancels the other loading adapters and reports the ads. On an empty or
        // null result it moves to the next vendor index, which keeps the slot busy.
        adapter.callback = { finishedAdapter, ad, _ ->
            runningAdapters.remove(finishedAdapter)
            if (ad != null && ad.isNotEmpty()) {
                //竞价成功后，如果还有在请求中的ad，那么这些ad的请求会被取消并上报
                if (runningAdapters.isNotEmpty()) {
                    // Iterates over a copy of the list and then clears the original.
                    for (runningAdapter in ArrayList(runningAdapters)) {
                        // 1: 加载中，3: 已取消
                        if (runningAdapter.status != 1) continue
                        runningAdapter.status = 3
                        SdkUtils.trackAdapterResult(runningAdapter, runningAdapter.groupIndex, runningAdapter.adIndex, 2, runningAdapter.elapsed())
                        // Removes the pending timeout posted below, so it cannot act on a
                        // cancelled adapter.
                        runningAdapter.handler.removeCallbacksAndMessages(null)
                        runningAdapter.callback = null
                        runningAdapter.release()
                    }
                    runningAdapters.clear()
                }

                listener?.onSuccess(ad)
                listener?.onError(null)
            } else {
                loadVendor(groups, groupIndex, adIndex, vendorIndex+1, loadFor)
            }
        }

        // 0: 未开始加载，开始加载并设置超时检查
        if (adapter.status == 0) {
            // Status 1 is what the success path looks for when it cancels the other running
            // adapters.
            adapter.status = 1
            adapter.loadStartTime = System.currentTimeMillis()
            adapter.groupIndex = groupIndex
            adapter.adIndex = adIndex
            SdkUtils.trackAdapterRequest(adapter, groupIndex, adIndex)
            adapter.doLoad(context, parent)
            val delayForVendor = adapter.vendorConfig.loadTimeout
            // Timeouts below 500 use 3000 ms. Config built by createVendorConfig is already
            // clamped to at least 500, so e.g. 2000 stays 2000 ms.
            adapter.handler.postDelayed(n6(adapter, 5), if (delayForVendor >= 500) delayForVendor.toLong() else 3000L)
        }
    }
}
