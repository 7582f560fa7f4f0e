/*
 * Base class for the UI tests: it resets the app's static state before each test, can launch the
 * app with an edited app.json, and gives helpers that reach a pager page, its list rows and a
 * row's long-press sheet the way a user would. assertPlaying compares the shared current player
 * with an asset's own descriptor.
 */
package store.soundboard.app

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import store.soundboard.app.Launcher.Companion.idle
import store.soundboard.app.activities.MainActivity
import store.soundboard.app.activities.SplashActivity
import store.soundboard.app.adapters.SoundsAdapter

/** What the tests share: a fresh process's state, and the pages, rows and sheet as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()!!

    @Before
    fun freshProcess() {
        // These statics outlive a test in the same sandbox, so each test starts as a new process
        // would: no taps, no player, no loaded ads, no replaced assets and an empty FileProvider
        // path cache.
        SoundsAdapter.tapCount = 0
        SoundsAdapter.currentPlayer = null
        SplashActivity.interstitialAd = null
        SplashActivity.rewardedAd = null
        DeviceAssetManager.replaced.clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Keys a descriptor data source by its offset alone, so the descriptor that assertPlaying
        // opens matches the one the player got for the same asset.
        DataSource.setFileDescriptorTransform { _, offset -> "$offset" }
    }

    /** Starts the app with app.json's text changed. */
    fun launchWith(from: String, to: String): MainActivity {
        // The read goes through DeviceAssetManager.open, so a second call in one test edits the
        // already replaced text; a `from` that is absent leaves it unchanged.
        DeviceAssetManager.replaced["app.json"] = app.assets.open("app.json").reader().readText().replace(from, to)
        return Launcher.launch()
    }

    /**
     * Jumps without scrolling and idles so the page's fragment exists; the tag is the one
     * FragmentPagerAdapter gives its fragments.
     */
    fun MainActivity.page(position: Int): View {
        findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, false)
        idle()
        return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$position")!!.requireView()
    }

    /**
     * Only the list's drawn child views, not every adapter item.
     */
    fun View.rows(): List<Button> =
        findViewById<ListView>(R.id.listView).let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.button) } }

    fun Button.sheet(): Dialog {
        performLongClick()
        return ShadowDialog.getLatestDialog()
    }

    fun assertPlaying(path: String) {
        val asset = app.assets.openFd(path)
        val player = shadowOf(SoundsAdapter.currentPlayer)
        assertEquals(DataSource.toDataSource(asset.fileDescriptor, asset.startOffset, asset.length), player.dataSource)
        assertEquals(State.STARTED, player.state)
    }
}
