/*
 * Acts as a callable that receives the organic flag from the referrer step and drives channel
 * setup and Adjust. It builds a ChannelInitAction with that flag and decides at once from a cached
 * Adjust attribution when one exists. It then reads the Adjust app token from the adapter config.
 * With no token, the channel is initialized as organic. With a token, Adjust starts with a
 * listener that feeds the same ChannelInitAction, and a fallback task is posted five seconds
 * later.
 */
package com.oh.ad.arkengineadapter.core

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.cardview.widget.a_2
import androidx.collection.e
import androidx.emoji2.text.l
import common.app.ads.support.SdkUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.oh.ad.arkengineadapter.referrer.ActivityTracker
import com.oh.ad.arkengineadapter.referrer.AttributionListener
import com.oh.ad.core.config.ConfigReader
import com.oh.bb.mmkv.MmkvStore
import java.util.Locale

class AdjustInitAction(private val application: Application) : (Boolean) -> Unit {
    override fun invoke(isOrganic: Boolean) {
        val channelInit = ChannelInitAction(application, isOrganic)

        try {
            val cached = MmkvStore.StoreRegistry.get("ohads_arkengine_data").getString("ADJUST_ATTRIBUTE")
            // Decide from the cached Adjust attribution
            if (cached.isNotEmpty() && cached != "{}") {
                val network: String = a_2.N(cached).network
                // An empty network counts as organic, as does any network containing "organic" in
                // any case: "Organic" gives true, "Facebook Installs" gives false.
                val isOrg = network.isEmpty() || network.lowercase(Locale.ROOT).contains("organic")
                channelInit(isOrg)
            }
        } catch (ignored: Throwable) {}

        val cfg = ConfigReader.read(
            "data", "adapter_config", "adjust_adapter"
        )
        val token = e.p(cfg, "", "appToken") ?: ""

        // Without a token Adjust is never started and the delayed fallback is not posted.
        if (token.isEmpty()) {
            channelInit(true)
            return
        }

        try {
            val env = if (SdkUtils.isSandbox()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
            val adjustConfig = AdjustConfig(application, token, env)
            
            adjustConfig.setOnAttributionChangedListener(AttributionListener(channelInit, 0))
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
            adjustConfig.setProcessName(a_2.J())
            Adjust.onCreate(adjustConfig)
            application.registerActivityLifecycleCallbacks(ActivityTracker())
        } catch (ignored: Throwable) {}

        Handler(Looper.getMainLooper()).postDelayed(
            l(channelInit, 7),
            5000L
        )
    }
}
