/*
 * Holds the core's environment checks and builds the adapter request and result events. Both
 * events go to the tracker in a_2.g_3, and while that tracker is null neither is sent. Both share
 * one parameter list, so a result can be matched to its request by placement, vendor, ad id, group
 * and index.
 */
package com.oh.ad.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import androidx.cardview.widget.a_2
import com.oh.ad.core.AdsRuntime
import com.oh.ad.core.base.AdAdapter

object SdkUtils {
    /** "wifi", "mobile" or "none". */
    fun networkType(): String {
        // Reads the active network; when there is none, or it is not connected, the answer is
        // "none" before its type is looked at.
        val manager = AdsRuntime.context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            // Any other connected type, such as Ethernet, counts as mobile.
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }

    /** True for a debuggable app. */
    fun isDebug(): Boolean = AdsRuntime.context().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun trackAdapterRequest(adapter: AdAdapter, groupIndex: Int, adIndex: Int) {
        a_2.g_3?.track("inner_ad_adapter_request", *adapterParams(adapter, groupIndex, adIndex))
    }

    /** result: 1 filled, 2 canceled, 3 failed, 4 not requested, 5 timed out. */
    fun trackAdapterResult(adapter: AdAdapter, groupIndex: Int, adIndex: Int, result: Int, elapsed: Long) {
        a_2.g_3?.track("inner_ad_adapter_result", *adapterParams(adapter, groupIndex, adIndex),
            "result", result, "elapsed", elapsed)
    }

    /**
     * Flat, alternating key and value pairs, spread into track's varargs; the result event appends
     * its own pairs after these.
     */
    private fun adapterParams(adapter: AdAdapter, groupIndex: Int, adIndex: Int): Array<Any?> = arrayOf(
        "placement", adapter.vendorConfig.placement, "vendor", adapter.vendorConfig.vendorName,
        "ad_id", adapter.vendorConfig.adId, "group", groupIndex, "index", adIndex)
}
