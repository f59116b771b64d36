/*
 * Lists the ad formats that adapter factories receive when they create an adapter.
 */
package com.oh.ad.core.base

enum class AdFormat {
    EXPRESS, NATIVE, INTERSTITIAL, REWARD, SPLASH
}
