package store.soundboard.app.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import store.soundboard.app.R
import store.soundboard.app.models.App
import store.soundboard.app.models.Cache
import store.soundboard.app.models.Category
import store.soundboard.app.models.Sound

/**
 * The application splash screen
 */
@Suppress("BlockingMethodInNonBlockingContext")
class SplashActivity : AppCompatActivity() {

    /**
     * Ads are shared through static fields; each ad stays null until its load succeeds and is
     * reset to null on failure.
     */
    companion object {

        /**
         * Ad request
         */
        lateinit var adRequest: AdRequest

        /**
         * Interstitial ad
         */
        var interstitialAd: InterstitialAd? = null

        /**
         * Rewarded ad
         */
        var rewardedAd: RewardedAd? = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Search and build categories
        val categories = arrayListOf<Category>()

        // Generate fake Favorites category which will be replaced by the right one
        categories.add(Category("Favorites"))

        // Generate fake ♥️ category which will be replaced by the right one
        categories.add(Category("\u2665\ufe0f"))

        // Generate sounds categories
        var path = "soundboard"
        // Each top-level asset folder becomes one category, after the two placeholders and before
        // Settings; assets.list returning null throws here.
        for (categoryName: String in assets.list(path)!!) {
            val sounds = arrayListOf<Sound>()

            // Generate sounds list
            path = "soundboard/$categoryName"
            for (soundName: String in assets.list(path)!!) {
                // For example, "bark.mp3" in folder "dogs" gives name "bark" and path
                // "soundboard/dogs/bark.mp3".
                sounds.add(Sound(soundName.replace(".mp3", ""), "$path/$soundName"))
            }

            categories.add(Category(categoryName, sounds))
        }

        // Add settings fake category
        categories.add(Category("Settings", arrayListOf()))

        // Load application settings
        val mapper = jacksonObjectMapper()
        // A missing or malformed app.json throws here and aborts the splash screen.
        val app = mapper.readValue<App>(assets.open("app.json").bufferedReader().use { it.readText() })
        Cache.APP = app

        // Set test devices list
        val testDeviceIds = app.adMobTestDevices.split(",").toMutableList()
        // An empty adMobTestDevices still gives one entry, an empty id.
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        // Load interstitial and rewarded ads
        adRequest = AdRequest.Builder().build()

        // Interstitial ad
        InterstitialAd.load(this, app.adMobInterstitialId, adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                interstitialAd = null
            }

        })

        // Rewarded ad
        RewardedAd.load(this, app.adMobRewardedId, adRequest, object : RewardedAdLoadCallback() {

            // Navigation waits only for the rewarded load; the interstitial may still be loading
            // when MainActivity opens.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                goToMainActivity(categories)
            }

            // A failed load still proceeds, so the app opens without a rewarded ad.
            override fun onAdFailedToLoad(error: LoadAdError) {
                rewardedAd = null
                goToMainActivity(categories)
            }

        })

    }

    /**
     * Go to the main activity
     *
     * @param categories The list of categories to pass to the main activity
     */
    fun goToMainActivity(categories: ArrayList<Category>) {
        val intent = Intent(baseContext, MainActivity::class.java)
        val extras = Bundle()
        // The key must match the one MainActivity reads.
        extras.putSerializable("categories", categories)
        intent.putExtras(extras)
        startActivity(intent)
        // Finishing removes the splash screen so Back does not return to it.
        finish()
    }

}
