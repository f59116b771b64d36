package common.app.ads.support

import android.os.Handler
import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import com.oh.ad.arkengineadapter.core.AdjustInitAction
import com.oh.ad.arkengineadapter.referrer.InstallReferrerListener
import com.oh.ad.core.AdsRuntime

/**
 * Connects the install referrer client again every 3000 ms while retries are left; when none are
 * left and no referrer has come, decides non-organic, so that Adjust decides.
 */
class ReferrerRetryTask(private val action: AdjustInitAction, private val retries: Int) : Runnable {
    override fun run() {
        if (SdkUtils.referrerHandled) return
        if (retries <= 0) {
            SdkUtils.referrerHandled = true
            action(false)
            return
        }
        try {
            val client = InstallReferrerClient.newBuilder(AdsRuntime.context()).build()
            client.startConnection(InstallReferrerListener(client, action))
        } catch (ignored: Throwable) {}
        Handler(Looper.getMainLooper()).postDelayed(ReferrerRetryTask(action, retries - 1), 3000L)
    }
}
