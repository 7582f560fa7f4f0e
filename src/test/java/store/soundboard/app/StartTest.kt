/*
 * Tests start-up: the splash's hand-over to the main screen, ad setup, and what the main screen
 * shows and asks for. Edits of app.json through launchWith cover an empty rewarded unit id and a
 * title image in place of the title text.
 */
package store.soundboard.app

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import store.soundboard.app.activities.MainActivity
import store.soundboard.app.activities.SplashActivity
import store.soundboard.app.models.Category

class StartTest : AppTest() {

    @Test
    fun `the splash loads the ads and hands the categories of the asset folders to the main screen`() {
        val main = Launcher.launch()
        // The categories travel to the main screen as a serializable list extra on its starting
        // intent.
        val categories = main.intent.getSerializableExtra("categories") as ArrayList<*>
        // The asset folders Alarms and Tones sit between the fixed first two categories and
        // Settings.
        assertEquals(listOf("Favorites", "\u2665\ufe0f", "Alarms", "Tones", "Settings"), categories.map { (it as Category).name })
        val tones = (categories[3] as Category).sounds
        // A sound's name is its file name without .mp3, and its path is relative to the assets
        // root.
        assertEquals(listOf("Beep" to "soundboard/Tones/Beep.mp3", "Chime" to "soundboard/Tones/Chime.mp3"), tones.map { it.name to it.path })
        // A single empty test device id is set.
        assertEquals(listOf(""), MobileAds.configuration!!.testDeviceIds)
        assertNotNull(SplashActivity.interstitialAd)
        assertNotNull(SplashActivity.rewardedAd)
        // The splash must finish after handing over.
        assertTrue(Launcher.splash.isFinishing)
    }

    @Test
    fun `an empty rewarded unit id still opens the main screen`() {
        val main = launchWith("rewarded-unit", "")
        // The rewarded load fails on the empty id, yet the hand-over still happens and all five
        // tabs appear.
        assertNull(SplashActivity.rewardedAd)
        assertTrue(Launcher.splash.isFinishing)
        assertEquals(5, main.findViewById<TabLayout>(R.id.tabs).tabCount)
    }

    @Test
    fun `the main screen shows the title, a tab per category and the banner, and asks for storage`() {
        val main = Launcher.launch()
        val title = main.findViewById<TextView>(R.id.title)
        assertEquals("Soundboard", title.text.toString())
        assertEquals(View.VISIBLE, title.visibility)
        // 0xFFFFFFFF as an Int is -1, opaque white.
        assertEquals(0xFFFFFFFF.toInt(), title.currentTextColor)
        assertEquals(View.GONE, main.findViewById<ImageView>(R.id.title_image).visibility)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Favorites", "\u2665\ufe0f", "Alarms", "Tones", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The banner is the footer's first child and carries the unit id from the app's
        // configuration.
        val banner = main.findViewById<LinearLayout>(R.id.footerLayout).getChildAt(0) as AdView
        assertEquals("banner-unit", banner.adUnitId)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(main).lastRequestedPermission.requestedPermissions)

        // A second launch in the same test; since nothing was replaced yet, the edit applies to
        // the real app.json text.
        val withImage: MainActivity = launchWith("\"useTitle\": false", "\"useTitle\": true")
        assertEquals(View.GONE, withImage.findViewById<TextView>(R.id.title).visibility)
        assertEquals(View.VISIBLE, withImage.findViewById<ImageView>(R.id.title_image).visibility)
    }
}
