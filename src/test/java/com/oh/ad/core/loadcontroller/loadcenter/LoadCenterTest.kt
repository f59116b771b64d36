package com.oh.ad.core.loadcontroller.loadcenter

import android.app.Application
import android.os.Looper
import androidx.cardview.widget.a_2
import com.oh.ad.core.AdsRuntime
import com.oh.ad.core.CoreInitTask
import com.oh.ad.core.base.AdError
import com.oh.ad.core.base.AdInfo
import com.oh.ad.core.config.ConfigReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoadCenterTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** What the listener heard: "success:<ad ids>" or "error:<code>". */
    private val heard = ArrayList<String>()

    /** Each tracked event as its name followed by its parameters. */
    private val events = ArrayList<List<Any?>>()

    @Before
    fun setUp() {
        AdsRuntime.application = app
        CoreInitTask(app)()
        // Stores each event as its name followed by its flat key and value pairs, the form that
        // results searches.
        a_2.g_3 = object : a_2.EventTracker {
            override fun track(event: String, vararg params: Any?) {
                events += listOf(event) + params
            }
        }
    }

    private fun load(placement: String, cancel: Boolean = false): LoadCenter {
        val center = LoadCenter(placement)
        // canceled is set before load, so a canceled center is already canceled when its load
        // starts.
        center.canceled = cancel
        center.listener = object : LoadCenter.LoadCallback {
            override fun onSuccess(ad: List<AdInfo>) {
                heard += "success:" + ad.joinToString { it.vendorConfig.adId }
            }

            override fun onError(error: AdError?) {
                heard += "error:" + error?.code
            }
        }
        center.load(app, 0, null)
        return center
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The results reported for ad id, in order. */
    private fun results(adId: String) =
        events.filter { it[0] == "inner_ad_adapter_result" && it.contains(adId) }.map { it[it.indexOf("result") + 1] }

    /** Adds a placement of one group to the config; each item is named by its ad id. */
    @Suppress("UNCHECKED_CAST")
    private fun addPlacement(name: String, parallelCount: Int, vararg items: Map<String, Any?>) {
        // This cast works because ConfigReader turns JSON objects into HashMaps.
        val placements = ConfigReader.read("data", "placement_config") as MutableMap<String, Any?>
        placements[name] = mapOf(
            "load_config" to mapOf("groups" to listOf(
                mapOf("parallelCount" to parallelCount, "aditem_list" to items.map { it["id"] }))),
            "aditems_info" to items.associateBy { it["id"] as String })
    }

    /**
     * Any extra top-level pairs, such as isEnable or request_config, sit beside vendor_name; the
     * id doubles as the ad id in adapter_params.
     */
    private fun item(id: String, vendorName: String = "toponnative", loadTimeout: Int = 3000, vararg extra: Pair<String, Any?>) =
        mapOf("id" to id, "vendor_name" to vendorName, *extra, "aditem_config" to mapOf(
            "adapter_params" to mapOf("id" to id), "custom_params" to mapOf("loadTimeout" to loadTimeout)))

    @Test
    fun placementFromTheConfigFills() {
        load("native_main")
        idle(1000)
        // After a fill, the listener also hears onError with a null error.
        assertEquals(listOf("success:your_topon_placement_id", "error:null"), heard)
        // Index 2 holds the value of the event's first pair, which is the placement.
        assertTrue(events.any { it[0] == "inner_ad_placement_request" && it[2] == "native_main" })
        assertEquals(listOf(1), results("your_topon_placement_id"))
    }

    @Test
    fun firstFillCancelsTheOtherSlot() {
        addPlacement("parallel", 2, item("p1"), item("p2", "maxnative"))
        load("parallel")
        idle(1000)
        assertEquals(listOf("success:p1", "error:null"), heard)
        assertEquals(listOf(2), results("p2"))
        // Five more seconds bring no late callback, because end drops any call once a load is no
        // longer running.
        idle(5000)
        assertEquals(2, heard.size)
    }

    @Test
    fun refusedVendorsAreReportedAndSkipped() {
        val today = System.currentTimeMillis()
        // At hour 0, one hour back would land on the previous day and reset the count by day as
        // well, so an hour is added instead; the time is still in a different hour.
        val otherHour = today + if (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) == 0) 3_600_000L else -3_600_000L
        app.getSharedPreferences("ohads_request_log", 0).edit()
            .putLong("REQUEST_TIME_capped", today).putInt("REQUEST_COUNT_DAILY_capped", 2)
            .putLong("REQUEST_TIME_lasthour", otherHour).putInt("REQUEST_COUNT_HOURLY_lasthour", 1)
            .putLong("REQUEST_TIME_yesterday", today - 86_400_000L).putInt("REQUEST_COUNT_DAILY_yesterday", 2)
            .apply()
        // On the first load, disabled and capped (2 of 2 today) are refused with result 4.
        // lasthour's count is from another hour and resets, so it fills.
        addPlacement("rules", 1,
            item("disabled", extra = arrayOf("isEnable" to false)),
            item("capped", extra = arrayOf("request_config" to mapOf("countDaily" to 2))),
            item("lasthour", extra = arrayOf("request_config" to mapOf("countHourly" to 1))),
            item("yesterday", extra = arrayOf("request_config" to mapOf("countDaily" to 2))))
        load("rules")
        idle(1000)
        assertEquals(listOf(4), results("disabled"))
        assertEquals(listOf(4), results("capped"))
        assertEquals(listOf("success:lasthour", "error:null"), heard)
        // A new hour resets the hourly count; within the hour it then holds.
        heard.clear()
        // Now lasthour has 1 request this hour against a limit of 1 and is refused. yesterday's
        // count from the day before resets, so it fills.
        load("rules")
        idle(1000)
        assertEquals(4, results("lasthour").last())
        assertEquals(listOf("success:yesterday", "error:null"), heard)
        // A new day resets the daily count, and the refused request used none of its quota.
        val log = com.airbnb.lottie.model.content.a_2("ohads_request_log")
        // One request since the reset, while capped keeps 2 because a refused request is not
        // counted.
        assertEquals(1, log.a("REQUEST_COUNT_DAILY_yesterday"))
        assertEquals(2, log.a("REQUEST_COUNT_DAILY_capped"))
    }

    @Test
    fun timedOutLoadMovesOnToTheNextVendor() {
        // slow times out after 500 ms with result 5, and next then starts and fills 1000 ms later.
        addPlacement("timeout", 1, item("slow", loadTimeout = 500), item("next"))
        load("timeout")
        idle(500)
        assertEquals(listOf(5), results("slow"))
        assertTrue(heard.isEmpty())
        idle(1000)
        assertEquals(listOf("success:next", "error:null"), heard)
    }

    @Test
    fun errorsReachTheListener() {
        // Each of these loads ends without looper time: an unknown placement gives 110001, a
        // center canceled before loading gives 14001, and two vendors without an adapter each fail
        // at once and leave the group with 13003.
        load("unknown")
        load("native_main", cancel = true)
        addPlacement("no_adapter", 1, item("a1", "othervendor"), item("a2", "othervendor"))
        load("no_adapter")
        assertEquals(listOf("error:110001", "error:14001", "error:13003"), heard)
        assertEquals(listOf(3), results("a2"))
    }
}
