package com.oh.ad.core

import android.app.Application
import android.content.Context
import androidx.collection.e
import com.oh.ad.core.config.ConfigReader

object AdsRuntime {
    /** The engines that have been set up, by name. */
    val sdkEnabled: MutableMap<String, Boolean> = HashMap()

    /** Handed over by OhArkAdapter.initializeSDK; the store, the config and LoadCenter use it. */
    var application: Application? = null

    fun context(): Context = application!!

    /** The core's version code (version 10.2.6.7). */
    fun sdkCode(): Int = 10020607

    /** The config's own version code. */
    fun cfgCode(): Int = e.n(ConfigReader.read(), 0, "cfg_code")
}
