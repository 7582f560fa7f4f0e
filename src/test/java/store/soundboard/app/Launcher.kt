package store.soundboard.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import store.soundboard.app.activities.MainActivity

/**
 * The start: does the host's part of starting the app from its launcher activity, prints the main
 * screen's title and tabs and writes a picture of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val main = launch()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        println("Title: " + main.findViewById<TextView>(R.id.title).text)
        println("Tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text!! })
        val view = main.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/main-screen.png")
    }

    companion object {
        lateinit var splash: Activity

        /**
         * Starts the manifest's MAIN/LAUNCHER activity, lets it hand over, then starts the activity
         * that it asked for with its intent.
         */
        @Suppress("UNCHECKED_CAST")
        fun launch(): MainActivity {
            // The host plays no media: it needs to be told each data source's length
            ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(1000, 0) }
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
            idle()
            val next = shadowOf(splash).nextStartedActivity
            val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            idle()
            return main as MainActivity
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
