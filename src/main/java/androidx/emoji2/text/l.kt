package androidx.emoji2.text

import androidx.constraintlayout.core.widgets.i
import com.adjust.sdk.Adjust

/**
 * Checks the attribution that Adjust holds once it has had time to start. mode does not change
 * behaviour, as in AttributionListener.
 */
class l(private val callback: (Boolean) -> Unit, private val mode: Int) : Runnable {
    override fun run() {
        val attribution = Adjust.getAttribution() ?: return
        i.o(attribution, false, callback)
    }
}
