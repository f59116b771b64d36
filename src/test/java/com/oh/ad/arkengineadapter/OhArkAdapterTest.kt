/*
 * Robolectric tests of the channel decision at start-up, taken from a stored referrer, a referrer
 * from the client, retries that run out, Adjust attribution changes, and a cached attribution. The
 * decision state lives in objects that outlive a single test, so each test resets those singletons
 * first. Delayed retries and posted setup run only when a test advances the main looper through
 * idle.
 */
package com.oh.ad.arkengineadapter

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.cardview.widget.a_2
import androidx.collection.e
import androidx.constraintlayout.core.widgets.i
import com.adjust.sdk.AdjustAttribution
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.oh.ad.arkengineadapter.core.AdjustInitAction
import com.oh.ad.arkengineadapter.core.ChannelInitAction
import com.oh.ad.arkengineadapter.referrer.AttributionListener
import com.oh.ad.arkengineadapter.referrer.InstallReferrerListener
import com.oh.ad.core.AdsRuntime
import com.oh.ad.core.CoreState
import com.oh.ad.core.config.ConfigReader
import com.oh.ad.core.loadcontroller.StrategyRegistry
import common.app.ads.support.SdkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OhArkAdapterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val store = app.getSharedPreferences("ohads_arkengine_data", 0)

    @Before
    fun reset() {
        // h_3 is the once-only guard; left set, every initializeSDK call would return at once.
        i.h_3 = false
        i.i_3 = null
        e.g = null
        // If this flag were left set, the referrer path and the retries would stop before deciding
        // anything.
        SdkUtils.referrerHandled = false
        StrategyRegistry.strategies = null
        AdsRuntime.application = null
    }

    /**
     * Runs every main-looper task that falls due within that many seconds; the default of 0 runs
     * only the tasks that are already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun storedReferrerDecidesAtOnceAndASecondCallReturnsAtTheGuard() {
        // The referrer is stored as organic before start-up, so the decision is made at once and
        // i_3 is true before any looper time passes.
        store.edit().putString("INSTALL_REFERRER", "utm_source=google-play&utm_medium=organic").apply()
        OhArkAdapter.initializeSDK(app)
        assertEquals(true, i.i_3)
        assertTrue(CoreState.channelEnabled)
        // Strategies are checked only after idling, once the posted core setup has run.
        idle()
        assertNotNull(StrategyRegistry.strategies)

        // The guard is still set, so the second call returns early: even after 15 s of looper
        // time, no decision sets i_3 again.
        i.i_3 = null
        OhArkAdapter.initializeSDK(app)
        idle(15)
        assertNull(i.i_3)
    }

    @Test
    fun referrerFromTheClientIsStoredAndDecides() {
        OhArkAdapter.initializeSDK(app)
        var ended = false
        val client = object : InstallReferrerClient() {
            override fun isReady() = true
            override fun startConnection(listener: InstallReferrerStateListener) {}
            override fun endConnection() { ended = true }
            // The mixed case "Organic" checks that the organic match ignores case.
            override fun getInstallReferrer() =
                ReferrerDetails(Bundle().apply { putString("install_referrer", "utm_medium=Organic") })
        }
        InstallReferrerListener(client, AdjustInitAction(app))
            .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
        idle()
        assertEquals("utm_medium=Organic", OhArkAdapter.getInstallReferrer())
        assertTrue(SdkUtils.referrerHandled)
        assertEquals(true, i.i_3)
        // The listener ends the client's connection once it has the referrer.
        assertTrue(ended)
    }

    /**
     * Robolectric offers no referrer service, so every retry fails to connect. After 11 s the
     * retries have not yet run out; the run that finds none left falls within the next second.
     */
    @Test
    fun withoutAReferrerServiceTheRetriesEndInADecision() {
        OhArkAdapter.initializeSDK(app)
        idle(11)
        assertFalse(SdkUtils.referrerHandled)
        assertNull(i.i_3)
        idle(1)
        assertTrue(SdkUtils.referrerHandled)
        // Without an Adjust app token, action(false) decides organic.
        assertEquals(true, i.i_3)
        assertEquals("", OhArkAdapter.getInstallReferrer())
    }

    /**
     * Only network is set, since that is the only field the decision in i.o reads.
     */
    private fun attribution(network: String) = AdjustAttribution().apply { this.network = network }

    @Test
    fun adjustAttributionIsStoredAndFlipsTheChannelOncePerFlip() {
        OhArkAdapter.initializeSDK(app)
        // The first change is non-organic: its attribution is stored, i_3 becomes false and ads
        // are disabled.
        val listener = AttributionListener(ChannelInitAction(app, false), 0)

        listener.onAttributionChanged(attribution("Facebook Installs"))
        idle()
        assertEquals("Facebook Installs", a_2.N(OhArkAdapter.getAdjustAttribute()).network)
        assertEquals(false, i.i_3)
        assertFalse(CoreState.channelEnabled)
        val first = StrategyRegistry.strategies

        // The same network again leaves the decision unchanged, so the core is not set up again
        // and the strategy map stays the same instance.
        listener.onAttributionChanged(attribution("Facebook Installs"))
        idle()
        assertSame(first, StrategyRegistry.strategies)

        // A flip to organic runs CoreInitTask again, which makes a new strategy map.
        listener.onAttributionChanged(attribution("Organic"))
        idle()
        assertEquals(true, i.i_3)
        assertTrue(CoreState.channelEnabled)
        assertNotSame(first, StrategyRegistry.strategies)
    }

    @Test
    fun cachedAttributionDecides() {
        OhArkAdapter.initializeSDK(app)
        // A cached non-organic attribution, together with an app token, decides at once without
        // waiting for Adjust.
        store.edit().putString("ADJUST_ATTRIBUTE", "{\"network\":\"Facebook Installs\"}").apply()
        @Suppress("UNCHECKED_CAST")
        val adjustConfig = ConfigReader.read("data", "adapter_config", "adjust_adapter") as MutableMap<String, Any?>
        // The config map is mutable because ConfigReader built it from HashMaps, so the token can
        // be set in place; the finally block empties it again.
        adjustConfig["appToken"] = "test_app_token"
        try {
            AdjustInitAction(app)(false)
        } finally {
            adjustConfig["appToken"] = ""
        }
        assertEquals(false, i.i_3)
        // Six seconds of looper time, which covers the delayed attribution check, leave the
        // decision unchanged.
        idle(6)
        assertEquals(false, i.i_3)
    }

    @Test
    fun gaidIsReadFromTheStore() {
        OhArkAdapter.initializeSDK(app)
        // The GAID is read from the store at each call, and is empty until one is stored.
        assertEquals("", OhArkAdapter.getGaid())
        store.edit().putString("GAID", "38400000-8cf0-11bd-b23e-10b96e40000d").apply()
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", OhArkAdapter.getGaid())
    }
}
