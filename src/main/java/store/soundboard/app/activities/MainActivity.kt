/*
 * Builds the soundboard screen from the categories passed in the launching intent and from the
 * settings already stored in Cache.APP. onCreate stores the activity in the companion and asks for
 * storage write permission. It then hands the categories to a SectionsPagerAdapter that drives the
 * ViewPager and tabs, and applies the name, title mode and colors from Cache.APP. Once MobileAds
 * finishes initializing, a banner is added to the footer using SplashActivity.adRequest, so
 * Cache.APP and that request must be set before this activity starts.
 */
package store.soundboard.app.activities

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import store.soundboard.app.R
import store.soundboard.app.models.Cache
import store.soundboard.app.models.Category
import store.soundboard.app.ui.main.SectionsPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The application main activity
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity() {

    /**
     * Reading instance before the first onCreate throws UninitializedPropertyAccessException;
     * after that it points to the most recently created MainActivity.
     */
    companion object {

        /**
         * The activity instance
         */
        lateinit var instance: MainActivity

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        instance = this

        // Ask permission to write in the storage
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            0
        )

        // Initialize sections pager fragments
        val categories = this.intent.extras?.getSerializable("categories") as ArrayList<Category>
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager, categories)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        // The adapter is attached first so setupWithViewPager can build one tab per page and keep
        // tab and page selection in sync.
        tabs.setupWithViewPager(viewPager)

        // Set application label and display mode
        val titleView: TextView = findViewById(R.id.title)
        titleView.text = Cache.APP.name
        // When useTitle is true the image replaces the text, though the name is still set on the
        // hidden TextView.
        if (Cache.APP.useTitle) {
            titleView.visibility = View.GONE
            findViewById<ImageView>(R.id.title_image).visibility = View.VISIBLE
        } else {
            titleView.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.title_image).visibility = View.GONE
        }

        // Set UI colors
        val colorTopBar: Int = Color.parseColor(Cache.APP.colorTopBar)
        // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise, which would abort onCreate.
        val colorTopBarText: Int = Color.parseColor(Cache.APP.colorTopBarText)
        val colorTabIndicator: Int = Color.parseColor(Cache.APP.colorTabIndicator)
        val colorContainerBackground: Int = Color.parseColor(Cache.APP.colorContainerBackground)
        titleView.setTextColor(colorTopBarText)
        findViewById<RelativeLayout>(R.id.main_layout).setBackgroundColor(colorContainerBackground)
        window.statusBarColor = colorTopBar
        window.navigationBarColor = colorTopBar
        tabs.setBackgroundColor(colorTopBar)
        // Normal and selected tab text share one color, so only the indicator color marks the
        // selected tab.
        tabs.setTabTextColors(colorTopBarText, colorTopBarText)
        tabs.setSelectedTabIndicatorColor(colorTabIndicator)
        findViewById<AppBarLayout>(R.id.app_bar).backgroundTintList = ColorStateList.valueOf(colorTopBar)

        // Set AdMob banner
        MobileAds.initialize(this.baseContext) {
            val footerLayout = findViewById<LinearLayout>(R.id.footerLayout)
            val adView = AdView(this)
            adView.adSize = AdSize.BANNER
            // A null banner id is passed on as an empty string.
            adView.adUnitId = Cache.APP.adMobBannerId?: ""
            footerLayout.addView(adView)
            adView.loadAd(SplashActivity.adRequest)
        }

    }

}
