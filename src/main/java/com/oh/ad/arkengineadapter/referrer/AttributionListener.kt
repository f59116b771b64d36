/*
 * Routes one callback from two sources. Observed values go straight to it. A non-null Adjust
 * attribution is handed to AttributionTask on ThreadUtils, with the callback cast to accept a
 * Boolean. Null attributions are dropped.
 */
package com.oh.ad.arkengineadapter.referrer

import androidx.lifecycle.Observer
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.OnAttributionChangedListener
import com.oh.ad.core.utils.ThreadUtils

/**
 * mode does not change behaviour: the value is forwarded to callback unchanged.
 */
class AttributionListener<T>(private val callback: (T) -> Unit, private val mode: Int) :
    OnAttributionChangedListener, Observer<T> {

    override fun onChanged(value: T) {
        callback(value)
    }

    override fun onAttributionChanged(attribution: AdjustAttribution?) {
        if (attribution != null) {
            @Suppress("UNCHECKED_CAST")
            ThreadUtils.post(AttributionTask(attribution, callback as (Boolean) -> Unit))
        }
    }
}
