/*
 * Backs a list of sound buttons for one category, or for saved favorites when the category is
 * named Favorites, whose asset paths come from a JSON array in shared preferences. getView builds
 * a fresh button per row. A tap plays the sound's asset through one player that all adapters
 * share, and counts taps to show and reload ads. A long press copies the asset into app storage
 * and opens a sheet with four actions: add or remove the favorite, copy the file into the
 * Ringtones or Notifications folder of external storage, or share it. Removing a favorite edits
 * both the stored array and this adapter's list, then refreshes the rows.
 */
package store.soundboard.app.adapters

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import store.soundboard.app.R
import store.soundboard.app.activities.MainActivity
import store.soundboard.app.activities.SplashActivity
import store.soundboard.app.models.App
import store.soundboard.app.models.Cache
import store.soundboard.app.models.Category
import store.soundboard.app.models.Sound
import store.soundboard.app.utils.GsonUtils

class SoundsAdapter(private val context: Context, category: Category) : BaseAdapter() {
    /**
     * Holds the shown rows; getCount, getItem and removeItem all act on it, with the row position
     * as the index.
     */
    private var sounds: ArrayList<Sound>
    private var isFavorites = false
    /**
     * Shared-preferences key whose value is a JSON array of asset paths.
     */
    private var prefFavorites = "favorites"
    private var sharedPref: SharedPreferences

    companion object {
        /**
         * Shared by every adapter, so taps in any category count toward the same ad cycle; it runs
         * from 1 up to 20 and then returns to 0.
         */
        var tapCount: Int = 0
        /**
         * The one player that may be sounding; each tap stops and releases it before creating a
         * new one, so a new tap cuts off the previous sound.
         */
        var currentPlayer: MediaPlayer? = null
    }

    init {
        sounds = ArrayList()
        sharedPref = context.getSharedPreferences(
                "soundboard", Context.MODE_PRIVATE)

        isFavorites = category.name == "Favorites"
        if (isFavorites) {
            // A missing key reads as "[]", and a null result from the parser falls back to an
            // empty list, giving no rows.
            val favorites = GsonUtils.toArrayList(sharedPref.getString(prefFavorites, "[]"), String::class.java) ?: ArrayList<String>()
            // Each stored path becomes a Sound named by its last segment with ".mp3" removed, e.g.
            // "sounds/dog.mp3" gives the name "dog".
            favorites.mapTo(sounds) { path ->
                val parts = path.split('/')
                Sound(parts[parts.size - 1].replace(".mp3", ""), path)
            }
        } else
            sounds = category.sounds
    }

    override fun getCount(): Int {
        return sounds.count()
    }

    override fun getItem(position: Int): Sound {
        return sounds[position]
    }

    private fun removeItem(position: Int) {
        sounds.removeAt(position)
    }

    // Copies the stream into the file at path; only the output stream is closed here
    private fun InputStream.toFile(path: String) {
        FileOutputStream(File(path)).use { copyTo(it) }
    }

    /**
     * Ids are positions, so they shift once a favorite is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Builds a new row on every call. The listeners capture this call's position and sound, so a
     * later removal uses the index the row had when it was built.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.button, parent, false)
        val sound = getItem(position)
        val buttonView = view.findViewById<TextView>(R.id.button)
        val container = view.findViewById<LinearLayout>(R.id.button_layout)

        // app.json from assets is parsed on each call for the button text and button colours;
        // Color.parseColor throws IllegalArgumentException for a string that is not a valid
        // colour.
        val mapper = jacksonObjectMapper()
        val input = context.assets.open("app.json")
        val text = input.bufferedReader().use {
            it.readText()
        }
        val app: App = mapper .readValue(text)

        // The container colour is taken from Cache.APP, while the button colours below come from
        // the app just parsed.
        container.setBackgroundColor(Color.parseColor(Cache.APP.colorContainerBackground))
        buttonView.text = sound.name
        buttonView.setTextColor(Color.parseColor(app.colorButtonText))
        buttonView.backgroundTintList = ColorStateList.valueOf(Color.parseColor(app.colorButton))
        buttonView.setOnClickListener {
            // Releasing the old player frees its resources; it is replaced right after.
            currentPlayer?.let {
                it.stop()
                it.release()
            }
            currentPlayer = MediaPlayer().apply {
                // Opened per tap and closed once the player has taken the data source.
                context.assets.openFd(sound.path).use { afd ->
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }
                // Preparation runs in the background, and playback starts from the prepared
                // listener.
                prepareAsync()
                setOnPreparedListener {
                    start()
                }
            }

            // Tap 10 shows an interstitial and tap 20 a rewarded ad. At 20 the count resets, so
            // taps 30 and 40 repeat the pair.
            tapCount += 1

            // Every 10th tap shows an interstitial ad, every 20th a rewarded ad; each is reloaded afterwards
            if (tapCount == 10) {
                if (SplashActivity.interstitialAd != null) {
                    // An ad is shown only if one was loaded earlier; a load starts either way, and
                    // its callback stores the new ad or clears the slot for the next time.
                    SplashActivity.interstitialAd?.show(MainActivity.instance)
                }
                InterstitialAd.load(
                        context,
                        Cache.APP.adMobInterstitialId,
                        SplashActivity.adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ad: InterstitialAd) {
                                SplashActivity.interstitialAd = ad
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                SplashActivity.interstitialAd = null
                            }
                        })
            }
            
            if (tapCount == 20) {
                // Reset before showing, so the next cycle starts counting at once.
                tapCount = 0
                if (SplashActivity.rewardedAd != null) {
                    // The reward callback is empty, so earning the reward has no effect here.
                    SplashActivity.rewardedAd?.show(MainActivity.instance) {
                    }   
                }
                RewardedAd.load(
                    context,
                    Cache.APP.adMobRewardedId,
                    SplashActivity.adRequest,
                    object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            SplashActivity.rewardedAd = ad
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            SplashActivity.rewardedAd = null
                        }
                    })
            }
        }
        buttonView.setOnLongClickListener {
            val dialog = BottomSheetDialog(context)
            val dialogView = layoutInflater.inflate(R.layout.dialog_layout, null)
            val title = sound.name + ".mp3"
            // Copies the asset into filesDir as name + ".mp3" on every long press, overwriting any
            // earlier copy; the share and tone actions read this copy.
            context.assets.open(sound.path).use { it.toFile(context.filesDir.toString() + "/" + title) }
            val soundFile = File(context.filesDir.absolutePath, title)

            val favoritesTextView = dialogView.findViewById<TextView>(R.id.favoritesTextView)
            val ringtone = dialogView.findViewById<TextView>(R.id.ringtoneTextView)
            val notification = dialogView.findViewById<TextView>(R.id.notificationTextView)
            val share = dialogView.findViewById<TextView>(R.id.shareTextView)

            // In favorites mode the first action removes instead of adding.
            if (isFavorites) {
                favoritesTextView.text = "Remove from Favorites"
            }

            favoritesTextView.setOnClickListener {
                // Re-read on each click, so changes made from other rows are included.
                val favorites: ArrayList<String> = GsonUtils.toArrayList(sharedPref.getString(prefFavorites, "[]"), String::class.java) ?: ArrayList()

                val toast = if (isFavorites) {
                    // Keeps every entry except this path, so duplicate entries of it are dropped
                    // too.
                    val remaining = ArrayList<String>()
                    favorites.forEach {
                        if (it != sound.path) {
                            remaining.add(it)
                        }
                    }

                    val editor = sharedPref.edit()
                    editor.putString(prefFavorites, Gson().toJson(remaining))
                    editor.apply()
                    // Drops the row at the captured position; notifyDataSetChanged below rebuilds
                    // the rows so their positions match the list again.
                    removeItem(position)
                    "Sound removed from favorites"
                } else {
                    var found = false
                    // Linear scan for this path, so the same path is never stored twice from this
                    // branch.
                    for (favorite in favorites) {
                        println(favorite)
                        if (favorite == sound.path) {
                            found = true
                            break
                        }
                    }
                    if (found) {
                        "Sound already added to favorites"
                    } else {
                        favorites.add(sound.path)
                        val editor = sharedPref.edit()
                        editor.putString(prefFavorites, Gson().toJson(favorites))
                        editor.apply()
                        "Sound added to favorites"
                    }
                }
                dialog.hide()
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
                notifyDataSetChanged()
            }

            fun setSoundAsTone(name: String, location: String, dialog: BottomSheetDialog) {
                // For "Ringtones" the copy lands at the external storage root + "/Ringtones/" +
                // name + ".mp3".
                val path = Environment.getExternalStorageDirectory().toString() + "/" + location + "/" + name + ".mp3"
                // Overwrites a copy of that name set before.
                soundFile.copyTo(File(path), true)
                // Scanning lets the media store list the new file; the completion callback is
                // empty.
                MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ -> }
                dialog.hide()
                Toast.makeText(context, "$name has been added to your $location list", Toast.LENGTH_LONG).show()
            }

            share.setOnClickListener {
                // The authority is the package name plus ".fileprovider"; it must match a
                // FileProvider declared for this app that shares filesDir, or getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileprovider",
                        soundFile
                )
                val intent = Intent(Intent.ACTION_SEND)
                // The stream extra carries the content URI of the filesDir copy.
                intent.type = "audio/mp3"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                context.startActivity(Intent.createChooser(intent, "Share " + sound.name))
                dialog.hide()
            }

            // Both tone actions copy the same file and differ only in the target folder and the
            // toast text.
            ringtone.setOnClickListener { setSoundAsTone(sound.name, "Ringtones", dialog) }
            notification.setOnClickListener { setSoundAsTone(sound.name, "Notifications", dialog) }

            dialog.setContentView(dialogView)
            dialog.show()
            // Returning true consumes the long press, so the tap listener does not also play the
            // sound.
            true
        }
        return view
    }
}
