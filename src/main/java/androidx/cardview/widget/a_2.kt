package androidx.cardview.widget

import android.app.Application
import com.adjust.sdk.AdjustAttribution
import org.json.JSONObject

object a_2 {
    /** Receives the SDK's events, as name and value pairs. */
    interface EventTracker {
        fun track(event: String, vararg params: Any?)
    }

    /** The event tracker, set by the app. */
    var g_3: EventTracker? = null

    /** This process's name. */
    fun J(): String = Application.getProcessName()

    /** Parses the attribution that i.o stored as JSON. */
    fun N(json: String): AdjustAttribution {
        val jsonObject = JSONObject(json)
        return AdjustAttribution.fromJson(jsonObject, jsonObject.optString("adid"), "")
    }
}
