/*
 * Tests the heart page (position 1) and the settings page (position 4). Each test launches the app
 * afresh and reads outcomes from the shown buttons, the shared player and the intents the main
 * activity started.
 */
package store.soundboard.app

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import store.soundboard.app.Launcher.Companion.idle
import store.soundboard.app.adapters.SoundsAdapter

class PagesTest : AppTest() {

    @Test
    fun `the heart page plays a random sound, opens its folder's tab and shares the app`() {
        val main = Launcher.launch()
        val heart = main.page(1)
        heart.findViewById<Button>(R.id.randomButton).performClick()
        idle()
        val folder = heart.findViewById<Button>(R.id.playingCategory)
        val sound = heart.findViewById<Button>(R.id.playingSound)
        assertEquals(View.VISIBLE, folder.visibility)
        assertEquals(View.VISIBLE, sound.visibility)
        // The test expects the shown sound name to be the file name lowercased without .mp3, so
        // Buzzer.mp3 shows as buzzer; single fails unless exactly one file matches.
        val file = app.assets.list("soundboard/${folder.text}")!!.single { it.lowercase().removeSuffix(".mp3") == sound.text.toString() }
        assertPlaying("soundboard/${folder.text}/$file")

        folder.performClick()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // The folder button must select the tab whose title is the folder's name.
        assertEquals(folder.text, tabs.getTabAt(main.findViewById<ViewPager>(R.id.view_pager).currentItem)!!.text)
        val before = SoundsAdapter.currentPlayer
        sound.performClick()
        idle()
        // Tapping the shown sound again must create a new player and play the same file.
        assertNotSame(before, SoundsAdapter.currentPlayer)
        assertPlaying("soundboard/${folder.text}/$file")

        heart.findViewById<Button>(R.id.shareButton).performClick()
        // The started intent is a chooser; the send intent it wraps is its EXTRA_INTENT.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Checkout this cool soundboard: https://play.google.com/store/apps/details?id=store.soundboard.app",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `settings opens the suggestion address and the market, and rate without a market app does nothing`() {
        val main = Launcher.launch()
        val settings = main.page(4)
        settings.findViewById<Button>(R.id.suggestButton).performClick()
        assertEquals("https://suggest.app.example?app=app", shadowOf(main).nextStartedActivity.dataString)
        settings.findViewById<Button>(R.id.rateButton).performClick()
        assertEquals("market://details?id=store.soundboard.app", shadowOf(main).nextStartedActivity.dataString)

        // Clears the earlier intent so a leftover cannot stand in for a new start.
        shadowOf(main).clearNextStartedActivities()
        // With checkActivities(true), startActivity throws when nothing resolves the intent, as on
        // a device without a market app. The click must absorb that and start nothing.
        shadowOf(app).checkActivities(true)
        settings.findViewById<Button>(R.id.rateButton).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
