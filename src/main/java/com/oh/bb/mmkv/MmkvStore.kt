package com.oh.bb.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.oh.ad.core.AdsRuntime

/**
 * Named key-value stores. Each is backed by the app's SharedPreferences of that name: MMKV's own
 * package needs native code that the JVM can't load.
 */
object MmkvStore {

    val context: Context
        get() = AdsRuntime.context()

    class Store(val mmkv: SharedPreferences) {
        /** The string under key, or "" when absent. */
        fun getString(key: String): String = mmkv.getString(key, null) ?: ""
    }

    object StoreRegistry {
        fun get(name: String): Store = Store(context.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
