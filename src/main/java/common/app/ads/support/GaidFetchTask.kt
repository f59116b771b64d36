package common.app.ads.support

import android.content.Context
import androidx.collection.e
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.oh.bb.mmkv.MmkvStore

/** Reads the advertising id, up to attempts tries, off the main thread. Failures are swallowed. */
class GaidFetchTask(private val context: Context, private val attempts: Int) : Runnable {
    override fun run() {
        repeat(attempts) {
            try {
                val gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                if (!gaid.isNullOrEmpty()) {
                    e.g = gaid
                    MmkvStore.StoreRegistry.get("ohads_arkengine_data").mmkv.edit().putString("GAID", gaid).apply()
                    return
                }
            } catch (ignored: Throwable) {}
        }
    }
}
