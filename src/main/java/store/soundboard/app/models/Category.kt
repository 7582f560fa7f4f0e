/*
 * Names a group of sounds, empty by default; serializing a Category needs each Sound serializable
 * too.
 */
package store.soundboard.app.models

import java.io.Serializable
import java.util.ArrayList

class Category(
    val name: String,
    val sounds: ArrayList<Sound> = ArrayList()
) : Serializable {

}
