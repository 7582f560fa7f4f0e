/*
 * Builds the view for one pager page from its category and wires up its buttons and sound
 * playback. newInstance packs the index and category into the fragment arguments, and onCreate
 * copies them into a fragment-scoped PageViewModel. onCreateView then takes the category back from
 * that model and reads the theme colors from the bundled app.json asset. It picks a layout by the
 * category name, and each layout branch finds its views and attaches click handlers. Playback goes
 * through play, which stops the player held in SoundsAdapter.currentPlayer and stores its own
 * player there.
 */
package store.soundboard.app.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

import java.util.Locale

import store.soundboard.app.R
import store.soundboard.app.adapters.SoundsAdapter
import store.soundboard.app.models.App
import store.soundboard.app.models.Category

class PlaceholderFragment : Fragment() {
    private lateinit var pageViewModel: PageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle gives index 1. setCategory takes a non-null Category, so the
        // cast requires a category to have been stored under CATEGORY.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            setIndex(arguments?.getInt(INDEX) ?: 1)
            setCategory(arguments?.get(CATEGORY) as Category)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val mapper = jacksonObjectMapper()

        // The asset is read and parsed again on every view creation, on the calling thread. With
        // no attached context, jsonString is null and the !! below throws.
        val jsonString = context?.assets?.open("app.json")
                ?.bufferedReader()
                ?.use { it.readText() }

        val app = mapper.readValue<App>(jsonString!!)

        val pageCategory : Category = pageViewModel.pageCategory!!

        // Only these three exact names get a special layout. For example, "Favorites" gives
        // fragment_favorites, while a name such as "Animals" falls back to fragment_main.
        val layout = mapOf(
            "Settings" to R.layout.fragment_settings,
            "Favorites" to R.layout.fragment_favorites,
            "♥️" to R.layout.fragment_heart
        )[pageCategory.name] ?: R.layout.fragment_main

        val root = inflater.inflate(layout, container, false)

        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so every color
        // field in app.json must be a valid color string such as #RRGGBB.
        root.setBackgroundColor(Color.parseColor(app.colorContainerBackground))

        val buttonBackground =  Color.parseColor(app.colorButton)
        val buttonText = Color.parseColor(app.colorButtonText)
        val containerText = Color.parseColor(app.colorContainerText)

        when (layout) {
            R.layout.fragment_settings -> {
                val suggestButton: Button = root.findViewById(R.id.suggestButton)
                suggestButton.backgroundTintList = ColorStateList.valueOf(buttonBackground)
                suggestButton.setTextColor(buttonText)
                suggestButton.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)

                    // Removes the shared package prefix so that only the app-specific part is
                    // sent. For example, store.soundboard.cats becomes cats.
                    val suggestString =  activity?.packageName?.replace("store.soundboard.", "")

                    intent.data = Uri.parse("https://suggest.app.example?app=$suggestString")
                    startActivity(intent)
                }

                val rateButton : Button = root.findViewById(R.id.rateButton)
                rateButton.setTextColor(buttonText)
                rateButton.backgroundTintList = ColorStateList.valueOf(buttonBackground)

                rateButton.setOnClickListener {
                    val uri: Uri = Uri.parse("market://details?id=${context?.packageName}")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    // If no installed app handles the market scheme, startActivity throws
                    // ActivityNotFoundException. The catch turns the tap into a no-op instead of a
                    // crash.
                    try {
                        startActivity(goToMarket);
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
            R.layout.fragment_heart -> {
                val shareButton : Button = root.findViewById(R.id.shareButton)
                val randomButton: Button = root.findViewById(R.id.randomButton)
                val playingCategoryButton : Button = root.findViewById(R.id.playingCategory)
                val playingSoundButton : Button = root.findViewById(R.id.playingSound)

                playingCategoryButton.backgroundTintList = ColorStateList.valueOf(buttonBackground)
                playingSoundButton.backgroundTintList = ColorStateList.valueOf(buttonBackground)
                playingSoundButton.setTextColor(buttonText)

                shareButton.setOnClickListener {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Checkout this cool soundboard: https://play.google.com/store/apps/details?id=${activity?.packageName}")
                    startActivity(Intent.createChooser(shareIntent, "Share App"))
                }

                shareButton.backgroundTintList = ColorStateList.valueOf(buttonBackground)
                randomButton.backgroundTintList = ColorStateList.valueOf(buttonBackground)
                randomButton.setTextColor(buttonText)
                // Pick a random sound from a random folder, show it and play it
                randomButton.setOnClickListener {
                    // list returns bare names, so the asset paths are rebuilt from the folder
                    // name. indices.random() throws on an empty range, so both the soundboard
                    // folder and the chosen subfolder need at least one entry.
                    activity?.assets?.list("soundboard")?.let { folders ->
                        val randomSubfolderIndex = folders.indices.random()
                        val currentFolder = folders[randomSubfolderIndex]
                        val currentFolderPath = "soundboard/$currentFolder"
                        val soundsFiles = activity?.assets?.list(currentFolderPath)

                        if (soundsFiles != null) {
                            val randomSoundsFile = soundsFiles[soundsFiles.indices.random()]

                            playingCategoryButton.visibility = View.VISIBLE
                            playingCategoryButton.text = currentFolder
                            playingCategoryButton.setOnClickListener {
                                val viewPager: ViewPager? = activity?.findViewById(R.id.view_pager)
                                // Pager position is the folder index plus 2, so folder 0 selects
                                // page 2. The button opens the right page only if two pages come
                                // first and the rest follow the order in which assets.list returns
                                // the folders.
                                viewPager!!.currentItem = randomSubfolderIndex + 2
                            }

                            playingSoundButton.visibility = View.VISIBLE

                            // Lower-casing runs before the replace, so an upper-case extension is
                            // stripped too. For example, "Hello.MP3" becomes "hello.mp3" and then
                            // "hello".
                            val randomSound = randomSoundsFile.toLowerCase(Locale.getDefault()).replace(".mp3", "")
                            playingSoundButton.text = randomSound

                            // Replays the file chosen by this click. The next random pick replaces
                            // this listener with one for its own file.
                            playingSoundButton.setOnClickListener {
                                play("$currentFolderPath/$randomSoundsFile")
                            }

                            // The chosen sound starts playing at once; the button only replays it.
                            play("$currentFolderPath/$randomSoundsFile")
                        }
                    }
                }
            }
            R.layout.fragment_favorites -> {
                val empty: TextView = root.findViewById(R.id.textView)

                // Get a reference to the ListView, and attach this adapter to it.
                val listView = root.findViewById<ListView>(R.id.listView)
                // The count is checked once, right after the adapter is built. The empty label
                // reflects the favorites as they are at view creation and is not updated by this
                // code afterwards.
                val adapter = SoundsAdapter(requireContext(), pageCategory);
                listView.adapter = adapter

                if(adapter.count == 0) {
                    empty.visibility = View.VISIBLE
                } else {
                    empty.visibility = View.GONE
                }

                empty.setTextColor(containerText)
            }
            R.layout.fragment_main -> {
                val listView = root.findViewById<ListView>(R.id.listView)
                listView.adapter = SoundsAdapter(requireContext(), pageCategory);
            }
        }

        return root
    }

    /**
     * Keeps at most one player referenced in the shared SoundsAdapter.currentPlayer. The previous
     * player is stopped and released before the new one is stored.
     */
    private fun play(path: String) {
        val currentPlayer = SoundsAdapter.currentPlayer
        // The descriptor is opened before the old player is touched. If openFd throws for a
        // missing asset, the old player keeps playing.
        val descriptor = activity?.assets?.openFd(path)
        currentPlayer?.let {
            it.stop()
            it.release()
        }
        val newPlayer = MediaPlayer()
        if (descriptor != null) {
            // Offset and length select the asset's bytes inside the package file. The descriptor
            // can be closed once setDataSource has returned.
            newPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            descriptor.close()
        }
        // Preparation runs in the background and start is called from the prepared callback, so
        // play returns without waiting for the sound to load.
        newPlayer.prepareAsync()
        newPlayer.setOnPreparedListener {
            newPlayer.start()
        }
        // Storing the player here means the next call to play stops and releases this one.
        SoundsAdapter.currentPlayer =  newPlayer
    }

    companion object {
        /**
         * These keys tie newInstance, which writes the arguments, to onCreate, which reads them.
         */
        private const val INDEX = "index"
        private const val CATEGORY = "category"

        /**
         * A null category is stored as null under CATEGORY. If putSerializable throws, the
         * exception is swallowed and the bundle holds only the index.
         */
        @JvmStatic
        fun newInstance(index: Int, category : Category?): PlaceholderFragment {
            return PlaceholderFragment().apply {
                arguments = Bundle().apply {
                    putInt(INDEX, index)
                    try {
                        putSerializable(CATEGORY, category)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
