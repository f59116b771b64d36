/*
 * Wraps the stored Adjust attribution and callback so they are passed, with a true flag, to i.o
 * when run.
 */
package com.oh.ad.arkengineadapter.referrer

import androidx.constraintlayout.core.widgets.i
import com.adjust.sdk.AdjustAttribution

class AttributionTask(private val attribution: AdjustAttribution, private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        i.o(attribution, true, callback)
    }
}
