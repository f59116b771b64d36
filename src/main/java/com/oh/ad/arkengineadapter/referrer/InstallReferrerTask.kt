/*
 * Runs off the listener callback and passes the referrer response code, client and callback to
 * SdkUtils.handleReferrer.
 */
package com.oh.ad.arkengineadapter.referrer

import common.app.ads.support.SdkUtils
import com.android.installreferrer.api.InstallReferrerClient

class InstallReferrerTask(
    private val responseCode: Int,
    private val client: InstallReferrerClient,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            SdkUtils.handleReferrer(responseCode, client, callback)
            // endConnection runs only after handleReferrer returns normally. A throw from either
            // call is swallowed.
            client.endConnection()
        } catch (ignored: Throwable) {}
    }
}
