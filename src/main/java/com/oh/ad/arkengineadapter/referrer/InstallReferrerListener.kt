/*
 * Receives the Play Install Referrer connection result and moves its handling onto ThreadUtils
 * through InstallReferrerTask, passing the response code, client and AdjustInitAction. Disconnects
 * are ignored, and no reconnect happens here.
 */
package com.oh.ad.arkengineadapter.referrer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.oh.ad.arkengineadapter.core.AdjustInitAction
import com.oh.ad.core.utils.ThreadUtils

class InstallReferrerListener(
    private val client: InstallReferrerClient,
    private val callback: AdjustInitAction
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        ThreadUtils.post(InstallReferrerTask(responseCode, client, callback))
    }

    override fun onInstallReferrerServiceDisconnected() {}
}
