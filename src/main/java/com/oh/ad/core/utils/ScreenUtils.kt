/*
 * Reads display metrics through AdsRuntime's context, which must be set first.
 */
package com.oh.ad.core.utils

import com.oh.ad.core.AdsRuntime

object ScreenUtils {
    var density: Float? = null
    var screenHeight: Int? = null

    /** The screen width in pixels. */
    fun screenWidth(): Int = AdsRuntime.context().resources.displayMetrics.widthPixels

    fun dp2px(dp: Float): Float {
        // The density is read once and then reused. For example, 16 dp at density 2.75 gives 44
        // px.
        if (density == null) {
            density = AdsRuntime.context().resources.displayMetrics.density
        }
        return dp * density!!
    }
}
