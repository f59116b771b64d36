package common.app.ads.support

import com.android.installreferrer.api.InstallReferrerClient
import com.oh.bb.mmkv.MmkvStore
import java.util.Locale

object SdkUtils {
    /** Set once the install referrer has decided the channel, or the retries gave up. */
    var referrerHandled = false

    /** True for a debuggable app, which reports to Adjust's sandbox. */
    fun isSandbox(): Boolean = com.oh.ad.common.SdkUtils.isDebug()

    /**
     * On OK, stores the referrer and, unless the channel is decided already, decides it: organic
     * when the referrer says so. Other codes leave the decision to ReferrerRetryTask.
     */
    fun handleReferrer(responseCode: Int, client: InstallReferrerClient, callback: (Boolean) -> Unit) {
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) return
        val referrer = client.installReferrer.installReferrer ?: ""
        MmkvStore.StoreRegistry.get("ohads_arkengine_data").mmkv.edit()
            .putString("INSTALL_REFERRER", referrer).apply()
        if (!referrerHandled) {
            referrerHandled = true
            callback(referrer.lowercase(Locale.ROOT).contains("organic"))
        }
    }
}
