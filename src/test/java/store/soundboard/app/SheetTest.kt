/*
 * Tests the long-press sheet of a sound row: adding and removing favorites, copying a sound as a
 * ringtone or notification, and sharing it. Rows come from page 2 (Buzzer, Siren) and page 3
 * (Beep, Chime). Outcomes are read from toasts, the soundboard preferences, external storage, the
 * media scanner's saved paths and started intents.
 */
package store.soundboard.app

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

class SheetTest : AppTest() {

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun `favorites are added once, listed and removed`() {
        val main = Launcher.launch()
        // Before any add, the favorites page shows its empty-list text.
        assertEquals(View.VISIBLE, main.page(0).findViewById<TextView>(R.id.textView).visibility)

        val rows = main.page(2).rows()
        rows[0].sheet().findViewById<TextView>(R.id.favoritesTextView).performClick()
        assertEquals("Sound added to favorites", toast())
        // A second add of the same sound must not duplicate it; only the toast changes.
        rows[0].sheet().findViewById<TextView>(R.id.favoritesTextView).performClick()
        assertEquals("Sound already added to favorites", toast())
        rows[1].sheet().findViewById<TextView>(R.id.favoritesTextView).performClick()

        val favorites = main.page(0)
        assertEquals(View.GONE, favorites.findViewById<TextView>(R.id.textView).visibility)
        val listed = favorites.rows()
        // Listed in the order added.
        assertEquals(listOf("Buzzer", "Siren"), listed.map { it.text.toString() })
        // On the favorites page the same sheet item reads as a remove action.
        val remove = listed[0].sheet().findViewById<TextView>(R.id.favoritesTextView)
        assertEquals("Remove from Favorites", remove.text.toString())
        remove.performClick()
        assertEquals("Sound removed from favorites", toast())
        assertEquals(1, favorites.findViewById<ListView>(R.id.listView).adapter.count)
        // The stored favorites are a JSON array of asset paths, here only Siren's.
        assertEquals("[\"soundboard/Alarms/Siren.mp3\"]", app.getSharedPreferences("soundboard", 0).getString("favorites", null))
    }

    @Test
    fun `ringtone and notification copy the sound to external storage and scan it, again too`() {
        val row = Launcher.launch().page(3).rows()[0]
        val ringtone = "Ringtones" to R.id.ringtoneTextView
        // Ringtones comes twice, so the third pass writes over an existing copy; each pass
        // compares the copy's bytes with the asset's and checks the toast.
        for ((location, item) in listOf(ringtone, "Notifications" to R.id.notificationTextView, ringtone)) {
            row.sheet().findViewById<TextView>(item).performClick()
            val copy = File(Environment.getExternalStorageDirectory(), "$location/Beep.mp3")
            assertArrayEquals(app.assets.open("soundboard/Tones/Beep.mp3").readBytes(), copy.readBytes())
            assertTrue(copy.path in ShadowMediaScannerConnection.getSavedPaths())
            assertEquals("Beep has been added to your $location list", toast())
        }
    }

    @Test
    fun `share hands the file provider's uri of the sound to a chooser`() {
        val main = Launcher.launch()
        main.page(3).rows()[1].sheet().findViewById<TextView>(R.id.shareTextView).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/mp3", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The uri uses the app's provider authority and ends in the file's name. Reading it back
        // through the content resolver shows the provider serves the same bytes as the asset.
        assertEquals("content://store.soundboard.app.fileprovider/sounds/Chime.mp3", uri.toString())
        assertArrayEquals(app.assets.open("soundboard/Tones/Chime.mp3").readBytes(), app.contentResolver.openInputStream(uri)!!.readBytes())
    }
}
