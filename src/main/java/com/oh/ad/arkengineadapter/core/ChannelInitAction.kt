/*
 * Records the GooglePlay channel and enables it when either the constructor flag or the call
 * argument is true, and disables it otherwise. The guard field is compared with the new state, so
 * repeated calls with the same outcome post no extra CoreInitTask, while a change between enabled
 * and disabled posts one again. It also starts a GAID fetch while registration is pending.
 */
package com.oh.ad.arkengineadapter.core

import android.app.Application
import androidx.collection.e
import androidx.constraintlayout.core.widgets.i
import common.app.ads.support.GaidFetchTask
import com.oh.ad.core.CoreInitTask
import com.oh.ad.core.CoreState
import com.oh.ad.core.utils.ThreadUtils
import com.oh.bb.mmkv.MmkvStore

class ChannelInitAction(private val application: Application, private val enabled: Boolean) :
    (Boolean) -> Unit {
    override fun invoke(isOrganic: Boolean) {
        if (enabled || isOrganic) {
            CoreState.channel = "GooglePlay"
            CoreState.channelEnabled = true
            if (i.i_3 != true) {
                i.i_3 = true
                ThreadUtils.post(CoreInitTask(application))
            }
        } else {
            CoreState.channel = "GooglePlay"
            CoreState.channelEnabled = false
            if (i.i_3 != false) {
                i.i_3 = false
                ThreadUtils.post(CoreInitTask(application))
            }
        }
        val store = MmkvStore.StoreRegistry.get("ohads_arkengine_data")
        // A failed read counts as not registered.
        val hasRegister = try {
            store.mmkv.getBoolean("HAS_REGISTER", false)
        } catch (ignored: Throwable) {
            false
        }
        // Until HAS_REGISTER is stored, a GAID is fetched on a new thread whenever neither memory
        // nor storage holds one. The load step matches OhArkAdapter.getGaid.
        if (!hasRegister) {
            if (e.g == null) {
                val stored = MmkvStore.StoreRegistry.get("ohads_arkengine_data").getString("GAID")
                if (stored.isNotEmpty()) {
                    e.g = stored
                }
            }
            // No GAID known yet: fetch it in the background
            if (e.g.isNullOrEmpty()) {
                Thread(GaidFetchTask(application, 1)).start()
            }
        }
    }
}
