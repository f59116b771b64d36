package com.oh.ad.core

/** The channel decided at start-up, and whether ads are enabled for it. */
object CoreState {
    var channel: String = ""
    var channelEnabled: Boolean = false
}
