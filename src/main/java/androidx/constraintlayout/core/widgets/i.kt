package androidx.constraintlayout.core.widgets

import com.adjust.sdk.AdjustAttribution
import com.oh.bb.mmkv.MmkvStore
import org.json.JSONObject
import java.util.Locale

object i {
    /** The once-only guard of OhArkAdapter.initializeSDK. */
    var h_3 = false

    /** The last channel decision; null before the first. */
    var i_3: Boolean? = null

    /**
     * Stores the attribution as JSON when save is true, then decides: organic when its network is
     * empty or contains "organic".
     */
    fun o(attribution: AdjustAttribution, save: Boolean, callback: (Boolean) -> Unit) {
        if (save) {
            val json = JSONObject()
                .put("tracker_token", attribution.trackerToken)
                .put("tracker_name", attribution.trackerName)
                .put("network", attribution.network)
                .put("campaign", attribution.campaign)
                .put("adgroup", attribution.adgroup)
                .put("creative", attribution.creative)
                .put("click_label", attribution.clickLabel)
                .put("adid", attribution.adid)
            MmkvStore.StoreRegistry.get("ohads_arkengine_data").mmkv.edit()
                .putString("ADJUST_ATTRIBUTE", json.toString()).apply()
        }
        val network = attribution.network ?: ""
        callback(network.isEmpty() || network.lowercase(Locale.ROOT).contains("organic"))
    }
}
