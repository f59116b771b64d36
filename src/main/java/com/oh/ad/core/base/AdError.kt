/*
 * A numeric code and a message, passed to adapter and listener callbacks.
 */
package com.oh.ad.core.base

class AdError(val code: Int, val message: String)
