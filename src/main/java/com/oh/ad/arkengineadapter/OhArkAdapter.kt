/*
 * Provides static entry points that start the ArkEngine ad adapter and read values persisted in
 * the "ohads_arkengine_data" MMKV store. initializeSDK first marks the engine as enabled. It then
 * works out whether the install is organic: a stored install referrer decides this at once.
 * Otherwise it connects the Play Install Referrer client and posts a retry task for three seconds
 * later. Each of these paths ends by calling the same AdjustInitAction with an organic flag. The
 * getters return the stored Adjust attribution, the referrer and the GAID, and the GAID is cached
 * in memory once it has been loaded.
 */
package com.oh.ad.arkengineadapter

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.cardview.widget.a_2
import androidx.collection.e
import androidx.constraintlayout.core.widgets.i
import common.app.ads.support.ReferrerRetryTask
import common.app.ads.support.SdkUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.oh.ad.arkengineadapter.core.AdjustInitAction
import com.oh.ad.arkengineadapter.referrer.InstallReferrerListener
import com.oh.ad.core.AdsRuntime
import com.oh.bb.mmkv.MmkvStore
import java.util.Locale

object OhArkAdapter {

    @JvmStatic
    fun getVersion(): String = "develop-gp:10.2.6.7"

    @JvmStatic
    fun getSHA1(): String {
        return "6b8954954af8ea62149036d8f74a467769c85715"
    }

    @JvmStatic
    fun preInitSDK(application: Application) {}

    @JvmStatic
    fun initializeSDK(application: Application) {
        // These assignments run on every call, before the once-only guard, so the runtime has the
        // engine enabled and the application set even when initialization is skipped.
        AdsRuntime.sdkEnabled["ArkEngine"] = true
        AdsRuntime.application = application
        
        // Only initialize once, and only in the main process
        if (i.h_3 || application.packageName != a_2.J()) return
        i.h_3 = true
        
        val channelDecisionAction = AdjustInitAction(application)
        
        try {
            val referrerFromMmkv = MmkvStore.StoreRegistry.get("ohads_arkengine_data").getString("INSTALL_REFERRER")
            // An empty value or the literal "{}" counts as no stored referrer. Any other value is
            // searched case-insensitively, so "utm_medium=Organic" gives true.
            if (referrerFromMmkv.isNotEmpty() && referrerFromMmkv != "{}") {
                val detectOrganic = referrerFromMmkv.lowercase(Locale.ROOT).contains("organic")
                if (!SdkUtils.referrerHandled) {
                    SdkUtils.referrerHandled = true
                    channelDecisionAction(detectOrganic)
                }
                // The method returns whether or not the handled flag was already set, so a stored
                // referrer always skips the client connection and the retry.
                return
            }
        } catch (ignored: Throwable) {}

        try {
            val referrerClient = InstallReferrerClient.newBuilder(application).build()
            referrerClient.startConnection(InstallReferrerListener(referrerClient, channelDecisionAction))
        } catch (ignored: Throwable) {}

        // This is posted even if building or connecting the client threw. It runs on the main
        // thread three seconds later.
        Handler(Looper.getMainLooper()).postDelayed(
            ReferrerRetryTask(channelDecisionAction, 3),
            3000L
        )
    }

    @JvmStatic
    fun getAdjustAttribute(): String {
        return MmkvStore.StoreRegistry.get("ohads_arkengine_data").getString("ADJUST_ATTRIBUTE")
    }

    @JvmStatic
    fun getInstallReferrer(): String {
        return MmkvStore.StoreRegistry.get("ohads_arkengine_data").getString("INSTALL_REFERRER")
    }

    @JvmStatic
    fun getGaid(): String {
        // Fill the in-memory cache from storage when it is still empty
        if (e.g == null) {
            val stored = MmkvStore.StoreRegistry.get("ohads_arkengine_data").getString("GAID")
            if (stored.isNotEmpty()) {
                e.g = stored
            }
        }
        // An empty stored value leaves the cache null, so storage is read again on the next call,
        // and "" is returned.
        return e.g ?: ""
    }
}
