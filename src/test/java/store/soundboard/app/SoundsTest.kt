/*
 * Tests tapping sound rows: hand-over between players, row colors, descriptor use when rows are
 * drawn, and the ads that the shared tap count triggers. The ad classes' show methods write to the
 * Ads log tag, which is where these tests look for shown ads.
 */
package store.soundboard.app

import android.graphics.Color
import android.widget.ListView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer.State
import store.soundboard.app.Launcher.Companion.idle
import store.soundboard.app.activities.SplashActivity
import store.soundboard.app.adapters.SoundsAdapter

class SoundsTest : AppTest() {

    private fun adsShown() = ShadowLog.getLogsForTag("Ads").map { it.msg }

    @Test
    fun `a tap plays its sound and stops the one before, and drawn rows hold no descriptor`() {
        val page = Launcher.launch().page(2)
        val rows = page.rows()
        assertEquals(listOf("Buzzer", "Siren"), rows.map { it.text.toString() })
        // The row button's default tint and text color.
        assertEquals(Color.parseColor("#3F51B5"), rows[0].backgroundTintList!!.defaultColor)
        assertEquals(Color.WHITE, rows[0].currentTextColor)

        rows[0].performClick()
        idle()
        val before = SoundsAdapter.currentPlayer
        assertPlaying("soundboard/Alarms/Buzzer.mp3")
        rows[1].performClick()
        idle()
        // The previous player must be released, which puts it in END, not merely stopped.
        assertEquals(State.END, shadowOf(before).state)
        assertPlaying("soundboard/Alarms/Siren.mp3")

        val list = page.findViewById<ListView>(R.id.listView)
        // Counts this process's open descriptors; 100 row bindings may add fewer than 10, so a
        // bound row must not keep an asset descriptor open.
        val open = File("/proc/self/fd").list()!!.size
        repeat(100) { list.adapter.getView(0, null, list) }
        assertTrue(File("/proc/self/fd").list()!!.size < open + 10)
    }

    @Test
    fun `the 10th tap shows the interstitial, the 20th the rewarded ad, counted across tabs`() {
        val main = Launcher.launch()
        val alarm = main.page(2).rows()[0]
        val tone = main.page(3).rows()[0]
        // Nine taps on Alarms and the tenth on Tones: the count is static, so it runs on across
        // pages.
        repeat(9) { alarm.performClick(); idle() }
        val interstitial = SplashActivity.interstitialAd
        tone.performClick()
        idle()
        assertEquals(listOf("Interstitial ad shown: interstitial-unit"), adsShown())
        assertNotNull(SplashActivity.interstitialAd)
        // Once shown, the interstitial must be replaced by a newly loaded one.
        assertNotSame(interstitial, SplashActivity.interstitialAd)

        val rewarded = SplashActivity.rewardedAd
        // Taps 11 to 20: the 20th shows the rewarded ad, reloads it, resets the count to 0 and
        // still plays the tapped sound.
        repeat(10) { tone.performClick(); idle() }
        assertEquals("Rewarded ad shown: rewarded-unit", adsShown().last())
        assertNotSame(rewarded, SplashActivity.rewardedAd)
        assertEquals(0, SoundsAdapter.tapCount)
        assertPlaying("soundboard/Tones/Beep.mp3")
    }

    @Test
    fun `with an empty interstitial unit id the 10th tap shows nothing and the sound plays`() {
        // An empty interstitial unit id makes its load fail, so the tenth tap has no ad to show.
        val alarm = launchWith("interstitial-unit", "").page(2).rows()[0]
        repeat(10) { alarm.performClick(); idle() }
        assertEquals(emptyList<String>(), adsShown())
        assertPlaying("soundboard/Alarms/Buzzer.mp3")
    }
}
