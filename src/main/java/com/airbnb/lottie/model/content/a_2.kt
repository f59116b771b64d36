package com.airbnb.lottie.model.content

import com.oh.bb.mmkv.MmkvStore

/** The request log: counts and times kept in the named store, 0 when absent. */
class a_2(name: String) {
    private val store = MmkvStore.StoreRegistry.get(name).mmkv

    fun a(key: String): Int = store.getInt(key, 0)

    fun b(key: String): Long = store.getLong(key, 0L)

    fun c(key: String, value: Int) = store.edit().putInt(key, value).apply()

    fun d(key: String, value: Long) = store.edit().putLong(key, value).apply()
}
