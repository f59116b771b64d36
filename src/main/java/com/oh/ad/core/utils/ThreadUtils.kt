package com.oh.ad.core.utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    /** Runs the task on the main looper. */
    fun post(task: () -> Unit) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
